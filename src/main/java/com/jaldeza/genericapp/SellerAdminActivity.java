package com.jaldeza.genericapp;

import android.app.Activity;
import android.os.Bundle;

import com.jaldeza.genericapp.classes.AppUtils;

import lk.mirrormirror.R;

/**
 * The seller dashboard: the screen is registered and titled; nothing says yet what it shows.
 */
public class SellerAdminActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(AppUtils.getLocalizedString(this, R.string.app_text_seller_dashboard));
    }
}
