/*
 * Starts the launcher activity against a backend on localhost and prints what the shops and
 * catalogues tabs show. Unlike AppCase it starts no MockWebServer and sets the proxy itself.
 */
package com.torrofen.offerte;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start (scripts/start.sh): MainActivity as the launcher starts it, with every host
 * proxied to the catalogue server stand-in on localhost:${backend.port}. Prints the shop rows and
 * catalogue tiles shown and writes target/screenshots/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The proxy is set before the activity exists so its first requests already go to
        // localhost.
        System.setProperty("http.proxyHost", "localhost");
        // The backend.port system property chooses the port; without it, 8088 is used.
        System.setProperty("http.proxyPort", System.getProperty("backend.port", "8088"));
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();

        ListView shops = activity.findViewById(R.id.lView);
        RecyclerView tiles = activity.findViewById(R.id.catalogsList);
        // Runs at least 30 passes and stops at the first pass from 30 on once a shop row exists,
        // with 100 passes at most, which is about 2 s of real sleep and 10 s of simulated time.
        for (int i = 0; i < 100 && (shops.getChildCount() == 0 || i < 30); i++) {
            run();
        }
        System.out.println("Shops tab:");
        for (int i = 0; i < shops.getChildCount(); i++) {
            View row = shops.getChildAt(i);
            // Each line shows the name, the page count and a trailing "new" if the new marker is
            // visible.
            System.out.println("  " + AppCase.text(row, R.id.shopName) + " | " + AppCase.text(row, R.id.pagesCnt)
                    + (row.findViewById(R.id.newCats).getVisibility() == View.VISIBLE ? " | new" : ""));
        }
        View decor = activity.getWindow().getDecorView();
        // This relies on the decor having been laid out: a zero width or height makes createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        new File("target/screenshots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screenshots/main.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Robolectric's TabHost keeps the tab but doesn't swap the content views, so do that here.
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        activity.findViewById(R.id.tabShops).setVisibility(View.GONE);
        activity.findViewById(R.id.tabCatalogs).setVisibility(View.VISIBLE);
        // Ten more passes let the catalogues tab bind its tiles once it is visible.
        for (int i = 0; i < 10; i++) {
            run();
        }
        System.out.println("Catalogues tab:");
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            System.out.println("  " + AppCase.text(tile, R.id.storeName) + " | " + AppCase.text(tile, R.id.leftDays) + " | "
                    + AppCase.text(tile, R.id.dates) + (tile.findViewById(R.id.newCats).getVisibility() == View.VISIBLE ? " | NEW" : ""));
        }
        System.out.println("Screenshot: target/screenshots/main.png");
    }

    /**
     * Same step as one pass of AppCase.waitFor: due tasks, 20 ms of real sleep, then 100 ms of
     * simulated time.
     */
    private static void run() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
