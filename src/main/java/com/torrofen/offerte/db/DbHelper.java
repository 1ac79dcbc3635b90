/*
 * Creates and upgrades the two SQLite tables used by Db and publishes their table and column names
 * for its queries. A fresh install runs onCreate, which builds both tables. Upgrading from version
 * 1 to 2 creates only the saved table and leaves favorites unchanged. The nested contract classes
 * hold the column names shared with Db.
 */
package com.torrofen.offerte.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DbHelper extends SQLiteOpenHelper {

    public static final String TABLE_FAVORITES_NAME = "favorites";
    /**
     * Each row pairs a shop id with a flag. The flag defaults to 0, but Db's only insert writes 1.
     */
    public static final String TABLE_FAVORITES_CREATE_SQL = "create table " +
            TABLE_FAVORITES_NAME + " (_id integer primary key autoincrement," +
            FavoritesContract.KEY_SHOP_ID + " text, " +
            FavoritesContract.KEY_IS_FAVORITE + " integer DEFAULT 0 );";

    public static final String TABLE_SAVED_NAME = "saved";
    /**
     * image_num is an integer column, so page lookups compare numbers. end_date is text, so date
     * cutoffs compare strings.
     */
    public static final String TABLE_SAVED_CREATE_SQL = "create table " +
            TABLE_SAVED_NAME + " (_id integer primary key autoincrement," +
            SavedContract.KEY_SHOP_ID + " text, " +
            SavedContract.KEY_CAT_NAME + " text, " +
            SavedContract.KEY_URI + " text, " +
            SavedContract.KEY_IMAGE_NUMBER + " integer, " +
            SavedContract.KEY_STORE_NAME + " text, " +
            SavedContract.KEY_END_DATE + " text );";

    private static final String DATABASE_NAME = "skidkiDB";
    /**
     * Raising this number makes existing databases go through onUpgrade; onCreate runs only when
     * no database exists.
     */
    private static final int DB_VERSION = 2;
    ContentValues cv;
    Context mContext;
    private Cursor mCursor;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(TABLE_FAVORITES_CREATE_SQL);
        db.execSQL(TABLE_SAVED_CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Any other pair of versions leaves the schema unchanged.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL(TABLE_SAVED_CREATE_SQL);
        }
    }

    /**
     * Implementing BaseColumns adds _ID, whose value "_id" matches the primary key in the create
     * statements.
     */
    public static class FavoritesContract implements BaseColumns {

        public static final String KEY_SHOP_ID = "shop_id";
        public static final String KEY_IS_FAVORITE = "is_favorite";
    }

    public static class SavedContract implements BaseColumns {

        public static final String KEY_SHOP_ID = "shop_id";
        public static final String KEY_CAT_NAME = "cat_name";
        public static final String KEY_URI = "uri";
        public static final String KEY_STORE_NAME = "store_name";
        public static final String KEY_IMAGE_NUMBER = "image_num";
        public static final String KEY_END_DATE = "end_date";
    }

}
