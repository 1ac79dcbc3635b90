/*
 * Lets the user choose which notifications to receive: all shops, favorites only, or none. The
 * stored choice preselects the matching radio button, and each later change is written back to
 * preferences. Choosing all shops also subscribes the device to the "all" Firebase messaging
 * topic.
 */
package com.torrofen.offerte;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

public class NotifyActivity extends BaseActivity {

    private RadioGroup mRadioGroup;
    TextView txtTitle;
    String notify;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);

        mRadioGroup = findViewById(R.id.radioV);

        txtTitle = findViewById(R.id.tv);

        // getNotify must not return null, since equals is called on it; a value other than the
        // three known ones leaves no button checked.
        notify = prefHelper.getNotify();

        if(notify.equals("all")){
            mRadioGroup.check(R.id.allShops);
        }

        if(notify.equals("favorite")){
            mRadioGroup.check(R.id.onlyFavorites);
        }

        if(notify.equals("disable")){
            mRadioGroup.check(R.id.disable);
        }

        // The listener is registered after the initial check, so preselecting the saved choice
        // does not write it back or resubscribe.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch(checkedId) {

                    case R.id.allShops:

                        // Subscribing and saving share one try block: if subscribeToTopic throws,
                        // the preference is not updated and the error is dropped silently.
                        try {
                            FirebaseMessaging.getInstance().subscribeToTopic("all");
                            prefHelper.updateNotify("all");
                        }
                        catch (Exception e){}
                        break;

                    case R.id.onlyFavorites:
                        prefHelper.updateNotify("favorite");
                        break;

                    case R.id.disable:
                        prefHelper.updateNotify("disable");
                        break;
                }

            }

        });

        setBarStyle(getString(R.string.notifications));

    }

}
