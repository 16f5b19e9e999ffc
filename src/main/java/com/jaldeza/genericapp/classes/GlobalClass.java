/*
 * Holds app-wide state in the Application object so every screen reaches the same values through
 * getApplicationContext(). onCreate restores the login flags and user details from AppSettings
 * once, at process start. The user detail setters write through to AppSettings. The login flags,
 * filter choice, refresh flag and counts live only in memory and reset when the process restarts.
 * The filter list and refresh flag are filled by the filter screen and shared with the listing.
 */
package com.jaldeza.genericapp.classes;

import android.app.Application;

import java.util.ArrayList;

import lk.mirrormirror.R;

/**
 * The application: login state and user details (started from, and kept in, AppSettings), the
 * filter choice shared by the listing and filter screens, and the cart and wishlist counts of the
 * last store reply.
 */
public class GlobalClass extends Application {

    /**
     * Each login flag setter changes only this field, so a new value lasts until the process ends;
     * after that, onCreate reloads whatever AppSettings holds.
     */
    private boolean loggedIn, googleLogin, facebookLogin, otherLogin;
    private String userName, userEmail, sessionData, photoUrl, avatarUrl;
    private ArrayList<String> selectedFilters = new ArrayList<String>();
    private boolean refreshRequired = false;
    /**
     * Counts are kept as the strings the store reply gives, and start at "0" until a reply sets
     * them.
     */
    private String cartCount = "0", wishlistCount = "0";

    @Override
    public void onCreate() {
        super.onCreate();
        loggedIn = AppSettings.is(this, "logged_in", false);
        googleLogin = AppSettings.is(this, "google_logged_in", false);
        facebookLogin = AppSettings.is(this, "facebook_logged_in", false);
        otherLogin = AppSettings.is(this, "other_logged_in", false);
        userName = AppSettings.get(this, "user_name", "");
        userEmail = AppSettings.get(this, "user_email", "");
        sessionData = AppSettings.get(this, "session_data", "");
        // Unlike the other details, the photo URL defaults to null, so getProfileImageUrl can
        // return null when nothing was stored.
        photoUrl = AppSettings.get(this, "photo_url", null);
        avatarUrl = AppSettings.get(this, "avatar_url", "");
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isGoogleLogin() {
        return googleLogin;
    }

    public void setGoogleLogin(boolean googleLogin) {
        this.googleLogin = googleLogin;
    }

    public boolean isFacebookLogin() {
        return facebookLogin;
    }

    public void setFacebookLogin(boolean facebookLogin) {
        this.facebookLogin = facebookLogin;
    }

    public boolean isOtherLogin() {
        return otherLogin;
    }

    public void setOtherLogin(boolean otherLogin) {
        this.otherLogin = otherLogin;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        AppSettings.put(this, "user_name", userName);
    }

    // The name a Google account shows, which is the stored user name
    public String getDisplayName() {
        return userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
        AppSettings.put(this, "user_email", userEmail);
    }

    public String getSessionData() {
        return sessionData;
    }

    public void setSessionData(String sessionData) {
        this.sessionData = sessionData;
        AppSettings.put(this, "session_data", sessionData);
    }

    public String getProfileImageUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
        AppSettings.put(this, "photo_url", photoUrl);
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        AppSettings.put(this, "avatar_url", avatarUrl);
    }

    /**
     * Returns the live list, not a copy: FilterFragment adds and removes "group:value" entries on
     * it directly, so every caller sees each change at once.
     */
    public ArrayList<String> getSelectedFilters() {
        return selectedFilters;
    }

    // null clears the choice
    public void setSelectedFilters(ArrayList<String> selectedFilters) {
        this.selectedFilters = selectedFilters == null ? new ArrayList<String>() : selectedFilters;
    }

    public boolean isRefreshRequired() {
        return refreshRequired;
    }

    public void setRefreshRequired(boolean refreshRequired) {
        // Nothing in this class resets the flag; it stays true until a caller passes false.
        this.refreshRequired = refreshRequired;
    }

    public boolean isRedirectToCartEnabled() {
        // Read from a boolean resource, so the answer is fixed by the app's resources rather than
        // by stored state.
        return getResources().getBoolean(R.bool.setting_redirect_to_cart);
    }

    public int getScreenWidth() {
        // Width in pixels from the current display metrics; each call reads the metrics afresh.
        return getResources().getDisplayMetrics().widthPixels;
    }

    public String getCartCount() {
        return cartCount;
    }

    public void setCartCount(String cartCount) {
        this.cartCount = cartCount;
    }

    public String getWishlistCount() {
        return wishlistCount;
    }

    public void setWishlistCount(String wishlistCount) {
        this.wishlistCount = wishlistCount;
    }
}
