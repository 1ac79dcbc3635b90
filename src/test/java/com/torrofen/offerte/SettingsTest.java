/*
 * Checks two settings screens opened from the drawer, both built on the radio group radioV. In the
 * shops setting, "only favourites" filters the list on the next launch. The notification setting
 * stores its choice, and choosing "all" also subscribes the "all" topic. The defaults are checked
 * first: all shops for the list and only favourites for notifications.
 */
package com.torrofen.offerte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioGroup;

import com.google.firebase.messaging.FirebaseMessaging;
import com.torrofen.offerte.db.Db;
import com.torrofen.offerte.utils.PreferenceHelper;

import org.junit.Test;

public class SettingsTest extends AppCase {

    @Test
    public void onlyFavoritesSettingNarrowsTheNextLoad() throws Exception {
        Db db = new Db(context());
        // A favourite is stored before launch so that the favourites-only list has exactly one
        // shop to show.
        db.setFavorite("volt");
        db.close();
        Activity settings = drawer(launchWithShops(), R.id.nav_shops);
        assertEquals(R.id.allShops, ((RadioGroup) settings.findViewById(R.id.radioV)).getCheckedRadioButtonId());
        settings.findViewById(R.id.onlyFavorites).performClick();
        assertTrue(new PreferenceHelper(context()).getShowFavorite());

        // A fresh launch reads the stored setting and lists only Volt.
        final MainActivity main = launch();
        waitFor(() -> shops(main).getChildCount() == 1);
        assertEquals("Volt Electro", text(shops(main).getChildAt(0), R.id.shopName));
        // Choosing the "All shops" category does not undo the favourites-only setting, so one shop
        // remains.
        main.onSetCategory(0);
        assertEquals(1, shops(main).getAdapter().getCount());
    }

    @Test
    public void notificationSettingIsSavedAndAllSubscribesTopic() throws Exception {
        Activity settings = drawer(launch(), R.id.nav_notifications);
        assertEquals(R.id.onlyFavorites, ((RadioGroup) settings.findViewById(R.id.radioV)).getCheckedRadioButtonId());
        settings.findViewById(R.id.allShops).performClick();
        assertEquals("all", new PreferenceHelper(context()).getNotify());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("all"));
        settings.findViewById(R.id.disable).performClick();
        // "Disable" is stored as the string "disable".
        assertEquals("disable", new PreferenceHelper(context()).getNotify());
    }
}
