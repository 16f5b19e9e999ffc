/*
 * Shows one product page and lets the user add it to the cart, toggle it in the wishlist, share it
 * and review its seller. onCreate binds and styles the views and the quantity stepper, then
 * requests the product details. When the reply has an empty install_module, populateProduct fills
 * the header, price, discount and image slider, adds the option, info, seller and similar-product
 * fragments, and only then binds the cart and wishlist buttons. The cart click reads each option
 * fragment's selection through the tags kept in fragmentTags and posts a JSON payload with the
 * stepper quantity. The navigation callbacks step through productIds by starting a new instance of
 * this activity and finishing the current one, and touches outside the image slider are first
 * offered to a gesture detector built on SwipeGestureListener.
 */
package com.jaldeza.genericapp;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.gson.Gson;
import com.jaldeza.genericapp.interfaces.ProductActionCallback;
import com.jaldeza.genericapp.interfaces.ProductNavigationListener;
import com.jaldeza.genericapp.network.NetworkHelper;
import com.jaldeza.genericapp.classes.AppConstants;
import com.jaldeza.genericapp.classes.AppSettings;
import com.jaldeza.genericapp.classes.AppUtils;
import com.jaldeza.genericapp.classes.GlobalClass;
import com.jaldeza.genericapp.classes.SwipeGestureListener;
import com.jaldeza.genericapp.fragments.OptionFragment;
import com.jaldeza.genericapp.fragments.ProductInfoFragment;
import com.jaldeza.genericapp.fragments.SellerDetailsFragment;
import com.jaldeza.genericapp.fragments.SimilarProductsFragment;
import com.jaldeza.genericapp.models.NetworkModel;
import com.jaldeza.genericapp.models.home.Products;
import com.jaldeza.genericapp.models.product.Images;
import com.jaldeza.genericapp.models.product.Main_Product;
import com.jaldeza.genericapp.models.product.Options;
import com.jaldeza.genericapp.models.product.Product;
import com.jaldeza.genericapp.models.product.Product_info;
import com.jaldeza.genericapp.models.product.Seller_details;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import lk.mirrormirror.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Acts as the slider click listener, which opens the image viewer, and as the product navigation
 * listener. Most view fields are bound in onCreate and are filled only after the details request
 * succeeds.
 */
public class ProductActivity extends FragmentActivity implements BaseSliderView.OnSliderClickListener, ProductNavigationListener {
    /**
     * Id of the product shown, read from the launching intent's extras; it stays null when the
     * extra is absent. It is sent as-is in the details, cart and wishlist requests and is compared
     * by the removal receiver.
     */
    private String productId;
    /**
     * Class name of the screen that opened this one; when it equals the wishlist screen's name, a
     * successful add to cart also removes the product from the wishlist for a logged-in user.
     */
    private String sourceActivity = "";
    /**
     * Tags of the option fragments in the order they were added, each "optionFragment_" plus the
     * option id; the cart click finds each fragment again by its tag and reads the id back out of
     * it.
     */
    ArrayList<String> fragmentTags = new ArrayList<String>();

    // Header Section
    public Button addToCartButton, wishlistButton;
    TextView productNameText, priceText, stockStatusText;
    TextView discountPriceText, discountPercentageText;
    View centerLine;
    LinearLayout discountLayout;
    RatingBar ratingBar;
    EditText reviewTitleInput, reviewCommentInput;
    TextView writeReviewLabel, ratingLabel;
    Button saveReviewButton, cancelReviewButton;
    /**
     * The review form and its outer frame are shown and hidden together by showReviewForm and
     * hideReviewForm.
     */
    RelativeLayout reviewLayout;
    FrameLayout writeReviewFrame;

    // Body Section
    LinearLayout fragmentContainer;
    LinearLayout overflowButtons;
    ScrollView productScroll;
    ProgressBar loadingBar;

    ImageView shareButton;

    // Functional Section
    GlobalClass globalClass;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    public RemoveWishlistReceiver removeWishlistReceiver;
    private Context appContext;
    private Menu optionsMenu;
    private SliderLayout imageSlider;
    /**
     * Image sources in response order; populateProduct appends to it, and a slider click hands the
     * whole list to the image viewer.
     */
    ArrayList<String> imageUrls = new ArrayList<String>();
    /**
     * Set true by each cart click and reset to false in onStart.
     */
    public boolean addingToCart = false;
    /**
     * Looked up again each time the similar-products fragment is added.
     */
    LinearLayout similarProductsLayout;
    /**
     * At most one dialog is open at a time, because showLoadingDialog dismisses the previous one
     * before building another.
     */
    MaterialDialog loadingDialog;

    // Swipe Handler
    private GestureDetector gestureDetector;

    // Tracking Web-service urls
    private String productDetailsUrl = AppConstants.URL_PRODUCT_DETAILS;
    /**
     * onCreate prefixes the base url and appends the url suffix to this value.
     */
    private String addToCartUrl = AppConstants.URL_ADD_TO_CART;

    // ProductIds
    ArrayList<String> productIds;

    // Track if details are loaded
    private boolean detailsLoaded = false;

    // Default Quantity
    private String defaultQuantityText = "1";

    // Track wishlist state
    private String wishlistState = "";

    // Quantity stepper controls
    LinearLayout quantityContainer;
    TextView quantityValueText;
    Button quantityMinusButton;
    Button quantityPlusButton;
    /**
     * Current stepper value; it starts at 1 in onCreate, is kept within minQuantity and
     * maxQuantity by the stepper buttons and setQuantityBounds, and is sent as the cart quantity.
     */
    int quantity;
    /**
     * Trimmed allow-out-of-stock value from the response; "0" means orders must stay within stock.
     * It stays empty when the response lacks the field.
     */
    String outOfStockAllowed = "";
    /**
     * Becomes "1" when stock is below the minimal quantity and out-of-stock orders are not
     * allowed; the cart click then shows a no-stock toast instead of posting.
     */
    String outOfStockFlag = "0";
    /**
     * With both bounds at 1 the stepper stays fixed at 1 until populateProduct applies the stock
     * bounds.
     */
    int minQuantity = 1;
    int maxQuantity = 1;

    /**
     * Stores the new bounds, with max given first, and clamps the current quantity into them,
     * testing the minimum first; the text is refreshed in every branch. When max is below min the
     * outcome depends on the old value: quantity 1 with max 0 and min 2 becomes 2, while quantity
     * 3 with the same bounds becomes 0.
     */
    private void setQuantityBounds(int max, int min){
        minQuantity = min;
        maxQuantity = max;
        if (quantity < minQuantity) {
            quantity = minQuantity;
            quantityValueText.setText(String.valueOf(quantity));
        } else if (quantity > maxQuantity) {
            quantity = maxQuantity;
            quantityValueText.setText(String.valueOf(quantity));
        } else {
            quantityValueText.setText(String.valueOf(quantity));
        }
    }

    /**
     * Fills the view with a shape in the accent colour from AppSettings, prefixed with "#";
     * Color.parseColor throws IllegalArgumentException if that text is not a valid colour. The
     * corner radius is 40 pixels.
     */
    private void applyRoundedBackground(View view) {
        PaintDrawable shape = new PaintDrawable(
                Color.parseColor("#" + AppSettings.getAccentColor(appContext)));
        shape.setCornerRadius(40f);

        view.setBackground(shape);
    }

    /**
     * Appends an OptionFragment for one option to the fragment container, passing the option
     * title, a localised "select" heading and the option's items. The tag is recorded in
     * fragmentTags before the commit so the cart click can find the fragment later; commit is
     * asynchronous, so the fragment attaches when the transaction runs.
     */
    private void addOptionFragment(Options option) {
        // Create new fragment and transaction
        FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
        Fragment newFragment = new OptionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", option.getTitle());
        bundle.putString("headingPopup", AppUtils.getLocalizedString(appContext, R.string.app_text_select) + " " + option.getTitle());
        bundle.putSerializable("optionItems", option.getItems());
        newFragment.setArguments(bundle);
        // For example, option id 12 gives "optionFragment_12". Two options with the same id would
        // share one tag, and findFragmentByTag returns only one fragment for it.
        String fTag = "optionFragment_" + option.getId();
        fragmentTags.add(fTag);
        transaction.add(fragmentContainer.getId(), newFragment, fTag);
        transaction.commit();

    }

    /**
     * Adds the description fragment with the short and long descriptions and the product
     * attributes passed as a name-to-value map.
     */
    private void addProductInfoFragment(Product product) {
        // Create new fragment and transaction
        FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();

        // Create hashmap out of array list of attributes
        HashMap<String, String> attributes = new HashMap<String, String>();
        // A later attribute with the same name overwrites an earlier one, and HashMap does not
        // keep the response order.
        for (Product_info pinfo : product.getProduct_info()) {
            attributes.put(pinfo.getName(), pinfo.getValue());
        }

        Fragment newFragment = new ProductInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", AppUtils.getLocalizedString(appContext, R.string.app_text_product_info));
        bundle.putString("shortTextDescription", product.getShortDescription());
        bundle.putString("textDescription", product.getDescription());
        bundle.putSerializable("attributesHashMap", attributes);
        newFragment.setArguments(bundle);
        // Added after the option fragments in the same container, so it follows them in the
        // layout.
        transaction.add(fragmentContainer.getId(), newFragment, "descriptionFragment");
        transaction.commit();
    }

    /**
     * Adds one seller fragment per call; every call uses the same tag "sellerDetailFragment", so
     * findFragmentByTag reaches only one of them.
     */
    private void addSellerFragment(Seller_details sellerDetails) {
        // Create new fragment and transaction
        FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
        Fragment newFragment = new SellerDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", AppUtils.getLocalizedString(appContext, R.string.app_text_seller_details));
        bundle.putSerializable("sellerDetails", sellerDetails);
        newFragment.setArguments(bundle);
        transaction.add(fragmentContainer.getId(), newFragment, "sellerDetailFragment");
        transaction.commit();
    }

    /**
     * Posts the cart JSON built by the cart click. On success a non-empty install_module hands
     * control to AppUtils.handleInstallModule; otherwise the product may be removed from the
     * wishlist, the shopping bag may open, and the server's message is toasted. The error callback
     * is empty, so a failed request leaves the screen unchanged.
     */
    private void addProductToCart(String cartDetails) {
        /*
         * Web-service Integration - Add to Cart Data Members
         */

        // HashMap to store request parameters
        HashMap<String, String> params = new HashMap<String, String>();
        // cartDetails is the whole serialised request object, coupon, email and request type
        // included, not just the products array.
        params.put("cart_products", cartDetails);

        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(this)
                .setURL(AppConstants.URL_ADD_TO_CART)
                .setMessage("ProductActivity.java|addProductToCart|SaveCartDetails| Adding product to cart")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new NetworkHelper.RequestCallback() {
                    @Override
                    public void onError(VolleyError error) {

                    }

                    @Override
                    public void onSuccess(String response) {
                        // A missing install_module or message key, or a body that is not JSON,
                        // falls into the catch, which toasts a generic message and logs the error.
                        try {
                            JSONObject jobject = new JSONObject(response);
                            String installModule = jobject.getString("install_module");
                            if (!installModule.trim().isEmpty()) {
                                AppUtils.handleInstallModule(ProductActivity.this, installModule.trim());
                            } else {
                                // Only a logged-in user who came from the wishlist screen has the
                                // product removed from the wishlist after adding it to the cart;
                                // both removal callbacks ignore the outcome.
                                if (globalClass.isLoggedIn()) {
                                    if (sourceActivity
                                            .equalsIgnoreCase("com.jaldeza.genericapp.WishlistActivity")) {
                                        AppUtils.removeFromWishlist(
                                                appContext, ProductActivity.this, productId, "", "", new ProductActionCallback() {
                                                    @Override
                                                    public void onSuccess() {
                                                    }

                                                    @Override
                                                    public void onFailure() {
                                                    }
                                                });
                                    }
                                }
                                // When redirect to cart is enabled the shopping bag opens first
                                // and the server message is toasted afterwards.
                                if (globalClass.isRedirectToCartEnabled()) {
                                    Intent i = new Intent(ProductActivity.this, ShoppingBagActivity.class);
                                    startActivity(i);
                                }

                                Toast.makeText(appContext, jobject.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            Toast.makeText(appContext, AppUtils.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                            AppUtils.logError(appContext, AppUtils.getUserEmail(appContext), "ProductActivity", "addProductToCart", e.getMessage());

                        }

                    }
                });
        NetworkHelper.getInstance(appContext).addRequest(networkModel);
    }

    /**
     * Uses replace on its own layout rather than add on the options container, so a second call
     * swaps the fragment instead of stacking another. The fragment gets the product list, the
     * heading, the device width and this activity's class name for its click handling.
     */
    private void addSimilarProductsFragment(ArrayList<Products> productDetails, String similarProductsTitle) {
        FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
        similarProductsLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentSimilarProducts);
        Fragment newFragment = new SimilarProductsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", similarProductsTitle);
        bundle.putSerializable("sproductDetails", productDetails);
        bundle.putString("activityNameForClickEvent", "com.jaldeza.genericapp.ProductActivity");
        bundle.putInt("deviceWidth", globalClass.getScreenWidth());
        newFragment.setArguments(bundle);
        transaction.replace(similarProductsLayout.getId(), newFragment, "fragment3");
        transaction.commit();
    }

    // Method to add image slider
    private void setupImageSlider(HashMap<String, String> urls) {
        // Adds one slide per map entry in the map's iteration order; populateProduct passes a
        // LinkedHashMap keyed "0", "1", and so on, so slides follow the response order. A null
        // source shows the error drawable instead of an image.
        imageSlider = (SliderLayout) findViewById(R.id.slider);
        for (String key : urls.keySet()) {
            TextSliderView textSliderView = new TextSliderView(this);
            if (urls.get(key) != null)
                textSliderView
                        .image(urls.get(key))
                        .setScaleType(BaseSliderView.ScaleType.CenterInside).setOnSliderClickListener(this);
            else
                textSliderView
                        .image(R.drawable.error)
                        .setScaleType(BaseSliderView.ScaleType.CenterInside).setOnSliderClickListener(this);
            imageSlider.addSlider(textSliderView);
        }
        // The custom indicator view in the layout replaces the slider's default indicator.
        PagerIndicator indicator = (PagerIndicator) findViewById(R.id.custom_indicator);
        imageSlider.setCustomIndicator(indicator);
        // Get screen width of the device
        Display display = getWindowManager().getDefaultDisplay();
        ViewGroup.LayoutParams params = imageSlider.getLayoutParams();
        // Sets the slider's height to the screen width in pixels.
        params.height = display.getWidth();
        imageSlider.setLayoutParams(params);
    }

    // True when there is no slider or the touch lies vertically within it
    private boolean isTouchOnSlider(MotionEvent ev) {
        // When there is no slider, every touch counts as on-slider, so swipe navigation stays off
        // until the images are set up. The touch is in window coordinates, so the slider's top is too.
        if (imageSlider == null) {
            return true;
        }
        int[] sliderInWindow = new int[2];
        imageSlider.getLocationInWindow(sliderInWindow);
        // For example, with the slider's top at 200 and a height of 1080, touches with y strictly
        // between 200 and 1280 count as on the slider, and the edge rows 200 and 1280 do not.
        return ev.getY() > sliderInWindow[1] && ev.getY() < sliderInWindow[1] + imageSlider.getHeight();
    }

    /**
     * Trims before checking, so whitespace alone counts as empty. On success the error marker is
     * cleared so an earlier error does not stay on the field.
     */
    private boolean validateRequiredField(EditText requiredField) {
        if (requiredField.getText().toString().trim().isEmpty()) {
            requiredField.setError(AppUtils.getLocalizedString(appContext, R.string.app_text_required));
            return false;
        } else {
            requiredField.setError(null);
            return true;
        }
    }


    /**
     * Parses the details response and fills the whole page; it is called once, from the details
     * callback. Any exception stops the remaining steps, goes to AppUtils.handleException and
     * hides the scroll view and bottom buttons.
     */
    private void populateProduct(String response) {
        try {
            int count = 0;
            // count gives each image a string key "0", "1", and so on, and the LinkedHashMap keeps
            // them in response order for the slider.
            HashMap<String, String> imageHash = new LinkedHashMap<>();
            String productJson = response;
            // "&quot;" becomes an escaped quote and "&amp;" becomes "&" before parsing. The first
            // replacement runs first, so "&amp;quot;" is left as the text "&quot;".
            productJson = productJson.replaceAll("&quot;", "\\\\\"").replaceAll("&amp;", "&");

            JSONObject jObj = new JSONObject(productJson);
            Gson gson = new Gson();

            // The text is parsed once as a JSONObject, which rejects malformed JSON, and then Gson
            // maps its string form onto Main_Product. Gson leaves absent fields null, so a missing
            // product object makes the first getProduct() access throw into the catch.
            Main_Product jsonResult = gson.fromJson(jObj.toString(), Main_Product.class);
            // Saved to the recent products before any view binding, so it is recorded even if a
            // later step fails.
            AppUtils.saveRecentProduct(this, jsonResult.getProduct());

            // Bind the header section
            productNameText.setText(jsonResult.getProduct().getName());
            priceText.setText(jsonResult.getProduct().getPrice());

            // Only binds the share button with this name and url; nothing is shared until the
            // button is tapped.
            shareProduct(jsonResult.getProduct().getName(), jsonResult.getProduct().getProduct_url());

            // Setup the wishlist button with the correct state
            if (jsonResult.getProduct().getIs_in_wishlist() != null) {
                if (jsonResult.getProduct().getIs_in_wishlist()
                        .equalsIgnoreCase("true")) {
                    wishlistState = "true";
                    // In right-to-left layouts the heart goes in the right slot of the compound
                    // drawables, otherwise in the left. The Lollipop branch passes the theme to
                    // getDrawable, an overload that earlier releases lack.
                    if (AppUtils.isRtl(appContext)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            wishlistButton
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                            null,
                                            null,
                                            getResources().getDrawable(
                                                    R.drawable.ic_favorite_pink_500_24dp,
                                                    getTheme()), null);
                        } else {
                            wishlistButton
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                            null,
                                            null,
                                            getResources().getDrawable(
                                                    R.drawable.ic_favorite_pink_500_24dp),
                                            null);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            wishlistButton
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                            getResources().getDrawable(
                                                    R.drawable.ic_favorite_pink_500_24dp,
                                                    getTheme()), null, null, null);
                        } else {
                            wishlistButton
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                            getResources().getDrawable(
                                                    R.drawable.ic_favorite_pink_500_24dp),
                                            null, null, null);
                        }
                    }
                } else {
                    // Any value other than "true", ignoring case, counts as not in the wishlist.
                    wishlistState = "false";
                    if (AppUtils.isRtl(appContext)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            wishlistButton
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                            null,
                                            null,
                                            getResources().getDrawable(
                                                    R.drawable.ic_favorite_grey_400_24dp,
                                                    getTheme()), null);
                        } else {
                            wishlistButton
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                            null,
                                            null,
                                            getResources().getDrawable(
                                                    R.drawable.ic_favorite_grey_400_24dp),
                                            null);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            wishlistButton
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                            getResources().getDrawable(
                                                    R.drawable.ic_favorite_grey_400_24dp,
                                                    getTheme()), null, null, null);
                        } else {
                            wishlistButton
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                            getResources().getDrawable(
                                                    R.drawable.ic_favorite_grey_400_24dp), null, null,
                                            null);
                        }
                    }
                }
            } else {
                wishlistState = "false";
            }
            // Stock bounds are applied only when the allow-out-of-stock field is present.
            // Otherwise the quantity stays 1 with max 1, so the stepper cannot change it. Where
            // ordering beyond the stock is allowed, the stock does not cap the quantity.
            if (jsonResult.getProduct().getAllow_out_of_stock() != null) {
                outOfStockAllowed = jsonResult.getProduct()
                        .getAllow_out_of_stock().trim();
                // Both values are parsed as integers; a missing or non-numeric quantity throws
                // NumberFormatException and ends populateProduct in the catch.
                int maxQ = Integer.parseInt(jsonResult.getProduct().getQuantity());
                int minQ = Integer.parseInt(jsonResult.getProduct().getMinimal_quantity());
                // Any allow value other than "0" makes the upper bound Integer.MAX_VALUE. For
                // example, allow "0", stock 5 and minimum 2 give the range 2 to 5.
                setQuantityBounds(outOfStockAllowed.equalsIgnoreCase("0") ? maxQ : Integer.MAX_VALUE, minQ);

                // Stock below the minimum. With allow "0" the text shows 0 and outOfStockFlag
                // blocks the cart request; otherwise only the button colour and stock text change.
                // Example: stock 1, minimum 2, allow "0": setQuantityBounds raises the quantity
                // from 1 to 2, then the text is overwritten with "0" and the flag becomes "1".
                if (maxQ < minQ) {
                    if (outOfStockAllowed.equalsIgnoreCase("0")) {
                        outOfStockFlag = "1";
                        quantityValueText.setText("0");
                    }
                    addToCartButton.setBackgroundResource(R.color.button_disable);
                    stockStatusText.setText(AppUtils.getLocalizedString(appContext, R.string.app_text_outstock));
                }
            }

            // The discount shows only when both fields exist and AppUtils.hasDiscount accepts the
            // trimmed values; the original price is then made smaller, greyed and struck through.
            if (jsonResult.getProduct().getDiscount_price() != null
                    && jsonResult.getProduct().getDiscount_percentage() != null
                    && AppUtils.hasDiscount(jsonResult.getProduct().getDiscount_price().trim(), jsonResult.getProduct().getDiscount_percentage().trim())) {
                discountPriceText.setText(jsonResult.getProduct()
                        .getDiscount_price().trim());
                discountPercentageText.setText(jsonResult.getProduct()
                        .getDiscount_percentage().trim() + AppUtils.getLocalizedString(appContext, R.string.app_text_off));
                discountPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appContext.getResources()
                        .getDimension(
                                R.dimen._11sdp));
                discountPercentageText
                        .setTextSize(TypedValue.COMPLEX_UNIT_PX, appContext.getResources().getDimension(
                                R.dimen._10sdp));
                AppUtils.applyPriceFont(appContext, discountPriceText);
                priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appContext.getResources().getDimension(
                        R.dimen._10sdp));
                priceText.setTextColor(ContextCompat.getColor(appContext,
                        R.color.dark_gary));
                // OR keeps the existing paint flags and adds strike-through.
                priceText.setPaintFlags(priceText.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // Without a discount the separator line and the discount row are hidden.
                discountPriceText.setText("");
                discountPercentageText.setText("");
                centerLine.setVisibility(View.GONE);
                discountLayout.setVisibility(View.GONE);
            }

            // A null images list throws into the catch; an empty one gives a slider with no
            // slides.
            for (Images img : jsonResult.getProduct().getImages()) {
                imageUrls.add(img.getSrc());
                imageHash.put(String.valueOf(count), img.getSrc());
                count++;
            }
            setupImageSlider(imageHash);

            // Setup the Product Options

            for (Options option : jsonResult.getProduct().getOptions()) {
                // One option fragment per option, in response order; their tags drive the cart
                // click's option checks.
                addOptionFragment(option);
            }

            // Setup Product Description
            addProductInfoFragment(jsonResult.getProduct());

            // Setup Seller Details
            String sellerId = "";
            // Seller fragments and the review form listeners are set up only when seller info is
            // enabled in the settings and the product lists at least one seller.
            if (AppSettings.isSellerInfoEnabled(getApplicationContext())) {
                if (jsonResult.getProduct().getSeller_info() != null
                        && jsonResult.getProduct().getSeller_info().length > 0) {
                    for (Seller_details sellerDetails : jsonResult.getProduct().getSeller_info()) {
                        addSellerFragment(sellerDetails);
                        // With several sellers the review form is tied to the id of the last one
                        // in the list.
                        sellerId = sellerDetails.getSeller_id();
                    }
                    // These review listeners are bound only here, so without seller info the
                    // form's buttons have no click handlers.
                    bindCloseReviewListener();
                    bindCancelReviewListener();
                    bindSaveReview(sellerId);
                }
            }
            // Setup Similar Products fragment
            if (jsonResult.getProduct().getFproducts().getProducts().length > 0) {
                // Copies the array into an ArrayList, which the bundle stores as Serializable. A
                // null similar-products object or array throws in the check above and ends in the
                // catch.
                ArrayList<Products> similarProducts = new ArrayList<Products>();
                for (Products productObj : jsonResult.getProduct().getFproducts().getProducts()) {
                    similarProducts.add(productObj);
                }
                addSimilarProductsFragment(similarProducts,
                        jsonResult.getProduct().getFproducts().getTitle());
            }

            // The buttons get listeners only after the page data is in place, so a click before
            // the response arrives does nothing.
            bindAddToCartClick();
            bindWishlistClick();

            // Make the whole page visible
            productScroll.setVisibility(View.VISIBLE);
            overflowButtons.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            AppUtils.handleException(this, e);
            productScroll.setVisibility(View.GONE);
            overflowButtons.setVisibility(View.GONE);
        }

    }

    /**
     * Save hides the keyboard, then requires a non-blank comment and a non-zero rating before
     * posting. The comment is checked first, and && skips the rating check and its toast when the
     * comment fails. The title field is hidden in onCreate but its trimmed text is still sent.
     */
    private void bindSaveReview(final String sellerId) {
        saveReviewButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                if (validateRequiredField(reviewCommentInput) && validateRating()) {
                    submitReview(sellerId);
                }
            }
        });
    }

    /**
     * Shows the loading dialog until a response arrives. A failed request closes it and shows a
     * message.
     */
    private void submitReview(String sellerId) {
        // The dialog stays open until handleReviewResponse or the error callback dismisses it.
        showLoadingDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("seller_id", sellerId);
        params.put("title", reviewTitleInput.getText().toString().trim());
        params.put("text", reviewCommentInput.getText().toString().trim());
        // The rating is sent as the text of a float, so four stars become "4.0".
        params.put("rating", String.valueOf((ratingBar.getRating())));
        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.URL_SAVE_SELLER_REVIEW)
                .setMessage("ProductActivity.java - saveUserDetails - Save User Reviews for the seller")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new NetworkHelper.RequestCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        dismissLoadingDialog();
                        Toast.makeText(appContext, AppUtils.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String response) {
                        handleReviewResponse(response);
                    }
                });
        NetworkHelper.getInstance(appContext).addRequest(networkModel);
    }

    /**
     * Dismisses the dialog first so it closes even when parsing fails. Only status "success"
     * closes and clears the form; "failure" shows the server's message and leaves the input for
     * another try, and any other status shows a generic message.
     */
    private void handleReviewResponse(String response) {
        try {
            dismissLoadingDialog();
            JSONObject jobject = new JSONObject(response);
            String installModule = jobject.getString("install_module");
            if (!installModule.trim().isEmpty()) {
                AppUtils.handleInstallModule(this, installModule.trim());
            } else {
                String status = jobject.getString("status");
                String message = jobject.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                    hideReviewForm();
                    clearReviewForm();
                } else if (status.equalsIgnoreCase("failure")) {
                    Toast.makeText(appContext,
                            message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(appContext,
                            AppUtils.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } catch (Exception e) {
            AppUtils.handleException(this, e);
        }
    }

    private void bindCloseReviewListener() {
        // A tap on the review layout closes the form but keeps what was typed.
        reviewLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideReviewForm();
            }
        });
    }

    private void bindCancelReviewListener() {
        // Cancel hides the form and also clears it, unlike the close listener.
        cancelReviewButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                hideReviewForm();
                clearReviewForm();
            }
        });
    }

    /**
     * A rating of 0 means no star was picked; it toasts a prompt and blocks the save.
     */
    private boolean validateRating() {
        if (ratingBar.getRating() == 0) {
            Toast.makeText(appContext,
                    AppUtils.getLocalizedString(appContext, R.string.app_text_msg_rating), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses the focused view's window token; when nothing has focus the keyboard is left as it is.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Resets the title, comment and stars so the next review starts empty.
     */
    private void clearReviewForm() {
        reviewTitleInput.setText("");
        reviewCommentInput.setText("");
        ratingBar.setRating(0.0f);
    }

    /**
     * Builds a tour keyed by AppConstants.COACH_MARK_PRODUCT_ID, with every step delayed by the
     * configured time. The add-to-cart step says "next" when the wishlist step follows and "okay"
     * when it is the last; start is called even when no step was added.
     */
    private void showCoachMarks() {
        // Coach marks
        ShowcaseConfig coachConfig = new ShowcaseConfig();
        coachConfig.setDelay(AppConstants.COACH_MARK_DELAY);
        MaterialShowcaseSequence coach = new MaterialShowcaseSequence(
                this, AppConstants.COACH_MARK_PRODUCT_ID);
        coach.setConfig(coachConfig);

        if (addToCartButton != null && addToCartButton.getVisibility() == View.VISIBLE) {
            String addToCartNextText;
            if (wishlistButton != null && wishlistButton.getVisibility() == View.VISIBLE)
                addToCartNextText = AppUtils.getLocalizedString(appContext, R.string.app_text_text_next);
            else
                addToCartNextText = AppUtils.getLocalizedString(appContext, R.string.app_text_text_okay);

            coach.addSequenceItem(addToCartButton,
                    AppUtils.getLocalizedString(appContext, R.string.app_text_msg_add_cart),
                    addToCartNextText);

            if (wishlistButton != null && wishlistButton.getVisibility() == View.VISIBLE) {
                coach.addSequenceItem(wishlistButton,
                        AppUtils.getLocalizedString(appContext, R.string.app_text_msg_add_wishlist),
                        AppUtils.getLocalizedString(appContext, R.string.app_text_text_okay));
            }

        }

        // Called after populateProduct in the details callback, so the button visibility set in
        // onCreate is already in place.
        coach.start();
    }

    /**
     * Moves to the following id and wraps from the last to the first: in ["7","9","4"] the one
     * after "4" is "7". If the current id is not in the list, indexOf gives -1 and the first id is
     * used; an empty list makes get(0) throw.
     */
    private void showNextProduct() {
        Intent product = new Intent(this, ProductActivity.class);
        Bundle bundle = new Bundle();
        int currentIndex = productIds.indexOf(productId);
        String nextProductId = "";
        if (currentIndex == productIds.size() - 1) {
            nextProductId = productIds.get(0);
            bundle.putString(AppConstants.KEY_PRODUCT_ID, nextProductId);
        } else {
            nextProductId = productIds.get(currentIndex + 1);
            bundle.putString(AppConstants.KEY_PRODUCT_ID, nextProductId);
        }
        // The full list is passed on so the next screen can keep navigating, and finish removes
        // this screen so back does not step through every product visited.
        bundle.putStringArrayList("productIdsList", productIds);
        product.putExtras(bundle);
        startActivity(product);
        finish();
    }

    /**
     * Moves to the preceding id and wraps from the first to the last. For example, in
     * ["7","9","4"] the one before "7" is "4". If the current id is not in the list, indexOf gives
     * -1 and the last id is used.
     */
    private void showPreviousProduct() {
        Intent product = new Intent(this, ProductActivity.class);
        Bundle bundle = new Bundle();
        int currentIndex = productIds.indexOf(productId);
        String previousProductId = "";
        // An empty list makes this branch call get(-1), which throws.
        if (currentIndex <= 0) {
            previousProductId = productIds.get(productIds.size() - 1);
            bundle.putString(AppConstants.KEY_PRODUCT_ID, previousProductId);
        } else {
            previousProductId = productIds.get(currentIndex - 1);
            bundle.putString(AppConstants.KEY_PRODUCT_ID, previousProductId);
        }
        bundle.putStringArrayList("productIdsList", productIds);
        product.putExtras(bundle);
        startActivity(product);
        finish();
    }

    // --------------Override Methods-----------------//

    @Override
    public void onNextProduct() {
        // productIds is set only when the launching intent carried productIdsList; without it
        // navigation requests are ignored.
        if (productIds != null)
            showNextProduct();
    }

    @Override
    public void onSliderClick(BaseSliderView baseSliderView) {
        // Every slide opens the viewer with the full url list; which slide was tapped is not
        // passed.
        Intent intent = new Intent(appContext, ProductImageViewerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(AppConstants.KEY_IMAGE_URLS, imageUrls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Binds the share button to a chooser for a plain-text send, with localised subject and text
     * prefixes joined to the product name and url. createChooser makes the user pick the target
     * app on each tap.
     */
    public void shareProduct(final String productName, final String product_url) {
        shareButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, AppUtils.getLocalizedString(appContext, R.string.app_text_subject) + productName);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.getLocalizedString(appContext, R.string.app_text_text_extra_share) + product_url);
                startActivity(Intent.createChooser(
                        sharingIntent, AppUtils.getLocalizedString(appContext, R.string.app_text_share_intent_title)));
            }
        });
    }

    @Override
    public void onPreviousProduct() {
        // Ignored when no id list came with the launching intent.
        if (productIds != null)
            showPreviousProduct();
    }

    // ----------------Button bindings------------------//

    public void bindAddToCartClick() {
        // Add to cart button
        addToCartButton.setOnClickListener(new OnClickListener() {
            // Builds an object with cart_products holding one product with id, quantity and
            // selected options, plus coupon, voucher, email, user_type and request_type "add". The
            // request is posted only when every option has a selection and the stock check passes.
            public void onClick(View v) {
                addingToCart = true;

                boolean readyToAdd = true;
                try {
                    JSONObject object = new JSONObject();
                    JSONArray products = new JSONArray();
                    JSONObject product = new JSONObject();
                    product.put("product_id", productId);
                    product.put("quantity", String.valueOf(ProductActivity.this.quantity));
                    // Set selected options
                    JSONArray prodOptions = new JSONArray();
                    // The first option without a selection stops the loop, scrolls to the options
                    // container and opens its selector, so the user is prompted one option at a
                    // time. A tag whose fragment is not found is skipped.
                    for (String tag : fragmentTags) {
                        OptionFragment optionFrag = (OptionFragment) getSupportFragmentManager().findFragmentByTag(tag);
                        JSONObject option = new JSONObject();
                        if (optionFrag != null) {
                            if (optionFrag.selectedValueId.isEmpty()) {
                                readyToAdd = false;
                                productScroll.scrollTo(0, fragmentContainer.getTop());
                                optionFrag.optionSelector.performClick();
                                break;
                            } else {
                                // The option id is the text between the first and second
                                // underscore of the tag, so "optionFragment_12" gives "12".
                                option.put("id", tag.split("_")[1]);
                                option.put("selected_value_id",
                                        optionFrag.selectedValueId);
                                prodOptions.put(option);
                            }
                        }


                    }
                    // The payload is built in full even when readyToAdd is false; only the post is
                    // skipped.
                    product.put("option", prodOptions);
                    products.put(product);
                    object.put("cart_products", products);
                    object.put("coupon", "");
                    object.put("voucher", "");
                    object.put("email", AppUtils.getUserEmail(appContext));
                    object.put("user_type", "");
                    object.put("request_type", "add");

                    // The request is blocked only when out-of-stock orders are not allowed and the
                    // stock is below the minimum; otherwise it goes out with the stepper quantity.
                    if (readyToAdd) {
                        // Check stock status
                        if (outOfStockAllowed
                                .equalsIgnoreCase("0")
                                && outOfStockFlag.equalsIgnoreCase("1")) {
                            Toast.makeText(appContext,
                                    AppUtils.getLocalizedString(appContext, R.string.app_text_msg_product_no_stock),
                                    Toast.LENGTH_LONG).show();
                        } else
                            addProductToCart(object.toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * For a logged-in user the click toggles on wishlistState: "false" adds and any other value
     * removes, and the icon, state and menu counts change only in the success callbacks. A
     * logged-out user is sent to login with this product id and the wishlist screen as source.
     */
    public void bindWishlistClick() {
        // Add to wishlist button
        wishlistButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (globalClass.isLoggedIn()) { // If user is logged in
                    // populateProduct sets wishlistState before this listener is bound and the
                    // callbacks keep it, so it holds "true" or "false" here.
                    if (wishlistState.equalsIgnoreCase("false")) {
                        AppUtils.addToWishlist(appContext, ProductActivity.this, productId, new ProductActionCallback() {
                            @Override
                            public void onSuccess() {
                                // Change the button view image or attribute
                                if (AppUtils.isRtl(appContext)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        wishlistButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                                getResources()
                                                        .getDrawable(R.drawable.ic_favorite_pink_500_24dp,
                                                                getTheme()), null);
                                    } else {
                                        wishlistButton
                                                .setCompoundDrawablesWithIntrinsicBounds(null, null,
                                                        getResources()
                                                                .getDrawable(R.drawable.ic_favorite_pink_500_24dp),
                                                        null);
                                    }
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        wishlistButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                                                        .getDrawable(R.drawable.ic_favorite_pink_500_24dp,
                                                                getTheme()), null,
                                                null, null);
                                    } else {
                                        wishlistButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                                                .getDrawable(R.drawable.ic_favorite_pink_500_24dp), null, null,
                                                null);
                                    }
                                }
                                // Set toast notification and wishlist flag
                                Toast.makeText(appContext,
                                        AppUtils.getLocalizedString(appContext, R.string.app_text_wishlist_item_added), Toast.LENGTH_SHORT).show();
                                // Updated only after the add succeeds; the failure callback is
                                // empty, so a failed add leaves the state and icon as they were.
                                wishlistState = "true";
                                AppUtils.updateMenuCounts(appContext, optionsMenu, ProductActivity.this);
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                    } else {

                        // The removal call gets the application context and empty strings for its
                        // two extra arguments.
                        AppUtils.removeFromWishlist(appContext.getApplicationContext(), ProductActivity.this, productId, "", "", new ProductActionCallback() {
                            @Override
                            public void onSuccess() {
                                wishlistState = "false";
                                // Change the button view image or attribute
                                if (AppUtils.isRtl(appContext)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        wishlistButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                                getResources()
                                                        .getDrawable(R.drawable.ic_favorite_grey_400_24dp,
                                                                getTheme()), null);
                                    } else {
                                        wishlistButton
                                                .setCompoundDrawablesWithIntrinsicBounds(null,
                                                        null,
                                                        getResources()
                                                                .getDrawable(R.drawable.ic_favorite_grey_400_24dp),
                                                        null);
                                    }
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        wishlistButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                                                        .getDrawable(R.drawable.ic_favorite_grey_400_24dp,
                                                                getTheme()), null,
                                                null, null);
                                    } else {
                                        wishlistButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                                                .getDrawable(R.drawable.ic_favorite_grey_400_24dp), null, null,
                                                null);
                                    }
                                }
                                // Set toast notification
                                Toast.makeText(appContext,
                                        AppUtils.getLocalizedString(appContext, R.string.app_text_wishlist_item_removed), Toast.LENGTH_SHORT).show();
                                AppUtils.updateMenuCounts(
                                        appContext.getApplicationContext(), optionsMenu, ProductActivity.this);
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                    }
                } else {
                    // Login receives the wishlist screen's name as the source and this product id;
                    // this screen is not finished.
                    Intent intent = new Intent(ProductActivity.this, LoginSignupActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(
                            AppConstants.KEY_SOURCE_ACTIVITY,
                            "com.jaldeza.genericapp.WishlistActivity");
                    bundle.putString(
                            AppConstants.KEY_PRODUCT_ID,
                            productId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Touches outside the slider are offered to the gesture detector first; when it reports a
     * handled gesture the event stops here and no child view sees it. Touches on the slider skip
     * the detector so the slider keeps its own swipes.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null && !isTouchOnSlider(ev) && gestureDetector.onTouchEvent(ev))
            return true;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Closes any open dialog first, then builds an indeterminate progress dialog whose title and
     * content both use the app font, with the "fonts/" prefix removed from its path.
     */
    public void showLoadingDialog() {
        dismissLoadingDialog();
        loadingDialog = new MaterialDialog.Builder(this)
                .typeface(AppSettings.getFontPath(appContext).replace("fonts/", ""),
                        AppSettings.getFontPath(appContext).replace("fonts/", ""))
                .title(AppUtils.getLocalizedString(appContext, R.string.app_text_wait))
                .content(AppUtils.getLocalizedString(appContext, R.string.app_text_loading))
                .progress(true, 0).build();
        loadingDialog.show();
    }

    /**
     * Does nothing when no dialog was built or the current one is already closed.
     */
    public void dismissLoadingDialog() {
        // dismiss releases the dialog's window, and showLoadingDialog builds a new one later.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Makes the frame and the form visible, then starts the slide-up animation on the form.
     */
    public void showReviewForm() {
        writeReviewFrame.setVisibility(View.VISIBLE);
        reviewLayout.setVisibility(View.VISIBLE);
        Animation bottomUp = AnimationUtils.loadAnimation(appContext, R.anim.bottom_up);
        reviewLayout.startAnimation(bottomUp);
        bottomUp.setDuration(AppConstants.ANIMATION_DURATION);
    }

    /**
     * Hides the keyboard and the form, plays the slide-down animation on the form, and then hides
     * the outer frame.
     */
    public void hideReviewForm() {
        hideKeyboard();
        reviewLayout.setVisibility(View.GONE);
        Animation bottomDown = AnimationUtils.loadAnimation(appContext, R.anim.bottom_down);
        reviewLayout.startAnimation(bottomDown);
        bottomDown.setDuration(AppConstants.ANIMATION_DURATION);
        writeReviewFrame.setVisibility(View.GONE);
    }

    public void scrollToBottom() {
        // Posting defers the scroll until after the pending layout pass, when the scroll view
        // knows its full content height.
        productScroll.post(new Runnable() {
            @Override
            public void run() {
                productScroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Applies the locale before setContentView so the inflated layout uses it, binds and styles
     * the views, then starts the details request. Without a network it shows the no-connection
     * dialog and binds no views, but the receiver and gesture detector are still set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.applyLocale(this, AppSettings.getLanguage(getApplicationContext()));
        setContentView(R.layout.activity_product);
        appContext = getApplicationContext();
        // The cast needs the application object to be a GlobalClass; any other type throws
        // ClassCastException here.
        globalClass = (GlobalClass) appContext;
        ActionBar actionBar = getActionBar();
        AppUtils.setupActionBar(actionBar, this, AppUtils.getLocalizedString(appContext, R.string.app_text_product)); // ActionBar
        AppUtils.styleActionBar(appContext, actionBar);

        // Setup product page BackGround
        findViewById(R.id.product_activity_top_main_layout)
                .setBackgroundColor(Color.parseColor("#" + AppSettings.getBackgroundColor(appContext)));

        // Set addToCartUrl
        addToCartUrl = AppSettings.getBaseUrl(appContext) + addToCartUrl
                + AppUtils.getUrlSuffix(appContext);

        // Network check
        if (!AppUtils.isNetworkAvailable(appContext)) {
            AppUtils.showNoConnectionDialog(this);
        } else {
            // Setup header elements
            Bundle bundle = getIntent().getExtras();
            // Missing extras leave productId null, sourceActivity empty and productIds null, and a
            // null productIds turns product navigation off.
            if (bundle != null) {
                if (bundle.containsKey(AppConstants.KEY_PRODUCT_ID)) {
                    productId = bundle.getString(AppConstants.KEY_PRODUCT_ID);
                }
                if (bundle.containsKey(AppConstants.KEY_SOURCE_ACTIVITY)) {
                    sourceActivity = bundle
                            .getString(AppConstants.KEY_SOURCE_ACTIVITY);
                }
                if (bundle.containsKey("productIdsList")) {
                    productIds = bundle
                            .getStringArrayList("productIdsList");
                }
            }
            // Review form initialize
            reviewLayout = (RelativeLayout) findViewById(R.id.relativeLayoutWriteReview);
            writeReviewFrame = (FrameLayout) findViewById(R.id.frameLayoutWriteReview);
            // Body section
            productScroll = (ScrollView) findViewById(R.id.scrollViewProductInfo);
            // The page stays hidden behind the progress bar until the details callback runs.
            productScroll.setVisibility(View.GONE);
            loadingBar = (ProgressBar) findViewById(R.id.progressBar);
            loadingBar.setVisibility(View.VISIBLE);
            fragmentContainer = (LinearLayout) findViewById(R.id.lnrLayoutLoadFragments);
            overflowButtons = (LinearLayout) findViewById(R.id.linearLayoutOverFlowButtons);
            addToCartButton = (Button) findViewById(R.id.buttonAddToCart);
            wishlistButton = (Button) findViewById(R.id.buttonAddToWishlist);
            productNameText = (TextView) findViewById(R.id.textViewProductName);
            priceText = (TextView) findViewById(R.id.textViewPrice);
            stockStatusText = (TextView) findViewById(R.id.textViewStockStatus);
            discountPriceText = (TextView) findViewById(R.id.textViewDiscountPrice);
            discountPercentageText = (TextView) findViewById(R.id.textViewDiscountPercentage);
            centerLine = findViewById(R.id.viewCenterHorizontalLine);
            discountLayout = (LinearLayout) findViewById(R.id.linearLayoutDiscountApplied);
            // Write Review
            ratingBar = (RatingBar) findViewById(R.id.ratingBar);
            reviewTitleInput = (EditText) findViewById(R.id.editTextTitle);
            // The title field is hidden but its text is still read when a review is saved.
            reviewTitleInput.setVisibility(View.GONE);
            reviewCommentInput = (EditText) findViewById(R.id.editTextComment);
            cancelReviewButton = (Button) findViewById(R.id.buttonCancelUserDetails);
            saveReviewButton = (Button) findViewById(R.id.buttonSaveUserDetails);
            writeReviewLabel = (TextView) findViewById(R.id.textViewWriteReview);
            ratingLabel = (TextView) findViewById(R.id.textViewRating);
            writeReviewLabel.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_write_review));
            ratingLabel.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_review_rating));
            reviewTitleInput.setHint(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_review_title));
            reviewCommentInput.setHint(AppUtils
                    .getLocalizedString(getApplicationContext(), R.string.app_text_review_comment));
            saveReviewButton.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_save));
            cancelReviewButton.setText(AppUtils.getLocalizedString(
                    getApplicationContext(), R.string.app_text_cancel));
            // Share Image Button
            shareButton = (ImageView) findViewById(R.id.shareProductImageButton);

            // Quantity stepper initialization
            View quantityStepperView = findViewById(R.id.product_quantity_stepper);

            quantityContainer = (LinearLayout) quantityStepperView
                    .findViewById(R.id.quantity_stepper_container_ll);
            applyRoundedBackground(quantityContainer);

            quantityValueText = (TextView) quantityStepperView
                    .findViewById(R.id.quantity_stepper_quantity_value_tv);

            quantityMinusButton = (Button) quantityStepperView
                    .findViewById(R.id.quantity_stepper_minus_btn);

            quantityPlusButton = (Button) quantityStepperView
                    .findViewById(R.id.quantity_stepper_plus_btn);


            // Starts at 1 before the bounds are known; setQuantityBounds clamps it once the stock
            // is read.
            quantity = 1;
            quantityValueText.setText(String.valueOf(quantity));

            quantityMinusButton.setBackgroundColor(Color.parseColor("#"
                    + AppSettings.getAccentColor(appContext)));
            quantityPlusButton.setBackgroundColor(Color.parseColor("#"
                    + AppSettings.getAccentColor(appContext)));

            quantityMinusButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The minus button stops at minQuantity; with a minimum of 2 and quantity 2 a
                    // tap does nothing.
                    if (quantity > minQuantity) {
                        quantity--;
                        quantityValueText.setText(String.valueOf(quantity));
                    }
                }
            });

            quantityPlusButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The plus button stops at maxQuantity, which is Integer.MAX_VALUE when
                    // out-of-stock orders are allowed, so the increment can reach but never pass
                    // that value.
                    if (quantity < maxQuantity) {
                        quantity++;
                        quantityValueText.setText(String.valueOf(quantity));
                    }
                }
            });

            AppUtils.applyButtonBackground(appContext, addToCartButton);
            addToCartButton.setTextColor(Color.parseColor("#"
                    + AppSettings.getButtonTextColor(appContext)));
            AppUtils.tintButton(appContext, addToCartButton, AppSettings.getButtonTextColor(appContext));
            AppUtils.styleButton(addToCartButton);
            AppUtils.styleButton(wishlistButton);
            AppUtils.styleButton(cancelReviewButton);
            AppUtils.styleButton(saveReviewButton);
            AppUtils.applyTitleFont(appContext, productNameText);
            AppUtils.applyPriceFont(appContext, priceText);
            AppUtils.applyButtonColors(appContext, addToCartButton);
            wishlistButton.setText(AppUtils.getLocalizedString(
                    appContext, R.string.app_text_add_to_wishlist));
            addToCartButton.setText(AppUtils.getLocalizedString(appContext, R.string.app_text_add_to_cart));
            stockStatusText.setText(AppUtils.getLocalizedString(appContext, R.string.app_text_instock));

            // Setup button visibility
            if (AppSettings.getWishlistEnabled(appContext)
                    .equalsIgnoreCase("1")) {
                // The wishlist button is shown only when the setting equals "1"; when it is hidden
                // the coach tour also leaves out its step.
                AppUtils.applyButtonColors(appContext, wishlistButton);
                wishlistButton.setVisibility(View.VISIBLE);
            } else {
                wishlistButton.setVisibility(View.GONE);
            }

            /*
             * Network Integration
             */

            // Prepare the request parameters
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("product_id", productId);

            // NetworkHelper queues the request and later calls one of the two callbacks below with
            // the body or the error.
            NetworkModel networkModel = new NetworkModel(getApplicationContext())
                    .setActivity(this)
                    .setURL(AppConstants.URL_PRODUCT_DETAILS)
                    .setMessage("ProductActivity.java|onCreate|getProductDetails| Getting product details")
                    .setHeaderParams(null)
                    .setParams(params)
                    .setVolleyCallback(new NetworkHelper.RequestCallback() {
                        @Override
                        public void onError(VolleyError error) {
                            // detailsLoaded is set on error as well, so the home, wishlist and
                            // cart menu items respond and the user can leave the screen.
                            detailsLoaded = true;
                            productScroll.setVisibility(View.GONE);
                            loadingBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(String response) {
                            try {
                                // A non-empty install_module skips populateProduct and the coach
                                // marks; otherwise populateProduct parses the same response text
                                // again.
                                detailsLoaded = true;
                                JSONObject jobject = new JSONObject(response);
                                String installModule = jobject
                                        .getString("install_module");
                                if (!installModule.trim()
                                        .isEmpty()) {
                                    AppUtils.handleInstallModule(ProductActivity.this, installModule.trim());
                                } else {
                                    populateProduct(response);
                                    // Coach marks
                                    showCoachMarks();
                                }

                            } catch (Exception e) {
                                // Reached when the reply is not JSON or has no install_module;
                                // populateProduct handles its own failures in its own catch.
                                Toast.makeText(appContext, AppUtils.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT)
                                        .show();
                                AppUtils.logError(appContext, AppUtils.getUserEmail(appContext), "ProductActivity", "onCreate", e.getMessage());
                                productScroll.setVisibility(View.GONE);
                                overflowButtons.setVisibility(View.GONE);
                            }
                            // The progress bar is hidden on both the success and the failure path
                            // of this callback.
                            loadingBar.setVisibility(View.GONE);

                        }
                    });
            NetworkHelper.getInstance(appContext).addRequest(networkModel);


        }
        // Receiver for removal
        IntentFilter intentFilter = new IntentFilter();
        // The action name comes from a string resource, so a broadcast must use the same text to
        // reach this receiver.
        intentFilter.addAction(getString(R.string.action_remove_from_wishlist));
        removeWishlistReceiver = new RemoveWishlistReceiver();
        // Registered even without a network, matching the unconditional unregister in onDestroy.
        registerReceiver(removeWishlistReceiver, intentFilter);
        // Initialize swipe gesture handler
        gestureDetector = new GestureDetector(this, new SwipeGestureListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_only_cart, menu);

        // Kept for the AppUtils.updateMenuCounts calls made from the wishlist callbacks and from
        // onResume.
        this.optionsMenu = menu;
        // Populate wishlist menu
        optionsMenu
                .findItem(R.id.action_wishlist)
                .setTitle(
                        AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_wishlist));
        optionsMenu.findItem(R.id.action_cart).setTitle(
                AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_cart));
        AppUtils.updateMenuCounts(appContext, optionsMenu, ProductActivity.this);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each onCreate registers a fresh receiver and each onDestroy unregisters it, so the two
        // stay paired.
        unregisterReceiver(removeWishlistReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean consume;
        int id = item.getItemId();
        // The home, wishlist and cart items do nothing until the details request has answered;
        // items other than home still pass to super.
        if (detailsLoaded && id == android.R.id.home) {
            finish();
            consume = true;
        } else {
            if (detailsLoaded && id == R.id.action_wishlist) {
                Intent i = new Intent(ProductActivity.this, WishlistActivity.class);
                startActivity(i);
            }
            if (detailsLoaded && id == R.id.action_cart) {
                Intent i = new Intent(ProductActivity.this, ShoppingBagActivity.class);
                startActivity(i);
            }

            consume = super.onOptionsItemSelected(item);
        }
        return consume;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.applyLocale(this, AppSettings.getLanguage(getApplicationContext()));
        // optionsMenu stays null until onCreateOptionsMenu has run, and that value is passed on as
        // it is.
        AppUtils.updateMenuCounts(appContext, optionsMenu, ProductActivity.this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the cart flag whenever the screen starts again, and asks for the menu to be
        // rebuilt once it exists so onCreateOptionsMenu refreshes the counts.
        addingToCart = false;
        if (optionsMenu != null)
            invalidateOptionsMenu();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events that no child view handled also reach the detector here; gestureDetector is
        // created at the end of onCreate.
        return gestureDetector.onTouchEvent(ev);

    }

    /*
     * Receiver declaration
     */
    public class RemoveWishlistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The broadcast carries the removed product's id under "productID". On a
            // case-insensitive match it clicks the wishlist button, which takes the remove branch
            // when wishlistState is "true" and the add branch otherwise.
            String removalId = intent.getStringExtra("productID");
            if (removalId.equalsIgnoreCase(productId)) {
                // Call click on wishlist button
                wishlistButton.performClick();
            }
        }
    }

}
