package com.torrofen.offerte;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrofen.offerte.utils.PreferenceHelper;

import org.junit.Test;

public class MainActivityTest extends AppCase {

    @Test
    public void launcherOpensShopsAndCatalogsTabs() throws Exception {
        serve("/romania/data/shops_ro.json", SHOPS);
        final MainActivity activity = launch();
        final ListView shops = activity.findViewById(R.id.lView);
        final RecyclerView catalogs = activity.findViewById(R.id.catalogsList);
        waitFor(() -> shops.getChildCount() == 3);

        assertEquals("Mega Market", ((TextView) shops.getChildAt(0).findViewById(R.id.shopName)).getText().toString());
        assertEquals("Catalogues: 2", ((TextView) shops.getChildAt(0).findViewById(R.id.pagesCnt)).getText().toString());
        assertEquals("Volt Electro", ((TextView) shops.getChildAt(1).findViewById(R.id.shopName)).getText().toString());
        assertEquals(3, catalogs.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) catalogs.getLayoutManager()).getSpanCount());
        assertEquals(1, new PreferenceHelper(activity).getLaunchCount());
        assertEquals("GET http://offers-backend.example/romania/data/shops_ro.json HTTP/1.1", server.takeRequest().getRequestLine());
    }
}
