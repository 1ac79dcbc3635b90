/*
 * Handles incoming Firebase Cloud Messaging messages and turns data messages into one local
 * notification that names shops. It first reads the user's notification setting from
 * PreferenceHelper, then loads the favorite shop ids from Db, opening and closing it within each
 * message. From the data map it keeps the value of each entry whose key is a favorite id, or every
 * value when the setting is "all". The matching names are joined into one line and posted as a
 * notification that opens MainActivity.
 */
package com.torrofen.offerte.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.torrofen.offerte.MainActivity;
import com.torrofen.offerte.R;
import com.torrofen.offerte.db.Db;
import com.torrofen.offerte.utils.Logs;
import com.torrofen.offerte.utils.PreferenceHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FirebaseService extends FirebaseMessagingService {

    HashMap<String, String> currentFavs;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logs.d("From: " + remoteMessage.getFrom());

        // The setting is read fresh for every message, and "disable" returns before any database
        // access.
        PreferenceHelper prefHelper = new PreferenceHelper(this);
        String notify = prefHelper.getNotify();

        if (notify.equals(PreferenceHelper.NOTIFY_DISABLE)) {
            return;
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logs.d("Message data payload: " + remoteMessage.getData());

            currentFavs = new HashMap<>();
            Db mDb = new Db(this);
            ArrayList<String> favs = mDb.getFavorites();
            mDb.close();

            ArrayList<String> shops = new ArrayList<>();

            // keys are shop ids, values are shop names
            Map<String, String> data = remoteMessage.getData();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                // Example: data {"12":"Alpha","7":"Beta"}, favorites ["7"] and setting "favorite"
                // give shops ["Beta"]; with "all" both names are kept, in the map's iteration
                // order.
                if (favs.contains(entry.getKey()) || notify.equals(PreferenceHelper.NOTIFY_ALL)) {
                    shops.add(entry.getValue());
                }
            }

            // Skipping an empty list matters, because convertToString needs at least one element.
            if (shops.size() > 0) {
                sendNotification(convertToString(shops));
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logs.d("Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Appends ", " after every element and then cuts the last two characters, so ["Alpha","Beta"]
     * becomes "Alpha, Beta"; an empty list makes setLength negative and throws, so callers must
     * pass at least one element.
     */
    static String convertToString(ArrayList<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            sb.append(s).append(", ");
        }
        sb.setLength(sb.length() - 2);
        return sb.toString();
    }

    private void handleNow() {
        Logs.d("Short lived task is done.");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With FLAG_ONE_SHOT the pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // The same id is given to the builder and to the channel created below; on Oreo and later
        // both must match for the notification to be shown.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_57915)
                .setContentTitle(getString(R.string.push_new_actions))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setChannelId(channelId)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.push_new_actions),
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
