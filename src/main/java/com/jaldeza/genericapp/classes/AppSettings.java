/*
 * Wraps one private SharedPreferences file, "app_settings", behind typed getters and setters. Four
 * package-level helpers (get, put, is and set) do the reading and writing. Each public accessor
 * fixes a key and a default: an empty string for language, currency and profile values, a resource
 * value for the base URL, colours, font, wishlist and log sharing, and false for the marketplace
 * and seller flags. Writes use apply, so they reach disk in the background, but later reads in the
 * same process already see them.
 */
package com.jaldeza.genericapp.classes;

import android.content.Context;
import android.content.SharedPreferences;

import lk.mirrormirror.R;

/**
 * The app's settings, kept in SharedPreferences. Values never stored fall back to the defaults in
 * res/values/settings.xml; colours are hex strings without '#'.
 */
public class AppSettings {

    /**
     * The file is looked up on every call rather than cached; the platform hands back the same
     * instance for the same name within a process.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /**
     * This helper is package-private so AppUtils can store values under keys of its own, such as
     * recent_product.
     */
    static String get(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    /**
     * apply() writes in the background and reports no failure to the caller.
     */
    static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    static boolean is(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    static void set(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * An empty result means no language was chosen, and AppUtils then keeps the device's locale in
     * getLocalizedString and applyLocale.
     */
    public static String getLanguage(Context context) {
        return get(context, "language", "");
    }

    public static void setLanguage(Context context, String language) {
        put(context, "language", language);
    }

    /**
     * The value is empty until it is set; AppUtils.getUrlSuffix sends it as the currency
     * parameter.
     */
    public static String getCurrencyId(Context context) {
        return get(context, "currency_id", "");
    }

    public static void setCurrencyId(Context context, String currencyId) {
        put(context, "currency_id", currencyId);
    }

    public static String getCurrencyCode(Context context) {
        return get(context, "currency_code", "");
    }

    public static void setCurrencyCode(Context context, String currencyCode) {
        put(context, "currency_code", currencyCode);
    }

    /**
     * A value stored by setBaseUrl replaces the resource default for all later reads.
     */
    public static String getBaseUrl(Context context) {
        return get(context, "base_url", context.getString(R.string.setting_base_url));
    }

    public static void setBaseUrl(Context context, String baseUrl) {
        put(context, "base_url", baseUrl);
    }

    /**
     * Colour values are parsed by AppUtils, which adds the '#': a stored 3f51b5 becomes #3f51b5.
     */
    public static String getThemeColor(Context context) {
        return get(context, "theme_color", context.getString(R.string.setting_theme_color));
    }

    public static String getBackgroundColor(Context context) {
        return get(context, "background_color", context.getString(R.string.setting_background_color));
    }

    public static String getAccentColor(Context context) {
        return get(context, "accent_color", context.getString(R.string.setting_accent_color));
    }

    public static String getButtonTextColor(Context context) {
        return get(context, "button_text_color", context.getString(R.string.setting_button_text_color));
    }

    public static String getFontPath(Context context) {
        return get(context, "font_path", context.getString(R.string.setting_font_path));
    }

    /**
     * The value is returned as a string, not a boolean, so callers compare text.
     */
    public static String getWishlistEnabled(Context context) {
        return get(context, "wishlist_enabled", context.getString(R.string.setting_wishlist_enabled));
    }

    /**
     * Unlike the string settings above, the default here comes from a bool resource.
     */
    public static boolean isShareLogEnabled(Context context) {
        return is(context, "share_log_enabled", context.getResources().getBoolean(R.bool.setting_share_log_enabled));
    }

    // The store's marketplace flag shows the sellers entry and the seller panel of a product
    public static void setMarketplaceEnabled(Context context, boolean enabled) {
        set(context, "marketplace", enabled);
    }

    /**
     * This reads the same marketplace key as isSellerInfoEnabled. Both are false until
     * setMarketplaceEnabled stores a value.
     */
    public static boolean isSellersEnabled(Context context) {
        return is(context, "marketplace", false);
    }

    public static boolean isSellerInfoEnabled(Context context) {
        return is(context, "marketplace", false);
    }

    // A customer who is also a seller gets the seller dashboard
    public static void setCustomerSeller(Context context, boolean customerSeller) {
        set(context, "customer_seller", customerSeller);
    }

    /**
     * The value is false until setCustomerSeller stores true.
     */
    public static boolean isSellerDashboardEnabled(Context context) {
        return is(context, "customer_seller", false);
    }

    public static void setSellerRegistrationEnabled(Context context, boolean enabled) {
        set(context, "seller_registration", enabled);
    }

    // Login state, read back by GlobalClass when the app starts
    public static void setLoggedIn(Context context, boolean loggedIn) {
        set(context, "logged_in", loggedIn);
    }

    public static void setGoogleLoggedIn(Context context, boolean loggedIn) {
        set(context, "google_logged_in", loggedIn);
    }

    public static void setFacebookLoggedIn(Context context, boolean loggedIn) {
        set(context, "facebook_logged_in", loggedIn);
    }

    /**
     * Each login kind has its own key, and LoginSignupActivity sets other_logged_in together with
     * logged_in.
     */
    public static void setOtherLoggedIn(Context context, boolean loggedIn) {
        set(context, "other_logged_in", loggedIn);
    }

    // Profile stored by a Facebook login
    public static String getProfileImageUrl(Context context) {
        // The value is empty when no profile was stored.
        return get(context, "profile_image_url", "");
    }

    public static String getProfileName(Context context) {
        return get(context, "profile_name", "");
    }
}
