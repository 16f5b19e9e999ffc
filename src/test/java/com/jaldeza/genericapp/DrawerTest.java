/*
 * Drives MainActivity under Robolectric and checks the navigation drawer it builds from the
 * store's home data. It covers the entries shown, what tapping each one starts, and how logging
 * in, logging out, picking a language and picking a currency change later screens. Each test
 * starts the activity through start(), which waits until the drawer's RecyclerView has rows.
 * Entries are read with menuTexts() and tapped with tap(), which finds the TextView by its exact
 * text. When the app restarts a screen, the test builds the new activity itself from the intent
 * nextStarted() returns, because Robolectric records started activities without launching them.
 */
package com.jaldeza.genericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldeza.genericapp.classes.AppConstants;
import com.jaldeza.genericapp.classes.AppSettings;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import lk.mirrormirror.R;

/**
 * The start and the drawer, through MainActivity and its DrawerFragment.
 */
public class DrawerTest extends StoreTestBase {

    /**
     * Builds and sets up a fresh MainActivity, then waits for its drawer to fill.
     */
    private MainActivity start() {
        return start(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /**
     * Takes a controller so tests that need it afterwards can drive lifecycle calls, such as
     * restart, on the same activity. It returns only once the drawer adapter reports at least one
     * row, so later taps see real entries rather than an empty list.
     */
    private MainActivity start(ActivityController<MainActivity> controller) {
        MainActivity activity = controller.get();
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.recycler_view_navigation);
        waitUntil(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() > 0);
        return activity;
    }

    private static List<String> menuTexts(MainActivity activity) {
        // Runs the main looper's queued work for one second first, so adapter updates posted after
        // a tap, such as an expanded category, show before the texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.recycler_view_navigation);
        // A RecyclerView creates no child views until it is measured and laid out; the 10000-pixel
        // height lets every entry bind at once, so none is missed off screen.
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 10000);
        return texts(menu);
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given string; returns
     * null when none matches.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        // The loop condition also checks the type, so a view that is not a ViewGroup ends the
        // search without visiting any children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the drawer entry with this text, as the user would. */
    private static void tap(MainActivity activity, String text) {
        // Lays the drawer out before searching so the entry's view exists; the failure message
        // lists the entries that did show.
        menuTexts(activity);
        TextView entry = find(activity.findViewById(R.id.recycler_view_navigation), text);
        assertTrue(text + " not in " + menuTexts(activity), entry != null);
        entry.performClick();
    }

    /**
     * Text of the drawer header's name view: the user's name when logged in, the log-in prompt
     * otherwise.
     */
    private static String header(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.textViewUserName)).getText().toString();
    }

    @Test
    public void startBuildsTheDrawerFromTheHomeData() {
        MainActivity activity = start();
        // A guest sees thirteen entries, with Log in rather than Log out near the end.
        assertEquals(Arrays.asList("Home", "Sellers", "Women", "Men", "Household", "Gifts", "Contact us", "About us",
                "Terms and conditions", "Languages", "Currency", "Log in", "Share log"), menuTexts(activity));
        assertEquals("Log in / Sign up", header(activity));
        tap(activity, "Women");
        // Tapping a parent category expands it in place: All, Dresses and Shoes follow Women at
        // indexes 3 to 5 and push Men down to 6, so subList(2, 7) covers Women through Men.
        assertEquals(Arrays.asList("Women", "All", "Dresses", "Shoes", "Men"), menuTexts(activity).subList(2, 7));
    }

    @Test
    public void eachEntryOpensItsScreen() {
        // Logged in so that the My account entry, the first one in the table, appears.
        logIn();
        MainActivity activity = start();
        String[][] entries = {{"My account", OrderHistoryActivity.class.getName()},
                {"Sellers", SellersListActivity.class.getName()}, {"Contact us", AboutUsActivity.class.getName()},
                {"About us", AboutUsActivity.class.getName()}, {"Gifts", CategoryProductsActivity.class.getName()}};
        // Each tap must start an activity of the paired class; Contact us and About us share one
        // screen class, so the extras checked below tell them apart.
        for (String[] entry : entries) {
            tap(activity, entry[0]);
            assertEquals(entry[1], nextStarted(activity).getComponent().getClassName());
        }
        tap(activity, "Contact us");
        Intent contact = nextStarted(activity);
        assertEquals("Contact us", contact.getStringExtra(AppConstants.KEY_TITLE));
        // The contact page is the store's base URL plus page/contact, shown in AboutUsActivity
        // with its title passed as an extra.
        assertEquals(store.getBaseUrl() + "page/contact", contact.getStringExtra(AppConstants.KEY_LINK));
        tap(activity, "Gifts");
        assertEquals("6", nextStarted(activity).getStringExtra(AppConstants.EXTRA_CATEGORY_ID));
        // Men is expanded first so its child Watches becomes a row that can be tapped; the intent
        // carries both the id and the name.
        tap(activity, "Men");
        tap(activity, "Watches");
        Intent watches = nextStarted(activity);
        assertEquals("42", watches.getStringExtra(AppConstants.EXTRA_CATEGORY_ID));
        assertEquals("Watches", watches.getStringExtra(AppConstants.EXTRA_CATEGORY_NAME));
        // The All row under the expanded Men opens the listing with id 4.
        tap(activity, "All");
        assertEquals("4", nextStarted(activity).getStringExtra(AppConstants.EXTRA_CATEGORY_ID));
        // Home finishes the current activity and starts a new MainActivity, which reloads the
        // drawer.
        tap(activity, "Home");
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void loginChecksItsFieldsAndTheStoresAnswer() {
        LoginSignupActivity login = Robolectric.buildActivity(LoginSignupActivity.class).setup().get();
        EditText email = (EditText) login.findViewById(R.id.editTextEmail);
        EditText password = (EditText) login.findViewById(R.id.editTextPassword);
        // With both fields empty, each field gets the Required error.
        login.findViewById(R.id.buttonLogin).performClick();
        assertEquals("Required", email.getError().toString());
        assertEquals("Required", password.getError().toString());

        email.setText("ann@example.com");
        password.setText("wrong");
        login.findViewById(R.id.buttonLogin).performClick();
        // The rejection comes back from the store asynchronously, so the test waits for the toast
        // before checking that the screen stays open and the app is still logged out.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(app.isLoggedIn());
    }

    @Test
    public void loginShowsTheUserInTheDrawerAndLogoutClearsIt() {
        // Keeps the controller so the start screen can be paused and restarted after login, as
        // when the user comes back to it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = start(controller);
        tap(activity, "Log in");
        Intent loginIntent = nextStarted(activity);
        LoginSignupActivity login = Robolectric.buildActivity(LoginSignupActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.editTextEmail)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("secret1");
        login.findViewById(R.id.buttonLogin).performClick();
        // A successful login finishes the login screen; the greeting uses the user's first name.
        waitUntil(login::isFinishing);
        assertEquals("Welcome back, Ann", ShadowToast.getTextOfLatestToast());

        // Back on the start screen, it rebuilds for the user
        controller.pause().stop().restart().start();
        // Restarting the old screen starts a new MainActivity; it is built here from that intent
        // and shows the user's name and the Log out entry.
        MainActivity user = start(Robolectric.buildActivity(MainActivity.class, nextStarted(activity)).setup());
        assertEquals("Ann Perera", header(user));
        assertTrue(menuTexts(user).contains("Log out"));

        // Logging out clears the login state and the e-mail, then starts the start screen again as
        // a guest.
        tap(user, "Log out");
        assertFalse(app.isLoggedIn());
        assertEquals("", app.getUserEmail());
        assertEquals("You have been logged out", ShadowToast.getTextOfLatestToast());
        MainActivity guest = start(Robolectric.buildActivity(MainActivity.class, nextStarted(user)).setup());
        assertEquals("Log in / Sign up", header(guest));
        assertTrue(menuTexts(guest).contains("Log in"));
    }

    @Test
    public void storedFacebookAndGoogleLoginsShowTheirNameAndLogOut() {
        // The logged-in flag is stored both in settings and on the app object; the Facebook flag
        // chooses the logout path.
        AppSettings.setLoggedIn(app, true);
        app.setLoggedIn(true);
        app.setUserName("Ann Perera");
        app.setFacebookLogin(true);
        MainActivity facebook = start();
        assertEquals("Ann Perera", header(facebook));
        tap(facebook, "Log out");
        assertFalse(app.isLoggedIn());
        assertFalse(app.isFacebookLogin());
        // A Facebook logout clears both flags and finishes the screen, which restarts as a guest.
        assertTrue(facebook.isFinishing());

        app.setLoggedIn(true);
        app.setUserName("Ann Perera");
        app.setGoogleLogin(true);
        MainActivity google = start();
        assertEquals("Ann Perera", header(google));
        // Logout goes to the Google client, which refuses it until it has connected to Play services:
        // a device has them, this test host does not
        IllegalStateException refused = assertThrows(IllegalStateException.class, () -> tap(google, "Log out"));
        // The checked message is the one the Google client library throws.
        assertEquals("GoogleApiClient is not connected yet.", refused.getMessage());
    }

    @Test
    public void choosingALanguageStoresItAndTheStoreAnswersInIt() {
        MainActivity activity = start();
        tap(activity, "Languages");
        // The language list takes the place of the drawer entries; tapping the Arabic entry stores
        // its code, ar.
        tap(activity, "العربية");
        assertEquals("ar", AppSettings.getLanguage(app));
        assertTrue(activity.isFinishing());
        // The restarted screen shows the store's Arabic data and lays its window out right to
        // left.
        MainActivity arabic = start(Robolectric.buildActivity(MainActivity.class, nextStarted(activity)).setup());
        assertTrue(menuTexts(arabic).contains("نساء"));
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void choosingACurrencyChangesTheListingsPrices() {
        MainActivity activity = start();
        tap(activity, "Currency");
        // Picking US dollar stores both the currency id and its code, then restarts the start
        // screen.
        tap(activity, "US dollar");
        assertEquals("2", AppSettings.getCurrencyId(app));
        assertEquals("USD", AppSettings.getCurrencyCode(app));
        assertTrue(activity.isFinishing());
        // The listing for category 42 then shows dollar prices; the empty string is the discount
        // label of a product that has no discount.
        CategoryProductsActivity listing = Robolectric.buildActivity(CategoryProductsActivity.class,
                new Intent(app, CategoryProductsActivity.class).putExtra(AppConstants.EXTRA_CATEGORY_ID, "42")).setup().get();
        waitUntil(() -> listing.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        RecyclerView list = (RecyclerView) listing.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        assertEquals(Arrays.asList("Leather Strap Watch", "$57.00", "5% off", "Steel Watch", "$83.33", ""), texts(list));
    }

    @Test
    public void shareLogSendsTheErrorLog() {
        // A request that fails is logged
        AppSettings.setBaseUrl(app, "http://localhost:1/");
        // Port 1 on localhost is expected to refuse the connection, so the listing's product
        // request fails and is logged before the real store address is put back.
        Robolectric.buildActivity(CategoryProductsActivity.class).setup();
        AppSettings.setBaseUrl(app, store.getBaseUrl());
        MainActivity activity = start();
        tap(activity, "Share log");
        Intent chooser = nextStarted(activity);
        // Share log wraps a send intent in a chooser; the log is in the send intent's EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Fetching list of products from the category"));
    }
}
