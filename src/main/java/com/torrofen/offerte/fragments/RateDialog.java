/*
 * Builds a three-button prompt, and each button writes its own answer through PreferenceHelper.
 * Only the positive button leaves the app, by opening the store listing. Closing the dialog
 * without pressing a button records nothing, because the builder sets no cancel listener.
 */
package com.torrofen.offerte.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.torrofen.offerte.R;
import com.torrofen.offerte.utils.PreferenceHelper;

/**
 * Asks for a store rating. Rate stores "yes" and opens the store page, later stores today's
 * date, never stores "no".
 */
public class RateDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A single helper is shared by all three listeners; it is final so the anonymous classes
        // can capture it.
        final PreferenceHelper prefHelper = new PreferenceHelper(getActivity());
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The answer is saved before anything is launched, so it stays recorded
                        // even if both store intents fail.
                        prefHelper.setRateAnswer(PreferenceHelper.DIALOG_RATE_YES);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The market scheme is handled by an installed store app, and
                        // R.string.app_id supplies the package id that it opens.
                        intent.setData(Uri.parse("market://details?id=" + getString(R.string.app_id)));
                        try {
                            // startActivity throws ActivityNotFoundException when no app handles
                            // the market URI, which is what triggers the fallback.
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No store app: the store page opens on the web.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_url))));
                        }
                    }
                })
                .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike the other two buttons, this one writes no answer constant, only
                        // the later marker.
                        prefHelper.setRateLater();
                    }
                })
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefHelper.setRateAnswer(PreferenceHelper.DIALOG_RATE_DONT_ASK_AGAIN);
                    }
                })
                .create();
    }
}
