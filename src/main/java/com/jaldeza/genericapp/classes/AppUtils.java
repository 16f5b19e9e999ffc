/*
 * Static helpers used by the screens. Texts and locale follow the language setting:
 * getLocalizedString reads a resource through a one-off configuration context, while applyLocale
 * changes the screen's and the application's resources in place. Colours are parsed from the
 * settings' hex strings, and fonts are loaded from assets once per path into a static cache. Store
 * replies are checked with isModuleMissing, and wishlist changes go through NetworkHelper and
 * report to a ProductActionCallback. Errors are appended to a file in the app's files directory,
 * which shareApp sends through the share chooser.
 */
package com.jaldeza.genericapp.classes;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jaldeza.genericapp.interfaces.ProductActionCallback;
import com.jaldeza.genericapp.models.NetworkModel;
import com.jaldeza.genericapp.models.product.Product;
import com.jaldeza.genericapp.network.NetworkHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import lk.mirrormirror.R;

/**
 * Helpers shared by the screens: localized texts, locale and direction, styling from the
 * settings, the store's common replies, the wishlist requests and the error log.
 */
public class AppUtils {

    /**
     * This cache maps asset paths to typefaces and lasts for the life of the process. A changed
     * font path adds a second entry instead of replacing the first.
     */
    private static final HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

    /**
     * The text of a string resource in the language chosen in the settings.
     */
    public static String getLocalizedString(Context context, int resId) {
        // The configuration is a copy, so the context's own resources keep their locale. With no
        // language chosen the copy keeps the current locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        String language = AppSettings.getLanguage(context);
        if (!language.isEmpty()) {
            configuration.setLocale(new Locale(language));
        }
        // createConfigurationContext builds a new context on each call, so the lookup leaves the
        // calling screen untouched.
        return context.createConfigurationContext(configuration).getString(resId);
    }

    /**
     * Sets the locale and the layout direction of the language on the screen's and the
     * application's resources.
     */
    public static void applyLocale(Context context, String language) {
        // A null or empty language means none was chosen, and the resources are left as they are.
        if (language == null || language.isEmpty()) {
            return;
        }
        Locale locale = new Locale(language);
        // Both resource objects are updated so that texts loaded through the screen and through
        // the application context agree. A right-to-left language flips the layout direction as
        // well.
        for (Resources resources : new Resources[]{context.getResources(),
                context.getApplicationContext().getResources()}) {
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            configuration.setLayoutDirection(locale);
            // updateConfiguration changes the resources in place, which is why the screens call
            // this before setContentView.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    public static boolean isRtl(Context context) {
        // This reads the stored language setting, not the locale currently in the resources.
        return TextUtils.getLayoutDirectionFromLocale(new Locale(AppSettings.getLanguage(context)))
                == View.LAYOUT_DIRECTION_RTL;
    }

    private static int color(String hex) {
        // The '#' is added because the settings store hex without it: 3f51b5 parses as #3f51b5. A
        // string that Color.parseColor cannot read throws IllegalArgumentException.
        return Color.parseColor("#" + hex);
    }

    private static Typeface font(Context context) {
        String path = AppSettings.getFontPath(context);
        // The first call for a path loads the typeface from assets, and later calls return the
        // cached one, so a missing asset fails on first use.
        if (!fonts.containsKey(path)) {
            fonts.put(path, Typeface.createFromAsset(context.getAssets(), path));
        }
        return fonts.get(path);
    }

    // ---------------- Action bar and toolbars ----------------

    public static void setupActionBar(ActionBar actionBar, Activity activity) {
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public static void setupActionBar(ActionBar actionBar, Activity activity, String title) {
        setupActionBar(actionBar, activity);
        setActionBarTitle(actionBar, activity, title, "");
    }

    public static void setActionBarTitle(ActionBar actionBar, Activity activity, String title, String subtitle) {
        activity.setTitle(title);
        // An empty subtitle is passed as null, which removes the subtitle line instead of showing
        // an empty one.
        actionBar.setSubtitle(subtitle.isEmpty() ? null : subtitle);
    }

    public static void styleActionBar(Context context, ActionBar actionBar) {
        actionBar.setBackgroundDrawable(new ColorDrawable(color(AppSettings.getThemeColor(context))));
    }

    public static void setupCollapsingToolbarTitle(Context context, CollapsingToolbarLayout toolbarLayout) {
        toolbarLayout.setCollapsedTitleTypeface(font(context));
        toolbarLayout.setExpandedTitleTypeface(font(context));
    }

    public static void setupCollapsingToolbarColor(Context context, CollapsingToolbarLayout toolbarLayout) {
        toolbarLayout.setContentScrimColor(color(AppSettings.getThemeColor(context)));
        toolbarLayout.setStatusBarScrimColor(color(AppSettings.getThemeColor(context)));
    }

    public static void setupStatusBar(Toolbar toolbar, Window window, Resources resources) {
        // The status bar takes the theme colour, read through the toolbar's context.
        window.setStatusBarColor(color(AppSettings.getThemeColor(toolbar.getContext())));
    }

    public static void setupToolbarColor(Toolbar toolbar, Context context) {
        // The title takes the button text colour setting, the same colour applyButtonColors puts
        // on buttons.
        toolbar.setTitleTextColor(color(AppSettings.getButtonTextColor(context)));
    }

    /**
     * Shows the cart and wishlist counts of the last store reply in the menu titles. The menu is
     * null until the screen has created it.
     */
    public static void updateMenuCounts(Context context, Menu menu, Activity activity) {
        if (menu == null) {
            return;
        }
        GlobalClass globalClass = (GlobalClass) context.getApplicationContext();
        // Items missing from this menu are skipped, so screens without a wishlist or cart entry
        // can call this too. A wishlist count of 3 gives the localized wishlist title followed by
        // " (3)".
        MenuItem wishlist = menu.findItem(R.id.action_wishlist);
        if (wishlist != null) {
            wishlist.setTitle(getLocalizedString(context, R.string.app_text_wishlist)
                    + " (" + globalClass.getWishlistCount() + ")");
        }
        MenuItem cart = menu.findItem(R.id.action_cart);
        if (cart != null) {
            cart.setTitle(getLocalizedString(context, R.string.app_text_cart) + " (" + globalClass.getCartCount() + ")");
        }
    }

    public static void refreshActivity(Activity activity) {
        // The current intent is reused, so the new instance gets the same extras and runs onCreate
        // again with the current state.
        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
    }

    // ---------------- Colours and fonts ----------------

    public static void applyThemeColor(View view) {
        view.setBackgroundColor(color(AppSettings.getThemeColor(view.getContext())));
    }

    public static void applyThemeBackground(Context context, View view) {
        view.setBackgroundColor(color(AppSettings.getThemeColor(context)));
    }

    public static void applyButtonBackground(Context context, Button button) {
        applyThemeBackground(context, button);
    }

    /**
     * The background takes the theme colour and the text takes the button text colour.
     */
    public static void applyButtonColors(Context context, Button button) {
        applyThemeBackground(context, button);
        button.setTextColor(color(AppSettings.getButtonTextColor(context)));
    }

    public static void tintButton(Context context, Button button, String colorHex) {
        // Only the compound drawables that are present are tinted, out of the left, top, right and
        // bottom slots. SRC_IN keeps each drawable's shape and replaces its colours.
        for (Drawable drawable : button.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(color(colorHex), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public static void applyLayoutBackground(Context context, LinearLayout layout) {
        layout.setBackgroundColor(color(AppSettings.getBackgroundColor(context)));
    }

    public static void styleButton(Button button) {
        button.setTypeface(font(button.getContext()));
    }

    public static void applyRegularFont(Context context, TextView textView) {
        textView.setTypeface(font(context));
    }

    public static void applyBoldFont(Context context, TextView textView) {
        textView.setTypeface(font(context), Typeface.BOLD);
    }

    public static void applyTitleFont(Context context, TextView textView) {
        applyBoldFont(context, textView);
    }

    // Prices are bold, in the accent colour
    public static void applyPriceFont(Context context, TextView textView) {
        applyBoldFont(context, textView);
        textView.setTextColor(color(AppSettings.getAccentColor(context)));
    }

    // ---------------- Store replies and messages ----------------

    public static boolean isNetworkAvailable(Context context) {
        // A missing active network and one that is not connected both count as offline.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showNoConnectionDialog(Activity activity) {
        // The dialog has only an OK button and does not retry anything.
        new MaterialDialog.Builder(activity)
                .content(getLocalizedString(activity, R.string.app_text_no_connection))
                .positiveText(getLocalizedString(activity, R.string.app_text_text_okay))
                .show();
    }

    /**
     * The store names a module that it lacks for this request.
     */
    public static void handleInstallModule(Activity activity, String module) {
        // The localized message is a format string, and its placeholder receives the module name.
        Toast.makeText(activity, String.format(getLocalizedString(activity, R.string.app_text_msg_install_module),
                module), Toast.LENGTH_LONG).show();
    }

    /**
     * True when the store's reply names a module that it lacks; the message for it is then shown.
     */
    public static boolean isModuleMissing(Activity activity, JSONObject reply) throws JSONException {
        // The reply must contain install_module, even if empty; if the key is absent, getString
        // throws JSONException to the caller. A value of " payment " trims to "payment", which is
        // toasted, and true is returned. Empty or blank gives false.
        String module = reply.getString("install_module").trim();
        if (!module.isEmpty()) {
            handleInstallModule(activity, module);
        }
        return !module.isEmpty();
    }

    public static void showFailureMessage(Activity activity, Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void handleException(Activity activity, Exception e) {
        // Logs the exception's string form under the screen's simple class name; nothing is shown
        // to the user.
        logError(activity, getUserEmail(activity), activity.getClass().getSimpleName(), "handleException",
                String.valueOf(e));
    }

    private static File errorLog(Context context) {
        // The log lives in the app's private files directory, so it remains until the app's data
        // is cleared.
        return new File(context.getFilesDir(), "error_log.txt");
    }

    /**
     * Adds a line to the error log that "Share log" sends.
     */
    public static void logError(Context context, String email, String className, String method, String message) {
        // Each line holds the date, the user's email (empty when logged out), Class.method and the
        // message.
        String line = new Date() + " " + email + " " + className + "." + method + ": " + message;
        Log.e("AppUtils", line);
        // The writer opens in append mode, and try-with-resources closes it. A write failure is
        // only logged to logcat and is not rethrown.
        try (FileWriter writer = new FileWriter(errorLog(context), true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            Log.e("AppUtils", "error log not written", e);
        }
    }

    /**
     * Sends the error log through the share chooser.
     */
    public static void shareApp(Context context, Activity activity) {
        String log = "";
        try {
            // The whole file is read into memory as UTF-8, which matches FileWriter's default
            // charset on Android.
            log = new String(Files.readAllBytes(errorLog(context).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // No error logged yet
        }
        // When no log file exists yet, the share text is empty.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getLocalizedString(context, R.string.app_name) + " - "
                + getLocalizedString(context, R.string.app_text_share_log));
        intent.putExtra(Intent.EXTRA_TEXT, log);
        // The subject is the app name joined with the share-log title, and the chooser lets the
        // user pick the app that sends it.
        activity.startActivity(Intent.createChooser(intent, getLocalizedString(context, R.string.app_text_share_log)));
    }

    // ---------------- User, URL and products ----------------

    public static String getUserEmail(Context context) {
        GlobalClass globalClass = (GlobalClass) context.getApplicationContext();
        // When logged out the email is empty, whatever GlobalClass still holds.
        return globalClass.isLoggedIn() ? globalClass.getUserEmail() : "";
    }

    /**
     * The query that every store request carries: language, currency and the user's email.
     */
    public static String getUrlSuffix(Context context) {
        // Each value is URL-encoded. Language en, currency 2 and no login give
        // "?lang=en&currency=2&email=".
        return "?lang=" + Uri.encode(AppSettings.getLanguage(context))
                + "&currency=" + Uri.encode(AppSettings.getCurrencyId(context))
                + "&email=" + Uri.encode(getUserEmail(context));
    }

    public static boolean hasDiscount(String discountPrice, String discountPercentage) {
        // Both strings must be non-empty, so a discount price without a percentage counts as no
        // discount.
        return !discountPrice.isEmpty() && !discountPercentage.isEmpty();
    }

    public static void saveRecentProduct(Context context, Product product) {
        // The product is stored as JSON under recent_product in the same preferences file, through
        // the package-level AppSettings.put.
        AppSettings.put(context, "recent_product", new Gson().toJson(product));
    }

    /**
     * Clears what the app keeps of the user after a logout; with loggedOut the login flags too.
     */
    public static void resetAppState(Context context, GlobalClass globalClass, boolean loggedOut) {
        // The profile, counts and filters are cleared in every case. With loggedOut false the
        // login flags stay: the name is emptied and both counts become "0", but isLoggedIn is
        // unchanged. With true, only GlobalClass's flag and logged_in are reset, not the per-kind
        // flags such as other_logged_in.
        globalClass.setUserName("");
        globalClass.setUserEmail("");
        globalClass.setSessionData("");
        globalClass.setPhotoUrl(null);
        globalClass.setAvatarUrl("");
        globalClass.setCartCount("0");
        globalClass.setWishlistCount("0");
        globalClass.setSelectedFilters(null);
        if (loggedOut) {
            globalClass.setLoggedIn(false);
            AppSettings.setLoggedIn(context, false);
        }
    }

    public static void addToWishlist(Context context, Activity activity, String productId,
                                     ProductActionCallback callback) {
        // Adding and removing share one request path and differ only in the endpoint.
        sendWishlistRequest(context, activity, AppConstants.URL_ADD_TO_WISHLIST, productId, callback);
    }

    /**
     * The attribute and customization ids are not used by this store.
     */
    public static void removeFromWishlist(Context context, Activity activity, String productId, String attributeId,
                                          String customizationId, ProductActionCallback callback) {
        sendWishlistRequest(context, activity, AppConstants.URL_REMOVE_FROM_WISHLIST, productId, callback);
    }

    private static void sendWishlistRequest(final Context context, final Activity activity, String endpoint,
                                            String productId, final ProductActionCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The only parameter sent is the product id.
        params.put("product_id", productId);
        NetworkModel model = new NetworkModel(context).setActivity(activity).setURL(endpoint)
                .setMessage("AppUtils.java - " + endpoint + " - Changing the wishlist")
                .setHeaderParams(null).setParams(params)
                .setVolleyCallback(new NetworkHelper.RequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject reply = new JSONObject(response);
                            // A missing module, a non-success status (after its message is
                            // toasted) and a parse error (after it is logged) all end in
                            // onFailure. Only a "success" status calls onSuccess.
                            if (isModuleMissing(activity, reply)) {
                                callback.onFailure();
                            } else if (reply.getString("status").equalsIgnoreCase("success")) {
                                callback.onSuccess();
                            } else {
                                showFailureMessage(activity, context, reply.getString("message"));
                                callback.onFailure();
                            }
                        } catch (Exception e) {
                            handleException(activity, e);
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // A network error calls onFailure without showing any message.
                        callback.onFailure();
                    }
                });
        NetworkHelper.getInstance(context).addRequest(model);
    }
}
