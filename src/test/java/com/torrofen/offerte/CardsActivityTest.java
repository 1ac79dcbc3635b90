/*
 * Opens the cards screen for mega's card catalog with data.json served, and checks price and
 * discount rendering, search filtering, adult hiding and the failure path. Each test builds the
 * activity directly from intent(), not through the catalog list.
 */
package com.torrofen.offerte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torrofen.offerte.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

public class CardsActivityTest extends AppCase {

    /**
     * Three cards: milk with every field, bread with empty weight and old_price and no addition,
     * and wine marked forAdult 1.
     */
    private static final String CARDS = "{\"cards\":["
            + "{\"title\":\"Milk\",\"weight\":\"1 l\",\"new_price\":\"5,49\",\"old_price\":\"6,99\",\"addition\":\"3.5% fat\",\"image\":\"milk.jpg\",\"forAdult\":0},"
            + "{\"title\":\"Rye bread\",\"weight\":\"\",\"new_price\":\"3,20\",\"old_price\":\"\",\"image\":\"bread.jpg\",\"forAdult\":0},"
            + "{\"title\":\"Red wine\",\"weight\":\"0.75 l\",\"new_price\":\"29,99\",\"old_price\":\"39,99\",\"image\":\"wine.jpg\",\"forAdult\":1}]}";

    /**
     * cats_names holds the catalog name, which is also the folder in the data path that open()
     * serves.
     */
    private Intent intent() {
        return new Intent(context(), CardsActivity.class)
                .putExtra("store_name", "Mega Market").putExtra("shop_id", "mega")
                .putExtra("cats_names", "2020-02-01_2099-11-30").putExtra("pages_cnt", 0);
    }

    private CardsActivity open() throws Exception {
        // The path joins the shop_id and catalog name extras:
        // /romania/data/mega/2020-02-01_2099-11-30/data.json.
        serve("/romania/data/mega/2020-02-01_2099-11-30/data.json", CARDS);
        final CardsActivity activity = (CardsActivity) start(CardsActivity.class, intent());
        // Three children mean all three cards are bound.
        waitFor(() -> cards(activity).getChildCount() == 3);
        return activity;
    }

    private static RecyclerView cards(CardsActivity activity) {
        return activity.findViewById(R.id.cardsRecycler);
    }

    @Test
    public void cardsShowPricesDiscountAndSearchFilters() throws Exception {
        final CardsActivity activity = open();
        View milk = cards(activity).getChildAt(0);
        assertEquals("Milk, 1 l", text(milk, R.id.title));
        assertEquals("5,49 lei", text(milk, R.id.newPrice));
        TextView old = milk.findViewById(R.id.oldPrice);
        assertEquals("6,99 lei", old.getText().toString());
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // 6,99 to 5,49 is 1.50 off, 1.50 / 6.99 ≈ 0.2146, shown as 21 with an en dash sign.
        assertEquals("–21%", text(milk, R.id.percent));
        assertEquals("3.5% fat", text(milk, R.id.addition));
        View bread = cards(activity).getChildAt(1);
        assertEquals("Rye bread", text(bread, R.id.title));
        // Bread has no old price, so no discount is shown at all.
        assertEquals(View.GONE, bread.findViewById(R.id.percent).getVisibility());
        // Without updateAdult(false) the wine row keeps its real title.
        assertEquals("Red wine, 0.75 l", text(cards(activity).getChildAt(2), R.id.title));

        EditText search = activity.getSupportActionBar().getCustomView().findViewById(R.id.search);
        // Upper-case "BREAD" still matches "Rye bread", so the search ignores case and leaves
        // exactly one row.
        search.setText("BREAD");
        waitFor(() -> cards(activity).getChildCount() == 1);
        assertEquals("Rye bread", text(cards(activity).getChildAt(0), R.id.title));
    }

    @Test
    public void adultCardIsHiddenFromMinors() throws Exception {
        // Set before the activity opens so the adapter reads it while binding.
        new PreferenceHelper(context()).updateAdult(false);
        CardsActivity activity = open();
        View wine = cards(activity).getChildAt(2);
        assertEquals("Adults only product", text(wine, R.id.title));
        assertEquals(View.INVISIBLE, wine.findViewById(R.id.newPrice).getVisibility());
        assertEquals(View.INVISIBLE, wine.findViewById(R.id.productIV).getVisibility());
    }

    @Test
    public void failedRequestStopsTheSpinnerAndSaysSo() throws Exception {
        // Port 0 binds a free port, and the socket closes at the end of the try, so connections to
        // that port are refused and the data request fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        final CardsActivity activity = (CardsActivity) start(CardsActivity.class, intent());
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.problem_loading), ShadowToast.getTextOfLatestToast());
    }
}
