/*
 * Shows the category labels as a plain list, and a tap calls onSetCategory on the host with the
 * tapped position. setCatsNames must be called first, and the host activity must implement
 * FragmentListener or the cast fails on a tap.
 */
package com.torrofen.offerte.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.torrofen.offerte.R;

import java.util.ArrayList;

/**
 * Lists the category labels; the chosen index goes to the hosting activity's onSetCategory.
 */
public class ShopsFilterDialogFragment extends DialogFragment {

    /**
     * Implemented by the activity that shows this dialog; cat is the position of the label in
     * catsNames.
     */
    public interface FragmentListener {
        void onSetCategory(int cat);
    }

    /**
     * The order of the list fixes the indexes: position 0 here is what onSetCategory receives as
     * 0.
     */
    ArrayList<String> catsNames;

    public void setCatsNames(ArrayList<String> catsNames) {
        this.catsNames = catsNames;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setItems closes the dialog on a tap by itself, so no dismiss is needed here.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.filter)
                .setItems(catsNames.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((FragmentListener) getActivity()).onSetCategory(which);
                    }
                })
                .create();
    }
}
