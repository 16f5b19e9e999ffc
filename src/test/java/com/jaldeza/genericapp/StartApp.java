package com.jaldeza.genericapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import lk.mirrormirror.R;

/**
 * The start command (README): starts the store stand-in and MainActivity as the launcher would,
 * waits for the home data, opens the drawer and writes a screenshot to target/start.png.
 * Run by name only: mvn -B -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends StoreTestBase {

    @Test
    public void start() throws Exception {
        // visible() attaches the window so the decor view gets a real size. At zero width or
        // height, createBitmap would throw.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.recycler_view_navigation);
        // The drawer rows come from the store's home data, so drawing waits until there is at
        // least one.
        waitUntil(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() > 0);
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer opens without animation, and idling runs the pending layout before the screen
        // is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("MainActivity started with the drawer open: " + file.getAbsolutePath());
    }
}
