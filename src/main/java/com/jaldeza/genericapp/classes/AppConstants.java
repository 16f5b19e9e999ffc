package com.jaldeza.genericapp.classes;

/**
 * Store endpoints (relative to the base URL setting), intent extra keys and fixed values.
 */
public class AppConstants {

    // Store endpoints
    public static final String URL_HOME = "home";
    public static final String URL_CATEGORY_PRODUCTS = "category_products";
    public static final String URL_FILTERS = "filters";
    public static final String URL_PRODUCT_DETAILS = "product_details";
    public static final String URL_ADD_TO_CART = "add_to_cart";
    public static final String URL_WISHLIST = "wishlist";
    public static final String URL_ADD_TO_WISHLIST = "wishlist_add";
    public static final String URL_REMOVE_FROM_WISHLIST = "wishlist_remove";
    public static final String SELLER_DETAILS_URL = "seller_details";
    public static final String SELLER_COMMENTS_ENDPOINT = "seller_comments";
    public static final String URL_SAVE_SELLER_REVIEW = "save_seller_review";
    /**
     * Posted by LoginSignupActivity with the email and password.
     */
    public static final String URL_LOGIN = "login";

    // Intent extra keys
    public static final String EXTRA_CATEGORY_ID = "category_id";
    public static final String EXTRA_CATEGORY_NAME = "category_name";
    /**
     * Set by SearchActivity with a trimmed, non-empty term.
     */
    public static final String EXTRA_SEARCH_TERM = "search_term";
    public static final String EXTRA_OPENED_FROM = "opened_from";
    public static final String SELLER_ID_KEY = "seller_id";
    public static final String KEY_PRODUCT_ID = "product_id";
    public static final String KEY_SOURCE_ACTIVITY = "source_activity";
    /**
     * A string list extra; ProductImageViewerActivity requires it to be present.
     */
    public static final String KEY_IMAGE_URLS = "image_urls";
    /**
     * The title and the link are the page that AboutUsActivity shows.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_LINK = "link";

    // Slide-in and slide-out time of the review and filter panels, in milliseconds
    public static final long ANIMATION_DURATION = 300;

    // Hint sequences: each id is shown once
    public static final long FILTER_HINT_DELAY = 500;
    public static final String FILTER_HINT_ID = "filter_hints";
    /**
     * Delay before the product hint sequence starts.
     */
    public static final long COACH_MARK_DELAY = 500;
    public static final String COACH_MARK_PRODUCT_ID = "product_hints";
}
