/*
 * Opens ProductActivity under Robolectric with product ids and checks the page it fills from the
 * store's details reply. It also checks what the page's controls send: cart adds with option and
 * quantity, wishlist toggles, seller reviews, sharing, and flings that move through the ids of the
 * list the page came from. open() sets the target class and waits for the progress bar to hide;
 * tapRow lays out a list and clicks one row; picker drives the option dialog; heart reads which
 * drawable the wishlist button shows. Requests to the store are checked through
 * store.getLastParams, and screens the page starts are checked through nextStarted.
 */
package com.jaldeza.genericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.jaldeza.genericapp.classes.AppConstants;
import com.jaldeza.genericapp.classes.AppSettings;
import com.jaldeza.genericapp.classes.AppUtils;
import com.jaldeza.genericapp.interfaces.ProductActionCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import lk.mirrormirror.R;

/**
 * The product page, through ProductActivity and its fragments, on the store stand-in's data.
 */
public class ProductTest extends StoreTestBase {

    /**
     * With no extra ids the productIdsList extra is left out entirely.
     */
    private static Intent product(String id, String... ids) {
        Intent intent = new Intent().putExtra(AppConstants.KEY_PRODUCT_ID, id);
        return ids.length == 0 ? intent : intent.putExtra("productIdsList", new ArrayList<>(Arrays.asList(ids)));
    }

    /** Starts the product page with the intent and waits for the details reply. */
    private ProductActivity open(Intent intent) {
        // Setting the class name here lets intents built by product() and intents started by other
        // screens both open the product page.
        intent.setClassName(app, ProductActivity.class.getName());
        ProductActivity a = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        // The tests rely on the progress bar hiding once the details reply has been handled, even
        // when an error reply leaves the page hidden.
        waitUntil(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return a;
    }

    /** Lays out a list and taps its row at the position; returns the intent the tap started. */
    private static Intent tapRow(android.app.Activity screen, int position) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        // Waits for rows first, because the adapter fills from a store reply after setup.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // The position counts laid-out child views, which match adapter positions while the list
        // is at its top.
        list.getChildAt(position).performClick();
        return nextStarted(screen);
    }

    private static void click(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The option picker that shows: its title, after picking the value at the position (-1: none). */
    private static String picker(int position) {
        // The latest dialog is cast to MaterialDialog, the option list; its choices must be laid
        // out before a row can be clicked.
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView values = picker.getRecyclerView();
        values.measure(0, 0);
        values.layout(0, 0, 500, 1000);
        // A position of -1 leaves the picker untouched, so only its title is checked.
        if (position >= 0) {
            values.getChildAt(position).performClick();
        }
        return picker.getTitleView().getText().toString();
    }

    private static int heart(ProductActivity a) {
        // Index 0 of the compound drawables is the left one; its resource id tells the grey heart
        // from the pink one.
        return shadowOf(((Button) a.findViewById(R.id.buttonAddToWishlist)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private static void fling(ProductActivity a, float fromX, float toX, float y) {
        // All three events share one down time and come 20 ms apart: the move covers half the
        // distance and the up the rest, for example 100, then 350, then 600 for a left-to-right
        // fling.
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** The view under the root whose text starts with the prefix (action bar items included). */
    private static View withText(View view, String prefix) {
        // Matches by prefix because the menu titles end with a count, such as Wishlist (1).
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), prefix);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Puts the product in the logged-in user's wishlist through the app's own request. */
    private void addToWishlist(String id) {
        // The callbacks do nothing; the helper waits for the wishlist count to reach 1 instead, so
        // it assumes the wishlist starts empty.
        AppUtils.addToWishlist(app, null, id, new ProductActionCallback() {
            public void onSuccess() {
            }

            public void onFailure() {
            }
        });
        waitUntil(() -> "1".equals(app.getWishlistCount()));
    }

    private static void idle(long millis) {
        // Runs the main-looper tasks due within the given time, letting delayed work such as hints
        // run, or showing that no request followed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void detailsShowAfterATapInTheListing() {
        // Marketplace mode is on so the seller section shows; category 31 lists three dresses with
        // ids 1, 3 and 2.
        AppSettings.setMarketplaceEnabled(app, true);
        CategoryProductsActivity listing = Robolectric.buildActivity(CategoryProductsActivity.class,
                new Intent(app, CategoryProductsActivity.class).putExtra(AppConstants.EXTRA_CATEGORY_ID, "31")).setup().get();
        Intent tap = tapRow(listing, 0);
        assertEquals(Arrays.asList("1", "3", "2"), tap.getStringArrayListExtra("productIdsList"));
        ProductActivity a = open(tap);
        assertEquals(View.VISIBLE, a.findViewById(R.id.scrollViewProductInfo).getVisibility());
        // The original price Rs 4,500.00 is struck through, and the sale price is 10% lower: 4,500
        // × 0.9 = Rs 4,050.00.
        assertEquals(Arrays.asList("", "", "", "Red Summer Dress", "Rs 4,500.00", "Rs 4,050.00", "10% off", "In stock",
                "−", "1", "+", "Size", "Select", "Product information", "A light cotton dress for warm days.",
                "Knee length, short sleeves, side pockets.", "Material: Cotton", "Colour: Red", "Seller details",
                "Colombo Style House", "4.091", "View seller", "Write a review", "Similar products",
                "Blue Evening Dress", "Rs 7,800.00", "", "Floral Maxi Dress", "Rs 5,270.00", "15% off"),
                texts(a.findViewById(R.id.scrollViewProductInfo)));
        assertTrue((((TextView) a.findViewById(R.id.textViewPrice)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The slider's infinite adapter reports its real count: the two product images.
        assertEquals(2, ((InfinitePagerAdapter) ((ViewPagerEx) a.findViewById(R.id.daimajia_slider_viewpager))
                .getAdapter()).getRealCount());
        assertEquals(R.drawable.ic_favorite_grey_400_24dp, heart(a));
    }

    @Test
    public void addToCartSendsTheChosenOptionAndQuantity() {
        logIn();
        ProductActivity a = open(product("2"));
        // Minus at 1 leaves 1; the six plus taps would reach 7 but stop at 5, so the stepper is
        // capped for this product.
        click(a, R.id.quantity_stepper_minus_btn);
        assertEquals("1", text(a, R.id.quantity_stepper_quantity_value_tv));
        for (int i = 0; i < 6; i++) {
            click(a, R.id.quantity_stepper_plus_btn);
        }
        assertEquals("5", text(a, R.id.quantity_stepper_quantity_value_tv));
        click(a, R.id.textViewOptionSelector);
        // Position 1 in the Size picker is M, sent as value id 12 of option id 1.
        assertEquals("Select Size", picker(1));
        assertEquals("M", text(a, R.id.textViewOptionSelector));
        click(a, R.id.buttonAddToCart);
        waitUntil(() -> "Added to your cart".equals(ShadowToast.getTextOfLatestToast()));
        // cart_products holds JSON in which the quantity is a string.
        assertTrue(store.getLastParams("add_to_cart").get("cart_products").contains(
                "{\"product_id\":\"2\",\"quantity\":\"5\",\"option\":[{\"id\":\"1\",\"selected_value_id\":\"12\"}]}"));
        // The cart count is 5, from this single add of quantity 5.
        assertEquals("5", app.getCartCount());

        // Out of stock, but the store takes orders beyond the stock: the stepper is not capped
        ProductActivity sneakers = open(product("6"));
        assertEquals("Out of stock", text(sneakers, R.id.textViewStockStatus));
        click(sneakers, R.id.quantity_stepper_plus_btn);
        assertEquals("2", text(sneakers, R.id.quantity_stepper_quantity_value_tv));
        click(sneakers, R.id.buttonAddToCart);
        // The count of 7 is the earlier 5 plus 2; here the quantity starts at 1 and one plus tap
        // makes it 2.
        waitUntil(() -> "7".equals(app.getCartCount()));
        assertTrue(store.getLastParams("add_to_cart").get("cart_products").contains("\"quantity\":\"2\""));
    }

    @Test
    public void addToCartSendsNothingWhenAnOptionIsMissingOrOutOfStock() {
        // Product 7 needs a Size and a Fit: the first tap opens the Size picker, and after a size
        // is picked the second tap opens Fit, so nothing is sent while an option is unset.
        ProductActivity shirt = open(product("7"));
        click(shirt, R.id.buttonAddToCart);
        assertEquals("Select Size", picker(0));
        click(shirt, R.id.buttonAddToCart);
        assertEquals("Select Fit", picker(-1));
        ProductActivity shoes = open(product("5"));
        assertEquals("Out of stock", text(shoes, R.id.textViewStockStatus));
        // Product 5 is out of stock with a stepper at 0, and the add is refused with a toast.
        assertEquals("0", text(shoes, R.id.quantity_stepper_quantity_value_tv));
        click(shoes, R.id.buttonAddToCart);
        assertEquals("This product is out of stock", ShadowToast.getTextOfLatestToast());
        // Half a second of idling shows that no add_to_cart request reached the store.
        idle(500);
        assertNull(store.getLastParams("add_to_cart"));
    }

    @Test
    public void wishlistHeartTogglesForALoggedInUser() {
        logIn();
        ProductActivity a = open(product("8"));
        // The menu counts are in the window's decor view, outside the page content.
        View decor = a.getWindow().getDecorView();
        click(a, R.id.buttonAddToWishlist);
        // Each tap waits for the store's reply before the heart changes, so the toggle is checked
        // in both directions.
        waitUntil(() -> heart(a) == R.drawable.ic_favorite_pink_500_24dp);
        assertEquals("Added to your wishlist", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(decor).contains("Wishlist (1)"));
        click(a, R.id.buttonAddToWishlist);
        waitUntil(() -> heart(a) == R.drawable.ic_favorite_grey_400_24dp);
        assertEquals("Removed from your wishlist", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(decor).contains("Wishlist (0)"));
    }

    @Test
    public void guestWishlistTapGoesToLogin() {
        ProductActivity a = open(product("8"));
        click(a, R.id.buttonAddToWishlist);
        Intent login = nextStarted(a);
        assertEquals(LoginSignupActivity.class.getName(), login.getComponent().getClassName());
        // The product id is passed to the login screen, and no wishlist request is made for a
        // guest.
        assertEquals("8", login.getStringExtra(AppConstants.KEY_PRODUCT_ID));
        assertNull(store.getLastParams("wishlist_add"));
    }

    @Test
    public void shareCarriesTheNameAndUrl() {
        ProductActivity a = open(product("1"));
        click(a, R.id.shareProductImageButton);
        // The chooser wraps the send intent; the text joins the store's base URL, product/ and the
        // id.
        Intent send = nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("Have a look at: Red Summer Dress", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Found this product: " + store.getBaseUrl() + "product/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void flingsOpenThePreviousAndNextIdWrappingAtTheEnds() {
        // Product 8 is first in the list 8, 7, 9, so a left-to-right fling goes back one and wraps
        // to the last id, 9.
        ProductActivity first = open(product("8", "8", "7", "9"));
        fling(first, 100, 600, 600);
        Intent previous = nextStarted(first);
        assertEquals("9", previous.getStringExtra(AppConstants.KEY_PRODUCT_ID));
        assertTrue(first.isFinishing());
        ProductActivity last = open(previous);
        assertEquals("Denim Shirt", text(last, R.id.textViewProductName));
        // From 9, the last id, a right-to-left fling wraps to the first, 8, and passes the whole
        // list on.
        fling(last, 600, 100, 600);
        Intent next = nextStarted(last);
        assertEquals("8", next.getStringExtra(AppConstants.KEY_PRODUCT_ID));
        assertEquals(Arrays.asList("8", "7", "9"), next.getStringArrayListExtra("productIdsList"));

        // An id that is not in the list goes back to the last one
        ProductActivity outside = open(product("5", "8", "7", "9"));
        fling(outside, 100, 600, 600);
        assertEquals("9", nextStarted(outside).getStringExtra(AppConstants.KEY_PRODUCT_ID));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void flingOverTheDescriptionOfAScrolledPageOpensTheNextProduct() {
        // Native graphics and a phone-sized screen give real positions; the page is scrolled 500
        // pixels so the description is under the fling, which must still open the next id, 7.
        ProductActivity a = open(product("8", "8", "7", "9"));
        a.findViewById(R.id.scrollViewProductInfo).scrollBy(0, 500);
        idle(100);
        int[] description = new int[2];
        a.findViewById(R.id.textViewDescription).getLocationInWindow(description);
        // Aims 5 pixels below the description's top edge, in window coordinates, which is the
        // frame dispatchTouchEvent uses.
        fling(a, 600, 100, description[1] + 5);
        assertEquals("7", nextStarted(a).getStringExtra(AppConstants.KEY_PRODUCT_ID));
    }

    @Test
    public void sliderTapOpensTheViewerWithTheImagesInOrder() {
        ProductActivity a = open(product("7"));
        ((ViewGroup) a.findViewById(R.id.daimajia_slider_viewpager)).getChildAt(0).performClick();
        // Product 7's images go to the viewer in slider order, as full URLs under the store's base
        // URL.
        Intent viewer = nextStarted(a);
        assertEquals(ProductImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Arrays.asList(store.getBaseUrl() + "images/silver.png", store.getBaseUrl() + "images/green.png"),
                viewer.getStringArrayListExtra(AppConstants.KEY_IMAGE_URLS));
    }

    @Test
    public void sellerReviewIsCheckedThenStored() {
        // Seller reviews need marketplace mode and a login; the form checks the comment first,
        // then the rating.
        AppSettings.setMarketplaceEnabled(app, true);
        logIn();
        ProductActivity a = open(product("1"));
        click(a, R.id.buttonWriteReview);
        assertEquals(View.VISIBLE, a.findViewById(R.id.relativeLayoutWriteReview).getVisibility());
        EditText comment = (EditText) a.findViewById(R.id.editTextComment);
        click(a, R.id.buttonSaveUserDetails);
        assertEquals("Required", comment.getError());
        comment.setText("Quick delivery");
        click(a, R.id.buttonSaveUserDetails);
        assertEquals("Please choose a rating", ShadowToast.getTextOfLatestToast());
        // No request is sent while the rating is missing.
        idle(500);
        assertNull(store.getLastParams("save_seller_review"));
        ((RatingBar) a.findViewById(R.id.ratingBar)).setRating(4);
        click(a, R.id.buttonSaveUserDetails);
        waitUntil(() -> "Thank you for your review".equals(ShadowToast.getTextOfLatestToast()));
        // A rating of 4 is sent as 4.0 for seller 1, and on success the form hides again.
        assertEquals("1", store.getLastParams("save_seller_review").get("seller_id"));
        assertEquals("4.0", store.getLastParams("save_seller_review").get("rating"));
        assertEquals(View.GONE, a.findViewById(R.id.relativeLayoutWriteReview).getVisibility());
    }

    @Test
    public void coachMarksShowOnceOnFirstLoad() {
        open(product("1"));
        // The first hint shows after a delay; 600 ms of idling lets it appear.
        idle(600);
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tap here to add this product to your cart", shadowOf(hint).getMessage());
        assertEquals("Next", hint.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tap here to add this product to your wishlist", shadowOf(hint).getMessage());
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // The dialog count is taken after both hints, so a second product page that adds no dialog
        // shows they appear only once.
        int shown = ShadowDialog.getShownDialogs().size();
        open(product("2"));
        idle(600);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void removalBroadcastGreysTheHeartOfTheShownProduct() {
        logIn();
        // Product 9 is put in the wishlist first, so its heart is pink when the page opens.
        addToWishlist("9");
        ProductActivity a = open(product("9"));
        assertEquals(R.drawable.ic_favorite_pink_500_24dp, heart(a));
        String action = a.getString(R.string.action_remove_from_wishlist);
        // A removal broadcast for another product leaves the heart as it is; only one for the
        // shown id, 9, greys it and drops the count to 0.
        a.sendBroadcast(new Intent(action).putExtra("productID", "8"));
        idle(500);
        assertEquals(R.drawable.ic_favorite_pink_500_24dp, heart(a));
        a.sendBroadcast(new Intent(action).putExtra("productID", "9"));
        waitUntil(() -> heart(a) == R.drawable.ic_favorite_grey_400_24dp);
        assertEquals("0", app.getWishlistCount());
    }

    @Test
    public void menuOpensTheWishlistAndTheCart() {
        ProductActivity a = open(product("1"));
        // Menu items are found by the prefix of their title and clicked like any other view.
        withText(a.getWindow().getDecorView(), "Wishlist (").performClick();
        assertEquals(WishlistActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        withText(a.getWindow().getDecorView(), "Cart (").performClick();
        assertEquals(ShoppingBagActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void cartAddFromTheWishlistTakesTheProductOffIt() {
        logIn();
        // Product 8 is opened from the wishlist; adding it to the cart also sends wishlist_remove
        // for it.
        addToWishlist("8");
        WishlistActivity wishlist = Robolectric.buildActivity(WishlistActivity.class).setup().get();
        ProductActivity a = open(tapRow(wishlist, 0));
        click(a, R.id.buttonAddToCart);
        waitUntil(() -> "0".equals(app.getWishlistCount()));
        assertEquals("Added to your cart", ShadowToast.getTextOfLatestToast());
        assertEquals("8", store.getLastParams("wishlist_remove").get("product_id"));
        assertEquals("1", app.getCartCount());
    }

    @Test
    public void missingModuleReplyLeavesThePageHidden() {
        // When the store reports the marketplace module missing, its message shows as a toast and
        // the product information stays hidden.
        store.setMissingModule("marketplace");
        ProductActivity a = open(product("1"));
        assertEquals("The store needs the marketplace module for this.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.scrollViewProductInfo).getVisibility());
    }
}
