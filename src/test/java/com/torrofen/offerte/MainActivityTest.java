/*
 * Drives the main screen under Robolectric against a mock HTTP server. It covers the shops list
 * and catalogue tiles, a refused connection and reconnect, pull-to-refresh, the category filter,
 * favourites, deletion of expired saved pages, the rate dialog and the navigation drawer. Each
 * test first shapes the server's answers, the stored preferences or the database, then launches
 * MainActivity. Where the outcome arrives asynchronously it polls with waitFor. The counts
 * asserted rest on the sample list of three shops: two supermarkets and one electronics shop, Volt
 * Electro.
 */
package com.torrofen.offerte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.torrofen.offerte.db.Db;
import com.torrofen.offerte.fragments.ShopsFilterDialogFragment;
import com.torrofen.offerte.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivityTest extends AppCase {

    /**
     * Reads the catalogue grid's adapter, so its item count is the number of catalogue tiles shown
     * across all listed shops.
     */
    private static RecyclerView.Adapter<?> tiles(MainActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.catalogsList)).getAdapter();
    }

    @Test
    public void launcherOpensShopsAndCatalogsTabs() throws Exception {
        MainActivity activity = launchWithShops();
        ListView shops = shops(activity);

        assertEquals("Mega Market", text(shops.getChildAt(0), R.id.shopName));
        // Mega has two catalogues and none has been viewed in a fresh install, so its
        // new-catalogues badge is visible.
        assertEquals("Catalogues: 2", text(shops.getChildAt(0), R.id.pagesCnt));
        assertEquals(View.VISIBLE, shops.getChildAt(0).findViewById(R.id.newCats).getVisibility());
        assertEquals("Volt Electro", text(shops.getChildAt(1), R.id.shopName));
        // One tile per catalogue across the sample shops: three in all, two of them from Mega.
        assertEquals(3, tiles(activity).getItemCount());
        RecyclerView grid = activity.findViewById(R.id.catalogsList);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The first launch has raised the counter that the rate dialog later reads to 1.
        assertEquals(1, new PreferenceHelper(activity).getLaunchCount());
        // The request reached the mock server as an HTTP proxy, so the request line carries the
        // absolute URL of the catalogue host rather than a bare path.
        assertEquals("GET http://offers-backend.example/romania/data/shops_ro.json HTTP/1.1", server.takeRequest().getRequestLine());
    }

    @Test
    public void refusedConnectionShowsProblemViewsAndReconnectLoadsAgain() throws Exception {
        // Binding port 0 takes a free port, and closing it at once leaves a port nobody listens
        // on. Pointing the proxy there makes every request fail with a refused connection.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        final MainActivity activity = launch();
        waitFor(() -> activity.findViewById(R.id.problems).getVisibility() == View.VISIBLE);
        // While the problem views show, the tab host is hidden entirely, not merely emptied.
        assertEquals(View.GONE, activity.findViewById(android.R.id.tabhost).getVisibility());

        // Points the proxy back at the mock server and serves the list, so the reconnect button's
        // reload can succeed.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        serve("/romania/data/shops_ro.json", SHOPS);
        activity.findViewById(R.id.reconnect).performClick();
        waitFor(() -> shops(activity).getChildCount() == 3);
        assertEquals(View.GONE, activity.findViewById(R.id.problems).getVisibility());
    }

    @Test
    public void emptyShopListShowsToast() throws Exception {
        // A well-formed but empty array is treated as a failed load and reported by toast, not
        // shown as an empty list.
        serve("/romania/data/shops_ro.json", "[]");
        launch();
        waitFor(() -> "No shops could be loaded, try again later".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pullToRefreshReloadsBothTabsAndHidesFilterRow() throws Exception {
        final MainActivity activity = launchWithShops();
        // Category 1 is the first real category, as index 0 is "All shops" in the filter dialog;
        // choosing it shows the filter row.
        activity.onSetCategory(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filterRow).getVisibility());

        // Cuts the sample JSON just before the volt object and closes the array. The refreshed
        // list then holds only the shops before volt, here just Mega.
        serve("/romania/data/shops_ro.json", SHOPS.substring(0, SHOPS.indexOf(",{\"id\":\"volt\"")) + "]");
        // The refresh listener is read from the support library's private field and called
        // directly, since no swipe gesture is performed. The field name must match that library's
        // member or the test fails before any refresh.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe2))).onRefresh();
        waitFor(() -> shops(activity).getChildCount() == 1);
        // Two tiles are left, both Mega's catalogues. The refresh also dropped the category chosen
        // earlier, so the filter row is gone.
        assertEquals(2, tiles(activity).getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.filterRow).getVisibility());
    }

    @Test
    public void categoryFilterNarrowsBothTabsAndCrossClearsIt() throws Exception {
        final MainActivity activity = launchWithShops();
        shadowOf(activity).clickMenuItem(R.id.filter);
        ListView cats = dialogList(activity, "catsDialog", ShopsFilterDialogFragment.class);
        // Each entry is a category name with its shop count. "All shops" counts every shop, and a
        // category with no shops still appears with (0).
        assertEquals("All shops (3)", cats.getAdapter().getItem(0));
        assertEquals("Supermarkets (2)", cats.getAdapter().getItem(1));
        assertEquals("Electronics (1)", cats.getAdapter().getItem(2));
        assertEquals("Home and garden (0)", cats.getAdapter().getItem(3));

        // Position 2 is "Electronics", which keeps Volt only: one row and its single catalogue
        // tile.
        cats.performItemClick(null, 2, 2);
        waitFor(() -> shops(activity).getChildCount() == 1);
        assertEquals("Volt Electro", text(shops(activity).getChildAt(0), R.id.shopName));
        assertEquals(1, tiles(activity).getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filterRow).getVisibility());
        assertEquals("Electronics", text(activity.findViewById(R.id.filterRow), R.id.catName));

        // The cross on the filter row clears the category, and both tabs return to all three shops
        // and three tiles.
        activity.findViewById(R.id.removeFilter).performClick();
        waitFor(() -> shops(activity).getChildCount() == 3);
        assertEquals(3, tiles(activity).getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.filterRow).getVisibility());
    }

    @Test
    public void starTogglesFavoriteTopicAndSortsFavoritesFirst() throws Exception {
        final MainActivity activity = launchWithShops();
        // Row 1 is Volt. Its star stores the shop in Db, subscribes the push topic named by the
        // shop id and confirms with a toast.
        shops(activity).getChildAt(1).findViewById(R.id.favorite).performClick();
        Db db = new Db(activity);
        assertTrue(db.isFavorite("volt"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("volt"));
        assertEquals("Shop added to favourites", ShadowToast.getTextOfLatestToast());
        // Favourites sort first, so Volt moves to row 0 once the list is rebuilt.
        waitFor(() -> "Volt Electro".equals(text(shops(activity).getChildAt(0), R.id.shopName)));
        ImageView star = shops(activity).getChildAt(0).findViewById(R.id.favorite);
        assertEquals(R.mipmap.favorite_active, shadowOf(star.getDrawable()).getCreatedFromResId());

        // A second tap undoes both the database row and the topic subscription.
        star.performClick();
        assertFalse(db.isFavorite("volt"));
        db.close();
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("volt"));
    }

    @Test
    public void resumeDeletesExpiredSavedPages() throws Exception {
        // Real temporary files are used so the deletion of a page's file can be observed, not only
        // its row.
        File expired = File.createTempFile("expired", ".jpg");
        File current = File.createTempFile("current", ".jpg");
        Db db = new Db(context());
        // The last argument is the end date that expiry is judged by: 2020-01-31 is past, while
        // the second page's 2099-12-31 is not.
        db.saveImage("mega", "Mega Market", "2020-01-01_2020-01-31", expired.getPath(), "01", "2020-01-31");
        db.saveImage("mega", "Mega Market", "2020-01-01_2099-12-31", current.getPath(), "02", "2099-12-31");
        db.close();

        launchWithShops();
        // Launching and resuming drops the expired row together with its file, while the current
        // page keeps both.
        waitFor(() -> !expired.exists());
        db = new Db(context());
        assertEquals(1, db.getSavedImagesByShop("mega").size());
        assertEquals(current.getPath(), db.getSavedImagesByShop("mega").get(0));
        db.close();
        assertTrue(current.exists());
    }

    @Test
    public void rateDialogAfterFortyLaunchesStoresEachAnswer() throws Exception {
        // The neutral "later" answer stores today's date in this format. RulesTest shows the
        // dialog returns once that date is 30 days old.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
        String[] answers = {"yes", today, "no"};
        SharedPreferences prefs = context().getSharedPreferences("main", 0);
        for (int i = 0; i < buttons.length; i++) {
            // A stored answer would suppress the dialog, so each round clears the preferences and
            // sets the count that makes it show.
            prefs.edit().clear().putInt("launch_count", 40).commit();
            launch();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(buttons[i]).performClick();
            idle();
            assertEquals(answers[i], prefs.getString("dialog_rate", ""));
        }
        // Only the positive answer opens the store, by its market URI for the app's package.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.torrofen.offerte", store.getDataString());
    }

    @Test
    public void drawerItemsShareMailFacebookRateAndBackClosesDrawer() throws Exception {
        final MainActivity activity = launch();
        android.view.Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.app_url), share.getStringExtra(Intent.EXTRA_TEXT));

        menu.performIdentifierAction(R.id.nav_feedback, 0);
        // Feedback is wrapped in a chooser, so the mail intent sits in EXTRA_INTENT. The
        // scheme-specific part of its mailto data is the recipient.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("dev@torrofen.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Offerte: feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        menu.performIdentifierAction(R.id.nav_facebook, 0);
        assertEquals(activity.getString(R.string.facebook_url), shadowOf(activity).getNextStartedActivity().getDataString());

        menu.performIdentifierAction(R.id.nav_rate, 0);
        assertEquals("market://details?id=com.torrofen.offerte", shadowOf(activity).getNextStartedActivity().getDataString());
        // Rating from the drawer also records "yes", so the launch-count dialog will not ask
        // again.
        assertEquals("yes", context().getSharedPreferences("main", 0).getString("dialog_rate", ""));
        // with no store app the store page opens on the web
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric starts only intents that resolve. The market URI
        // resolves to nothing, so the app falls back to the web store URL, for which a browser is
        // registered here.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.app_url)));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        menu.performIdentifierAction(R.id.nav_rate, 0);
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());

        final DrawerLayout drawer = activity.findViewById(R.id.drawer);
        // Opens the drawer without animation so it counts as open at once.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // the drawer slides shut while it is drawn
        final Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            activity.getWindow().getDecorView().draw(canvas);
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        // Back with an open drawer only closes the drawer and leaves the activity running.
        assertFalse(activity.isFinishing());
    }
}
