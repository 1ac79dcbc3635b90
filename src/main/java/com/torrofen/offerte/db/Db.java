/*
 * Reads and writes the SQLite store for favorite shops and saved catalog page images, getting the
 * database from DbHelper at the start of each method. All methods share the mDb and mCursor
 * fields, and each query closes its cursor before returning. Saved rows hold shop id, catalog
 * name, image location, page number, store name and end date. Reads group these rows by shop, list
 * them, fetch one by position, or select rows whose end date falls before a given value. close
 * releases the helper and the last database handle.
 */
package com.torrofen.offerte.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torrofen.offerte.domain.Shop;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Db {

    private final DbHelper mDbHelper;
    private final Context mContext;
    /**
     * Holds the handle from the most recent method call; close shuts it.
     */
    private SQLiteDatabase mDb;
    private ContentValues cv;
    /**
     * Reused by every query method and closed before that method returns.
     */
    private Cursor mCursor;
    private DateFormat format;
    private Calendar calendar;

    /**
     * SQLiteOpenHelper opens the database lazily, so constructing Db does no disk work until a
     * method runs.
     */
    public Db(Context context) {
        this.mContext = context;
        this.mDbHelper = new DbHelper(context);
    }

    // FAVORITES
    public long setFavorite(String shopId) {

        mDb = mDbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(DbHelper.FavoritesContract.KEY_SHOP_ID, shopId);
        cv.put(DbHelper.FavoritesContract.KEY_IS_FAVORITE, 1);
        // Returns the new row id, or -1 if the insert fails. Shop ids are not unique, so two calls
        // for one shop store two rows, and removeFavorite deletes both.
        return mDb.insert(DbHelper.TABLE_FAVORITES_NAME, null, cv);
    }

    public boolean isFavorite(String shopId) {

        mDb = mDbHelper.getReadableDatabase();

        String sqlQuery = "SELECT * FROM " + DbHelper.TABLE_FAVORITES_NAME
                + " WHERE " + DbHelper.FavoritesContract.KEY_SHOP_ID + " = ?";

        mCursor = mDb.rawQuery(sqlQuery, new String[]{shopId});
        int cnt = mCursor.getCount();

        mCursor.close();
        // Any matching row counts; the is_favorite column is not checked.
        return cnt != 0;
    }

    public void removeFavorite(String shopId) {

        mDb = mDbHelper.getWritableDatabase();
        mDb.delete(DbHelper.TABLE_FAVORITES_NAME,
                DbHelper.FavoritesContract.KEY_SHOP_ID + " = ?", new String[]{shopId});
    }

    public ArrayList<String> getFavorites() {

        mDb = mDbHelper.getReadableDatabase();
        ArrayList<String> favs = new ArrayList<String>();

        String sqlQuery = "SELECT * FROM " + DbHelper.TABLE_FAVORITES_NAME;
        mCursor = mDb.rawQuery(sqlQuery, new String[]{});
        // The loop runs only after moveToFirst succeeds, so an empty table yields an empty list.
        if (mCursor.moveToFirst())
            do {
                String val = mCursor.getString(mCursor.getColumnIndex(DbHelper.FavoritesContract.KEY_SHOP_ID));
                favs.add(val);
            } while (mCursor.moveToNext());
        mCursor.close();
        return favs;
    }

    // SAVED
    public long saveImage(String shopId, String store, String cat, String link, String imgNum, String catEnd) {

        mDb = mDbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(DbHelper.SavedContract.KEY_SHOP_ID, shopId);
        cv.put(DbHelper.SavedContract.KEY_STORE_NAME, store);
        cv.put(DbHelper.SavedContract.KEY_CAT_NAME, cat);
        cv.put(DbHelper.SavedContract.KEY_URI, link);
        // imgNum must be a decimal integer, otherwise parseInt throws NumberFormatException and
        // nothing is inserted.
        cv.put(DbHelper.SavedContract.KEY_IMAGE_NUMBER, Integer.parseInt(imgNum));
        // The end date is stored as text, and the date queries compare it as text, so its format
        // must sort in time order, such as zero-padded year-month-day.
        cv.put(DbHelper.SavedContract.KEY_END_DATE, catEnd);

        return mDb.insert(DbHelper.TABLE_SAVED_NAME, null, cv);
    }


    /**
     * Builds one Shop per distinct shop id. The first row seen sets the name, the preview image
     * and one page, and each later row adds a page. For example, rows A, A, B give A with 2 pages
     * and B with 1. The list order follows HashMap iteration, not row order.
     */
    public ArrayList<Shop> getSavedShops() {

        mDb = mDbHelper.getReadableDatabase();
        HashMap<String, Shop> result = new HashMap<String, Shop>();

        String sqlQuery = "SELECT * FROM " + DbHelper.TABLE_SAVED_NAME;
        mCursor = mDb.rawQuery(sqlQuery, new String[]{});
        String shopId;
        if (mCursor.moveToFirst()) {
            do {
                shopId = mCursor.getString(mCursor.getColumnIndex(DbHelper.SavedContract.KEY_SHOP_ID));
                String storeName = mCursor.getString(mCursor.getColumnIndex(DbHelper.SavedContract.KEY_STORE_NAME));
                Shop shop;
                if (result.containsKey(shopId)) {
                    shop = result.get(shopId);
                    shop.setPages(shop.getPages() + 1);
                } else {
                    shop = new Shop();
                    shop.setPages(1);
                    shop.setStoreName(storeName);
                    shop.setId(shopId);

                    String uri = mCursor.getString(mCursor.getColumnIndex(DbHelper.SavedContract.KEY_URI));
                    shop.setPreviewImg(uri);
                    result.put(shopId, shop);

                }
            } while (mCursor.moveToNext());
        }
        mCursor.close();

        ArrayList<Shop> res = new ArrayList<>();
        for (Map.Entry<String, Shop> entry : result.entrySet()) {
            res.add(entry.getValue());
        }
        return res;
    }

    /**
     * Returns an empty list when the shop has no saved rows. Rows come in SQLite's order because
     * no ORDER BY is given.
     */
    public ArrayList<String> getSavedImagesByShop(String shopId) {

        mDb = mDbHelper.getReadableDatabase();
        ArrayList<String> data = new ArrayList<String>();

        String sqlQuery = "SELECT * FROM " + DbHelper.TABLE_SAVED_NAME +
                " where " + DbHelper.SavedContract.KEY_SHOP_ID + " = ?";

        mCursor = mDb.rawQuery(sqlQuery, new String[]{shopId});
        if (mCursor.moveToFirst()) {
            do {
                String val = mCursor.getString(mCursor.getColumnIndex(DbHelper.SavedContract.KEY_URI));
                data.add(val);
            } while (mCursor.moveToNext());
        }
        mCursor.close();

        return data;
    }

    public boolean isSaved(String shopId, String cat, String pageNum) {

        mDb = mDbHelper.getReadableDatabase();

        String sqlQuery = "SELECT * FROM " + DbHelper.TABLE_SAVED_NAME +
                " WHERE " + DbHelper.SavedContract.KEY_SHOP_ID + " = ? and " +
                DbHelper.SavedContract.KEY_CAT_NAME + " = ? and " +
                DbHelper.SavedContract.KEY_IMAGE_NUMBER + " = ?";

        // pageNum is bound as text, but SQLite converts it to a number when comparing against the
        // integer image_num column, so "3" matches 3.
        mCursor = mDb.rawQuery(sqlQuery, new String[]{shopId, cat, pageNum});
        int cnt = mCursor.getCount();
        mCursor.close();

        return cnt != 0;
    }

    /**
     * Returns the image locations of rows whose end date sorts before date as text.
     * cleanOldSavedImages removes rows by the same condition, so calling both with the same date
     * covers the same rows.
     */
    public ArrayList<String> getOldSavedImages(String date) {

        mDb = mDbHelper.getReadableDatabase();
        ArrayList<String> data = new ArrayList<String>();

        String sqlQuery = "SELECT " + DbHelper.SavedContract.KEY_URI + ", " + DbHelper.SavedContract.KEY_END_DATE +
                " FROM " + DbHelper.TABLE_SAVED_NAME +
                " where " + DbHelper.SavedContract.KEY_END_DATE + " < ?";
        mCursor = mDb.rawQuery(sqlQuery, new String[]{date});
        if (mCursor.moveToFirst()) {
            do {
                String val = mCursor.getString(mCursor.getColumnIndex(DbHelper.SavedContract.KEY_URI));
                data.add(val);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return data;
    }

    /**
     * The test is a strict less-than, so rows whose end date equals date are kept.
     */
    public void cleanOldSavedImages(String date) {

        mDb = mDbHelper.getReadableDatabase();
        mDb.delete(DbHelper.TABLE_SAVED_NAME,
                DbHelper.SavedContract.KEY_END_DATE + " < ?", new String[]{date});
    }

    /**
     * Deletes every row matching both the shop and the location, duplicates included.
     */
    public void removeSavedImg(String shopId, String link) {

        mDb = mDbHelper.getWritableDatabase();
        mDb.delete(DbHelper.TABLE_SAVED_NAME,
                DbHelper.SavedContract.KEY_SHOP_ID + " = ? and " + DbHelper.SavedContract.KEY_URI + " = ?",
                new String[]{shopId, link});
    }

    /**
     * imgNum is a zero-based offset into the shop's rows in SQLite's order; 0 gives the first row.
     * A non-numeric value makes parseInt throw before the query runs.
     */
    public String getSavedImgLink(String shopId, String imgNum) {
        mDb = mDbHelper.getReadableDatabase();

        // the offset is parsed as a number so it cannot alter the query
        String sqlQuery = "SELECT " + DbHelper.SavedContract.KEY_URI +
                " FROM " + DbHelper.TABLE_SAVED_NAME + " where " + DbHelper.SavedContract.KEY_SHOP_ID
                + " = ? LIMIT " + Integer.parseInt(imgNum) + ",1";
        mCursor = mDb.rawQuery(sqlQuery, new String[]{shopId});
        // Stays empty when the offset is past the last row.
        String link = "";
        if (mCursor.moveToFirst()) {
            link = mCursor.getString(mCursor.getColumnIndex(DbHelper.SavedContract.KEY_URI));
        }
        mCursor.close();
        return link;
    }

    public void close() {
        // Closing the helper closes the database it opened, and mDb is then closed as well. mDb is
        // null only if no method has run yet.
        if (mDbHelper != null) {
            mDbHelper.close();

        }
        if (mDb != null) {
            mDb.close();
        }
    }
}
