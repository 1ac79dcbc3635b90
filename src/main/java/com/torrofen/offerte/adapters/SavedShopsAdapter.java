package com.torrofen.offerte.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrofen.offerte.R;
import com.torrofen.offerte.SavedViewActivity;
import com.torrofen.offerte.domain.Catalog;
import com.torrofen.offerte.domain.Shop;
import com.torrofen.offerte.utils.Logs;
import com.torrofen.offerte.utils.PreferenceHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * List of saved catalogs, each with store name, page count and a preview read from a local file.
 * Tapping a row opens SavedViewActivity for that shop.
 */
public class SavedShopsAdapter extends RecyclerView.Adapter<SavedShopsAdapter.ViewHolder> {
    boolean onlyFavorites;
    PreferenceHelper pref;
    private List<Catalog> mCleanCopyCatalogs;
    private List<Shop> mDataset;
    private Context ctx;

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mStoreName;
        public ImageView mCatalogIV;
        public TextView mPages;
        /**
         * Set on every bind. Clicks are forwarded through it, so a holder only handles clicks
         * after its first bind.
         */
        public SavedShopsAdapter adapter;

        public ViewHolder(View v) {
            super(v);
            mStoreName = v.findViewById(R.id.storeName);
            mCatalogIV = v.findViewById(R.id.catalogIV);
            mPages = v.findViewById(R.id.pages);
            v.setOnClickListener(this);
        }

        // Handles the row being clicked
        @Override
        public void onClick(View view) {
            // Passes the holder's current adapter position, which is then used to index mDataset.
            adapter.onClick(getAdapterPosition());
        }
    }

    // Constructor
    public SavedShopsAdapter(Context ctx, List<Shop> dataset) {
        this.ctx = ctx;
        mCleanCopyCatalogs = new ArrayList<Catalog>();

        mDataset = dataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.saved_shops_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        Shop shop = mDataset.get(position);

        holder.mStoreName.setText(shop.getStoreName());

        holder.adapter = this;

        // The label and page count are joined with no separator, so any spacing must come from the
        // string resource.
        holder.mPages.setText(ctx.getString(R.string.pages_count) + shop.getPages());

        try {
            // The preview is a local file path. Load failures are only logged, and the row is
            // still shown.
            File f = new File(shop.getPreviewImg());
            Picasso.with(ctx).load(f).into(holder.mCatalogIV);
        } catch (Exception e) {
            Logs.d(e.getMessage());
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * position must be a valid index into mDataset. The page count is passed along so
     * SavedViewActivity knows how many pages to show.
     */
    public void onClick(int position){
        Shop shop = mDataset.get(position);

        Intent intObj = new Intent(ctx, SavedViewActivity.class);
        Logs.d(shop.getId());
        intObj.putExtra("store_name", shop.getStoreName());
        intObj.putExtra("shop_id", shop.getId());
        intObj.putExtra("pages_cnt", shop.getPages());

        ctx.startActivity(intObj);
    }
}
