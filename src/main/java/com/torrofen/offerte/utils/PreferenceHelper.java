/*
 * Stores app settings in the private "main" SharedPreferences file: launch count, age prompt,
 * notification mode, favorites filter, theme, the rate-dialog answer, and one string set of viewed
 * catalog names for each shop id. Each write opens a fresh editor into the shared editPref field
 * and commits synchronously before returning. The rate-dialog methods work together:
 * updateLaunchCount feeds the launch threshold, and setRateLater or setRateDialogDate store
 * today's date, which isShowRateDialog later compares with the current date.
 */
package com.torrofen.offerte.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrofen.offerte.adapters.CatalogsAdapter;
import com.torrofen.offerte.domain.Catalog;
import com.torrofen.offerte.domain.Shop;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class PreferenceHelper {

    /**
     * Values stored under NOTIFY_KEY; FirebaseService compares the stored value against these.
     */
    public static final String NOTIFY_DISABLE = "disable";
    public static final String NOTIFY_ALL = "all";
    public static final String NOTIFY_FAVORITE = "favorite";
    static final String NOTIFY_KEY = "notify";

    static final String LAUNCH_COUNT = "launch_count";
    static final String IS_ADULT_KEY = "adult";
    static final String AGE_KEY = "age";
    static final String SHOW_FAVORITE_KEY = "show_favorite";
    static final String THEME_KEY = "theme_name";
    static final String DIALOG_RATE_KEY = "dialog_rate";
    static final String DIALOG_RATE_DATE_FORMAT = "yyyy-MM-dd";
    public static final String DIALOG_RATE_DONT_ASK_AGAIN = "no";
    public static final String DIALOG_RATE_YES = "yes";
    private Context ctx;

    SharedPreferences pref;
    SharedPreferences.Editor editPref;

    public PreferenceHelper(Context context) {
        this.ctx = context;
        // Shop ids are stored as keys in this same "main" file, beside the fixed keys below.
        pref = context.getSharedPreferences("main", Context.MODE_PRIVATE);
    }



    public int getLaunchCount() {
        return pref.getInt(LAUNCH_COUNT, 0);
    }

    public void updateLaunchCount() {
        editPref = pref.edit();
        editPref.putInt(LAUNCH_COUNT, getLaunchCount() + 1);
        editPref.commit();
    }

    public boolean isAgeShowed() {
        return pref.getBoolean(AGE_KEY, false);
    }

    public void updateAgeShowed() {
        editPref = pref.edit();
        editPref.putBoolean(AGE_KEY, true);
        editPref.commit();
    }

    public boolean isAdult() {
        // An unset value counts as adult.
        return pref.getBoolean(IS_ADULT_KEY, true);
    }

    public void updateAdult(boolean isAdult) {
        editPref = pref.edit();
        editPref.putBoolean(IS_ADULT_KEY, isAdult);
        editPref.commit();
    }





    public String getNotify() {
        // The default literal equals NOTIFY_FAVORITE, so a user who never changed the setting is
        // notified about favorites only.
        return pref.getString(NOTIFY_KEY, "favorite");
    }

    public void updateNotify(String notify) {
        editPref = pref.edit();
        editPref.putString(NOTIFY_KEY, notify);
        editPref.commit();
    }


    public Boolean getShowFavorite() {
        return  pref.getBoolean(SHOW_FAVORITE_KEY, false);
    }

    public void updateShowFavorite(Boolean onlyFavorite) {
        editPref = pref.edit();
        editPref.putBoolean(SHOW_FAVORITE_KEY, onlyFavorite);
        editPref.commit();
    }

    /**
     * A shop is new if any of its current catalog names is missing from its saved set; a shop
     * never viewed is new as soon as it has one catalog, and a shop with no catalogs is never new.
     */
    public Boolean getShopIsNew(Shop shop) {
        Set<String> savedCats = pref.getStringSet(shop.getId(), new HashSet<String>());
        for (Catalog cat : shop.getCatalogs()) {
            if (!savedCats.contains(cat.getName())) {
                return true;
            }
        }
        return false;
    }

    public Boolean isNewCatalog(String shopId, String catalog) {
        Set<String> savedCats = getViewedCatalogs(shopId);

        // Returns false only when the name was recorded for this shop; an unknown shop gives an
        // empty set, so every catalog counts as new.
        if (!savedCats.isEmpty() && savedCats.contains(catalog))
            return false;

        return true;
    }

    public void updateShopViewedCatalog( String shopId, String catName) {
        // copy, since the set returned by SharedPreferences must not be modified
        Set<String> savedCats = new HashSet<>(pref.getStringSet(shopId,new HashSet<String>()));
        if (!savedCats.contains(catName)) {
            savedCats.add(catName);
        }
        editPref = pref.edit();
        editPref.putStringSet(shopId, savedCats);
        editPref.commit();
    }

    //keep only the viewed catalogs that are still current
    public void cleanShopViewedCatalogs( String shopId, HashSet<String> currentCatalogs) {
        // The returned set is only iterated and a new set is stored, so no copy is needed here.
        // Example: saved {A,B,C} and current {B,C,D} store {B,C}; D is not added, because only
        // names already viewed are kept.
        Set<String> savedCats = pref.getStringSet(shopId, new HashSet<String>());

        Set<String> result = new HashSet<>();

        for (String cat : savedCats) {
            if (currentCatalogs.contains(cat) && !result.contains(cat)) {
                result.add(cat);
            }
        }

        editPref = pref.edit();
        editPref.putStringSet(shopId, result);
        editPref.commit();
    }

    public Set<String> getViewedCatalogs(String shopId){
        return pref.getStringSet(shopId, new HashSet<String>());
    }

    public String getThemeName() {
        // Fetching the same named file again gives the same data the constructor opened.
        pref = ctx.getSharedPreferences("main", Context.MODE_PRIVATE);
        return pref.getString(THEME_KEY, "light");
    }

    public void setThemeName(String theme) {
        pref = ctx.getSharedPreferences("main", Context.MODE_PRIVATE);
        editPref = pref.edit();
        editPref.putString(THEME_KEY, theme);
        editPref.commit();
    }


    public void setRateAnswer(String answer) {
        pref = ctx.getSharedPreferences("main", Context.MODE_PRIVATE);
        editPref = pref.edit();
        editPref.putString(DIALOG_RATE_KEY, answer);
        editPref.commit();
    }

    /**
     * Stores today's date as a yyyy-MM-dd string in place of "yes" or "no", which isShowRateDialog
     * reads as the date the prompt was put off.
     */
    public void setRateLater() {
        Date currentDate = new Date();
        DateFormat formatter = new SimpleDateFormat(DIALOG_RATE_DATE_FORMAT);
        setRateAnswer(formatter.format(currentDate));
    }

    /**
     * Stored answer is "no", "yes" or a yyyy-MM-dd date. Shows only after 40 launches with no
     * answer yet, or when the stored date is 30 or more days back: 30 days shows, 29 does not.
     */
    public boolean isShowRateDialog() {
        // Below 40 launches the dialog is never shown, whatever answer is stored.
        if (getLaunchCount() < 40) {
            Logs.d("getLaunchCount < 15");
            return false;
        }

        pref = ctx.getSharedPreferences("main", Context.MODE_PRIVATE);
        String showDate = pref.getString(DIALOG_RATE_KEY, "");

        if (showDate.equals(DIALOG_RATE_DONT_ASK_AGAIN) || showDate.equals(DIALOG_RATE_YES)) {
            Logs.d("last answer: " + showDate);
            return false;
        }

        try {
            // An empty value means no answer was ever stored, so the dialog is shown.
            if (showDate.isEmpty()) {
                Logs.d("showDate: " + showDate);
                return true;
            }

            DateFormat formatter = new SimpleDateFormat(DIALOG_RATE_DATE_FORMAT);
            Date currentDate = new Date();
            // A value that is neither "yes", "no" nor a valid date makes parse throw; the catch
            // below then returns false.
            Date lastShowDate = formatter.parse(showDate);

            // get the time difference between two dates
            long diffDays = CatalogsAdapter.getDateDiff(lastShowDate, currentDate, TimeUnit.DAYS);

            // The test is strictly greater: a diffDays of 31 shows the dialog, 30 does not.
            if (diffDays > 30) {
                return true;
            }

        } catch (Exception e){
            // Any exception falls through to false, so a stored value that cannot be read keeps
            // the dialog hidden instead of crashing.
            Logs.d("error:" + e.getMessage());
        }

        Logs.d("not show dialog");

        return false;
    }

    /**
     * Stores today's date exactly as setRateLater does, restarting the wait that isShowRateDialog
     * measures.
     */
    public void setRateDialogDate() {
        Date currentDate = new Date();
        DateFormat formatter = new SimpleDateFormat(DIALOG_RATE_DATE_FORMAT);
        setRateAnswer(formatter.format(currentDate));
    }


}
