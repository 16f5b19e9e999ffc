package com.jaldeza.genericapp;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaldeza.genericapp.classes.AppConstants;

/**
 * A store page (contact or CMS page): its title, and its link shown in a web view.
 */
public class AboutUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Without a client of its own, a link clicked in the page would open in an external
        // browser and leave the app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        setTitle(getIntent().getStringExtra(AppConstants.KEY_TITLE));
        webView.loadUrl(getIntent().getStringExtra(AppConstants.KEY_LINK));
    }
}
