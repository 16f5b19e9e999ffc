/*
 * Shows a paged product grid for either a category or a search term, fetched from the
 * category-products service. onCreate reads the intent extras into shared static query state, sets
 * up the views and a scroll listener, and requests page 1. fetchProducts queues each request,
 * while onProductsResponse and parseProducts append the results to the products list behind the
 * adapter. checkLoadMore then uses the scroll position to request the next page. The static
 * category, search, sort and filter fields are shared by every instance and by the filter screen,
 * so onResume restores them from per-instance copies and resetFilters clears them on leaving.
 */
package com.jaldeza.genericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jaldeza.genericapp.network.NetworkHelper;
import com.jaldeza.genericapp.classes.AppConstants;
import com.jaldeza.genericapp.classes.AppSettings;
import com.jaldeza.genericapp.classes.AppUtils;
import com.jaldeza.genericapp.classes.GlobalClass;
import com.jaldeza.genericapp.classes.ProductItem;
import com.jaldeza.genericapp.customs.ProductAdapter;
import com.jaldeza.genericapp.models.NetworkModel;
import com.jaldeza.genericapp.models.home.Fproducts;
import com.jaldeza.genericapp.models.home.Products;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lk.mirrormirror.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryProductsActivity extends Activity {

	/**
	 * Static reference to the latest created instance, assigned in onCreate.
	 */
	public static Activity currentActivity;
	/**
	 * Label text of the chosen sort option as shown in the dialog; empty means none chosen, and
	 * the dialog then preselects the first row.
	 */
	public static String selectedSortOrder = "";
	public static boolean isCategoryMode = false;
	public static String categoryId = "";
	/**
	 * Decides which of category_id and search_term fetchProducts fills; shared by every instance,
	 * so onResume sets it again from this instance's own extras.
	 */
	public static boolean isSearchMode = false;
	public static String searchTerm = "";
	/**
	 * Sent as the filter parameter of every request and emptied by resetFilters.
	 */
	public static String filterSelection = "";
	/**
	 * Values sent as sort_by; index 0 pairs with the ascending-price label and index 1 with the
	 * descending one built in initSortOptions.
	 */
	private static String[] sortOptions = new String[] { "low", "high" };
	public static String sortBy = sortOptions[0];
	ProgressBar progressBar;
	TextView noDataTextView;
	Button sortButton;
	Button filterButton;
	CharSequence[] sortOptionLabels;
	ImageButton gridListToggle;
	List<String> sortLabelList;
	LinearLayout progressLayout;
	LinearLayout noProductLayout;
	LinearLayout overflowButtonsLayout;
	LinearLayout sortLayout;
	LinearLayout filterLayout;
	private GlobalClass globalClass;
	private ActionBar actionBar;
	private float actionBarHeight;
	private RecyclerView productList;
	private GridLayoutManager gridLayoutManager;
	private Context appContext;
	private ProductAdapter productAdapter;
	/**
	 * Set in onCreateOptionsMenu and null before it, which onStart checks before invalidating.
	 */
	public static Menu optionsMenu;
	/**
	 * Written by onScrolled; firstVisibleItem is also read by onScrollStateChanged to estimate the
	 * scroll offset.
	 */
	int firstVisibleItem, visibleItemCount, totalItemCount;
	public String searchQuery = "";
	String subtitle = "";
	ArrayList<ProductItem> products = new ArrayList<ProductItem>();
	/**
	 * Class name handed to every ProductItem built in parseProducts.
	 */
	String productActivityName = "com.jaldeza.genericapp.ProductActivity";
	/**
	 * categoryIdArg is this instance's own copy of the category id from the intent, used by
	 * onResume to restore the shared static.
	 */
	private String title = "", categoryIdArg = "";
	/**
	 * Whether this instance was opened with a search term; onResume derives both mode flags from
	 * it.
	 */
	private boolean searchExtraPresent = false;
	/**
	 * lastLoadedCount is the item count when a page was last seen arriving, and currentPage is the
	 * number of pages seen so far.
	 */
	private int lastScrollOffset = 0, lastLoadedCount = 0, currentPage = 0;
	/**
	 * True while a page request is pending, false once its items have appeared in the list or it
	 * has failed.
	 */
	private boolean canLoadMore = true;
	/**
	 * How many items from the end of the list the next page is requested.
	 */
	private int loadThreshold = 5;
	private String serviceUrl = AppConstants.URL_CATEGORY_PRODUCTS;
	private int loadCount = 0;
	/**
	 * dataLoaded turns true on the first response or error and gates every menu action;
	 * openedFromPush makes Back also start MainActivity.
	 */
	private boolean dataLoaded = false, openedFromPush = false;

	/**
	 * Fetches product listing from the services for the selected category or
	 * search term.
	 */
	private void fetchProducts(final int page, final boolean reload) {
		progressBar.setVisibility(View.VISIBLE);

		HashMap<String, String> params = new HashMap<String, String>();
		// Exactly one of category_id and search_term carries a value, chosen by the shared
		// isSearchMode flag.
		if (isSearchMode) {
			params.put("category_id", "");
			params.put("search_term", searchTerm);
		} else {
			params.put("category_id", categoryId);
			params.put("search_term", "");
		}

		params.put("page_number", String.valueOf(page));
		// Asks for up to 1000 items per page.
		params.put("item_count", "1000");
		params.put("sort_by", sortBy);
		params.put("filter", filterSelection);

		// Session data is sent only for a logged-in user.
		if (globalClass.isLoggedIn()) {
			params.put("session_data", globalClass.getSessionData());
		}

		// Success hands the raw body to onProductsResponse with the same page and reload values
		// that were passed in here.
		NetworkModel reqModel = new NetworkModel(getApplicationContext())
				.setActivity(this)
				.setURL(AppConstants.URL_CATEGORY_PRODUCTS)
				.setMessage(
						"CategoryProductActivity.java - fillProductsList - Fetching list of products from the category")
				.setHeaderParams(null).setParams(params)
				.setVolleyCallback(new NetworkHelper.RequestCallback() {
					@Override
					public void onSuccess(String response) {
						onProductsResponse(response, page, reload);
					}

					@Override
					public void onError(VolleyError error) {
						// As after a reply, and a later scroll asks for the page again
						dataLoaded = true;
						canLoadMore = false;
						progressBar.setVisibility(View.GONE);
						Toast.makeText(appContext, AppUtils.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
					}
				});
		NetworkHelper.getInstance(appContext).addRequest(reqModel);
	}

	/**
	 * Called when the response of products request is received
	 * 
	 * @param response
	 *            Response data
	 * @param page
	 *            Current page number
	 * @param reload
	 *            Whether data should be reloaded
	 */
	private void onProductsResponse(String response, int page, boolean reload) {
		try {
			// Set before parsing, so the menu actions unlock even when the body fails to parse.
			dataLoaded = true;
			JSONObject mainObj = new JSONObject(response);
			// getString throws when install_module is missing, which lands in the catch below; a
			// non-blank value runs the module-install handling and nothing is parsed.
			String dependentModule = mainObj.getString("install_module");
			if (!dependentModule.trim().isEmpty()) {
				// Show module not installed
				AppUtils.handleInstallModule(CategoryProductsActivity.this,
						dependentModule.trim());
			} else {
				parseProducts(response, page, reload);


				// The server's title replaces the one taken from the intent extras.
				title = mainObj.getJSONObject("fproducts").getString("title");


				AppUtils.setActionBarTitle(getActionBar(), CategoryProductsActivity.this,
						title, "");

				progressBar.setVisibility(View.GONE);
				// Reapplies the current span count.
				gridLayoutManager
						.setSpanCount(gridLayoutManager.getSpanCount());
				// products holds every page received so far, so the empty layout shows only when
				// no page has returned any item.
				if (products.size() > 0) {
					noProductLayout.setVisibility(View.GONE);
					overflowButtonsLayout.setVisibility(View.VISIBLE);
					// loadCount goes from 0 to 1 on the first non-empty response and stays there.
					if (loadCount == 0) {
						loadCount++;
					}
				} else {
					noProductLayout.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			AppUtils.handleException(CategoryProductsActivity.this, e);
		}
	}

	private void parseProducts(String response, int page, boolean reload) {
		try {
			JSONObject json = new JSONObject(response);
			// optJSONObject gives null when fproducts is absent; the toString call on it then
			// throws and is handled by the inner catch.
			JSONObject mainObj = json.optJSONObject("fproducts");
			try {
				Products[] productsList = new Gson().fromJson(mainObj.toString(),
						Fproducts.class).getProducts();
				for (Products product : productsList) {
					// Each product is given half the screen width.
					ProductItem productItem = new ProductItem(product.getId(),
							product.getSrc(), product.getName(),
							product.getPrice(), productActivityName,
							product.getDiscount_price(),
							product.getDiscount_percentage(),
							product.getNew_products(),
							product.getOn_sale_products(),
							product.getAvailable_for_order(),
							product.getShow_price(),
							product.getIs_in_wishlist(), (globalClass.getScreenWidth() / 2), null);
					this.products.add(productItem);
				}
				// Later pages and reloads reuse the adapter, the first load
				// creates it
				if (page > 1) {
					productAdapter.notifyDataSetChanged();
				} else if (reload) {
					productAdapter.notifyDataSetChanged();
				} else {
					// The adapter wraps this activity's products list itself, so later appends
					// show after a notify without a new adapter.
					productAdapter = new ProductAdapter(
							getApplicationContext(),
							CategoryProductsActivity.this, products);
					productList.setAdapter(productAdapter);
				}
			} catch (Exception parseException) {
				AppUtils.handleException(CategoryProductsActivity.this, parseException);
			}
		} catch (JSONException e) {
			AppUtils.handleException(CategoryProductsActivity.this, e);
		}
	}

	/**
	 * Shows the single selection dialog for sorting options.
	 */
	private void showSortDialog() {
		int selected = 0;
		// The preselected row is found by looking up the stored label text; with nothing chosen,
		// row 0 stays preselected.
		if (!selectedSortOrder.equalsIgnoreCase("")) {
			selected = sortLabelList.indexOf(selectedSortOrder);
		}

		new MaterialDialog.Builder(this)
				.typeface(AppSettings.getFontPath(appContext).replace("fonts/", ""),
						AppSettings.getFontPath(appContext).replace("fonts/", ""))
				.title(AppUtils.getLocalizedString(appContext, R.string.app_text_sort_order))
				.items(sortOptionLabels)
				.itemsCallbackSingleChoice(selected, new MaterialDialog.ListCallbackSingleChoice() {
					@Override
					public boolean onSelection(MaterialDialog dialog,
							View itemView, int which, CharSequence text) {
						selectedSortOrder = sortLabelList.get(which);
						// Row 0 is the ascending label and maps to low; any other row maps to
						// high.
						if (which == 0) {
							sortBy = sortOptions[0];
						} else {
							sortBy = sortOptions[1];
						}
						// Paging restarts. With currentPage and lastLoadedCount at 0 and
						// canLoadMore true, the first scroll after the new page 1 arrives counts
						// it: for example, 20 items give lastLoadedCount 20 and currentPage 1.
						currentPage = 0;
						lastLoadedCount = 0;
						clearProducts();
						canLoadMore = true;
						// reload true makes parseProducts notify the existing adapter instead of
						// building a new one.
						fetchProducts(1, true);
						dialog.dismiss();
						return true;
					}
				}).show();
	}

	/**
	 * Initializes the sorting order labels. The MaterialDialog needs them as
	 * an array of CharSequence.
	 */
	private void initSortOptions() {
		sortLabelList = new ArrayList<String>();
		sortLabelList.add(AppUtils.getLocalizedString(appContext, R.string.app_text_price_asce));
		sortLabelList.add(AppUtils.getLocalizedString(appContext, R.string.app_text_price_desc));
		// Same order as sortLabelList, so a dialog row index is also an index into sortOptions.
		sortOptionLabels = sortLabelList.toArray(new CharSequence[sortLabelList
				.size()]);
	}

	/**
	 * Reset all the filters and sort orders
	 */
	private void resetFilters() {
		// Clears the shared statics, so the next listing opened starts with no filter, ascending
		// sort, no selected label and no query.
		filterSelection = "";
		globalClass.setSelectedFilters(null);
		sortBy = sortOptions[0];
		selectedSortOrder = "";
		searchTerm = "";
		categoryId = "";
	}

	/**
	 * Sets the click listener for the sorting buttons
	 */
	private void setSortClickListener() {
		sortLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CategoryProductsActivity.this.showSortDialog();
			}
		});
	}

	/**
	 * Sets the click listener for the filter buttons
	 */
	private void setFilterClickListener() {
		filterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the filter screen; no result is awaited here.
				Intent intent = new Intent(CategoryProductsActivity.this,
						FilterActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Sets the click listener for the grid toggle buttons
	 */
	private void setGridToggleListener() {
		gridListToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The span count alone decides the mode: more than one column switches to a single
				// column, otherwise it goes back to two, and the button icon changes with it.
				if (gridLayoutManager.getSpanCount() > 1) {
					gridLayoutManager.setSpanCount(1);
					gridListToggle.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_laptop_windows_white_24dp));
				} else {
					gridLayoutManager.setSpanCount(2);
					gridListToggle.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_view_list_white_24dp));
				}
			}
		});
	}



	public void clearProducts() {
		int size = this.products.size();
		if (size > 0) {
			// Removes from the front size times, so every item goes, then a single range-removed
			// notice covers positions 0 to size minus 1.
			for (int i = 0; i < size; i++) {
				this.products.remove(0);
			}

			productAdapter.notifyItemRangeRemoved(0, size);
		}
	}

	/**
	 * Called on every scroll with the first visible item, the visible count and the total item
	 * count.
	 */
	public void checkLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (canLoadMore) {
			// The flag is set while a page request is pending
			if (totalItemCount > lastLoadedCount) {
				// New data has loaded, so clear the flag
				canLoadMore = false;
				// Update last loaded count
				lastLoadedCount = totalItemCount;
				// Update page count
				currentPage++;
			}
		}
		// Once the flag is clear, the same call can request the next page. With 20 items, 6
		// visible and loadThreshold 5, the test 20 - 6 <= first + 5 holds from first visible item
		// 9 on, so page currentPage + 1 is fetched.
		if (!canLoadMore) {
			// Not waiting on a request: load the next page when the list
			// is close to its end
			if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + loadThreshold)) {
				fetchProducts(currentPage + 1, false);
				progressLayout.setGravity(Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL);
				progressBar.setVisibility(View.VISIBLE);
				// Blocks further requests until the item count grows past lastLoadedCount or the
				// request fails.
				canLoadMore = true;
			}
		}
	}

	/**
	 * Over ridden on back press method of the activity to reset all the filters
	 * made
	 */
	@Override
	public void onBackPressed() {
		// super finishes this screen first; the cleanup below still runs after it.
		super.onBackPressed();
		// Finishes a filter screen still held in its static field and drops the filters chosen
		// there.
		if (FilterActivity.currentActivity != null) {
			FilterActivity.currentActivity.finish();
			globalClass.setSelectedFilters(null);
		}
		resetFilters();

		// A listing opened from a push notification also starts MainActivity.
		if (openedFromPush) {
			Intent in = new Intent(CategoryProductsActivity.this,
					MainActivity.class);
			startActivity(in);
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.applyLocale(CategoryProductsActivity.this,
				AppSettings.getLanguage(getApplicationContext()));
		setContentView(R.layout.activity_category_products);

		appContext = getApplicationContext();
		globalClass = (GlobalClass) appContext;
		// Published before any request, so other screens can reach this instance through the
		// static field.
		currentActivity = this;

		title = AppUtils.getLocalizedString(appContext, R.string.app_text_all);
		// Setting the background color for the main layout
		findViewById(R.id.category_products_activity_top_main_layout)
				.setBackgroundColor(
						Color.parseColor("#" + AppSettings.getBackgroundColor(appContext)));

		// Check for connection, if connection not available, show no
		// connectivity dialog
		if (!AppUtils.isNetworkAvailable(appContext)) {
			// Without a connection only the dialog is shown; none of the views, listeners or the
			// first request below are set up.
			AppUtils.showNoConnectionDialog(CategoryProductsActivity.this);
		} else {
			Bundle extras = this.getIntent().getExtras();
			if (extras != null) {
				if (extras.containsKey(AppConstants.EXTRA_CATEGORY_NAME)) {
					title = extras.getString(AppConstants.EXTRA_CATEGORY_NAME);
				}
				if (extras.containsKey(AppConstants.EXTRA_CATEGORY_ID)) {
					categoryIdArg = extras
							.getString(AppConstants.EXTRA_CATEGORY_ID);
					categoryId = categoryIdArg;
					isCategoryMode = true;
					isSearchMode = false;
				}
				// Checked after the category id, so when both extras are present the search term
				// decides the mode and the title.
				if (extras.containsKey(AppConstants.EXTRA_SEARCH_TERM)) {
					title = extras.getString(AppConstants.EXTRA_SEARCH_TERM);
					searchExtraPresent = true;
					isSearchMode = true;
					isCategoryMode = false;
					searchQuery = extras.getString(AppConstants.EXTRA_SEARCH_TERM);
					searchTerm = searchQuery;
				}
				// Only the exact value Push_Notification marks a push launch.
				if (extras.containsKey(AppConstants.EXTRA_OPENED_FROM)) {
					if (extras.getString(AppConstants.EXTRA_OPENED_FROM).equals(
							"Push_Notification")) {
						openedFromPush = true;
					}
				}
			}

			ActionBar actionBar = getActionBar();
			AppUtils.setActionBarTitle(actionBar, CategoryProductsActivity.this, title, "");
			AppUtils.styleActionBar(appContext, actionBar);

			sortButton = (Button) findViewById(R.id.buttonSort);
			filterButton = (Button) findViewById(R.id.buttonFilter);
			gridListToggle = (ImageButton) findViewById(R.id.buttonGridListView);
			progressLayout = (LinearLayout) findViewById(R.id.linearLayoutProgressBar);
			noProductLayout = (LinearLayout) findViewById(R.id.linearLayoutNoProductFound);
			overflowButtonsLayout = (LinearLayout) findViewById(R.id.linearLayoutOverFlowButtons);
			filterLayout = (LinearLayout) findViewById(R.id.linearLayoutFilter);
			sortLayout = (LinearLayout) findViewById(R.id.linearLayoutSort);
			noDataTextView = (TextView) findViewById(R.id.textViewNoData);
			progressBar = (ProgressBar) findViewById(R.id.progressBar);

			// Aligning the progress bar to center
			progressLayout.setGravity(Gravity.CENTER);
			progressBar.setVisibility(View.VISIBLE);
			AppUtils.applyThemeColor(sortLayout);
			AppUtils.applyThemeColor(filterLayout);
			AppUtils.applyThemeColor(gridListToggle);
			AppUtils.styleButton(sortButton);
			AppUtils.styleButton(filterButton);
			sortButton
					.setText(AppUtils.getLocalizedString(appContext, R.string.app_text_sort));
			filterButton.setText(AppUtils.getLocalizedString(appContext,
					R.string.app_text_filter));
			noDataTextView.setText(AppUtils.getLocalizedString(appContext,
					R.string.app_text_no_data_found));

			serviceUrl = AppSettings.getBaseUrl(appContext) + serviceUrl
					+ AppUtils.getUrlSuffix(appContext);

			// Fetch the products asynchronously
			fetchProducts(1, false);
			// Action bar height from the theme in pixels; the scroll listener hides the bar only
			// past this offset.
			TypedArray styledAttributes = getTheme().obtainStyledAttributes(
					new int[] { android.R.attr.actionBarSize });
			actionBarHeight = styledAttributes.getDimension(0, 0);
			styledAttributes.recycle();
			this.actionBar = getActionBar();
			this.productList = (RecyclerView) findViewById(R.id.list);
			this.gridLayoutManager = new GridLayoutManager(
					CategoryProductsActivity.this, 2);
			this.productList.setLayoutManager(gridLayoutManager);

			initSortOptions();
			setSortClickListener();
			setFilterClickListener();
			setGridToggleListener();
			gridLayoutManager.setSpanCount(2);

			productList.addOnScrollListener(new RecyclerView.OnScrollListener() {
				// Direction of the latest onScrolled delta; a positive dy counts as scrolling
				// down.
				boolean isScrollingDown;

				@Override
				public void onScrollStateChanged(RecyclerView view,
						int scrollState) {
					// Hide or show controls depending on scroll offset
					if (productList.getChildAt(0) != null) {
						View firstChild = productList.getChildAt(0);
						// Distance the first visible child is scrolled past
						// the top
						int top = -firstChild.getTop();

						// Calculate current scroll offset
						int firstChildHeight = firstChild
								.getHeight();
						// Estimate that gives every item before the first visible one the first
						// child's height. For example, top 30, height 200 and firstVisibleItem 4
						// give an offset of 830.
						int currentScrollOffset = top
								+ (firstChildHeight * firstVisibleItem);

						// If scroll offset does not match saved offset, act
						if (currentScrollOffset != lastScrollOffset) {
							// At offset 0 a hidden bar is shown. Scrolling up shows it only when
							// the last delta was not downward, and scrolling down hides it once
							// past the action bar height.
							if (currentScrollOffset == 0
									&& !actionBar.isShowing()) {
								actionBar.show();
							}
							// Scrolling up
							else if (currentScrollOffset < lastScrollOffset
									&& !actionBar.isShowing()) {
								if (!isScrollingDown)
									actionBar.show();
							}
							// Scrolling down
							else if (currentScrollOffset > lastScrollOffset
									&& currentScrollOffset >= actionBarHeight
									&& actionBar.isShowing()) {

								actionBar.hide();
							}
							lastScrollOffset = currentScrollOffset;
						}
					} else {
						// With no child laid out, as in an empty list, the bar is shown.
						actionBar.show();
					}
				}

				@Override
				public void onScrolled(RecyclerView view, int dx, int dy) {
					super.onScrolled(view, dx, dy);
					isScrollingDown = dy > 0;
					// Counts come from the layout manager, so they count products, not grid rows.
					visibleItemCount = gridLayoutManager.getChildCount();
					totalItemCount = gridLayoutManager.getItemCount();
					firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
					// Every scroll event feeds the paging check.
					checkLoadMore(firstVisibleItem, visibleItemCount,
							totalItemCount);
				}

			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Kept statically so onResume and onStart can update the counts and invalidate the menu.
		optionsMenu = menu;
		menu.findItem(R.id.action_search).setTitle(
				AppUtils.getLocalizedString(appContext, R.string.app_text_search));
		menu.findItem(R.id.action_wishlist).setTitle(
				AppUtils.getLocalizedString(appContext, R.string.app_text_wishlist));
		menu.findItem(R.id.action_cart).setTitle(
				AppUtils.getLocalizedString(appContext, R.string.app_text_cart));
		AppUtils.updateMenuCounts(appContext, optionsMenu, this);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle action bar item clicks here, once the products are loaded.
		int id = item.getItemId();

		// Every action needs dataLoaded; before a response or error arrives, clicks fall through
		// to the superclass.
		if (dataLoaded && id == android.R.id.home) {

			// finish does not end this method, so resetFilters still clears the shared query
			// before returning.
			finish();

			resetFilters();
			return true;
		}

		if (dataLoaded && id == R.id.action_search) {
			Intent searchIntent = new Intent(CategoryProductsActivity.this,
					SearchActivity.class);
			startActivity(searchIntent);
		}

		if (dataLoaded && id == R.id.action_wishlist) {
			Intent wishlistIntent = new Intent(CategoryProductsActivity.this,
					WishlistActivity.class);
			startActivity(wishlistIntent);
		}

		if (dataLoaded && id == R.id.action_cart) {
			Intent cartIntent = new Intent(CategoryProductsActivity.this,
					ShoppingBagActivity.class);
			startActivity(cartIntent);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.applyLocale(CategoryProductsActivity.this,
				AppSettings.getLanguage(getApplicationContext()));
		AppUtils.updateMenuCounts(appContext, optionsMenu, this);
		// The statics are shared with a listing opened above this one, whose Back clears them
		isSearchMode = searchExtraPresent;
		isCategoryMode = !searchExtraPresent;
		categoryId = categoryIdArg;
		searchTerm = searchQuery;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The flag is cleared before refreshing, so one request leads to one refresh.
		if (globalClass.isRefreshRequired()) {
			globalClass.setRefreshRequired(false);
			AppUtils.refreshActivity(CategoryProductsActivity.this);
		}
		if (optionsMenu != null) {
			invalidateOptionsMenu();
		}
	}
}
