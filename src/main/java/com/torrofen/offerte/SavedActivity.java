/*
 * Lists the shops that have saved pages, in a two-column grid. The list is reloaded from the db on
 * every resume, so deletions made in another screen show up on return. When nothing is saved, a
 * placeholder layout replaces the grid.
 */
package com.torrofen.offerte;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.torrofen.offerte.adapters.SavedShopsAdapter;
import com.torrofen.offerte.db.Db;
import com.torrofen.offerte.domain.Shop;

import java.util.ArrayList;

public class SavedActivity extends BaseActivity {

    RecyclerView savedDataList;
    RecyclerView.LayoutManager gridLayoutManager;
    SavedShopsAdapter savedShopsAdapter;
    LinearLayout llNoSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved);
        savedDataList = findViewById(R.id.savedList);
        llNoSaved = findViewById(R.id.noSaved);
        // Sets the bar title for this screen.
        setBarStyle(getString(R.string.saved_screen));
    }


    @Override
    protected void onResume() {
        super.onResume();
        Db mDb = new Db(this);
        // The db is closed right after the read, so each resume opens a fresh connection.
        ArrayList<Shop> data = mDb.getSavedShops();
        mDb.close();

        // The grid and the empty placeholder are never both visible.
        if(data.size() == 0) {
            llNoSaved.setVisibility(View.VISIBLE);
            savedDataList.setVisibility(View.GONE);
        } else {
            llNoSaved.setVisibility(View.GONE);
            savedDataList.setVisibility(View.VISIBLE);
        }

        savedDataList.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(this, 2);
        savedDataList.setLayoutManager(gridLayoutManager);

        // A new adapter is built on every resume instead of updating the old one, so the grid
        // always reflects the latest query.
        savedShopsAdapter = new SavedShopsAdapter(this, data);
        savedDataList.setAdapter(savedShopsAdapter);
    }
}
