package com.jaldeza.genericapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldeza.genericapp.classes.AppSettings;
import com.jaldeza.genericapp.classes.GlobalClass;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import store.StoreServer;

/**
 * Runs each test against its own store stand-in on a free loopback port, with the app's base-URL
 * setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTestBase {
    protected StoreServer store;
    protected GlobalClass app;

    @Before
    public void startStore() throws Exception {
        // Port 0 lets the server take any free port, and getBaseUrl reports the one it chose.
        store = new StoreServer(0);
        store.start();
        app = (GlobalClass) RuntimeEnvironment.getApplication();
        // The base URL is set before any activity is built, so every request in the test reaches
        // this store.
        AppSettings.setBaseUrl(app, store.getBaseUrl());
    }

    @After
    public void stopStore() {
        // One test stops the store itself as well, so stop runs twice there.
        store.stop();
    }

    /** Runs the main looper until the condition holds (the store's replies arrive on it). */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        // The sleep gives the store's thread time to answer. idleFor moves the main looper's clock
        // 50 ms, so delayed tasks run as well as posted ones.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The condition is checked once more after the deadline, so a result that arrives on the
        // last pass still passes.
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Logs in as the store's user, as a completed login leaves the app. */
    protected void logIn() {
        // Both the saved settings and the GlobalClass fields are set, so a screen sees the user as
        // logged in whichever one it reads.
        AppSettings.setLoggedIn(app, true);
        AppSettings.setOtherLoggedIn(app, true);
        app.setLoggedIn(true);
        app.setOtherLogin(true);
        app.setUserName("Ann Perera");
        app.setUserEmail("ann@example.com");
        app.setSessionData("session-1");
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call takes the intent off the queue and returns null when none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts of all TextViews under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> result = new ArrayList<String>();
        // TextView subclasses such as buttons and edit texts are counted too. Hidden views are
        // included, since visibility is never checked.
        if (view instanceof TextView) {
            result.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }
}
