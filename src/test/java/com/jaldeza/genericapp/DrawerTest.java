package com.jaldeza.genericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import lk.mirrormirror.R;

/**
 * Start and drawer jobs (D1-D5), through MainActivity and its DrawerFragment.
 */
public class DrawerTest extends StoreTestBase {

    private MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.recycler_view_navigation);
        waitUntil(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() > 0);
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 5000);
        return activity;
    }

    private static List<String> menuTexts(MainActivity activity) {
        return texts(activity.findViewById(R.id.recycler_view_navigation));
    }

    @Test
    public void startBuildsTheDrawerFromTheHomeData() {
        MainActivity activity = start();
        assertEquals(Arrays.asList("Home", "Sellers", "Women", "Men", "Household", "Contact us", "About us",
                "Terms and conditions", "Languages", "Currency", "Log in", "Share log"), menuTexts(activity));
    }
}
