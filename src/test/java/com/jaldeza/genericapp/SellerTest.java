/*
 * Drives the seller page and the seller reviews screen against the store server that StoreTestBase
 * starts fresh for each test. Each screen is built with the seller id as an intent extra, then the
 * main looper is pumped until the progress bar is hidden again. The tests then check the header
 * texts, the list rows, the toasts and the request parameters the store recorded last for each
 * call. Popup menu items and the filter panel are driven in order: openMenu before choose, and the
 * panel is opened before its spinners are set.
 */
package com.jaldeza.genericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.jaldeza.genericapp.classes.AppConstants;
import com.jaldeza.genericapp.classes.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import lk.mirrormirror.R;

/**
 * The seller page through SellerDetailActivity and the seller reviews through
 * SellerCommentsActivity, on the store stand-in's sellers.
 */
public class SellerTest extends StoreTestBase {

    /** Opens a seller's page with the intent that the product page's seller panel sends. */
    private SellerDetailActivity seller(String id) {
        // The seller id travels as a string extra under SELLER_ID_KEY;
        // viewReviewsOpensCommentsOfTheSameSeller checks the same key on the intent the seller
        // page starts.
        Intent intent = new Intent(app, SellerDetailActivity.class).putExtra(AppConstants.SELLER_ID_KEY, id);
        // setup() runs create, start and resume, so the screen has already asked the store;
        // settled then pumps the looper until the reply is drawn.
        return settled(Robolectric.buildActivity(SellerDetailActivity.class, intent).setup().get());
    }

    /**
     * Builds the reviews screen exactly as seller builds the seller page, so one id can drive
     * either screen.
     */
    private SellerCommentsActivity comments(String id) {
        Intent intent = new Intent(app, SellerCommentsActivity.class).putExtra(AppConstants.SELLER_ID_KEY, id);
        return settled(Robolectric.buildActivity(SellerCommentsActivity.class, intent).setup().get());
    }

    /** Waits until the screen's reply has been shown (its progress bar is hidden again). */
    private static <T extends Activity> T settled(T activity) {
        // waitUntil idles the main looper in 50 ms steps for up to ten seconds and fails with
        // "timed out waiting"; a layout without R.id.progressBar would throw a
        // NullPointerException inside the condition instead.
        waitUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    /** The first text (product name, commenter name) of each row, as the list's adapter binds it. */
    private static List<String> rows(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> result = new ArrayList<String>();
        // Each position gets a freshly created and bound holder, so rows are read even when the
        // RecyclerView has not laid them out on screen.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Only the first TextView in the row's layout order is kept; a row without any
            // TextView makes get(0) throw IndexOutOfBoundsException.
            result.add(texts(holder.itemView).get(0));
        }
        return result;
    }

    /**
     * Scrolls 3000 pixels down, then waits until the adapter holds exactly count items; if a page
     * brings more or fewer rows the wait times out.
     */
    private static void scrollAndWaitFor(Activity activity, int count) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        list.scrollBy(0, 3000);
        waitUntil(() -> list.getAdapter().getItemCount() == count);
    }

    /** Taps the seller menu icon and returns the popup menu it shows. */
    private static Menu openMenu(SellerDetailActivity activity) {
        // ShadowPopupMenu reports the most recently shown popup, so this click must come before
        // choose.
        activity.findViewById(R.id.iconMenu).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    private static void choose(SellerDetailActivity activity, int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // No real tap happens: the listener registered on the latest popup is called with the item
        // found by id, so a stale popup would receive the choice if openMenu was skipped.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /**
     * category and sort are spinner positions, not ids; for example 4 is Shoes and 1 is Price
     * (High to low), as listed in filterAndSortReloadFromPageOneAndClearGoesBackToAllProducts.
     */
    private static void filter(SellerDetailActivity activity, int category, int sort, int button) {
        // On the seller page this tap comes before the spinners are set; on the reviews screen the
        // same id opens the review form.
        activity.findViewById(R.id.buttonAddNewAddress).performClick();
        ((Spinner) activity.findViewById(R.id.sellerProductCategory)).setSelection(category);
        ((Spinner) activity.findViewById(R.id.sellerProductSort)).setSelection(sort);
        // The tests pass either R.id.buttonApplyFilter or R.id.buttonClearFilter here.
        activity.findViewById(button).performClick();
        // Waiting for the reload means the next assertion reads refreshed rows and the store's
        // newest parameters.
        settled(activity);
    }

    private static int pixel(Activity activity, int imageId) {
        ImageView image = (ImageView) activity.findViewById(imageId);
        // Samples the bitmap at (1, 1); a drawable that is not a BitmapDrawable throws on the
        // cast, and inside waitUntil that throw ends the test instead of retrying.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void sellerPanelOpensSellerPageWithHeaderProductsAndNextPage() {
        // The marketplace setting is written before the product screen is created.
        AppSettings.setMarketplaceEnabled(app, true);
        Intent open = new Intent(app, ProductActivity.class).putExtra(AppConstants.KEY_PRODUCT_ID, "1");
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, open).setup().get();
        // The seller button may be absent until the product reply is shown, so it is polled rather
        // than looked up once.
        waitUntil(() -> product.findViewById(R.id.buttonViewSeller) != null);
        product.findViewById(R.id.buttonViewSeller).performClick();
        // nextStarted pops the intent the click started, so the page is built from what the
        // product screen actually sent.
        SellerDetailActivity activity = settled(
                Robolectric.buildActivity(SellerDetailActivity.class, nextStarted(product)).setup().get());

        // texts flattens the header in layout order: label, name, address, and the rating shown as
        // "4.0".
        assertEquals(Arrays.asList("Seller details", "Colombo Style House", "12 Galle Road, Colombo 03", "4.0"),
                texts(activity.findViewById(R.id.linearLayoutSellerDetails)));
        // The store's teal logo and navy banner replace the placeholders
        waitUntil(() -> pixel(activity, R.id.imageViewProfileImage) == 0xff00796b
                && pixel(activity, R.id.image_banner_seller_detail) == 0xff283593);
        // The first page holds ten rows in name order.
        assertEquals(Arrays.asList("Bamboo Cutting Board", "Blue Evening Dress", "Cast Iron Pan", "Chef Knife",
                "Leather Sandals", "Leather Strap Watch", "Linen Shirt", "Oxford Shirt", "Red Summer Dress",
                "Running Shoes"), rows(activity));
        scrollAndWaitFor(activity, 12);
        // Page two takes the list from 10 to 12 rows; subList(10, 12) checks its two rows were
        // appended after the first page.
        assertEquals(Arrays.asList("Steel Watch", "White Sneakers"), rows(activity).subList(10, 12));
    }

    @Test
    public void filterAndSortReloadFromPageOneAndClearGoesBackToAllProducts() {
        SellerDetailActivity activity = seller("1");
        // Categories: (All categories), Dresses, Kitchen, Shirts, Shoes, Watches;
        // sorts: Name (A to Z), Price (High to low), Price (Low to high)
        filter(activity, 0, 2, R.id.buttonApplyFilter);
        // Sort position 2, Price (Low to high), is sent as order_by "price" and sort_by "asc".
        assertEquals("price", store.getLastParams("seller_details").get("order_by"));
        assertEquals("asc", store.getLastParams("seller_details").get("sort_by"));
        assertEquals(Arrays.asList("Bamboo Cutting Board", "Oxford Shirt", "Linen Shirt", "Leather Sandals",
                "Red Summer Dress", "Cast Iron Pan", "Chef Knife", "Blue Evening Dress", "White Sneakers",
                "Running Shoes"), rows(activity));
        // The second page keeps the price order, so both watches come after the ten cheaper items.
        scrollAndWaitFor(activity, 12);
        assertEquals(Arrays.asList("Leather Strap Watch", "Steel Watch"), rows(activity).subList(10, 12));

        filter(activity, 4, 1, R.id.buttonApplyFilter);
        // Shoes sorted high to low gives three rows, fewer than one page.
        assertEquals(Arrays.asList("Running Shoes", "White Sneakers", "Leather Sandals"), rows(activity));

        // Clear ignores the spinner positions just chosen: the full first page of ten comes back
        // in name order with an empty category.
        filter(activity, 4, 1, R.id.buttonClearFilter);
        assertEquals(10, rows(activity).size());
        assertEquals("Bamboo Cutting Board", rows(activity).get(0));
        assertEquals("", store.getLastParams("seller_details").get("filter_category_id"));
    }

    @Test
    public void allCategoriesAndClearKeepPagingThroughAllProducts() {
        SellerDetailActivity activity = seller("1");
        filter(activity, 4, 0, R.id.buttonApplyFilter);
        // Choosing position 0 after Shoes must go back to all products, so scrolling again reaches
        // 12 rows.
        filter(activity, 0, 0, R.id.buttonApplyFilter);
        scrollAndWaitFor(activity, 12);
        assertEquals("", store.getLastParams("seller_details").get("filter_category_id"));

        filter(activity, 4, 0, R.id.buttonApplyFilter);
        filter(activity, 4, 0, R.id.buttonClearFilter);
        scrollAndWaitFor(activity, 12);
        // After clearing, paging still works: the next-page request carries page_number "2" with
        // empty category and order.
        assertEquals("2", store.getLastParams("seller_details").get("page_number"));
        assertEquals("", store.getLastParams("seller_details").get("filter_category_id"));
        assertEquals("", store.getLastParams("seller_details").get("order_by"));
    }

    @Test
    public void menuShowsReturnAndShippingPolicyInDialog() {
        SellerDetailActivity activity = seller("1");
        openMenu(activity);
        choose(activity, R.id.viewRetrunPolicy);
        // getLatestDialog returns the most recently shown dialog, so each choice is checked right
        // after it is made.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's title is the first TextView under its decor view.
        assertEquals("Return policy", texts(dialog.getWindow().getDecorView()).get(0));
        WebView page = (WebView) dialog.findViewById(R.id.webview_layout_dialog_webview);
        // The policy reaches the WebView as HTML data, so the tags appear in the loaded string.
        assertTrue(shadowOf(page).getLastLoadData().data
                .contains("<p>Returns within <b>14 days</b>, unworn and with tags.</p>"));

        // The menu is opened again so choose acts on a fresh popup.
        openMenu(activity);
        choose(activity, R.id.viewShippingPolicy);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Shipping policy", texts(dialog.getWindow().getDecorView()).get(0));
        page = (WebView) dialog.findViewById(R.id.webview_layout_dialog_webview);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("Island-wide delivery in 3 to 5 working days."));
    }

    @Test
    public void writeReviewFromSellerPageRefusesEmptyCommentAndNoStarThenStoresIt() {
        // logIn sets both the stored settings and the app object's fields; with seller 1 this
        // enables the write-review item.
        logIn();
        SellerDetailActivity activity = seller("1");
        assertTrue(openMenu(activity).findItem(R.id.writeReview).isEnabled());
        choose(activity, R.id.writeReview);
        View form = activity.findViewById(R.id.relativeLayoutWriteReview);
        assertEquals(View.VISIBLE, form.getVisibility());
        EditText comment = (EditText) activity.findViewById(R.id.editTextComment);
        View save = activity.findViewById(R.id.buttonSaveUserDetails);

        save.performClick();
        // A save with an empty comment sets the field error "Required".
        assertEquals("Required", String.valueOf(comment.getError()));
        comment.setText("Lovely shop");
        save.performClick();
        assertEquals("Please choose a rating", ShadowToast.getTextOfLatestToast());
        // With text but no stars the screen shows a toast, and no save_seller_review request
        // reaches the store.
        assertNull(store.getLastParams("save_seller_review"));

        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(4);
        // With four stars the save goes out, and the form is hidden once the reply is handled.
        save.performClick();
        waitUntil(() -> form.getVisibility() == View.GONE);
        assertEquals("Thank you for your review", ShadowToast.getTextOfLatestToast());
        assertEquals("Lovely shop", store.getLastParams("save_seller_review").get("text"));
        // The rating is sent as the float's text, "4.0".
        assertEquals("4.0", store.getLastParams("save_seller_review").get("rating"));
        assertEquals("", comment.getText().toString());
    }

    @Test
    public void reviewsOnlyForLoggedInUserWhenSellerAllowsThem() {
        // Without a login seller 1 shows neither review control; after logIn seller 2 still shows
        // none, so both conditions are needed.
        assertFalse(openMenu(seller("1")).findItem(R.id.writeReview).isEnabled());
        assertEquals(View.GONE, comments("1").findViewById(R.id.buttonAddNewAddress).getVisibility());
        logIn();
        assertFalse(openMenu(seller("2")).findItem(R.id.writeReview).isEnabled());
        assertEquals(View.GONE, comments("2").findViewById(R.id.buttonAddNewAddress).getVisibility());
    }

    @Test
    public void viewReviewsOpensCommentsOfTheSameSeller() {
        SellerDetailActivity activity = seller("2");
        openMenu(activity);
        choose(activity, R.id.viewReview);
        Intent started = nextStarted(activity);
        assertEquals(SellerCommentsActivity.class.getName(), started.getComponent().getClassName());
        // The reviews screen receives the seller id unchanged.
        assertEquals("2", started.getStringExtra(AppConstants.SELLER_ID_KEY));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void commentsShowHeaderCommentsAndNextPage() {
        SellerCommentsActivity activity = comments("1");
        assertEquals(Arrays.asList("Colombo Style House", "12 Galle Road, Colombo 03", "4.0"),
                texts(activity.findViewById(R.id.linearLayoutSellerDetails)));
        // The first page holds ten commenters.
        assertEquals(Arrays.asList("Nimal", "Kumari", "Ravi", "Dilani", "Suresh", "Anoma", "Chamara", "Tharushi",
                "Kasun", "Priya"), rows(activity).subList(0, 10));
        // The next page adds one row, giving 11.
        scrollAndWaitFor(activity, 11);
        assertEquals("Mahesh", rows(activity).get(10));
    }

    @Test
    public void writeReviewOnCommentsScreenShowsInListAfterReload() {
        logIn();
        SellerCommentsActivity activity = comments("1");
        activity.findViewById(R.id.buttonAddNewAddress).performClick();
        View form = activity.findViewById(R.id.relativeLayoutWriteReview);
        assertEquals(View.VISIBLE, form.getVisibility());
        EditText comment = (EditText) activity.findViewById(R.id.editTextComment);
        View save = activity.findViewById(R.id.buttonSaveUserDetails);
        save.performClick();
        assertEquals("Required", String.valueOf(comment.getError()));
        // The empty comment is refused before any request is sent.
        assertNull(store.getLastParams("save_seller_review"));

        comment.setText("Fast replies");
        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(5);
        save.performClick();
        waitUntil(() -> form.getVisibility() == View.GONE);
        assertEquals("Thank you for your review", ShadowToast.getTextOfLatestToast());

        // A fresh screen loads the reviews again; the new one comes first, under the name logIn
        // set.
        SellerCommentsActivity reloaded = comments("1");
        RecyclerView list = (RecyclerView) reloaded.findViewById(R.id.list);
        // Only position 0 is bound, with view type 0 for that row.
        RecyclerView.ViewHolder first = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(first, 0);
        assertEquals(Arrays.asList("Ann Perera", "Fast replies"), texts(first.itemView));
    }

    @Test
    public void sellerWithoutProductsOrCommentsShowsTheEmptyTexts() {
        // Seller 3 has neither products nor reviews, so each screen shows its empty text.
        assertEquals(Arrays.asList("This seller has no products"),
                texts(seller("3").findViewById(R.id.linearLayoutEmptyOrder)));
        assertEquals(Arrays.asList("No reviews yet"), texts(comments("3").findViewById(R.id.linearLayoutEmptyOrder)));
    }

    @Test
    public void failureStatusShowsTheStoresMessage() {
        seller("99");
        assertEquals("No such seller", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts keeps the second assertion from passing on the first screen's toast.
        ShadowToast.reset();
        comments("99");
        assertEquals("No such seller", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sellerPageShowsAMessageWhenTheStoreIsDown() {
        // The store is stopped before the screen opens, so its request fails; the generic toast
        // shows and R.id.linearLayoutAddNewAddressButton becomes visible.
        store.stop();
        SellerDetailActivity activity = seller("1");
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutAddNewAddressButton).getVisibility());
    }

    @Test
    public void backWithoutANetworkLeavesBothSellerScreens() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; the screens are built without
        // settled, since no reply is awaited.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, SellerDetailActivity.class).putExtra(AppConstants.SELLER_ID_KEY, "1");
        SellerDetailActivity detail = Robolectric.buildActivity(SellerDetailActivity.class, intent).setup().get();
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        // The same intent is reused, keeping its seller id extra and changing only its target
        // class.
        intent.setClass(app, SellerCommentsActivity.class);
        SellerCommentsActivity comments = Robolectric.buildActivity(SellerCommentsActivity.class, intent).setup().get();
        comments.onBackPressed();
        assertTrue(comments.isFinishing());
    }

    @Test
    public void installModuleShowsItsMessage() {
        // With the marketplace module missing, both screens show the store's message as a toast.
        store.setMissingModule("marketplace");
        seller("1");
        assertEquals("The store needs the marketplace module for this.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        comments("1");
        assertEquals("The store needs the marketplace module for this.", ShadowToast.getTextOfLatestToast());
    }
}
