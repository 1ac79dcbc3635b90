/*
 * Base screen for the app's activities: onCreate builds a preferences helper and fetches the
 * shared analytics tracker from the application object. Subclasses then call the protected helpers
 * to send screen views or events, load banner ads once the launch count passes a threshold, and
 * color the action bar from the stored theme. Each helper catches its own exceptions, so a missing
 * tracker, view or resource leaves the screen as it was instead of ending it. Subclasses must call
 * super.onCreate before using prefHelper or mTracker.
 */
package com.torrofen.offerte;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;

import com.torrofen.offerte.utils.Logs;
import com.torrofen.offerte.utils.PreferenceHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class BaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate; setBarStyle reads the theme name from it.
     */
    PreferenceHelper prefHelper;
    Tracker mTracker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefHelper = new PreferenceHelper(this);


        // The cast only succeeds when the manifest names AnalyticsApplication; otherwise mTracker
        // stays null and the send helpers do nothing.
        try{
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            mTracker = application.getDefaultTracker();
        } catch (Exception e) {}
    }

    /**
     * Sets the tracker's current screen name first and then sends a screen view, so the hit is
     * recorded under that name.
     */
    protected void sendGAMessage(String message) {
        try{
            mTracker.setScreenName(message);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {}
    }

    protected void sendGAEvent(String category, String action) {
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .build());
        } catch (Exception e) {}
    }

    protected void initAd() {
        try {
            PreferenceHelper prefHelper = new PreferenceHelper(this);
            // Strictly greater than 15: a launch count of 15 loads no ad, 16 does.
            if (prefHelper.getLaunchCount() > 15) {
                AdView adView = findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        } catch (Exception e) {Logs.d(e.getMessage());}
    }

    protected void initBigAd() {
        try {
            PreferenceHelper prefHelper = new PreferenceHelper(this);
            // The threshold is one lower than in initAd: a launch count of 15 already loads the
            // big ad.
            if (prefHelper.getLaunchCount() > 14) {
                AdView adView = findViewById(R.id.adViewBig);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        } catch (Exception e) {Logs.d(e.getMessage());}
    }

    protected void setBarStyle(String title) {
        try {
            Logs.d("setBarStyle");
            String themeName = prefHelper.getThemeName();
            ActionBar bar = getSupportActionBar();
            // Colors are looked up by name, so theme "x" needs color resources bar_x and title_x;
            // an unknown name gives id 0, the color lookup throws and the bar keeps its old look.
            int barResourceId = getResources().getIdentifier("bar_" + themeName, "color", this.getPackageName());
            bar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, barResourceId)));
            int titleResourceId = getResources().getIdentifier("title_" + themeName, "color", this.getPackageName());
            // The title is wrapped in a font tag carrying the title color, since setTitle takes no
            // color argument.
            bar.setTitle(Html.fromHtml("<font color='" + ContextCompat.getColor(this, titleResourceId) +"'>" + title + "</font>"));

            // The back arrow is tinted with the same title color so it matches the text.
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            upArrow.setColorFilter(ContextCompat.getColor(this, titleResourceId), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } catch (Exception e) {}
    }


}
