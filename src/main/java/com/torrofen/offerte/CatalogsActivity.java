/*
 * Lists the catalogs of one shop passed in through the intent and opens the chosen one. onCreate
 * reads the extras, trims the stored viewed-catalog record to the names now present, reports a
 * screen view, and picks an empty-state panel and an ad size from the catalog count; any exception
 * there sends the user back to MainActivity. The list adapter is rebuilt in onResume, and a tap
 * starts either the cards screen or the sales screen with the extras that screen reads.
 */
package com.torrofen.offerte;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torrofen.offerte.adapters.CatalogsAdapter;
import com.torrofen.offerte.domain.Catalog;
import com.torrofen.offerte.utils.Logs;

import java.util.ArrayList;
import java.util.HashSet;

public class CatalogsActivity extends BaseActivity {

    ListView lView;
    CatalogsAdapter mAdapter;
    String shopId;
    CharSequence[] catalogsNames;
    ArrayList<Catalog> data;
    LinearLayout noActionsLL;

    Catalog cat;
    String storeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalogs);
        initViews();

        try {
            shopId = getIntent().getExtras().getString("shop_id");
            catalogsNames = getIntent().getExtras().getCharSequenceArray("cats_names");
            data = getIntent().getParcelableArrayListExtra("catalogs");
            storeName = getIntent().getExtras().getString("store_name");

            updateCurrentCats();

            // The screen name sent is the shop id alone.
            sendGAMessage("" + shopId);
            if (data.size() == 0) {
                noActionsLL.setVisibility(View.VISIBLE);
            } else {
                noActionsLL.setVisibility(View.GONE);
            }

            // Ad choice by count: 0 or 1 catalogs shows the big ad, 2 shows the small one, 3 or
            // more shows none.
            if (data.size() == 1 || data.size() == 0) {
                findViewById(R.id.bigAd).setVisibility(View.VISIBLE);
                initBigAd();
            }
            if (data.size() == 2) {
                findViewById(R.id.smallAd).setVisibility(View.VISIBLE);
                initAd();
            }

            ActionBar bar = getSupportActionBar();
            // A plain title is set first; setBarStyle then replaces it with the colored version,
            // and if that fails this one stays.
            bar.setTitle(getString(R.string.actions) + " " + storeName);
            setBarStyle(getString(R.string.actions) + " " + storeName);
        } catch (Exception e) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        }
    }

    /**
     * Passes the set of current catalog names so catalogs no longer offered can be dropped from
     * the viewed record; duplicate names collapse into one entry.
     */
    private void updateCurrentCats() {
        HashSet<String> currentCats = new HashSet<>();
        for (Catalog cat : data) {
            currentCats.add(cat.getName());
        }
        prefHelper.cleanShopViewedCatalogs(shopId, currentCats);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, not only in onCreate, so returning from a catalog gets a fresh
        // adapter over the same data.
        initAdapter();
    }

    private void initViews() {
        lView = findViewById(R.id.lView);
        noActionsLL = findViewById(R.id.noActions);
    }

    private void initAdapter() {
        mAdapter = new CatalogsAdapter(this.getApplicationContext(), data);
        lView.setAdapter(mAdapter);
        lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Catalog catalog = data.get(pos);
                // has_cards equal to 1 opens CardsActivity; any other value opens SalesActivity.
                Intent intObj = new Intent(getApplicationContext(), catalog.getHas_cards() == 1 ? CardsActivity.class : SalesActivity.class);

                Logs.d(catalog.getName());
                intObj.putExtra("store_name", catalog.getStoreName());
                intObj.putExtra("shop_id", catalog.getShopId());
                // Here cats_names carries a single catalog name, which CardsActivity reads back as
                // a String.
                intObj.putExtra("cats_names", catalog.getName());
                intObj.putExtra("pages_cnt", catalog.getPages());
                startActivity(intObj);
            }
        });
    }
}
