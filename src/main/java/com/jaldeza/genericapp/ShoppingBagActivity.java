package com.jaldeza.genericapp;

import android.app.Activity;
import android.os.Bundle;

import com.jaldeza.genericapp.classes.AppUtils;

import lk.mirrormirror.R;

/**
 * The shopping bag: the screen is registered and titled; nothing says yet what it shows.
 */
public class ShoppingBagActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(AppUtils.getLocalizedString(this, R.string.app_text_cart));
    }
}
