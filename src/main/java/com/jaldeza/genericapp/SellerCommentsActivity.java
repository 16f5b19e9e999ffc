/*
 * Shows one seller's details and comments in a collapsing-toolbar screen, with a slide-up form for
 * posting a review. onCreate requests page 1 through loadCommentsPage. The reply passes through
 * handleCommentsResponse into parseSellerResponse, which fills the header only for page 1 and
 * hands comments to appendComments. Each scroll event calls checkLoadMore, which uses the shared
 * fields loading, loadedItemCount and pageNumber to request the next page. The add button opens
 * the form; save validates it and calls submitReview, whose reply is handled by
 * handleSaveResponse.
 */
package com.jaldeza.genericapp;

import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.jaldeza.genericapp.network.NetworkHelper;
import com.jaldeza.genericapp.classes.AppConstants;
import com.jaldeza.genericapp.classes.AppSettings;
import com.jaldeza.genericapp.classes.AppUtils;
import com.jaldeza.genericapp.classes.GlobalClass;
import com.jaldeza.genericapp.customs.CommentsAdapter;
import com.jaldeza.genericapp.models.NetworkModel;
import com.jaldeza.genericapp.models.seller.Comments;
import com.jaldeza.genericapp.models.seller.Main_Seller;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import lk.mirrormirror.R;

/**
 * Screen for one seller: header details, a paged list of comments and a slide-up form for writing
 * a review. The seller comes from the SELLER_ID_KEY intent extra.
 */
public class SellerCommentsActivity extends AppCompatActivity {

    /**
     * Application context, also cast to GlobalClass and used for settings, strings, Picasso and
     * the network helper.
     */
    private Context appContext;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private CommentsAdapter adapter;
    /**
     * Scroll metrics written by each onScrolled call and passed straight to checkLoadMore.
     */
    private int firstVisiblePosition, visibleItemCount, totalItemCount;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    /**
     * Assigned only when page 1 carries a non-blank seller name; parseSellerResponse uses a local
     * variable of the same name for each reply.
     */
    private Main_Seller seller;
    ProgressBar progressBar;
    RatingBar ratingBar;
    MaterialDialog progressDialog;
    ImageButton addReviewButton;
    ScrollView scrollView;
    TextView userNameView, addressView,emptyView,ratingView,writeReviewView,ratingLabelView;
    ImageView logoView, bannerView;
    RelativeLayout writeReviewLayout;
    LinearLayout commentsLayout, emptyLayout, sellerDetailsLayout, buttonLayout;
    Button cancelButton, saveButton;
    EditText titleEdit, commentEdit;
    TextInputLayout commentInputLayout, titleInputLayout;
    GlobalClass globalApp;
    /**
     * Becomes true once any comments request finishes, whether by reply or by error; until then
     * the Up button is passed to the superclass instead of finishing.
     */
    private boolean loaded = false;
    private String sellerId = "";
    /**
     * loadedItemCount is the adapter count recorded when a page was last seen to arrive, and
     * pageNumber counts the pages recorded that way.
     */
    private int loadedItemCount = 0, pageNumber = 0;
    /**
     * Starts true so that no extra page is requested before page 1 has filled the adapter.
     */
    private boolean loading = true;
    private int visibleThreshold = 5;
    String logTag = "com.jaldeza.genericapp.SellerCommentsActivity";
    /**
     * Grows across pages; it is given to the adapter when page 1 arrives, and later pages only
     * notify the adapter after adding to it.
     */
    ArrayList<Comments> comments = new ArrayList<>();
    private String toolbarTitle = "";
    /**
     * Title shown in the collapsed toolbar; it stays a single space until page 1 supplies a name.
     */
    private String sellerName = " ";
    /**
     * Builds the screen in two stages. Toolbar, banner size and background are set up in every
     * case. The rest of the views, the first request and the scroll paging are set up only when a
     * network is available. The collapse listener at the end is added in both cases.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before setContentView, so the layout is inflated after the locale setting has
        // been applied.
        AppUtils.applyLocale(this, AppSettings.getLanguage(getApplicationContext()));

        setContentView(R.layout.activity_seller_comments);
        appContext = getApplicationContext();
        globalApp = (GlobalClass) appContext;
        bannerView = (ImageView) findViewById(R.id.image_banner_seller_comments);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // The stored color has no leading "#", so one is added; Color.parseColor throws if the
        // stored text is not a valid color.
        findViewById(R.id.seller_comments_activity_top_main_layout).setBackgroundColor(Color.parseColor("#" + AppSettings.getBackgroundColor(appContext)));

        // The banner is 27% of the screen width; for example, 1080 px gives 291.6, which the int
        // cast truncates to 291 px.
        int bannerHeight = (int) (width * .27);
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight);
        bannerView.setLayoutParams(bannerParams);

        toolbar = (Toolbar) findViewById(R.id.toolbar_seller_comments);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_seller_comments);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout_seller_comments);
        setupToolbar(toolbarTitle);

        // If there are no extras or the key is missing, sellerId keeps its initial value and is
        // sent as is.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(AppConstants.SELLER_ID_KEY)) {
                sellerId = extras.getString(AppConstants.SELLER_ID_KEY);
            }
        }

        // Without a network, only the dialog is shown: the views below are never looked up and no
        // request is made, so later code that touches them, such as onBackPressed, has to check
        // for null.
        if (!AppUtils.isNetworkAvailable(appContext)) {
            AppUtils.showNoConnectionDialog(this);
        } else {
            scrollView = (ScrollView)findViewById(R.id.scrollViewProductInfo);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            writeReviewLayout = (RelativeLayout) findViewById(R.id.relativeLayoutWriteReview);
            commentsLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentSellerComment);
            emptyLayout = (LinearLayout) findViewById(R.id.linearLayoutEmptyOrder);
            sellerDetailsLayout = (LinearLayout) findViewById(R.id.linearLayoutSellerDetails);
            buttonLayout = (LinearLayout) findViewById(R.id.linearLayoutAddNewAddressButton);
            logoView = (ImageView) findViewById(R.id.imageViewProfileImage);
            cancelButton = (Button) findViewById(R.id.buttonCancelUserDetails);
            saveButton = (Button) findViewById(R.id.buttonSaveUserDetails);
            titleEdit = (EditText) findViewById(R.id.editTextTitle);
            // The title field and its input layout are hidden, so submitReview sends whatever text
            // that field holds, which is empty after each clearReviewForm.
            titleEdit.setVisibility(View.GONE);
            commentEdit = (EditText) findViewById(R.id.editTextComment);
            commentEdit.setMinLines(3);
            titleInputLayout = (TextInputLayout) findViewById(R.id.textInputTitle);
            titleInputLayout.setVisibility(View.GONE);
            commentInputLayout = (TextInputLayout) findViewById(R.id.textInputComment);
            userNameView = (TextView) findViewById(R.id.textViewUserName);
            addressView = (TextView) findViewById(R.id.textViewAddress);
            emptyView = (TextView) findViewById(R.id.textViewEmptyProduct);
            ratingView = (TextView) findViewById(R.id.textViewCommenterRatingNumber);
            writeReviewView = (TextView) findViewById(R.id.textViewWriteReview);
            ratingLabelView = (TextView) findViewById(R.id.textViewRating);
            emptyView.setText(AppUtils.getLocalizedString(appContext, R.string.app_text_no_data_found));
            writeReviewView.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_write_review));
            ratingLabelView.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_review_rating));
            titleInputLayout.setHint(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_review_title));
            commentInputLayout.setHint(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_review_comment));
            saveButton.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_save));
            cancelButton.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_cancel));
            addReviewButton = (ImageButton) findViewById(R.id.buttonAddNewAddress);
            recyclerView = (RecyclerView) findViewById(R.id.list);
            // One vertical span makes the staggered grid act as a plain list, and
            // findFirstVisibleItemPositions then returns one position.
            layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            ratingBar = (RatingBar) findViewById(R.id.ratingBar);
            AppUtils.applyRegularFont(appContext, emptyView);
            AppUtils.applyBoldFont(appContext,ratingView);
            AppUtils.styleButton(cancelButton);
            AppUtils.styleButton(saveButton);
            AppUtils.applyThemeBackground(appContext,saveButton);
            AppUtils.applyLayoutBackground(appContext, sellerDetailsLayout);
            saveButton.setTextColor(Color.parseColor("#"+AppSettings.getButtonTextColor(appContext)));
            // The list and the button row stay hidden and the spinner stays visible until the
            // first reply or error arrives.
            buttonLayout.setVisibility(View.GONE);
            commentsLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            // The request is queued before the listeners are attached; its result comes back
            // through the callback in loadCommentsPage.
            loadCommentsPage(1);
            setupLayoutClickListener();
            setupCancelListener();
            setupSaveListener();
            setupAddButtonListener();
            layoutManager.setSpanCount(1);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                boolean scrolledDown;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                }

                // Runs on every scroll event, whether up or down, and hands the current counts to
                // checkLoadMore.
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    scrolledDown = dy > 0;
                    // getChildCount is the number of laid-out children, while getItemCount is the
                    // adapter's total.
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    // Passing null makes the layout manager create the array itself, with one
                    // entry per span.
                    int[] firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions(null);

                    // If no position comes back, the previous firstVisiblePosition is reused.
                    if (firstVisibleItemPositions != null && firstVisibleItemPositions.length > 0) {
                        firstVisiblePosition = firstVisibleItemPositions[0];
                    }

                    checkLoadMore(firstVisiblePosition, visibleItemCount, totalItemCount);

                }
            });
        }

        // Shows the seller name in the toolbar once the app bar is fully collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean titleShown = false;
            // The value -1 marks the range as not yet read, so the total scroll range is read once
            // on the first callback and then cached.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset is zero when the bar is expanded and falls to minus the range
                // when it is fully collapsed; with a range of 400, an offset of -400 gives 0 and
                // shows the name.
                if (scrollRange + verticalOffset == 0) {
                    toolbar.setTitle(sellerName);
                    titleShown = true;
                } else if (titleShown) {
                    toolbar.setTitle(" ");
                    titleShown = false;
                }
            }
        });
    }
    /**
     * Called from the add button. It hides the button row and slides the form up using the
     * bottom_up animation.
     */
    public void showWriteReview() {
        buttonLayout.setVisibility(View.GONE);
        writeReviewLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.bottom_up);
        writeReviewLayout.startAnimation(animation);
        animation.setDuration(AppConstants.ANIMATION_DURATION);
    }
    /**
     * Infinite-scroll gate, driven by every onScrolled call. "loading" starts true, so nothing is
     * requested until the first page's items reach the adapter. The first scroll that sees
     * totalItemCount above loadedItemCount records that page as arrived and bumps pageNumber.
     * Example: page 1 brings 10 items, so pageNumber becomes 1 and loadedItemCount 10. Once the
     * items not yet on screen are within visibleThreshold (5) of the first visible position, page
     * pageNumber + 1 = 2 is requested.
     */
    public void checkLoadMore(int firstVisiblePosition, int visibleItemCount, int totalItemCount) {
        if (loading) {
            if (totalItemCount > loadedItemCount) {
                loading = false;
                loadedItemCount = totalItemCount;
                pageNumber = pageNumber + 1;
            }
        }
        // With 10 items and 7 on screen it fires at once, and with 2 on screen once position 3
        // or later is first on screen.
        if (!loading && (totalItemCount - visibleItemCount <= (firstVisiblePosition + visibleThreshold))) {
            // End has been reached
            loadCommentsPage(pageNumber + 1);
            // The spinner is shown and loading is set again, so later scroll events do nothing
            // until the adapter count grows past loadedItemCount. If a page brings no items or
            // fails, the count never grows and no further page is requested.
            progressBar.setVisibility(View.VISIBLE);
            loading = true;
        }

    }
    /**
     * Called only for replies whose status is success. Gson maps the whole reply onto Main_Seller.
     * Page 1 also fills the header, logo and banner. Any page with comments appends them, and an
     * empty page after the first leaves the screen unchanged. Any exception thrown here goes to
     * AppUtils.handleException.
     */
    public void parseSellerResponse(String jsonResponse, int page) {
        try {
            // "&quot;" becomes an escaped quote and "&amp;" becomes "&" before the text is handed
            // to JSONObject.
            jsonResponse = jsonResponse.replaceAll("&quot;", "\\\\\"");
            jsonResponse = jsonResponse.replaceAll("&amp;", "&");
            JSONObject sellerResponseObject = new JSONObject(jsonResponse);
            Gson gson = new Gson();
            // This local seller is a separate variable; it is copied to the field only inside the
            // name check below.
            Main_Seller seller = gson.fromJson(sellerResponseObject.toString(), Main_Seller.class);
            if (page == 1) {
                if (isNotEmpty(seller.getSeller_info().getName())) {
                    userNameView.setText(seller.getSeller_info().getName());
                    AppUtils.applyBoldFont(appContext, userNameView);
                    sellerName = seller.getSeller_info().getName();
                    this.seller = seller;
                    // The review button is shown only to a logged-in user when the seller's flag
                    // equals "1", compared without case.
                    if (globalApp.isLoggedIn() && this.seller.getSeller_info().isWriteReviewEnabled().equalsIgnoreCase("1")) {
                        addReviewButton.setVisibility(View.VISIBLE);
                    } else {
                        addReviewButton.setVisibility(View.GONE);
                    }
                }
                if (isNotEmpty(seller.getSeller_info().getAddress())) {
                    addressView.setText(seller.getSeller_info().getAddress());
                }
                if (isNotEmpty(seller.getSeller_info().getRating())) {
                    // The trimmed rating is cut to 3 characters; for example, "4.6667" shows as
                    // "4.6", while "4.5" or "4" shows unchanged.
                    if(seller.getSeller_info().getRating().trim().length()>3){
                        ratingView.setText(seller.getSeller_info().getRating().trim().substring(0,3));
                    }else{
                         ratingView.setText(seller.getSeller_info().getRating().trim());
                    }
                }
                // Picasso shows the placeholder while loading and the error drawable if the load
                // fails; both requests are tagged with the application context.
                Picasso.with(appContext).load(seller.getSeller_info().getLogo()).placeholder(R.drawable.placeholder).error(R.drawable.error).tag(appContext).into(logoView);
                Picasso.with(appContext).load(seller.getSeller_info().getBanner()).placeholder(R.drawable.placeholder).error(R.drawable.error).tag(appContext).into(bannerView);
            }
            // Any page with comments brings back the list and the button row and hides the empty
            // message.
            if (seller.getSeller_info().getComments().length > 0) {
                buttonLayout.setVisibility(View.VISIBLE);
                commentsLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                emptyView.setText("");
                appendComments(seller.getSeller_info().getComments(), page);
            } else {
                // Only an empty first page switches to the no-comments message; an empty later
                // page keeps the comments already shown.
                if (page == 1) {
                    buttonLayout.setVisibility(View.GONE);
                    commentsLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyView.setText(AppUtils.getLocalizedString(appContext, R.string.app_text_msg_no_comment_available));
                }
            }
        } catch (Exception e) {
            AppUtils.handleException(this, e);
        }
    }
    /**
     * Closes the form. It is used by a tap on the form's background, by cancel, by Back and by a
     * successful save. The keyboard is hidden first, then the button row returns and the form
     * slides down.
     */
    public void hideWriteReview() {
        hideKeyboard();
        buttonLayout.setVisibility(View.VISIBLE);
        writeReviewLayout.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.bottom_down);
        writeReviewLayout.startAnimation(animation);
        animation.setDuration(AppConstants.ANIMATION_DURATION);
    }
    /**
     * hideProgress runs first so a new dialog never stacks on one still showing. The font path,
     * with "fonts/" removed, is passed for both typefaces, and progress(true, 0) makes the bar
     * indeterminate.
     */
    public void showProgress() {
        hideProgress();
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this)
                .typeface(AppSettings.getFontPath(appContext).replace("fonts/", ""), AppSettings.getFontPath(appContext).replace("fonts/", ""))
                .title(AppUtils.getLocalizedString(appContext, R.string.app_text_wait))
                .content(AppUtils.getLocalizedString(appContext, R.string.app_text_loading))
                .progress(true, 0);
        progressDialog = dialogBuilder.build();
        progressDialog.show();
    }
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // dismiss() releases the dialog's window, and the next showProgress builds a new one.
            progressDialog.dismiss();
        }
    }
    /**
     * No items are added; returning true still lets the options menu be created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    /**
     * Up finishes the screen only after the first comments request has finished; before that, and
     * for any other item, the superclass decides.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        if (loaded && id == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    /**
     * Builds and queues one comments request. Page 1 sends an empty only_comments and later pages
     * send "1". The page size is always 10, the count used in the checkLoadMore example. The page
     * number is captured by the callback, so each reply is parsed against the page it asked for.
     */
    private void loadCommentsPage(int page) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("seller_id", sellerId);
        if (page == 1) {
            params.put("only_comments", "");
        } else {
            params.put("only_comments", "1");
        }
        params.put("page_number", String.valueOf(page));
        params.put("item_count", "10");
        NetworkModel networkModel = new NetworkModel(getApplicationContext()).setActivity(this).
                setContext(getApplicationContext()).
                setURL(AppConstants.SELLER_COMMENTS_ENDPOINT).
                setMessage("SellerCommentsActivity.java - showSellerComments - Show the comments for the seller").
                setHeaderParams(null).
                setParams(params).
                setVolleyCallback(new NetworkHelper.RequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        handleCommentsResponse(response, page);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // On an error for any page, the list section is hidden, the button row is
                        // shown, the spinner stops and loaded is set, so Up works afterwards.
                        loaded = true;
                        buttonLayout.setVisibility(View.VISIBLE);
                        commentsLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
        NetworkHelper.getInstance(appContext).addRequest(networkModel);
    }
    /**
     * Sets a blank action-bar title so that only the collapse listener in onCreate puts text in
     * the toolbar; Up and home display are enabled here.
     */
    private void setupToolbar(String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        AppUtils.setupCollapsingToolbarColor(getApplicationContext(), collapsingToolbar);
        AppUtils.setupCollapsingToolbarTitle(getApplicationContext(), collapsingToolbar);
        AppUtils.setupStatusBar(toolbar, this.getWindow(), this.getResources());
        AppUtils.setupToolbarColor(toolbar, getApplicationContext());
    }
    /**
     * Sets loaded first. A non-blank install_module is handed to AppUtils and skips the status
     * check. Otherwise success goes to parseSellerResponse, failure shows the server message, and
     * any other status shows a generic toast. If a key is missing, getString throws and the catch
     * skips the lines that restore the button row and hide the spinner.
     */
    private void handleCommentsResponse(String response, int page) {
        try {
            loaded = true;
            JSONObject jsonResponse = new JSONObject(response);

            String install = jsonResponse.getString("install_module");
            // Shown before the reply is applied, so an empty first page can hide the list again.
            commentsLayout.setVisibility(View.VISIBLE);
            if (!install.trim().isEmpty()) {
                AppUtils.handleInstallModule(this, install.trim());
            } else {
                String status = jsonResponse.getString("status");
                if (status.equalsIgnoreCase("success")) {
                    parseSellerResponse(response, page);
                } else if (status.equalsIgnoreCase("failure")) {
                    String message = jsonResponse.getString("message");
                    AppUtils.showFailureMessage(this, appContext, message);
                } else {
                    Toast.makeText(appContext, AppUtils.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
            buttonLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            AppUtils.handleException(this, e);
        }
    }
    /**
     * Returns false for null and for whitespace-only text; for example, "  " counts as empty.
     */
    private boolean isNotEmpty(String value) {
        return (value != null && !value.trim().isEmpty());
    }
    /**
     * Page 1 creates the adapter and attaches it; later pages only notify it. This is safe because
     * later pages are requested only after checkLoadMore has seen adapter items, and a first page
     * without comments never creates an adapter, so no later page follows it.
     */
    private void appendComments(Comments[] newComments, int page) {
        for (Comments comment : newComments) {
            comments.add(comment);
        }
        if (page > 1) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new CommentsAdapter(getApplicationContext(), this, comments);
            recyclerView.setAdapter(adapter);
            layoutManager.setSpanCount(layoutManager.getSpanCount());
        }
    }
    /**
     * The wait dialog is dismissed before parsing. Success shows the server message and closes and
     * clears the form. Failure shows the message and leaves the form open for editing. The message
     * key is read before the status is checked, so a reply without it goes to handleException.
     */
    private void handleSaveResponse(String response) {
        try {
            hideProgress();
            JSONObject jsonResponse = new JSONObject(response);
            String install = jsonResponse.getString("install_module");
            if (!install.trim().isEmpty()) {
                AppUtils.handleInstallModule(this, install.trim());
            } else {
                String status = jsonResponse.getString("status");
                String message = jsonResponse.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                    hideWriteReview();
                    clearReviewForm();
                } else if (status.equalsIgnoreCase("failure")) {
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(appContext, AppUtils.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            AppUtils.handleException(this, e);
        }
    }
    /**
     * A tap on the form's background closes it but keeps the typed text, unlike cancel, which also
     * clears it.
     */
    private void setupLayoutClickListener() {
        writeReviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideWriteReview();
            }
        });
    }
    private void setupCancelListener() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideWriteReview();
                clearReviewForm();
            }
        });
    }
    /**
     * Only the comment is required; if it is blank, an error is shown on the field and no request
     * is sent.
     */
    private void setupSaveListener() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                if (validateRequired(commentEdit)) {
                    submitReview();
                }
            }
        });
    }
    private void setupAddButtonListener() {
        addReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWriteReview();
            }
        });
    }
    /**
     * Shows the wait dialog and posts the review. The rating float is sent as text; for example,
     * 3.5 stars becomes "3.5" and an untouched bar becomes "0.0". On a network error, only the
     * dialog is dismissed, so the form stays open with its text.
     */
    private void submitReview() {
        showProgress();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("seller_id", sellerId);
        params.put("title", titleEdit.getText().toString().trim());
        params.put("text", commentEdit.getText().toString().trim());
        params.put("rating", String.valueOf(ratingBar.getRating()));

        NetworkModel networkModel = new NetworkModel(getApplicationContext()).setActivity(this).
                setContext(getApplicationContext()).
                setURL(AppConstants.URL_SAVE_SELLER_REVIEW).
                setMessage("SellerCommentsActivity.java - saveUserDetails -" + "Saving User comments for the seller").
                setHeaderParams(null).
                setParams(params).
                setVolleyCallback(new NetworkHelper.RequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        handleSaveResponse(response);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        hideProgress();
                    }
                });

        NetworkHelper.getInstance(appContext).addRequest(networkModel);
    }
    /**
     * Uses the focused view's window token; if nothing has focus, the keyboard is left as it is.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * Whitespace-only text counts as empty; a valid value clears any earlier error so the field
     * does not keep showing it.
     */
    private boolean validateRequired(EditText editText) {
        boolean result = true;

        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError(AppUtils.getLocalizedString(appContext, R.string.app_text_required));
            result = false;
        } else {
            editText.setError(null);
            result = true;
        }

        return result;
    }
    /**
     * Resets title, comment and rating; used after cancel, Back and a successful save.
     */
    private void clearReviewForm() {
        titleEdit.setText("");
        commentEdit.setText("");
        ratingBar.setRating(0);
    }

    @Override
    public void onBackPressed() {
        // While the review form is open, Back closes and clears it instead of leaving the screen.
        // Without a network the form was never looked up.
        if (writeReviewLayout != null && writeReviewLayout.getVisibility() == View.VISIBLE) {
            hideWriteReview();
            clearReviewForm();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reapplies the stored language on every resume; texts already set in onCreate are not set
     * again here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.applyLocale(this, AppSettings.getLanguage(getApplicationContext()));
    }
}
