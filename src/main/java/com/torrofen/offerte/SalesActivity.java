/*
 * Shows a shop catalogue as a full-screen pager of page images and lets the user save the current
 * page. onCreate reads the shop id, catalogue name, page count and store name from the intent, and
 * getData turns them into one image URL per page for the pager adapter. selectNewPage opens a
 * page-picker dialog, and changePage moves the pager. saveImage first checks the db; if the page
 * is new, Picasso downloads it and a background thread writes the JPEG and records it in the db. A
 * main-thread handler then shows the confirmation toast.
 */
package com.torrofen.offerte;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.torrofen.offerte.adapters.SalesPagerAdapter;
import com.torrofen.offerte.db.Db;
import com.torrofen.offerte.fragments.PageSelectDialog;
import com.torrofen.offerte.utils.Logs;
import com.torrofen.offerte.utils.PreferenceHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SalesActivity extends BaseActivity {

    public static final String SHOP_ID_INTENT_KEY = "shop_id";
    public static final String SHOP_CATS_NAME_INTENT_KEY = "cats_names";
    public static final String SHOP_STORE_NAME_INTENT_KEY = "store_name";
    public static final String SHOP_PAGES_COUNT_INTENT_KEY = "pages_cnt";
    public static final String ALBUM_NAME = "Sales";
    /**
     * These four fields are filled from intent extras in onCreate, and every other method builds
     * URLs or db keys from them, so none is usable before onCreate runs.
     */
    String shopId;
    String catName;
    int pagesCount;
    String storeName;
    SalesPagerAdapter mSalesPagerAdapter;
    ViewPager mViewPager;
    /**
     * Built on the main thread in saveImage, so its handleMessage runs there even when the save
     * thread sends the message.
     */
    private Handler mHandler;
    // Picasso holds its targets weakly, so the page being saved is held here until it arrives.
    private Target mSaveTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sales);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // getExtras() is dereferenced directly, so the starting intent must carry extras.
        shopId = getIntent().getExtras().getString(SHOP_ID_INTENT_KEY);
        pagesCount = getIntent().getExtras().getInt(SHOP_PAGES_COUNT_INTENT_KEY);
        Logs.d(pagesCount + " count");
        catName = getIntent().getExtras().getString(SHOP_CATS_NAME_INTENT_KEY);

        storeName  = getIntent().getExtras().getString(SHOP_STORE_NAME_INTENT_KEY);

        // getData reads pagesCount, shopId and catName, so it has to run after the extras above
        // are read.
        mSalesPagerAdapter = new SalesPagerAdapter(getSupportFragmentManager(), getData(), storeName);
        mSalesPagerAdapter.setContext(this);
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mSalesPagerAdapter);

        PreferenceHelper pref = new PreferenceHelper(this);
        pref.updateShopViewedCatalog(shopId, catName);

        initAd();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If dispatch throws, the stack trace is printed and the event is reported as consumed
        // (true) instead of crashing the activity.
        boolean handled = true;
        try {
            handled = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handled;
    }

    /**
     * Builds one URL per page, from 1 to pagesCount, with the page number padded to two digits.
     * For example, 12 pages give 01 through 09, then 10, 11 and 12. A count of 0 yields an empty
     * list.
     */
    private List<String> getData() {
        List<String> rows = new ArrayList<>();
        for (int i = 1; i <= pagesCount; i++) {
            String page;
            if (i < 10) {
                page = "0" + i;
            } else {
                page = "" + i;
            }
            Logs.d("http://catalog-host.example/romania/data/"+shopId + "/" + catName + "/" + page + ".jpg");
            rows.add("http://catalog-host.example/romania/data/"+shopId + "/" + catName + "/" + page + ".jpg");
        }
        return rows;
    }

    public void selectNewPage(View v) {
        FragmentManager fm = getSupportFragmentManager();
        PageSelectDialog dialog = new PageSelectDialog();
        dialog.setPages(pagesCount);
        // The pager index is zero-based and the dialog is given a one-based page, so index 4 shows
        // page 5. An index equal to pagesCount maps to page 1.
        dialog.setCurrent((mViewPager.getCurrentItem() == pagesCount) ? 1 : mViewPager.getCurrentItem() + 1);
        dialog.show(fm, "pageDialog");
        Logs.d("current: " + mViewPager.getCurrentItem());
    }

    private String getPage() {
        // Uses the same two-digit padding as getData: index 0 gives "01" and index 11 gives "12".
        int item = mViewPager.getCurrentItem() + 1;
        return (item < 10 ? "0" : "") + item;
    }

    // Saves the currently shown page image to external storage and records it in the db
    public void saveImage(View v) {
        // The padded page string rebuilds the same URL getData produced for this page. It also
        // serves as the page key in the db.
        final String fileName = getPage();
        Db mDb = new Db(this);

        // An already-saved page only shows the toast and is not downloaded again.
        if(mDb.isSaved(shopId, catName, fileName)) {
            mDb.close();
            Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
        } else {
            mDb.close();
            String url = "http://catalog-host.example/romania/data/"+shopId + "/" + catName + "/" + fileName + ".jpg";

            final Context activity = this;
            mHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    Toast.makeText(activity, getString(R.string.saved), Toast.LENGTH_SHORT).show();
                }
            };

           // Picasso delivers onBitmapLoaded on the main thread, so the file write and db insert
           // are moved to a new thread.
           Picasso.with(this).load(url).into(mSaveTarget = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileOutputStream out = null;
                            File myImageFile = null;
                            try {
                                File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                                // createTempFile adds a random part between the prefix and ".jpg",
                                // so saving under the same shop, catalogue and page never
                                // overwrites an earlier file.
                                myImageFile = File.createTempFile(shopId + "_" + catName + "_" + fileName + "_", ".jpg", storageDir);
                                out = new FileOutputStream(myImageFile);
                                // Quality 100 keeps the highest JPEG quality.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                                // save in db
                                String endDate = catName.split("_")[1];
                                Db mDb = new Db(activity);
                                mDb.saveImage(shopId, storeName, catName, myImageFile.getAbsolutePath(), fileName, endDate);
                                mDb.close();
                            } catch (IOException e) {
                                Logs.d("error");
                                e.printStackTrace();
                                // Nothing was saved, so the "saved" toast is not shown.
                                return;
                            } finally {
                                try {
                                    out.close();
                                } catch (Exception e) {
                                    Logs.d("error >>>");
                                    e.printStackTrace();
                                }
                            }

                            // Reached only when no IOException occurred. The message value is
                            // ignored, because any message triggers the toast.
                            mHandler.sendEmptyMessage(1);
                            Logs.d("image saved to >>>" + myImageFile.getAbsolutePath());
                        }
                    }).start();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        }
    }

    /**
     * Expects a zero-based pager index.
     */
    public void changePage(int page) {
        mViewPager.setCurrentItem(page);
    }
}
