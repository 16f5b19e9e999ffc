/*
 * Shows one seller's profile, filter options and a paged two-column product grid, and lets a
 * logged-in user post a review of that seller. onCreate reads the seller id from the intent, wires
 * the views and listeners, and calls loadProducts for page 1 with only_products 0. The reply goes
 * through handleProductsResponse to handleSellerResponse, which fills the header, popup menu and
 * filter spinners and hands the products to addProducts. Later pages are requested from the scroll
 * listener through checkLoadMore. The apply and clear buttons reset the paging fields and the
 * shared productItems list before reloading page 1. Reviews go from the slide-up panel through
 * submitReview to handleSaveResponse.
 */
package com.jaldeza.genericapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.jaldeza.genericapp.network.NetworkHelper;
import com.jaldeza.genericapp.classes.AppConstants;
import com.jaldeza.genericapp.classes.AppSettings;
import com.jaldeza.genericapp.classes.AppUtils;
import com.jaldeza.genericapp.classes.GlobalClass;
import com.jaldeza.genericapp.classes.ProductItem;
import com.jaldeza.genericapp.customs.ProductAdapter;
import com.jaldeza.genericapp.models.NetworkModel;
import com.jaldeza.genericapp.models.home.Products;
import com.jaldeza.genericapp.models.seller.Category;
import com.jaldeza.genericapp.models.seller.Main_Seller;
import com.jaldeza.genericapp.models.seller.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import lk.mirrormirror.R;

/**
 * Activity which is showing details specific to a seller.
 */

public class SellerDetailActivity extends AppCompatActivity {

    /**
     * Cast from the application context in onCreate; the popup menu asks it whether a user is
     * logged in before enabling the write-review item.
     */
    GlobalClass globalApp;
    private Context context;
    // Toolbar related
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;

    /**
     * Slide-up panels. onBackPressed checks their visibility to decide whether Back closes a panel
     * or leaves the screen.
     */
    RelativeLayout filterLayout, writeReviewLayout;

    TextView filterTitleText, writeReviewText, ratingText, emptyProductText, addressText, userNameText;
    TextView ratingNumberText, selectCategoryText, selectSortText, updatePersonalDetailText;
    TextInputLayout commentInputLayout, titleInputLayout;
    EditText commentInput, titleInput;
    Spinner categorySpinner;
    Spinner sortSpinner;
    ImageButton filterButton;
    Button submitReviewButton, cancelReviewButton, clearFilterButton, applyFilterButton;
    ProgressBar progressBar;
    ScrollView scrollView;
    RatingBar ratingBar;
    /**
     * Maps each spinner label to the value sent to the server. populateCategories stores category
     * names with their ids here, and populateSorts stores its sort labels in this same map with an
     * "orderBy-sortBy" value, so loadProducts looks up both spinners in this map.
     */
    HashMap<String, String> categoryIdMap = new HashMap<>();
    HashMap<String, String> sortIdMap = new HashMap<>();
    private RecyclerView productRecyclerView;
    // Staggered Grid related
    private StaggeredGridLayoutManager layoutManager;
    private ProductAdapter productAdapter;
    /**
     * Filter values last sent with page 1. Later pages send them unchanged, and a clearing load
     * resets all three to empty.
     */
    private String selectedCategoryId = "", orderBy = "", sortBy = "";
    /**
     * Written by the scroll listener on every scroll event and then passed to checkLoadMore.
     */
    private int visibleItemCount, totalItemCount, firstVisibleItem;
    /**
     * Set once any products reply or error arrives. Until then the toolbar home button does not
     * finish the activity.
     */
    private boolean responseReceived = false;
    MaterialDialog progressDialog;

    LinearLayout productsLayout, emptyLayout, detailsLayout, addressButtonLayout;
    private String sellerId = "";
    private String sellerName = " ";

    /**
     * Paging state owned by checkLoadMore. loadedItemCount is the adapter item count when a page
     * was last counted, and pageNumber is the last page counted. canLoadMore is false while the
     * screen waits for the scroll to cross the threshold. The apply and clear buttons reset all
     * three.
     */
    private int loadedItemCount = 0, pageNumber = 0;
    private boolean canLoadMore = true;
    /**
     * A further page is requested once the first visible position comes within this many items of
     * the end of the list.
     */
    private int pageThreshold = 6;
    ImageView profileImage, bannerImage;
    /**
     * Set only when the seller reply carries a non-blank name; the popup menu reads the policies
     * and the review flag from it.
     */
    private Main_Seller seller;
    /**
     * Passed into every ProductItem built by addProducts.
     */
    String sourceActivityName = "com.jaldeza.genericapp.SellerDetailActivity";
    ImageView menuIcon;
    /**
     * Backing list shared with productAdapter. addProducts appends to it and the apply and clear
     * buttons empty it, so the adapter sees every change made to this one object.
     */
    ArrayList<ProductItem> productItems = new ArrayList<>();

    /**
     * Passed to setupToolbar, which ignores it; the visible title is set by the app bar offset
     * listener instead.
     */
    private String initialTitle = "";

    /**
     * Event handler method before creation of an activity.
     *
     * @param savedInstanceState - Used to store saved instance state while entering an activity for later use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView, so every view inflated below is created after the locale
        // change.
        AppUtils.applyLocale(this, AppSettings.getLanguage(getApplicationContext()));
        setContentView(R.layout.activity_seller_detail);
        // Initializations
        context = getApplicationContext();
        // The cast only succeeds when the application class is GlobalClass or a subclass of it.
        globalApp = (GlobalClass) context;

        bannerImage = (ImageView) findViewById(R.id.image_banner_seller_detail);
        DisplayMetrics displaymetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The theme color setting is prefixed with '#', so it must hold hex digits only;
        // Color.parseColor throws IllegalArgumentException for anything else.
        findViewById(R.id.seller_detail_activity_top_main_layout).setBackgroundColor(Color.parseColor("#"+AppSettings.getThemeColor(context)));
        // Banner height is 27 percent of the screen width, truncated to an int. A 1080-pixel-wide
        // screen gives 1080 * 0.27 = 291.6, so the banner is 291 pixels high.
        int height = (int) (displaymetrics.widthPixels * 0.27);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);

        bannerImage.setLayoutParams(params);

        // Initialize toolbar items
        toolbar = (Toolbar) findViewById(R.id.toolbar_seller_detail);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_seller_detail);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout_seller_detail);
        // Setup tool bar
        setupToolbar(initialTitle);

        // sellerId stays empty when the intent has no extras or no seller id key, and that empty
        // id is still sent with every request.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(AppConstants.SELLER_ID_KEY)) {
                sellerId = extras.getString(AppConstants.SELLER_ID_KEY);
            }
        }

        // Without a network only the toolbar and the app bar listener are set up. Every other view
        // field stays null and no request is made, which is why onBackPressed checks the panels
        // for null.
        if (!AppUtils.isNetworkAvailable(context)) {
            AppUtils.showNoConnectionDialog(this);
        } else {
            scrollView = (ScrollView) findViewById(R.id.scrollViewProductInfo);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            writeReviewLayout = (RelativeLayout) findViewById(R.id.relativeLayoutWriteReview);
            filterLayout = (RelativeLayout) findViewById(R.id.relativeLayoutFilter);
            productsLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentSellerProduct);
            emptyLayout = (LinearLayout) findViewById(R.id.linearLayoutEmptyOrder);
            detailsLayout = (LinearLayout) findViewById(R.id.linearLayoutSellerDetails);
            addressButtonLayout = (LinearLayout) findViewById(R.id.linearLayoutAddNewAddressButton);
            menuIcon = (ImageView) findViewById(R.id.iconMenu);
            profileImage = (ImageView) findViewById(R.id.imageViewProfileImage);

            cancelReviewButton = (Button) findViewById(R.id.buttonCancelUserDetails);
            submitReviewButton = (Button) findViewById(R.id.buttonSaveUserDetails);
            clearFilterButton = (Button) findViewById(R.id.buttonClearFilter);
            applyFilterButton = (Button) findViewById(R.id.buttonApplyFilter);
            titleInput = (EditText) findViewById(R.id.editTextTitle);
            // The review title field and its layout are hidden. submitReview still sends whatever
            // text the hidden field holds, and only the comment is checked when saving.
            titleInput.setVisibility(View.GONE);
            commentInput = (EditText) findViewById(R.id.editTextComment);
            commentInput.setMinLines(3);
            titleInputLayout = (TextInputLayout) findViewById(R.id.textInputTitle);
            titleInputLayout.setVisibility(View.GONE);
            commentInputLayout = (TextInputLayout) findViewById(R.id.textInputComment);
            categorySpinner = (Spinner) findViewById(R.id.sellerProductCategory);
            sortSpinner = (Spinner) findViewById(R.id.sellerProductSort);
            userNameText = (TextView) findViewById(R.id.textViewUserName);
            addressText = (TextView) findViewById(R.id.textViewAddress);
            emptyProductText = (TextView) findViewById(R.id.textViewEmptyProduct);
            filterTitleText = (TextView) findViewById(R.id.textViewFilter);
            updatePersonalDetailText = (TextView) findViewById(R.id.textViewUpdatePersonalDetail);

            ratingNumberText = (TextView) findViewById(R.id.textViewCommenterRatingNumber);
            filterButton = (ImageButton) findViewById(R.id.buttonAddNewAddress);
            writeReviewText = (TextView) findViewById(R.id.textViewWriteReview);
            ratingText = (TextView) findViewById(R.id.textViewRating);
            selectCategoryText = (TextView) findViewById(R.id.text_select_category);
            selectSortText = (TextView) findViewById(R.id.text_select_sort);

            writeReviewText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_write_review));
            ratingText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_review_rating));
            filterTitleText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_filter_products));
            selectCategoryText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_select_category));
            selectSortText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_select_sort));
            titleInputLayout.setHint(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_review_title));
            commentInputLayout.setHint(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_review_comment));
            submitReviewButton.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_save));
            cancelReviewButton.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_cancel));
            clearFilterButton.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_clear));
            applyFilterButton.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_apply));

            emptyProductText.setText(AppUtils.getLocalizedString(context, R.string.app_text_no_data_found));
            productRecyclerView = (RecyclerView) findViewById(R.id.list);
            // Two columns laid out vertically; findFirstVisibleItemPositions in the scroll
            // listener returns one position per column.
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            productRecyclerView.setLayoutManager(layoutManager);

            ratingBar = (RatingBar) findViewById(R.id.ratingBar);

            AppUtils.applyRegularFont(context, emptyProductText);
            AppUtils.applyBoldFont(context, filterTitleText);
            AppUtils.applyBoldFont(context, updatePersonalDetailText);
            AppUtils.applyBoldFont(context, ratingNumberText);
            AppUtils.styleButton(cancelReviewButton);
            AppUtils.styleButton(submitReviewButton);
            AppUtils.styleButton(clearFilterButton);
            AppUtils.styleButton(applyFilterButton);
            AppUtils.applyThemeBackground(context, submitReviewButton);
            submitReviewButton.setTextColor(Color.parseColor("#" + AppSettings.getButtonTextColor(context)));
            addressButtonLayout.setVisibility(View.GONE);
            // The list and the button row stay hidden behind the progress bar until the first
            // reply makes them visible.
            productsLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // First request: page 1 with only_products 0, so the reply carries the seller header
            // and filters too. Filters are cleared because the spinners have no items yet.
            loadProducts(1, 0, true);
            setupReviewCloseListener();
            setupCancelListener();
            setupSaveListener();
            setupFilterOpenListener();
            setupApplyListener();
            setupClearListener();
            setupFilterCloseListener();

            layoutManager.setSpanCount(2);
            productRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                boolean scrollingDown;

                @Override
                public void onScrollStateChanged(RecyclerView view, int scrollState) {
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    scrollingDown = (dy > 0);
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    // Index 0 is the first column's first visible position. If the array is empty,
                    // the previous value of firstVisibleItem is reused.
                    int[] firstVisiblePositions = layoutManager.findFirstVisibleItemPositions(null);
                    if (firstVisiblePositions != null && firstVisiblePositions.length > 0) {
                        firstVisibleItem = firstVisiblePositions[0];
                    }
                    // Runs on every scroll event, including tiny moves, so checkLoadMore itself
                    // must keep the same page from being requested twice.
                    checkLoadMore(firstVisibleItem, visibleItemCount, totalItemCount);
                }
            });
        }
        // Check for appbar (collapsing toolbar) scrolling
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean collapsed = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // The range is read on the first callback and cached; later changes to the app
                // bar's size are not picked up.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The offset is 0 when expanded and minus the scroll range when fully collapsed.
                // With a range of 300, an offset of -300 sums to 0 and sets the seller name. A
                // later offset of -250 finds collapsed true and blanks the title. The title is
                // touched only on these two transitions.
                if (scrollRange + offset == 0) {
                    toolbar.setTitle(sellerName);
                    collapsed = true;
                } else if (collapsed) {
                    toolbar.setTitle(" ");
                    collapsed = false;
                }
            }
        });
    }

    /**
     * Method to load seller products from server.
     *
     * @param pNumber         - Page number to be loaded.
     * @param pOnlyProducts   - This is 0 for seller detail call or 1 for continuing product call.
     * @param pClearOldValues - Boolean to clear old user entered values for Filter.
     */
    private void loadProducts(final int pNumber, final int pOnlyProducts, boolean pClearOldValues) {

        // Filter id. The filter is read from the spinners for page 1 only, and later pages keep it.
        if (pNumber == 1 && categoryIdMap.get(categorySpinner.getSelectedItem()) != null) {
            // "(All categories)" has an empty id, which is taken too
            selectedCategoryId = categoryIdMap.get(categorySpinner.getSelectedItem());
        }
        // The sort spinner's label is looked up in categoryIdMap, where populateSorts stored it. A
        // value such as "price-desc" splits into orderBy "price" and sortBy "desc". A blank value
        // leaves the previous orderBy and sortBy in place.
        if (pNumber == 1 && categoryIdMap.get(sortSpinner.getSelectedItem()) != null) {
            if (!categoryIdMap.get(sortSpinner.getSelectedItem()).trim().isEmpty()) {
                String sortId = categoryIdMap.get(sortSpinner.getSelectedItem());
                String[] sortParts = sortId.split("-");
                if (!sortParts[0].trim().isEmpty()) {
                    orderBy = sortParts[0];
                }
                if (!sortParts[1].trim().isEmpty()) {
                    sortBy = sortParts[1];
                }
            }
        }
        // Stays visible until handleProductsResponse or onError hides it.
        progressBar.setVisibility(View.VISIBLE);

        String url = AppConstants.SELLER_DETAILS_URL;
        final String message = "SellerDetailActivity.java - showSellerProducts - " + "Showing seller products";

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("seller_id", sellerId);
        // 0 asks for the seller header and filters along with the products, and 1 for products
        // only. handleSellerResponse branches on the same value.
        params.put("only_products", String.valueOf(pOnlyProducts));
        // Clearing sends empty filter and sort values for page 1 and keeps them for later pages.
        if (!pClearOldValues) {
            params.put("filter_category_id", selectedCategoryId);
            params.put("order_by", orderBy);
            params.put("sort_by", sortBy);
        } else {
            // The fields are reset as well as the parameters, so later pages of a cleared load,
            // which send these fields unchanged, stay unfiltered.
            selectedCategoryId = "";
            orderBy = "";
            sortBy = "";
            params.put("filter_category_id", "");
            params.put("order_by", "");
            params.put("sort_by", "");
        }
        params.put("page_number", String.valueOf(pNumber));
        // The page size is fixed at 10 items. With pageThreshold 6, page 2 is asked for once the
        // first visible item reaches position 4 of the first 10.
        params.put("item_count", "10");

        // Prepare request
        NetworkModel req = new NetworkModel(getApplicationContext()).setActivity(SellerDetailActivity.this)
                .setContext(getApplicationContext()).setURL(url).setMessage(message).setHeaderParams(null).setParams(params)
                .setVolleyCallback(new NetworkHelper.RequestCallback() {

                    @Override
                    public void onSuccess(String response) {
                        // pNumber and pOnlyProducts are captured by this callback, so the reply is
                        // handled for the page and mode that were requested, even if the paging
                        // fields changed meanwhile.
                        handleProductsResponse(response, pNumber, pOnlyProducts);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // As after a reply, and a later scroll asks for the page again
                        responseReceived = true;
                        canLoadMore = false;
                        Toast.makeText(context, AppUtils.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                        // Shows the list and hides the spinner from any state, so a failed first
                        // load leaves an empty list on screen instead of a running progress bar.
                        addressButtonLayout.setVisibility(View.VISIBLE);
                        productsLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }


                });

        // Add request to Queue
        NetworkHelper.getInstance(context).addRequest(req);
    }

    /**
     * Method to setup Collapsing Toolbar.
     *
     * @param pTitle - Screen title, currently unused.
     */
    private void setupToolbar(String pTitle) {
        // Must run after toolbar is looked up in onCreate, because getSupportActionBar only
        // returns this toolbar's bar after setSupportActionBar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Kept empty here; the app bar offset listener in onCreate shows the seller name once the
        // bar is collapsed.
        getSupportActionBar().setTitle(""); // Empty title
        AppUtils.setupCollapsingToolbarTitle(getApplicationContext(), collapsingToolbar);
        AppUtils.setupCollapsingToolbarColor(getApplicationContext(), collapsingToolbar);
        AppUtils.setupStatusBar(toolbar, getWindow(), getResources());
        AppUtils.setupToolbarColor(toolbar, getApplicationContext());
    }

    /**
     * Method to Show Return/Shipping policies in Dialog box.
     *
     * @param pType    - Either return or shipping.
     * @param pContent - Data to be displayed.
     */
    private void showPolicyDialog(String pType, String pContent) {
        // pType becomes the dialog title, and the font path from settings is passed with its
        // "fonts/" prefix removed.
        MaterialDialog dialog = new MaterialDialog.Builder(SellerDetailActivity.this)
                .title(pType).typeface(AppSettings.getFontPath(context).replace("fonts/", ""), AppSettings.getFontPath(context).replace("fonts/", ""))
                .customView(R.layout.layout_dialog_webview, true)
                .positiveText(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_text_okay))
                .typeface("DIN-Regular.otf","DIN-Light.otf")
                .cancelable(true).build();
        // Get View from dialog to edit it
        View dialogView = dialog.getCustomView();
        WebView webView = (WebView) dialogView.findViewById(R.id.webview_layout_dialog_webview);
        String htmlString = "";
        // The content is wrapped as the HTML body, right-to-left when the app locale is RTL and
        // justified in both cases. pContent is inserted as is, so it is read as HTML markup.
        if (AppUtils.isRtl(getApplicationContext())) {
            htmlString = "<html><body dir=\"rtl\"; style=\"text-align:justify;\">" + pContent;
            htmlString = htmlString + "</body></html>";
        } else {
            htmlString = "<html><body  style=\"text-align:justify;\">" + pContent;
            htmlString = htmlString + "</body></html>";
        }
        // JavaScript stays disabled, so scripts inside the policy HTML do not run.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.loadData(htmlString, "text/html; charset=utf-8", "UTF-8");
        dialog.show();
    }

    /**
     * Method to add products to screen.
     *
     * @param pProduct - Response from Products
     * @param pNumber  - Products page number
     */
    private void addProducts(Products[] pProduct, int pNumber) {

        // Each server product becomes a ProductItem carrying sourceActivityName, with 0 and null
        // passed as the last two arguments.
        for (Products sItem : pProduct) {
            ProductItem productItem = new ProductItem(sItem.getId(),
                    sItem.getSrc(), sItem.getName(), sItem.getPrice(),
                    sourceActivityName, sItem.getDiscount_price(), sItem.getDiscount_percentage(),
                    sItem.getNew_products(), sItem.getOn_sale_products(), sItem.getAvailable_for_order(),
                    sItem.getShow_price(), sItem.getIs_in_wishlist(), 0, null);
            productItems.add(productItem);
        }

        // Page 1 builds a new adapter around productItems and attaches it, and later pages need
        // that adapter to exist already. The apply and clear buttons empty productItems before
        // loading page 1, so the new adapter starts with only the new items.
        if (pNumber > 1) {
            // Already defined only notify.
            productAdapter.notifyDataSetChanged();
        } else {
            // To initialize.
            productAdapter = new ProductAdapter(getApplicationContext(), SellerDetailActivity.this, productItems);
            productRecyclerView.setAdapter(productAdapter);
        }
    }

    /**
     * Method to populate Filters.
     *
     * @param pCategoryList - Category filters from response.
     */
    private void populateCategories(Category[] pCategoryList) {

        List<String> categoryValues = new ArrayList<>();
        for (Category catItem : pCategoryList) {
            // Empty names are skipped, and for duplicate names only the first id is kept. A null
            // name throws here, and handleSellerResponse catches that.
            if (catItem.getName().length() > 0) {
                if (!categoryValues.contains(catItem.getName())) {
                    categoryValues.add(catItem.getName());
                    categoryIdMap.put(catItem.getName(), catItem.getId_category());
                }
            }
        }
        // Sorted ignoring case, so spinner position 0, which the clear button selects, is the
        // alphabetically first name and not necessarily the first one the server sent.
        Collections.sort(categoryValues, String.CASE_INSENSITIVE_ORDER);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(SellerDetailActivity.this,
                android.R.layout.simple_spinner_dropdown_item, categoryValues);
        categorySpinner.setAdapter(dataAdapter);
    }

    /**
     * Method to populate sort details in all filters.
     *
     * @param pSortList - Sort filters from response.
     */
    private void populateSorts(Sort[] pSortList) {

        List<String> sortValues = new ArrayList<>();
        for (Sort srtItem : pSortList) {
            // The spinner label joins the sort label and its order label, for example "Price
            // (High to low)". The stored value is order_by, a hyphen and order_way, which
            // loadProducts splits apart again.
            String nameLabel = srtItem.getLabel() + "   (" + srtItem.getOrder_by_label() + ")";
            if (nameLabel.length() > 0) {
                // For duplicate combined labels only the first value is kept.
                if (!sortValues.contains(nameLabel)) {
                    sortValues.add(nameLabel);
                    categoryIdMap.put(nameLabel, srtItem.getOrder_by() + "-" + srtItem.getOrder_way());
                }
            }
        }
        // Sorted like the categories, so the clear button's position 0 is the alphabetically first
        // label.
        Collections.sort(sortValues, String.CASE_INSENSITIVE_ORDER);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(SellerDetailActivity.this,
                android.R.layout.simple_spinner_dropdown_item, sortValues);
        sortSpinner.setAdapter(dataAdapter);
    }

    /**
     * Method to verify review title and comment.
     *
     * @param editField - Field to be verified.
     * @return true or false.
     */
    private boolean checkRequired(EditText editField) {
        boolean isOK = true;
        // Whitespace-only text counts as empty. A passing check also clears an error left by an
        // earlier attempt.
        if (editField.getText().toString().trim().isEmpty()) {
            editField.setError(AppUtils.getLocalizedString(context, R.string.app_text_required));
            isOK = false;
        } else {
            editField.setError(null);
        }
        return isOK;
    }

    /**
     * Method to handle Products response from server when scrolling OR chaning sort.
     *
     * @param pResponse - Response string from server.
     * @param pNumber   - Page number.
     */
    private void handleProductsResponse(String pResponse, int pNumber, int pOnlyProducts) {

        // Shown before the reply is applied, so an empty first page can hide the list again.
        productsLayout.setVisibility(View.VISIBLE);
        try {
            // Set before parsing, so the home button works even when the reply turns out to be
            // malformed.
            responseReceived = true;
            JSONObject mainObject = new JSONObject(pResponse);

            // install_module and status are required keys. getString throws JSONException when
            // either is missing, and that ends in handleException. A non-empty install_module
            // takes precedence over the status.
            String installModule = mainObject.getString("install_module");
            if (!installModule.trim().isEmpty()) {
                AppUtils.handleInstallModule(this, installModule.trim());
            } else {
                String status = mainObject.getString("status");
                // The status is matched ignoring case. Any value other than success or failure
                // gets the generic error toast.
                if (status.equalsIgnoreCase("success")) {
                    handleSellerResponse(pResponse, pNumber, pOnlyProducts);
                } else if (status.equalsIgnoreCase("failure")) {
                    String errorMessage = mainObject.getString("message");
                    AppUtils.showFailureMessage(this, context, errorMessage);
                } else {
                    Toast.makeText(context, AppUtils.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            AppUtils.handleException(this, e);
        }
        // Runs after every outcome, including a caught exception, so the progress bar is hidden
        // once a reply has been handled.
        addressButtonLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Method to test input is blank or not
     *
     * @param pValueString - Input parameter value from user.
     * @return - true or false depending on input value.
     */
    private boolean isNotBlank(String pValueString) {
        // null, "" and "   " all give false.
        if ((pValueString == null) || (pValueString.trim().isEmpty()))
            return false;
        return true;
    }

    /**
     * Method to handle save response.
     *
     * @param pResponse - Response from server application.
     */
    private void handleSaveResponse(String pResponse) {

        try {
            // Dismissed first so that the dialog closes even when parsing fails below.
            hideProgressDialog();
            JSONObject mainObject = new JSONObject(pResponse);

            String installModule = mainObject.getString("install_module");
            if (!installModule.trim().isEmpty()) {
                AppUtils.handleInstallModule(this, installModule.trim());
            } else {
                String status = mainObject.getString("status");
                // message is read before the status is checked, so a reply without it goes to
                // handleException even on success.
                String message = mainObject.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    // On success the panel closes and the form is cleared. On failure it stays
                    // open with the user's input so the user can retry.
                    hideWriteReview();
                    resetReviewForm();
                } else if (status.equalsIgnoreCase("failure")) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, AppUtils.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            AppUtils.handleException(this, e);
        }
    }

    /**
     * Method to show Menu option layout.
     */
    private void setupMenuClick() {

        // Attached only after a seller reply with a non-blank name, because the menu reads seller.
        menuIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Anchored to menuIcon. The item titles are replaced with localized strings each
                // time the menu opens.
                PopupMenu popup = new PopupMenu(SellerDetailActivity.this.context, menuIcon);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.popup_menu_seller, popup.getMenu());
                popup.getMenu().findItem(R.id.writeReview).setTitle(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_write_review));
                popup.getMenu().findItem(R.id.viewReview).setTitle(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_view_review));
                popup.getMenu().findItem(R.id.viewRetrunPolicy).setTitle(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_seller_return_policy));
                popup.getMenu().findItem(R.id.viewShippingPolicy).setTitle(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_seller_shipping_policy));

                // Click event
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.writeReview) {
                            showWriteReview();
                        } else if (item.getItemId() == R.id.viewRetrunPolicy) {
                            showPolicyDialog(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_seller_return_policy), seller.getSeller_info().getReturnPolicy());
                        } else if (item.getItemId() == R.id.viewShippingPolicy) {
                            showPolicyDialog(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_seller_shipping_policy), seller.getSeller_info().getShippingPolicy());
                        } else if (item.getItemId() == R.id.viewReview) {
                            // The review list screen receives the same seller id key this screen
                            // was started with.
                            Intent sellerCommentsIntent = new Intent(SellerDetailActivity.this.context, SellerCommentsActivity.class);
                            Bundle sellerCommentsBundle = new Bundle();
                            sellerCommentsBundle.putString(AppConstants.SELLER_ID_KEY, sellerId);
                            sellerCommentsIntent.putExtras(sellerCommentsBundle);
                            startActivity(sellerCommentsIntent);
                        }
                        return true;
                    }
                });
                Menu menuObj = popup.getMenu();
                // Write review is enabled only for a logged-in user whose seller info flag equals
                // "1", ignoring case; otherwise the item is shown disabled.
                if (menuObj != null && globalApp.isLoggedIn() && seller.getSeller_info().isWriteReviewEnabled().equalsIgnoreCase("1")) {
                    menuObj.findItem(R.id.writeReview).setEnabled(true);
                } else {
                    menuObj.findItem(R.id.writeReview).setEnabled(false);
                }
                popup.show();
            }
        });
    }

    /**
     * Tapping the review panel's root layout closes it without clearing the form, unlike Cancel
     * and Back, which also reset it.
     */
    private void setupReviewCloseListener() {

        writeReviewLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickClose) {
                hideWriteReview();
            }
        });
    }

    /**
     * Tapping the filter panel's root layout closes it without reloading, leaving the spinner
     * choices in place for the next apply.
     */
    private void setupFilterCloseListener() {

        filterLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickClose) {
                hideFilter();
            }
        });
    }

    /**
     * Cancel closes the panel and clears the title, comment and rating.
     */
    private void setupCancelListener() {

        cancelReviewButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickCancel) {
                hideWriteReview();
                resetReviewForm();
            }
        });
    }

    /**
     * The keyboard is hidden first. checkRequired runs before hasRating and && short-circuits, so
     * the rating toast appears only once the comment is filled in.
     */
    private void setupSaveListener() {
        submitReviewButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickSave) {
                hideKeyboard();
                if (checkRequired(commentInput) && hasRating()) {
                    submitReview();
                }
            }
        });
    }

    private void setupApplyListener() {
        applyFilterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickApply) {
                // The list is emptied and the adapter notified before reloading page 1. Otherwise
                // the page-1 branch of addProducts would append to old items. Paging restarts too.
                pageNumber = 0;
                loadedItemCount = 0;
                canLoadMore = true;
                productItems.clear();
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
                // Page 1, products only. loadProducts reads the spinners' current selections
                // because pNumber is 1 and clearing is off.
                loadProducts(1, 1, false);
                hideFilter();
            }
        });
    }

    private void setupClearListener() {
        clearFilterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickClear) {
                // Reset selection to position 0
                categorySpinner.setSelection(0);
                sortSpinner.setSelection(0);
                // Paging restarts from page 1
                pageNumber = 0;
                loadedItemCount = 0;
                canLoadMore = true;
                productItems.clear();
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
                // Clearing load: the selections read from the reset spinners are dropped and empty
                // filter values are sent, as on the first load.
                loadProducts(1, 1, true);
                hideFilter();
            }
        });
    }

    /**
     * Opens the filter panel; the spinners still show whatever was chosen last.
     */
    private void setupFilterOpenListener() {
        filterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickOpen) {
                showFilter();
            }
        });
    }

    private boolean hasRating() {
        boolean validRating = true;
        // A rating of 0 means no star was picked; the user sees a toast and the save does not go
        // ahead.
        if (ratingBar.getRating() == 0) {
            validRating = false;
            Toast.makeText(context, AppUtils.getLocalizedString(context, R.string.app_text_msg_rating), Toast.LENGTH_SHORT).show();
        } else {
            validRating = true;
        }
        return validRating;
    }

    /**
     * Method to save user details to server.
     */
    private void submitReview() {

        // The modal dialog blocks further taps until handleSaveResponse or onError dismisses it.
        showProgressDialog();

        String url = AppConstants.URL_SAVE_SELLER_REVIEW;
        final String message = "SellerDetailActivity.java - " + "saveUserDetails - " + "Saving User comments";

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("seller_id", sellerId);
        params.put("title", titleInput.getText().toString().trim());
        params.put("text", commentInput.getText().toString().trim());
        // The rating is sent as a float string; four stars gives "4.0".
        params.put("rating", String.valueOf(ratingBar.getRating()));

        NetworkModel req = new NetworkModel(getApplicationContext()).setActivity(SellerDetailActivity.this)
                .setContext(getApplicationContext()).setURL(url).setMessage(message).setHeaderParams(null).setParams(params)
                .setVolleyCallback(new NetworkHelper.RequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        handleSaveResponse(response);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        hideProgressDialog();
                    }

                });

        // Add request to Queue
        NetworkHelper.getInstance(context).addRequest(req);
    }

    /**
     * Method to hide keyboard.
     */
    private void hideKeyboard() {

        View view = getCurrentFocus();
        // When no view has focus there is nothing to hide, so nothing is done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Method to reset review form to initial.
     */
    private void resetReviewForm() {
        titleInput.setText("");
        commentInput.setText("");
        // The rating goes back to 0, which hasRating treats as not rated.
        ratingBar.setRating(0);
    }

    /**
     * Method to show write review layout.
     */
    public void showWriteReview() {
        // addressButtonLayout is hidden while a panel is open and shown again by hideWriteReview
        // or hideFilter.
        addressButtonLayout.setVisibility(View.GONE);
        writeReviewLayout.setVisibility(View.VISIBLE);
        Animation bottomUpAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
        writeReviewLayout.startAnimation(bottomUpAnimation);
        bottomUpAnimation.setDuration(AppConstants.ANIMATION_DURATION);
    }

    /**
     * Method to check whether to load more products on scrolling.
     *
     * @param firstVisibleItem - Position of first visible item in the screen.
     * @param visibleItemCount - Number of visible items in the screen.
     * @param totalItemCount   - Total number of items in the screen.
     */
    public void checkLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Works in two steps. Counting: when the adapter holds more items than last counted, a new
        // page has arrived, so pageNumber advances and canLoadMore drops to false. Requesting:
        // while canLoadMore is false, page pageNumber + 1 is requested once the end is within
        // pageThreshold items, and canLoadMore returns to true so repeated scroll events fire
        // nothing until the count grows.
        if (canLoadMore) {
            // Can load more
            if (totalItemCount > loadedItemCount) {
                canLoadMore = false;
                loadedItemCount = totalItemCount;
                pageNumber = pageNumber + 1;
            }
        }

        if (!canLoadMore) {
            // Cannot load more
            if (totalItemCount <= (firstVisibleItem + pageThreshold)) {
                loadProducts(pageNumber + 1, 1, false);
                progressBar.setVisibility(View.VISIBLE);
                canLoadMore = true;
            }
        }
    }

    /**
     * Method to handle seller details.
     *
     * @param pResponse - Response from server application.
     * @param pNumber   - Product page number.
     */
    public void handleSellerResponse(String pResponse, int pNumber, int pOnlyProducts) {
        try {
            // clean response: "&quot;" becomes an escaped quote and "&amp;" becomes "&"
            pResponse = pResponse.replaceAll("&quot;", "\\\\\"").replaceAll("&amp;", "&");

            Gson gson = new Gson();
            JSONObject mainObject = new JSONObject(pResponse);
            // The JSONObject pass rejects malformed text before Gson maps the reply into
            // Main_Seller; either failure lands in handleException.
            Main_Seller mSeller = gson.fromJson(mainObject.toString(), Main_Seller.class);

            // The header, menu and filters are filled only for the first request (only_products
            // 0); scroll and filter loads only add products.
            if (pOnlyProducts == 0) {
                // Check for username
                if (isNotBlank(mSeller.getSeller_info().getName())) {
                    userNameText.setText(mSeller.getSeller_info().getName());
                    AppUtils.applyBoldFont(context, userNameText);
                    seller = mSeller;
                    sellerName = mSeller.getSeller_info().getName();
                    // Setup menu after getting mSeller
                    setupMenuClick();
                }
                // Check for Seller address
                if (isNotBlank(mSeller.getSeller_info().getAddress())) {
                    addressText.setText(mSeller.getSeller_info().getAddress());
                }
                // Check for Seller rating
                if (isNotBlank(mSeller.getSeller_info().getRating())) {
                    // Ratings longer than three characters are cut to three, so "4.567" shows as
                    // "4.5", while "4.5" is shown unchanged.
                    if (mSeller.getSeller_info().getRating().trim().length() > 3) {
                        ratingNumberText.setText(mSeller.getSeller_info().getRating().trim().substring(0, 3));
                    } else {
                        ratingNumberText.setText(mSeller.getSeller_info().getRating().trim());
                    }
                }
                // The logo and banner load asynchronously, showing the placeholder while loading
                // and the error image on failure, and are tagged with the context.
                Picasso.with(context).load(mSeller.getSeller_info().getLogo())
                        .placeholder(R.drawable.placeholder).error(R.drawable.error)
                        .tag(context).into(profileImage);
                Picasso.with(context).load(mSeller.getSeller_info().getBanner())
                        .placeholder(R.drawable.placeholder).error(R.drawable.error)
                        .tag(context).into(bannerImage);

                // Filters population
                if (mSeller.getSeller_info().getFilters().getCategory().length > 0) {
                    populateCategories(mSeller.getSeller_info().getFilters().getCategory());
                }
                if (mSeller.getSeller_info().getFilters().getSort().length > 0) {
                    populateSorts(mSeller.getSeller_info().getFilters().getSort());
                }

            }
            // A page with products shows the list and hides the empty view. An empty page shows
            // the empty message only when nothing was loaded before, so an empty later page leaves
            // the existing list on screen.
            if (mSeller.getSeller_info().getProducts().length > 0) {
                addressButtonLayout.setVisibility(View.VISIBLE);
                productsLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                emptyProductText.setText("");
                addProducts(mSeller.getSeller_info().getProducts(), pNumber);
            } else {
                // If there is no products at all.
                if (productItems.size() <= 0) {
                    addressButtonLayout.setVisibility(View.GONE);
                    productsLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyProductText.setText(AppUtils.getLocalizedString(context, R.string.app_text_msg_no_product));
                }
            }
        } catch (Exception e) {
            AppUtils.handleException(this, e);
        }
    }

    /**
     * Method to show Filter Product option layout.
     */
    public void showFilter() {
        // Same pattern as showWriteReview, applied to the filter panel.
        addressButtonLayout.setVisibility(View.GONE);
        filterLayout.setVisibility(View.VISIBLE);
        Animation bottomUpAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
        filterLayout.startAnimation(bottomUpAnimation);
        bottomUpAnimation.setDuration(AppConstants.ANIMATION_DURATION);
    }

    /**
     * Method to hide Filter Product option layout.
     */
    public void hideFilter() {
        // Reached from the tap-outside, apply, clear and Back paths, so the keyboard hides and
        // addressButtonLayout returns however the panel closes.
        hideKeyboard();
        addressButtonLayout.setVisibility(View.VISIBLE);
        filterLayout.setVisibility(View.GONE);
        Animation bottomDownAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
        filterLayout.startAnimation(bottomDownAnimation);
        bottomDownAnimation.setDuration(AppConstants.ANIMATION_DURATION);
    }

    /**
     * Method to hide write review layout.
     */
    public void hideWriteReview() {
        // Reached from the tap-outside, Cancel, Back and successful-save paths; only the last
        // three also call resetReviewForm.
        hideKeyboard();
        addressButtonLayout.setVisibility(View.VISIBLE);
        writeReviewLayout.setVisibility(View.GONE);
        Animation bottomDownAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
        writeReviewLayout.startAnimation(bottomDownAnimation);
        bottomDownAnimation.setDuration(AppConstants.ANIMATION_DURATION);
    }

    /**
     * Method to display progress dialog.
     */
    public void showProgressDialog() {
        // Any earlier dialog is dismissed first, so progressDialog always refers to the one being
        // shown.
        hideProgressDialog();
        progressDialog = new MaterialDialog.Builder(SellerDetailActivity.this)
                .typeface(AppSettings.getFontPath(context).replace("fonts/", ""), AppSettings.getFontPath(context).replace("fonts/", ""))
                .title(AppUtils.getLocalizedString(context, R.string.app_text_wait))
                .content(AppUtils.getLocalizedString(context, R.string.app_text_loading))
                .progress(true, 0).build();
        // Built as an indeterminate progress dialog with localized title and content.
        progressDialog.show();
    }

    /**
     * Method to Hide Progress dialog.
     */
    public void hideProgressDialog() {
        // Does nothing when no dialog was created yet or it is already dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates no items and returns true.
        return true;
    }

    /**
     * Override method to handle back press and closing the layout.
     */
    @Override
    public void onBackPressed() {
        // Back closes an open review panel first (also clearing its form), then an open filter
        // panel, and only then leaves the screen. Without a network the panels were never looked up.
        if (writeReviewLayout != null && writeReviewLayout.getVisibility() == View.VISIBLE) {
            hideWriteReview();
            resetReviewForm();
        } else if (filterLayout != null && filterLayout.getVisibility() == View.VISIBLE) {
            hideFilter();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Method to handle top Toolbar menu item clicks.
     *
     * @param pItem - MenuItem.
     * @return - true or false depending on if back button pressed or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        int id = pItem.getItemId();
        //noinspection SimplifiableIfStatement
        if (responseReceived && id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(pItem);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The locale is applied again on every resume, for example when returning from the review
        // list screen.
        AppUtils.applyLocale(this, AppSettings.getLanguage(getApplicationContext()));
    }
}
