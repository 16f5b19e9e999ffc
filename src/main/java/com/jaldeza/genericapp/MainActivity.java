/*
 * Builds the start screen: it applies the chosen locale, sets up a themed toolbar and hooks the
 * DrawerFragment to the DrawerLayout. It then fetches the store's home data and hands it to the
 * drawer, parsed with Gson into Home. The login state at creation is kept in builtLoggedIn and
 * compared with GlobalClass on each onStart, so a login or logout on another screen recreates this
 * one. Back closes an open drawer before it leaves the screen.
 */
package com.jaldeza.genericapp;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jaldeza.genericapp.classes.AppConstants;
import com.jaldeza.genericapp.classes.AppSettings;
import com.jaldeza.genericapp.classes.AppUtils;
import com.jaldeza.genericapp.classes.GlobalClass;
import com.jaldeza.genericapp.fragments.DrawerFragment;
import com.jaldeza.genericapp.models.NetworkModel;
import com.jaldeza.genericapp.models.home.Home;
import com.jaldeza.genericapp.network.NetworkHelper;

import org.json.JSONObject;

import java.util.HashMap;

import lk.mirrormirror.R;

/**
 * The start screen: a toolbar and the navigation drawer, which is built from the store's home data.
 */
public class MainActivity extends AppCompatActivity {
    private DrawerLayout drawerLayout;
    private DrawerFragment drawerFragment;
    private GlobalClass globalClass;
    /**
     * This is GlobalClass's login flag as captured in onCreate. It is never reassigned, because a
     * mismatch recreates the activity and the new instance captures the flag afresh.
     */
    private boolean builtLoggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is set before inflating, so the layout and the drawer texts come out in the
        // chosen language.
        AppUtils.applyLocale(this, AppSettings.getLanguage(getApplicationContext()));
        setContentView(R.layout.activity_main);
        globalClass = (GlobalClass) getApplicationContext();
        builtLoggedIn = globalClass.isLoggedIn();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppUtils.setupToolbarColor(toolbar, this);
        AppUtils.applyThemeBackground(this, toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        // drawerFragment is looked up and set up before the request is sent, because the reply
        // callback calls applyHomeData on it.
        drawerFragment.setUp(drawerLayout, toolbar);
        // Without a connection only the dialog is shown and no request is made.
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showNoConnectionDialog(this);
        } else {
            loadHomeData();
        }
    }

    private void loadHomeData() {
        NetworkModel model = new NetworkModel(getApplicationContext()).setActivity(this)
                .setURL(AppConstants.URL_HOME)
                .setMessage("MainActivity.java - loadHomeData - Getting the home data")
                .setHeaderParams(null).setParams(new HashMap<String, String>())
                .setVolleyCallback(new NetworkHelper.RequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The progress bar is hidden first, on success and on error alike, so it
                        // also goes away when the reply turns out to be unusable.
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        try {
                            // The reply is parsed twice: first as JSON to read install_module,
                            // then by Gson into Home. The drawer is only filled when no module is
                            // missing.
                            if (!AppUtils.isModuleMissing(MainActivity.this, new JSONObject(response))) {
                                drawerFragment.applyHomeData(new Gson().fromJson(response, Home.class));
                            }
                        } catch (Exception e) {
                            AppUtils.handleException(MainActivity.this, e);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }
                });
        NetworkHelper.getInstance(this).addRequest(model);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The drawer's entries depend on the login, so a login or logout elsewhere rebuilds the screen
        if (globalClass.isLoggedIn() != builtLoggedIn) {
            // refreshActivity finishes this instance and starts its own intent again, so the new
            // instance reads the current login flag in onCreate.
            AppUtils.refreshActivity(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a drawer that is open on the start side, and only leaves the screen
        // when the drawer is already closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
