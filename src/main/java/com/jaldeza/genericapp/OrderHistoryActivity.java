package com.jaldeza.genericapp;

import android.app.Activity;
import android.os.Bundle;

import com.jaldeza.genericapp.classes.AppUtils;

import lk.mirrormirror.R;

/**
 * The user's account: the screen is registered and titled; nothing says yet what it shows.
 */
public class OrderHistoryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view is set, so only the title shows, in the language chosen in the settings.
        setTitle(AppUtils.getLocalizedString(this, R.string.app_text_account));
    }
}
