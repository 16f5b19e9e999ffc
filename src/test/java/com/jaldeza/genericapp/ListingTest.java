/*
 * Exercises the product listing, the search screen and the filter screen against the store server.
 * It checks both what they show and the parameters each request sends, which it reads back through
 * store.getLastParams. CategoryProductsActivity keeps its sort, filter, category and search mode
 * in static fields, so clearListingState puts the defaults back before each test. Helpers open a
 * listing and wait for its progress bar to hide, lay out the RecyclerView to read each row's first
 * text, and pick filter check boxes by their label. Activities the app starts are rebuilt from the
 * intent nextStarted returns.
 */
package com.jaldeza.genericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaldeza.genericapp.classes.AppConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lk.mirrormirror.R;

import store.StoreServer;

/**
 * The listing and the filter: CategoryProductsActivity, SearchActivity, FilterActivity.
 */
public class ListingTest extends StoreTestBase {

    /**
     * The defaults are no filter, ascending price ("low"), no chosen sort order and category mode;
     * static values a test changes, as the back-press test does, would otherwise carry over into
     * later tests.
     */
    @Before
    public void clearListingState() {
        // The listing keeps its mode, sort and filter in static fields
        CategoryProductsActivity.filterSelection = "";
        CategoryProductsActivity.sortBy = "low";
        CategoryProductsActivity.selectedSortOrder = "";
        CategoryProductsActivity.isSearchMode = false;
    }

    /**
     * Builds an intent with no target class; open() adds it.
     */
    private static Intent category(String id, String name) {
        return new Intent().putExtra(AppConstants.EXTRA_CATEGORY_ID, id).putExtra(AppConstants.EXTRA_CATEGORY_NAME, name);
    }

    private CategoryProductsActivity open(Intent intent) {
        // The class is set here because intents from category() or from the search screen may not
        // have one.
        intent.setClass(app, CategoryProductsActivity.class);
        CategoryProductsActivity activity = Robolectric.buildActivity(CategoryProductsActivity.class, intent).setup().get();
        // The tests rely on the progress bar hiding once a reply has been handled, including a
        // failed one.
        waitUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Each row's first text is the product name; the 100000-pixel height makes every row bind.
     */
    private static List<String> names(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 100000);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(texts(list.getChildAt(i)).get(0));
        }
        return names;
    }

    @Test
    public void categoryShowsItsProductsAndTitle() {
        // Shirts are requested as category 41 and come back in ascending price order.
        CategoryProductsActivity activity = open(category("41", "Shirts"));
        // Ascending price is the first sort
        assertEquals(Arrays.asList("Oxford Shirt", "Linen Shirt", "Denim Shirt"), names(activity));
        assertEquals("Shirts", activity.getTitle().toString());
        assertEquals("41", store.getLastParams("category_products").get("category_id"));

        // Category 52 has no products, so the no-data panel shows instead of rows.
        CategoryProductsActivity empty = open(category("52", "Lighting"));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.linearLayoutNoProductFound).getVisibility());
        assertEquals("No data found", texts(empty.findViewById(R.id.textViewNoData)).get(0));
    }

    @Test
    public void searchOpensTheListingInSearchMode() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText term = (EditText) search.findViewById(R.id.editTextSearch);
        // An empty term sets the Required error and starts nothing.
        search.findViewById(R.id.buttonSearch).performClick();
        assertEquals("Required", term.getError().toString());
        assertNull(nextStarted(search));

        // The spaces around the term are trimmed before it is passed on.
        term.setText(" shirt ");
        search.findViewById(R.id.buttonSearch).performClick();
        Intent intent = nextStarted(search);
        assertEquals("shirt", intent.getStringExtra(AppConstants.EXTRA_SEARCH_TERM));
        CategoryProductsActivity listing = open(intent);
        assertEquals(Arrays.asList("Oxford Shirt", "Linen Shirt", "Denim Shirt"), names(listing));
        // In search mode the category id is sent empty and the term goes in search_term.
        assertEquals("", store.getLastParams("category_products").get("category_id"));
        assertEquals("shirt", store.getLastParams("category_products").get("search_term"));
    }

    /** Taps Sort and picks descending price, the dialog's second choice. */
    private void sortHigh(CategoryProductsActivity activity) {
        // The sort dialog lists its choices in a RecyclerView that must be laid out before a row
        // can be clicked; row 1 leads to sort_by high.
        activity.findViewById(R.id.linearLayoutSort).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView choices = dialog.getRecyclerView();
        choices.measure(0, 0);
        choices.layout(0, 0, 1000, 1000);
        choices.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The click only starts the request, so the helper waits until a request with the new sort
        // has reached the store.
        waitUntil(() -> "high".equals(store.getLastParams("category_products").get("sort_by")));
    }

    @Test
    public void sortReloadsPageOneInTheChosenOrder() {
        CategoryProductsActivity activity = open(category("41", "Shirts"));
        sortHigh(activity);
        // The old items are cleared, not appended to
        waitUntil(() -> names(activity).size() == 3 && names(activity).get(0).equals("Denim Shirt"));
        assertEquals(Arrays.asList("Denim Shirt", "Linen Shirt", "Oxford Shirt"), names(activity));
    }

    @Test
    public void categoryListingBeneathASearchKeepsItsCategory() {
        // The Shirts listing's controller is kept so the listing can be stopped while a search
        // listing opens above it and resumed afterwards.
        ActivityController<CategoryProductsActivity> controller = Robolectric.buildActivity(
                CategoryProductsActivity.class, category("41", "Shirts").setClass(app, CategoryProductsActivity.class)).setup();
        CategoryProductsActivity listing = controller.get();
        waitUntil(() -> listing.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        shadowOf(listing).clickMenuItem(R.id.action_search);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, nextStarted(listing)).setup().get();
        // The search listing above is the same activity class with the same static fields; after
        // backing out of it, re-sorting the first listing must still send category 41.
        controller.pause().stop();
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("dress");
        search.findViewById(R.id.buttonSearch).performClick();
        open(nextStarted(search)).onBackPressed();

        controller.restart().start().resume();
        sortHigh(listing);
        assertEquals("41", store.getLastParams("category_products").get("category_id"));
        waitUntil(() -> names(listing).size() == 3 && names(listing).get(0).equals("Denim Shirt"));
    }

    @Test
    public void gridToggleSwitchesColumnsAndIcon() {
        // The list starts with two columns: the first tap sets one column and the windows icon,
        // the second tap brings back two columns and the list icon.
        CategoryProductsActivity activity = open(category("41", "Shirts"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        View toggle = activity.findViewById(R.id.buttonGridListView);
        toggle.performClick();
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(R.drawable.ic_laptop_windows_white_24dp,
                shadowOf(((android.widget.ImageButton) toggle).getDrawable()).getCreatedFromResId());
        toggle.performClick();
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(R.drawable.ic_view_list_white_24dp,
                shadowOf(((android.widget.ImageButton) toggle).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void scrollingNearTheEndAsksForTheNextPage() {
        CategoryProductsActivity activity = open(new Intent().putExtra(AppConstants.EXTRA_SEARCH_TERM, "e"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        waitUntil(() -> list.getChildCount() > 0);
        // 12 products, 4 on screen: not near the end yet
        assertEquals("1", store.getLastParams("category_products").get("page_number"));
        // Scrolling to the bottom brings the last rows into view, which sends the request for page
        // 2.
        list.scrollBy(0, 100000);
        waitUntil(() -> "2".equals(store.getLastParams("category_products").get("page_number")));
    }

    @Test
    public void aFailedPageShowsAMessageAndALaterScrollAsksAgain() throws Exception {
        CategoryProductsActivity activity = open(new Intent().putExtra(AppConstants.EXTRA_SEARCH_TERM, "e"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        waitUntil(() -> list.getChildCount() > 0);
        // The port is kept so a new server can take it again; stopping the store makes the page 2
        // request fail.
        int port = store.getPort();
        store.stop();
        list.scrollBy(0, 100000);
        waitUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());

        // The new server has recorded no parameters yet, so any request it sees is the retry; a
        // small scroll is enough to ask again, and the page asked for is still 2.
        store = new StoreServer(port);
        store.start();
        list.scrollBy(0, -100);
        waitUntil(() -> store.getLastParams("category_products") != null);
        assertEquals("2", store.getLastParams("category_products").get("page_number"));
    }

    @Test
    public void tappingAProductOpensItWithTheListsIds() {
        CategoryProductsActivity activity = open(category("41", "Shirts"));
        // Called only to lay the list out so its row views exist.
        names(activity);
        ((RecyclerView) activity.findViewById(R.id.list)).getChildAt(1).performClick();
        // Row 1 is Linen Shirt, id 7; the intent also carries all the ids in listed order, 8, 7
        // and 9.
        Intent intent = nextStarted(activity);
        assertEquals(ProductActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("7", intent.getStringExtra(AppConstants.KEY_PRODUCT_ID));
        assertEquals(Arrays.asList("8", "7", "9"), intent.getStringArrayListExtra("productIdsList"));
        // KEY_SOURCE_ACTIVITY holds the full class name of the product page.
        assertEquals("com.jaldeza.genericapp.ProductActivity", intent.getStringExtra(AppConstants.KEY_SOURCE_ACTIVITY));
    }

    @Test
    public void menuOpensScreensOnceLoadedAndBackClearsSortAndFilter() {
        CategoryProductsActivity activity = open(category("41", "Shirts"));
        // Each menu action starts its own screen once the listing has loaded.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_wishlist);
        assertEquals(WishlistActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_cart);
        assertEquals(ShoppingBagActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // Values other than the defaults are set directly, so the back press can be seen to reset
        // both before the screen finishes.
        CategoryProductsActivity.sortBy = "high";
        CategoryProductsActivity.filterSelection = "Colour:Blue";
        activity.onBackPressed();
        assertEquals("low", CategoryProductsActivity.sortBy);
        assertEquals("", CategoryProductsActivity.filterSelection);
        assertTrue(activity.isFinishing());
    }

    /**
     * Every child of the values layout is cast to CheckBox; a missing label throws AssertionError
     * naming it, rather than returning null.
     */
    private static CheckBox checkBox(LinearLayout values, String name) {
        for (int i = 0; i < values.getChildCount(); i++) {
            CheckBox box = (CheckBox) values.getChildAt(i);
            if (box.getText().toString().equals(name)) {
                return box;
            }
        }
        throw new AssertionError("no check box " + name);
    }

    private FilterActivity openFilters(Intent intent) {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        LinearLayout values = (LinearLayout) filter.findViewById(R.id.linearLayoutAddFragmentFilterCheckBoxSelection);
        // The check boxes are added only after the filters reply arrives, so an empty layout means
        // the reply has not arrived yet.
        waitUntil(() -> values.getChildCount() > 0);
        return filter;
    }

    @Test
    public void filterAppliesTheTickedValuesToTheListing() {
        // The listing's controller is kept so it can be restarted after the filter screen
        // finishes, as when the user returns to it.
        ActivityController<CategoryProductsActivity> controller = Robolectric.buildActivity(
                CategoryProductsActivity.class, category("3", "Women").setClass(app, CategoryProductsActivity.class)).setup();
        CategoryProductsActivity listing = controller.get();
        waitUntil(() -> listing.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        listing.findViewById(R.id.linearLayoutFilter).performClick();
        FilterActivity filter = openFilters(nextStarted(listing));
        // The filter screen asks for the filters of the listing's category.
        assertEquals("3", store.getLastParams("filters").get("category_id"));
        LinearLayout values = (LinearLayout) filter.findViewById(R.id.linearLayoutAddFragmentFilterCheckBoxSelection);
        checkBox(values, "Red").performClick();
        checkBox(values, "Blue").performClick();
        // Accept closes the filter screen; the listing reacts when it next starts.
        shadowOf(filter).clickMenuItem(R.id.action_filter_accept);
        assertTrue(filter.isFinishing());

        // Back on the listing, it reloads itself with the filter
        controller.pause().stop().restart().start();
        // On restart the listing finishes and starts a fresh copy of itself.
        assertTrue(listing.isFinishing());
        CategoryProductsActivity reloaded = open(nextStarted(listing));
        // Ticked values are sent as name:value pairs joined by commas in the order they were
        // ticked; only the two dresses match.
        assertEquals("Colour:Red,Colour:Blue", store.getLastParams("category_products").get("filter"));
        assertEquals(Arrays.asList("Red Summer Dress", "Blue Evening Dress"), names(reloaded));
    }

    @Test
    public void clearEmptiesTheChoiceAndRebuildsTheFilterScreen() {
        // The filter screen is opened directly here, so the category it uses is put in the
        // listing's static field.
        CategoryProductsActivity.categoryId = "3";
        FilterActivity filter = openFilters(new Intent(app, FilterActivity.class));
        checkBox((LinearLayout) filter.findViewById(R.id.linearLayoutAddFragmentFilterCheckBoxSelection), "Red").performClick();
        // Ticking a box adds its pair to the app's list of selected filters at once.
        assertEquals(Arrays.asList("Colour:Red"), app.getSelectedFilters());
        // Cancel empties that list and restarts the filter screen with nothing ticked.
        shadowOf(filter).clickMenuItem(R.id.action_filter_cancel);
        assertTrue(app.getSelectedFilters().isEmpty());
        assertTrue(filter.isFinishing());
        assertEquals(FilterActivity.class.getName(), nextStarted(filter).getComponent().getClassName());
    }

    @Test
    public void filterHintsShowOnceOnApplyAndClear() {
        CategoryProductsActivity.categoryId = "3";
        FilterActivity filter = openFilters(new Intent(app, FilterActivity.class));
        // The hints appear as alert dialogs after the values load, the apply hint first; its Okay
        // button brings up the clear hint.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog apply = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tap here to apply the selected filters", shadowOf(apply).getMessage().toString());
        assertEquals("Okay", apply.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        apply.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != apply);
        AlertDialog clear = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tap here to clear the selected filters", shadowOf(clear).getMessage().toString());
        clear.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A second filter screen, opened after both hints were dismissed, shows neither: after two
        // seconds of idling, the latest dialog is still the clear hint.
        openFilters(new Intent(app, FilterActivity.class));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == clear);
    }

    @Test
    public void missingStoreModuleShowsItsMessageAndLeavesTheList() {
        // The store answers that the marketplace module is missing; the listing shows that message
        // as a toast and never gets an adapter.
        store.setMissingModule("marketplace");
        CategoryProductsActivity activity = Robolectric.buildActivity(CategoryProductsActivity.class,
                category("41", "Shirts").setClass(app, CategoryProductsActivity.class)).setup().get();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The store needs the marketplace module for this.", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) activity.findViewById(R.id.list)).getAdapter());
    }

    @Test
    public void onlyALoggedInUsersRequestCarriesSessionData() {
        open(category("41", "Shirts"));
        // A guest's request has no session_data key at all; after logIn the request carries the
        // session value.
        assertFalse(store.getLastParams("category_products").containsKey("session_data"));
        logIn();
        open(category("41", "Shirts"));
        assertEquals("session-1", store.getLastParams("category_products").get("session_data"));
    }
}
