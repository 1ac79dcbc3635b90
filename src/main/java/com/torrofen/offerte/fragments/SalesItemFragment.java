/*
 * Shows one online catalog page in a zoomable PhotoView, with a position counter and the store
 * name. The image link, position, count and name are all read from the arguments Bundle. That
 * Bundle must be set before the view is created, because a null Bundle makes onCreateView throw.
 */
package com.torrofen.offerte.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrofen.offerte.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

public class SalesItemFragment extends Fragment {

    public static final String ARG_IMAGE_LINK = "image_link";
    public static final String ARG_STORE_NAME = "store_name";
    public static final String ARG_COUNT = "item_count";
    public static final String ARG_POSITION = "item_position";

    public SalesItemFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.sales_pager_item, container, false);
        Bundle args = getArguments();

        String imageLink = args.getString(ARG_IMAGE_LINK);
        PhotoView photoView = rootView.findViewById(R.id.saleView);

        try {
            // Picasso loads asynchronously and shows the loading drawable until the page arrives.
            // Exceptions thrown while starting the load are swallowed, so the counter and name
            // still appear.
            Picasso.with(getActivity()).load(imageLink)
                    .placeholder(R.drawable.loading)
                    .into(photoView);
        } catch (Exception e) {
        }

        // The values are shown as given: position 3 and count 12 become "3 / 12", and a missing
        // key reads as 0.
        String text = args.getInt(ARG_POSITION) + " / " + args.getInt(ARG_COUNT);
        ((TextView) rootView.findViewById(R.id.counter)).setText(text);

        String storeName = args.getString(ARG_STORE_NAME);
        ((TextView) rootView.findViewById(R.id.storeName)).setText(storeName);
        return rootView;
    }
}
