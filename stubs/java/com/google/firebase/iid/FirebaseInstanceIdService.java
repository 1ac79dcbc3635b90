// Stand-in for Firebase's FirebaseInstanceIdService: a plain Service; with no push server here
// there is no instance id to refresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
