package com.jaldeza.genericapp;

import android.app.Activity;
import android.os.Bundle;

import com.jaldeza.genericapp.classes.AppUtils;

import lk.mirrormirror.R;

/**
 * The list of sellers: the screen is registered and titled; nothing says yet what it shows.
 */
public class SellersListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(AppUtils.getLocalizedString(this, R.string.app_text_sellers));
    }
}
