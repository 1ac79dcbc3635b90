/*
 * Covers the saved-pages screen reached from the drawer. Pages written straight into Db appear as
 * one grid tile per shop with its page count. A tile opens a pager over that shop's saved pages,
 * and Remove deletes the shown page's row and file. Removing the last page finishes the viewer and
 * starts the saved list again; with nothing saved only the placeholder shows.
 */
package com.torrofen.offerte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torrofen.offerte.db.Db;

import org.junit.Test;

import java.io.File;

public class SavedActivityTest extends AppCase {

    @Test
    public void savedPagesOpenAndRemoveDeletesRowAndFile() throws Exception {
        // Real temporary files let the test see that Remove deletes the file as well as the row.
        final File first = File.createTempFile("volt_01_", ".jpg");
        File second = File.createTempFile("volt_02_", ".jpg");
        Db db = new Db(context());
        db.saveImage("volt", "Volt Electro", "2020-01-01_2099-10-31", first.getPath(), "01", "2099-10-31");
        db.saveImage("volt", "Volt Electro", "2020-01-01_2099-10-31", second.getPath(), "02", "2099-10-31");
        db.close();

        Activity saved = drawer(launch(), R.id.nav_saved);
        assertEquals(SavedActivity.class, saved.getClass());
        RecyclerView grid = saved.findViewById(R.id.savedList);
        // Lets the grid lay out its tiles before their views are read.
        idle();
        assertEquals("Volt Electro", text(grid.getChildAt(0), R.id.storeName));
        assertEquals("Pages: 2", text(grid.getChildAt(0), R.id.pages));

        grid.getChildAt(0).performClick();
        Activity view = startNext();
        assertEquals(2, ((ViewPager) view.findViewById(R.id.pager)).getAdapter().getCount());
        // Remove acts on the page shown, the first. It deletes that file and row, and the pager
        // shrinks to the one page left.
        button(view, "Remove").performClick();
        waitFor(() -> !first.exists());
        db = new Db(context());
        assertEquals(1, db.getSavedImagesByShop("volt").size());
        assertEquals(second.getPath(), db.getSavedImagesByShop("volt").get(0));
        db.close();
        assertEquals(1, ((ViewPager) view.findViewById(R.id.pager)).getAdapter().getCount());

        // Removing the last page finishes the viewer and starts SavedActivity again.
        button(view, "Remove").performClick();
        assertTrue(view.isFinishing());
        assertEquals(SavedActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noSavedPagesShowsPlaceholder() throws Exception {
        Activity saved = drawer(launch(), R.id.nav_saved);
        assertEquals(View.VISIBLE, saved.findViewById(R.id.noSaved).getVisibility());
        // isShown is false whether the list itself or a parent is hidden.
        assertFalse(saved.findViewById(R.id.savedList).isShown());
    }
}
