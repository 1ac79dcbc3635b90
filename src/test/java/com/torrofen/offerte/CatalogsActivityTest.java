/*
 * Checks the catalog list that opens from a shop row: dates, ads, bar colours, the empty state,
 * where each row leads, launch-count ad loading and the analytics screen name. Every test starts
 * from launchWithShops, so the rows follow SHOPS.
 */
package com.torrofen.offerte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionBarContainer;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.torrofen.offerte.utils.PreferenceHelper;

import org.junit.Test;

import java.lang.reflect.Field;

public class CatalogsActivityTest extends AppCase {

    /** Taps the name of the shop in the given row of the shops tab and opens its catalogues. */
    private Activity openShop(int row) throws Exception {
        // No shop is a favorite, so rows keep the SHOPS order: 0 mega, 1 volt, 2 fresh.
        MainActivity main = launchWithShops();
        shops(main).getChildAt(row).findViewById(R.id.shopName).performClick();
        Activity catalogs = startNext();
        // Either condition ends the wait, because fresh has no catalogs and only shows noActions.
        waitFor(() -> ((ListView) catalogs.findViewById(R.id.lView)).getChildCount() > 0
                || catalogs.findViewById(R.id.noActions).getVisibility() == View.VISIBLE);
        return catalogs;
    }

    @Test
    public void shopRowOpensItsCataloguesWithDatesAndAds() throws Exception {
        Activity catalogs = openShop(1);
        View row = ((ListView) catalogs.findViewById(R.id.lView)).getChildAt(0);
        assertEquals("Gadgets", text(row, R.id.promo));
        // The name "2020-01-01_2099-10-31" is split at the underscore and each date is shown as
        // dd-MM-yyyy.
        assertEquals("from 01-01-2020", text(row, R.id.fromDate));
        assertEquals("to 31-10-2099", text(row, R.id.toDate));
        assertTrue(text(row, R.id.timeLeft).startsWith("Days left: "));
        // The catalog has never been opened in this test, so it is still marked new.
        assertEquals(View.VISIBLE, row.findViewById(R.id.newCats).getVisibility());
        // Volt has one catalog and shows the big ad; mega with two shows the small one further
        // down.
        assertEquals(View.VISIBLE, catalogs.findViewById(R.id.bigAd).getVisibility());
        assertEquals(View.GONE, catalogs.findViewById(R.id.smallAd).getVisibility());
        assertEquals(View.GONE, catalogs.findViewById(R.id.noActions).getVisibility());
    }

    @Test
    public void barTakesTheThemeColours() throws Exception {
        AppCompatActivity catalogs = (AppCompatActivity) openShop(1);
        CharSequence title = catalogs.getSupportActionBar().getTitle();
        assertEquals("Catalogues of Volt Electro", title.toString());
        ForegroundColorSpan colour = ((Spanned) title).getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        assertEquals(ContextCompat.getColor(catalogs, R.color.title_light), colour.getForegroundColor());
        // The bar colour is read from the private mBackground field by reflection.
        Field background = ActionBarContainer.class.getDeclaredField("mBackground");
        background.setAccessible(true);
        ColorDrawable bar = (ColorDrawable) background.get(catalogs.findViewById(R.id.action_bar_container));
        assertEquals(ContextCompat.getColor(catalogs, R.color.bar_light), bar.getColor());
    }

    @Test
    public void shopWithoutCataloguesShowsNoActions() throws Exception {
        Activity catalogs = openShop(2);
        assertEquals(View.VISIBLE, catalogs.findViewById(R.id.noActions).getVisibility());
    }

    @Test
    public void rowOpensCardsOrPagesAndMarksCatalogueViewed() throws Exception {
        Activity catalogs = openShop(0);
        ListView list = catalogs.findViewById(R.id.lView);
        assertEquals(View.VISIBLE, catalogs.findViewById(R.id.smallAd).getVisibility());

        // Row 1 is mega's 0-page catalog with cards, so it leads to CardsActivity; row 0 has 3
        // pages and leads to SalesActivity.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity cards = startNext();
        assertEquals(CardsActivity.class, cards.getClass());
        assertFalse(new PreferenceHelper(cards).isNewCatalog("mega", "2020-02-01_2099-11-30"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity pages = startNext();
        assertEquals(SalesActivity.class, pages.getClass());
        assertEquals(3, pages.getIntent().getIntExtra("pages_cnt", 0));
        assertFalse(new PreferenceHelper(pages).isNewCatalog("mega", "2020-01-01_2099-12-31"));

        View first = list.getChildAt(0);
        assertEquals("Whole store", text(first, R.id.desc));
        // Row 0's view is passed back in as the recycled view for position 1; Weekly has no
        // additional text, so the adapter must clear desc to "" and not keep "Whole store".
        assertEquals("", text(list.getAdapter().getView(1, first, list), R.id.desc));
    }

    @Test
    public void catalogueTileOpensPages() throws Exception {
        MainActivity main = launchWithShops();
        RecyclerView grid = main.findViewById(R.id.catalogsList);
        // The grid is measured and laid out by hand at 480 by 800 so that it has children to
        // click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        // Tiles follow the shops' catalogs in order, mega's two and then volt's, so index 2 is
        // volt's.
        grid.getChildAt(2).performClick();
        Activity pages = startNext();
        assertEquals(SalesActivity.class, pages.getClass());
        assertEquals("volt", pages.getIntent().getStringExtra("shop_id"));
    }

    @Test
    public void adsLoadOnlyAfterFifteenLaunches() throws Exception {
        Activity quiet = openShop(0);
        assertFalse(((AdView) quiet.findViewById(R.id.adView)).isLoading());

        // Raising the launch count 20 times puts it past the limit the test name gives.
        for (int i = 0; i < 20; i++) new PreferenceHelper(context()).updateLaunchCount();
        Activity catalogs = openShop(0);
        assertTrue(((AdView) catalogs.findViewById(R.id.adView)).isLoading());
    }

    @Test
    public void screensReportTheirNameToTheTracker() throws Exception {
        Activity catalogs = openShop(1);
        // "&cd" is the tracker's screen name field, and the catalogs screen sets it to the shop
        // id.
        assertEquals("volt", ((AnalyticsApplication) catalogs.getApplication()).getDefaultTracker().get("&cd"));
    }
}
