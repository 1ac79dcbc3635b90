/*
 * Shows the saved page images of one shop in a full-screen pager and lets the user delete the
 * current one. getData fetches the shop's saved image paths from the db, and setAdapter rebuilds
 * the pager from them. When the list is empty, setAdapter returns to the saved-shops screen and
 * finishes this one. removeImg deletes the db record first, removes the file on a background
 * thread, then reloads the list and repositions the pager.
 */
package com.torrofen.offerte;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torrofen.offerte.adapters.SavedPagerAdapter;
import com.torrofen.offerte.db.Db;
import com.torrofen.offerte.utils.Logs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SavedViewActivity extends AppCompatActivity {

    public static final String SHOP_ID_INTENT_KEY = "shop_id";
    public static final String SHOP_CATS_NAME_INTENT_KEY = "cat_name";
    public static final String SHOP_STORE_NAME_INTENT_KEY = "store_name";
    public static final String SHOP_PAGES_COUNT_INTENT_KEY = "pages_cnt";
    String shopId;
    String catName;
    int pagesCount;
    String storeName;
    SavedPagerAdapter mSavedPagerAdapter;
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_saved_view);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Only the shop id and store name are used later. The shop id keys every db query in this
        // class.
        shopId = getIntent().getExtras().getString(SHOP_ID_INTENT_KEY);
        pagesCount = getIntent().getExtras().getInt(SHOP_PAGES_COUNT_INTENT_KEY);
        storeName  = getIntent().getExtras().getString(SHOP_STORE_NAME_INTENT_KEY);
        mViewPager = findViewById(R.id.pager);

        // An empty result here closes this screen immediately, in favour of SavedActivity.
        setAdapter(getData(), 0);
    }

    private List<String> getData() {
        Db mDb = new Db(this);
        ArrayList<String> rows = mDb.getSavedImagesByShop(shopId);
        mDb.close();
        return rows;
    }

    private void setAdapter(List<String> data, int currentPos) {
        // This covers both opening with no saved images and deleting the last one; SavedActivity
        // is started and this activity finished.
        if(data.size() == 0) {
            startActivity(new Intent(getApplicationContext(), SavedActivity.class));
            finish();
        } else {
            // A fresh adapter replaces the old one, because the data list is re-queried after each
            // removal.
            mSavedPagerAdapter = new SavedPagerAdapter(getSupportFragmentManager(), data, storeName);
            mSavedPagerAdapter.setContext(this);

            mViewPager.setAdapter(mSavedPagerAdapter);
            mViewPager.setCurrentItem(currentPos);
        }
    }

    public void removeImg(View v) {
        Db mDb = new Db(this);
        int removedPos = mViewPager.getCurrentItem();
        // The zero-based pager index, as an unpadded decimal string, is the page key passed to the
        // db lookup.
        String removedPage = (removedPos)+"";
        final String link = mDb.getSavedImgLink(shopId, removedPage);
        // The record is deleted before the pager reloads, so the following getData no longer
        // returns it.
        mDb.removeSavedImg(shopId, link);
        mDb.close();

        Logs.d("page: "+removedPage);
        Logs.d("link: "+link);

        // The file is deleted off the main thread, and the pager rebuild below does not wait for
        // it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    File file = new File(link);
                    file.delete();
                    Logs.d("deleted: "+link);
                }
                catch(Exception e)
                {
                    Logs.d(e.getMessage());
                }

            }
        }).start();

        // The pager reopens one position before the removed page; removing index 3 shows index 2.
        setAdapter(getData(), removedPos - 1);
    }
}
