/*
 * Collects an email and password, checks that both are filled in, and posts them to the store's
 * login endpoint through NetworkHelper. The reply handler lets AppUtils.isModuleMissing stop on a
 * missing-module reply and then toasts the store's message. On a "success" status it records the
 * login both in AppSettings, which persists it, and in the GlobalClass application object, which
 * holds it in memory. It then copies the profile fields from the reply and finishes. A
 * MainActivity below it sees the changed flag in its onStart and rebuilds itself.
 */
package com.jaldeza.genericapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jaldeza.genericapp.classes.AppConstants;
import com.jaldeza.genericapp.classes.AppSettings;
import com.jaldeza.genericapp.classes.AppUtils;
import com.jaldeza.genericapp.classes.GlobalClass;
import com.jaldeza.genericapp.models.NetworkModel;
import com.jaldeza.genericapp.network.NetworkHelper;

import org.json.JSONObject;

import java.util.HashMap;

import lk.mirrormirror.R;

/**
 * Login with the store's own account (email and password). A successful login is stored and the
 * screen that opened this one is shown again.
 */
public class LoginSignupActivity extends Activity {
    /**
     * These are fields because both the click handler built in onCreate and login() read them.
     */
    private EditText emailInput, passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the layout inflated next uses the chosen
        // language.
        AppUtils.applyLocale(this, AppSettings.getLanguage(getApplicationContext()));
        setContentView(R.layout.activity_login);
        setTitle(AppUtils.getLocalizedString(this, R.string.app_text_login));
        emailInput = (EditText) findViewById(R.id.editTextEmail);
        passwordInput = (EditText) findViewById(R.id.editTextPassword);
        emailInput.setHint(AppUtils.getLocalizedString(this, R.string.app_text_email));
        passwordInput.setHint(AppUtils.getLocalizedString(this, R.string.app_text_password));
        Button loginButton = (Button) findViewById(R.id.buttonLogin);
        loginButton.setText(AppUtils.getLocalizedString(this, R.string.app_text_login));
        AppUtils.applyButtonColors(this, loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks run, so both fields show their error
                boolean emailGiven = validateRequired(emailInput);
                // The password check sits on the left of && so it always runs, and the email
                // result was taken beforehand. If emailGiven came first, short-circuiting would
                // skip the password check whenever the email is blank.
                if (validateRequired(passwordInput) && emailGiven) {
                    login();
                }
            }
        });
    }

    /**
     * Returns false and puts the localized required error on the field when its text is empty
     * after trimming, so a field of only spaces counts as empty.
     */
    private boolean validateRequired(EditText field) {
        if (field.getText().toString().trim().isEmpty()) {
            field.setError(AppUtils.getLocalizedString(this, R.string.app_text_required));
            return false;
        }
        return true;
    }

    private void login() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The email is trimmed, but the password is sent exactly as typed, so leading or trailing
        // spaces in it reach the store unchanged.
        params.put("email", emailInput.getText().toString().trim());
        params.put("password", passwordInput.getText().toString());
        // The endpoint AppConstants.URL_LOGIN is a path relative to the base URL setting. The
        // error callback does nothing, so after a network failure the screen simply stays open.
        NetworkModel model = new NetworkModel(getApplicationContext()).setActivity(this)
                .setURL(AppConstants.URL_LOGIN)
                .setMessage("LoginSignupActivity.java - login - Logging in")
                .setHeaderParams(null).setParams(params)
                .setVolleyCallback(new NetworkHelper.RequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        handleLoginResponse(response);
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }
                });
        NetworkHelper.getInstance(this).addRequest(model);
    }

    private void handleLoginResponse(String response) {
        try {
            // A parse error or a missing key throws JSONException into the catch, which logs it
            // through AppUtils.handleException. The keys read are install_module, message and
            // status, plus the profile keys on success.
            JSONObject reply = new JSONObject(response);
            if (AppUtils.isModuleMissing(this, reply)) {
                return;
            }
            // The message is shown whatever the status, so a failed login shows the store's reason
            // while this screen stays open.
            Toast.makeText(getApplicationContext(), reply.getString("message"), Toast.LENGTH_SHORT).show();
            if (reply.getString("status").equalsIgnoreCase("success")) {
                GlobalClass globalClass = (GlobalClass) getApplicationContext();
                // The flags go both to preferences, which outlive the process, and to GlobalClass,
                // which MainActivity.onStart and AppUtils.getUserEmail read.
                AppSettings.setLoggedIn(this, true);
                AppSettings.setOtherLoggedIn(this, true);
                globalClass.setLoggedIn(true);
                globalClass.setOtherLogin(true);
                // The profile comes from the reply's name, email, session_data and avatar keys.
                // The email is what AppUtils.getUserEmail returns from now on.
                globalClass.setUserName(reply.getString("name"));
                globalClass.setUserEmail(reply.getString("email"));
                globalClass.setSessionData(reply.getString("session_data"));
                globalClass.setAvatarUrl(reply.getString("avatar"));
                // finish() comes last, so the screen only closes once every field is stored. A
                // missing profile key throws before it, and the screen stays open.
                finish();
            }
        } catch (Exception e) {
            AppUtils.handleException(this, e);
        }
    }
}
