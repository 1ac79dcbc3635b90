/*
 * Checks, without launching any screen, the rules the UI and jobs depend on. These are the day
 * difference and the remaining-days text for a catalogue's date range, which catalogues count as
 * new, when the rate dialog is due, and the Db queries for saved pages and favourites. Dates are
 * built relative to today through day(), so the expected texts hold on whatever day the suite
 * runs.
 */
package com.torrofen.offerte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.torrofen.offerte.adapters.CatalogsAdapter;
import com.torrofen.offerte.adapters.TabCatalogsAdapter;
import com.torrofen.offerte.db.Db;
import com.torrofen.offerte.domain.Shop;
import com.torrofen.offerte.utils.PreferenceHelper;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The rules the jobs rest on: dates, the preference rules and the database queries. */
public class RulesTest extends AppCase {

    private static final long HOUR = TimeUnit.HOURS.toMillis(1);

    /**
     * Formats today shifted by whole days as yyyy-MM-dd, the form catalogue ranges use. For
     * example, day(-1) is yesterday's date.
     */
    private static String day(int fromToday) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + fromToday * 24 * HOUR));
    }

    @Test
    public void dateDiffAndDaysLeftText() {
        Date now = new Date();
        // 36 hours ahead counts as 2 days and 10 hours back as 1. A partial day is rounded up, and
        // a past date does not come out negative.
        assertEquals(2, CatalogsAdapter.getDateDiff(now, new Date(now.getTime() + 36 * HOUR), TimeUnit.DAYS));
        assertEquals(1, CatalogsAdapter.getDateDiff(now, new Date(now.getTime() - 10 * HOUR), TimeUnit.DAYS));

        TabCatalogsAdapter tiles = new TabCatalogsAdapter(context(), new ArrayList<Shop>(), false);
        // A range starting in the future reads "Starts soon". An end 10 days ahead reads 11 days
        // left, an end yesterday "One day left" and one two days back "Last day".
        assertEquals("Starts soon", tiles.getLeftDays(day(2) + "_" + day(9)));
        assertEquals("Days left: 11", tiles.getLeftDays(day(-5) + "_" + day(10)));
        assertEquals("One day left", tiles.getLeftDays(day(-5) + "_" + day(-1)));
        assertEquals("Last day", tiles.getLeftDays(day(-5) + "_" + day(-2)));
        // getDates shows only day and month of each end, as dd.MM joined by a dash.
        assertEquals("Valid: 05.01—31.08", tiles.getDates("2027-01-05_2027-08-31"));
    }

    @Test
    public void newCatalogueRules() {
        PreferenceHelper prefs = new PreferenceHelper(context());
        Shop shop = new Gson().fromJson("{\"id\":\"mega\",\"catalogs\":[{\"name\":\"a\"},{\"name\":\"b\"}]}", Shop.class);
        assertTrue(prefs.isNewCatalog("mega", "a"));
        // Viewing catalogue "a" clears its new flag, but the shop stays new until "b" is viewed
        // too.
        prefs.updateShopViewedCatalog("mega", "a");
        assertFalse(prefs.isNewCatalog("mega", "a"));
        assertTrue(prefs.getShopIsNew(shop));
        prefs.updateShopViewedCatalog("mega", "b");
        assertFalse(prefs.getShopIsNew(shop));

        // Keeps only viewed names found in the given set. "a" is forgotten and so reads as new
        // again, "b" stays viewed, and "c", never viewed, adds nothing.
        prefs.cleanShopViewedCatalogs("mega", new HashSet<>(Arrays.asList("b", "c")));
        assertTrue(prefs.isNewCatalog("mega", "a"));
        assertFalse(prefs.isNewCatalog("mega", "b"));
    }

    @Test
    public void rateDialogRules() {
        PreferenceHelper prefs = new PreferenceHelper(context());
        SharedPreferences stored = context().getSharedPreferences("main", 0);
        // 39 launches is one short, and a single updateLaunchCount reaches the 40 at which the
        // dialog is due.
        stored.edit().putInt("launch_count", 39).commit();
        assertFalse(prefs.isShowRateDialog());
        prefs.updateLaunchCount();
        assertTrue(prefs.isShowRateDialog());
        // "Yes" and "don't ask again" stop the dialog for good. "Later" stores a date, which
        // blocks it at 29 days old and lets it show again at 30.
        prefs.setRateAnswer(PreferenceHelper.DIALOG_RATE_YES);
        assertFalse(prefs.isShowRateDialog());
        prefs.setRateAnswer(PreferenceHelper.DIALOG_RATE_DONT_ASK_AGAIN);
        assertFalse(prefs.isShowRateDialog());
        prefs.setRateLater();
        assertFalse(prefs.isShowRateDialog());
        prefs.setRateAnswer(day(-29));
        assertFalse(prefs.isShowRateDialog());
        prefs.setRateAnswer(day(-30));
        assertTrue(prefs.isShowRateDialog());
    }

    @Test
    public void savedExpiredAndFavoriteQueries() {
        Db db = new Db(context());
        db.saveImage("mega", "Mega Market", "2020-01-01_2020-01-31", "/a", "01", "2020-01-31");
        db.saveImage("mega", "Mega Market", "2020-02-01_2099-12-31", "/b", "03", "2099-12-31");
        db.saveImage("volt", "Volt Electro", "2020-02-01_2099-12-31", "/c", "01", "2099-12-31");
        // isSaved matches shop, catalogue and page number together, so page 01 of mega's second
        // catalogue is not saved.
        assertTrue(db.isSaved("mega", "2020-01-01_2020-01-31", "01"));
        assertFalse(db.isSaved("mega", "2020-02-01_2099-12-31", "01"));

        // Saved pages are grouped into one Shop per id. The row order is not relied on, so mega is
        // picked by id.
        List<Shop> shops = db.getSavedShops();
        assertEquals(2, shops.size());
        Shop mega = shops.get(0).getId().equals("mega") ? shops.get(0) : shops.get(1);
        assertEquals(2, mega.getPages());
        // Mega has two saved pages, and its preview is the first one's path.
        assertEquals("/a", mega.getPreviewImg());
        // The index is a zero-based position among the shop's saved pages, not a page number. "1"
        // gives mega's second page /b, and "2", past the end, gives an empty string.
        assertEquals("/b", db.getSavedImgLink("mega", "1"));
        assertEquals("", db.getSavedImgLink("mega", "2"));

        // Only /a ends (2020-01-31) before 2020-02-01, so it alone is old, and cleaning removes
        // just that row.
        assertEquals(Arrays.asList("/a"), db.getOldSavedImages("2020-02-01"));
        db.cleanOldSavedImages("2020-02-01");
        assertEquals(Arrays.asList("/b"), db.getSavedImagesByShop("mega"));

        db.setFavorite("volt");
        assertTrue(db.isFavorite("volt"));
        assertFalse(db.isFavorite("mega"));
        assertEquals(Arrays.asList("volt"), db.getFavorites());
        db.removeFavorite("volt");
        assertTrue(db.getFavorites().isEmpty());
        db.close();
    }
}
