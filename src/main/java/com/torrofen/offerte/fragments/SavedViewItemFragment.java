/*
 * Shows one saved page image from a local file path, using the same counter and store-name layout
 * as the online page view. Its arguments use the same keys as SalesItemFragment and must be set
 * before the view is created.
 */
package com.torrofen.offerte.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrofen.offerte.R;
import com.torrofen.offerte.utils.Logs;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import java.io.File;

public class SavedViewItemFragment extends Fragment {

    public static final String ARG_IMAGE_LINK = "image_link";
    public static final String ARG_STORE_NAME = "store_name";
    public static final String ARG_COUNT = "item_count";
    public static final String ARG_POSITION = "item_position";

    public SavedViewItemFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.saved_pager_item, container, false);
        Bundle args = getArguments();

        String imageLink = args.getString(ARG_IMAGE_LINK);
        PhotoView photoView = rootView.findViewById(R.id.saleView);

        try {
            // imageLink is used as a filesystem path. A null link makes the File constructor
            // throw; the exception is caught and its message passed to Logs.d, so the rest of the
            // view still renders. No placeholder is set, so the view stays blank until loading
            // finishes.
            File f = new File(imageLink);
            Picasso.with(getActivity()).load(f).into(photoView);

        } catch (Exception e) {
            Logs.d(e.getMessage());
        }

        // A missing position or count key reads as 0, for example "0 / 0".
        String text = args.getInt(ARG_POSITION) + " / " + args.getInt(ARG_COUNT);

        ((TextView) rootView.findViewById(R.id.counter)).setText(text);

        String storeName = args.getString(ARG_STORE_NAME);
        ((TextView) rootView.findViewById(R.id.storeName)).setText(storeName);
        return rootView;
    }
}
