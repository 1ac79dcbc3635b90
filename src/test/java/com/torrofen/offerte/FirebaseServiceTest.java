/*
 * Sends a push message naming two shops through the app's messaging service and reads back the
 * notification it posts under each notify setting.
 */
package com.torrofen.offerte;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torrofen.offerte.db.Db;
import com.torrofen.offerte.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseServiceTest extends AppCase {

    /** Hands the message to the service that the manifest registers for push messages. */
    @SuppressWarnings("unchecked")
    private String deliver(String notify) throws Exception {
        new PreferenceHelper(context()).updateNotify(notify);
        // The service class is resolved from the manifest's MESSAGING_EVENT filter.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context().getPackageName());
        String name = context().getPackageManager().resolveService(event, 0).serviceInfo.name;
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric.setupService((Class<Service>) Class.forName(name));
        // A LinkedHashMap keeps insertion order, which the expected "Mega Market, Volt Electro"
        // text depends on.
        Map<String, String> data = new LinkedHashMap<>();
        data.put("mega", "Mega Market");
        data.put("volt", "Volt Electro");
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared so a notification from the previous delivery is not counted.
        manager.cancelAll();
        service.onMessageReceived(new RemoteMessage("/topics/all", data, null));
        // Returning null marks that this setting posted nothing.
        if (shadowOf(manager).getAllNotifications().isEmpty()) return null;
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New catalogues", shown.extras.getString(Notification.EXTRA_TITLE));
        return shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void pushNamesShopsByNotifySetting() throws Exception {
        // Volt is marked favorite before any delivery, and the database is closed before the
        // service reads it.
        Db db = new Db(context());
        db.setFavorite("volt");
        db.close();
        // Favorite names only volt, all names both shops in data order, and disable posts nothing.
        assertEquals("Volt Electro", deliver(PreferenceHelper.NOTIFY_FAVORITE));
        assertEquals("Mega Market, Volt Electro", deliver(PreferenceHelper.NOTIFY_ALL));
        assertEquals(null, deliver(PreferenceHelper.NOTIFY_DISABLE));
    }
}
