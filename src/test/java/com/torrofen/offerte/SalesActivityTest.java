/*
 * Exercises the catalogue page viewer, opened with the extras a shop tile passes: name, shop id,
 * catalogue date range and page count. One test reads the page counter and jumps pages through the
 * page dialog. The others save the first page, served after a delay, and check the toast, the
 * database row and the file written. That includes a second save and a pictures folder that cannot
 * be written.
 */
package com.torrofen.offerte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.torrofen.offerte.db.Db;
import com.torrofen.offerte.fragments.PageSelectDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class SalesActivityTest extends AppCase {

    /**
     * The catalogue's date range serves as its name in the extras and as a folder in the image
     * URL.
     */
    private static final String CATALOG = "2020-01-01_2099-10-31";

    private SalesActivity open() {
        Intent intent = new Intent(context(), SalesActivity.class)
                .putExtra("store_name", "Volt Electro").putExtra("shop_id", "volt")
                .putExtra("cats_names", CATALOG).putExtra("pages_cnt", 3);
        // pages_cnt sets the pager to three pages.
        return (SalesActivity) start(SalesActivity.class, intent);
    }

    @Test
    public void pagesShowCounterAndPageDialogJumps() throws Exception {
        final SalesActivity activity = open();
        final ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The counter shows the one-based current page over the total.
        assertEquals("1 / 3", text(pager.getChildAt(0), R.id.counter));
        assertEquals("Volt Electro", text(pager.getChildAt(0), R.id.storeName));

        button(activity, "Page").performClick();
        ListView pages = dialogList(activity, "pageDialog", PageSelectDialog.class);
        assertEquals(3, pages.getCount());
        // The dialog opens with the current page, index 0, checked.
        assertEquals(0, pages.getCheckedItemPosition());
        pages.performItemClick(null, 2, 2);
        waitFor(() -> pager.getCurrentItem() == 2);
        // Picking position 2 moves the pager to the third page and stores that zero-based index in
        // the "main" preferences.
        assertEquals(2, context().getSharedPreferences("main", 0).getInt("current_page0", -1));
    }

    private SalesActivity openWithFirstPage() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A small real JPEG, so the saved file has content and a length above 0.
        Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // the page arrives after the save is asked for, as on a slow network
        answers.put("/romania/data/volt/" + CATALOG + "/01.jpg",
                new MockResponse().setBody(new Buffer().write(jpeg.toByteArray())).setBodyDelay(300, TimeUnit.MILLISECONDS));
        return open();
    }

    @Test
    public void saveWritesShownPageOnceAndRecordsIt() throws Exception {
        final SalesActivity activity = openWithFirstPage();
        final File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        button(activity, "Save").performClick();
        // the page is saved even when memory runs short while it is on its way
        System.gc();
        waitFor(() -> "Page saved".equals(ShadowToast.getTextOfLatestToast()));
        Db db = new Db(activity);
        // The row records shop, catalogue and page "01" together.
        assertTrue(db.isSaved("volt", CATALOG, "01"));
        assertEquals(1, db.getSavedImagesByShop("volt").size());
        File saved = new File(db.getSavedImagesByShop("volt").get(0));
        // Saved pages go into the app's external pictures folder.
        assertEquals(folder, saved.getParentFile());
        assertTrue(saved.length() > 0);

        ShadowToast.reset();
        // Saving the same page again still reports success but adds neither a row nor a second
        // file.
        button(activity, "Save").performClick();
        waitFor(() -> "Page saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, db.getSavedImagesByShop("volt").size());
        db.close();
        assertEquals(1, folder.listFiles().length);
    }

    @Test
    public void failedWriteIsNotReportedAsSaved() throws Exception {
        final SalesActivity activity = openWithFirstPage();
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Replacing the pictures folder with a plain file of the same name makes writing the page
        // fail.
        assertTrue(folder.delete() && folder.createNewFile());

        button(activity, "Save").performClick();
        // A failure leaves nothing to wait for, so the test lets about a second pass (20 × 50 ms)
        // with the looper idled before checking nothing was reported.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(50);
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        Db db = new Db(activity);
        assertFalse(db.isSaved("volt", CATALOG, "01"));
        db.close();
    }
}
