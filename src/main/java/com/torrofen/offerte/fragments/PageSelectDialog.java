/*
 * Shows a single-choice list of page numbers and turns a tap into a page change on the hosting
 * SalesActivity. Both pages and current come only from the setters, so they must be called before
 * the dialog is created.
 */
package com.torrofen.offerte.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.torrofen.offerte.R;
import com.torrofen.offerte.SalesActivity;

/**
 * Lists pages 1 to pages with the current (1-based) one checked; the choice goes to
 * SalesActivity.changePage as a 0-based index.
 */
public class PageSelectDialog extends DialogFragment {

    int pages;
    int current;

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With pages 3 the labels are "1", "2" and "3"; with pages 0 the list is empty.
        String[] items = new String[pages];
        for (int i = 0; i < pages; i++) {
            items[i] = String.valueOf(i + 1);
        }
        // current - 1 turns the 1-based page into the list index to check; current 0 gives -1,
        // which checks no item.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.select_page)
                .setSingleChoiceItems(items, current - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((SalesActivity) getActivity()).changePage(which);
                        // Single-choice lists do not close on a tap by themselves, so the dialog
                        // is closed by hand once the page is passed on.
                        dismiss();
                    }
                })
                .create();
    }
}
