/*
 * Shows the catalogs of a list of shops in a RecyclerView. The constructor flattens every shop's
 * catalogs, copies store name, category, shop id and favorite flag onto each one, keeps all of
 * them as the filter source and shows the sorted subset allowed by onlyFavorites. onBindViewHolder
 * fills a card with the store name, a days-left text and a date range parsed from the catalog
 * name, a new badge and a thumbnail. The ViewHolder's click goes back to the adapter, which opens
 * CardsActivity or SalesActivity. filterCategory and filterFavorites rebuild the visible list from
 * the full source.
 */
package com.torrofen.offerte.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrofen.offerte.CardsActivity;
import com.torrofen.offerte.R;
import com.torrofen.offerte.SalesActivity;
import com.torrofen.offerte.domain.Catalog;
import com.torrofen.offerte.domain.Shop;
import com.torrofen.offerte.utils.Logs;
import com.torrofen.offerte.utils.PreferenceHelper;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TabCatalogsAdapter extends RecyclerView.Adapter<TabCatalogsAdapter.ViewHolder> {

    private List<Catalog> mDataset;
    private Context ctx;
    /**
     * All catalogs from every shop, regardless of favorites; both filters start from this list.
     */
    private List<Catalog> mCleanCopyCatalogs;
    boolean onlyFavorites;
    PreferenceHelper pref;

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView mTextView;
        public ImageView mCatalogIV;
        public TextView mLeftDays, mDates, newCats;

        /**
         * Set on each bind, so a holder's click works only after onBindViewHolder has run for it.
         */
        public TabCatalogsAdapter adapter;

        public ViewHolder(View v) {
            super(v);

            mTextView = v.findViewById(R.id.storeName);
            mCatalogIV = v.findViewById(R.id.catalogIV);
            mLeftDays = v.findViewById(R.id.leftDays);
            mDates = v.findViewById(R.id.dates);
            newCats = v.findViewById(R.id.newCats);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the holder's current position in mDataset, which onClick
            // uses as an index.
            adapter.onClick(getAdapterPosition());
        }
    }

    public void onClick(int pos) {

        Catalog catalog = mDataset.get(pos);
        // has_cards equal to 1 opens CardsActivity; null or any other value opens SalesActivity.
        Intent intObj = new Intent(ctx, (catalog.getHas_cards() != null && catalog.getHas_cards() == 1) ? CardsActivity.class : SalesActivity.class);

        Logs.d(catalog.getName());
        intObj.putExtra("store_name", catalog.getStoreName());
        intObj.putExtra("shop_id", catalog.getShopId());
        // This extra carries a single catalog name as a String.
        intObj.putExtra("cats_names", catalog.getName());
        intObj.putExtra("pages_cnt", catalog.getPages());

        ctx.startActivity(intObj);
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public TabCatalogsAdapter(Context ctx, List<Shop> dataset, boolean onlyFavorites) {
        this.ctx = ctx;
        this.onlyFavorites = onlyFavorites;
        mCleanCopyCatalogs = new ArrayList<>();
        pref = new PreferenceHelper(ctx);

        ArrayList<Catalog> catalogs = new ArrayList<>();

        Iterator<Shop> it = dataset.iterator();
        while(it.hasNext()) {
            Shop shop = it.next();

            ArrayList<Catalog> shopCats = shop.getCatalogs();
            for(int i=0; i<shopCats.size(); i++) {
                Catalog cat = shopCats.get(i);

                cat.setStoreName(shop.getStoreName());
                // These setters copy shop data onto the Catalog objects, so filtering and binding
                // need no Shop lookup later.
                cat.setCategory(shop.getCategory());
                cat.setShopId(shop.getId());
                cat.setFavorite(shop.getFavorite());

                if(shop.getFavorite() || !onlyFavorites) {
                    catalogs.add(cat);
                }

                // Added whether or not it is shown, so switching favorites off later can bring it
                // back.
                mCleanCopyCatalogs.add(cat);
            }
        }

        // Only the initial visible list is sorted here; mCleanCopyCatalogs keeps the shop-by-shop
        // order.
        Collections.sort(catalogs);
        mDataset = catalogs;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tab_catalogs_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Catalog cat = mDataset.get(position);
        holder.mTextView.setText(cat.getStoreName());

        // Binding attaches this adapter to the holder, which the holder's click handler needs.
        holder.adapter = this;

        // The thumbnail path is a fixed prefix, the shop id, the catalog name and the catalog's
        // thumb file, falling back to thumb.jpg when thumb is null or empty.
        String imageLink = "http://images.example/romania/data/" + cat.getShopId() + "/" + cat.getName() + "/"
                + (cat.getThumb()!=null && !cat.getThumb().isEmpty() ? cat.getThumb() : "thumb.jpg");

        holder.mLeftDays.setText(getLeftDays(cat.getName()));
        holder.mDates.setText(getDates(cat.getName()));

        if(pref.isNewCatalog(cat.getShopId(), cat.getName())) {
            holder.newCats.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the badge's space in the layout.
            holder.newCats.setVisibility(View.INVISIBLE);
        }

        // Load errors are logged, so one failed thumbnail does not stop the bind.
        try {
            Picasso.with(ctx).load(imageLink).into(holder.mCatalogIV);
        } catch(Exception e) {
            Logs.d(e.getMessage());
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void filterCategory(int cat) {
        mDataset = new ArrayList<Catalog>();
        for (Catalog item : mCleanCopyCatalogs) {
            // cat 0 keeps every category; no sort follows, so results keep the order of
            // mCleanCopyCatalogs.
            if ((cat == 0 || item.getCategory() == cat) && (item.isFavorite() || !onlyFavorites)) {
                mDataset.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public void filterFavorites(boolean onlyFavorites) {
        this.onlyFavorites = onlyFavorites;
        mDataset = new ArrayList<Catalog>();
        if(onlyFavorites) {
            for (Catalog item : mCleanCopyCatalogs) {
                if (item.isFavorite()) {
                    mDataset.add(item);
                }
            }
        } else {
            mDataset.addAll(mCleanCopyCatalogs);
        }
        Collections.sort(mDataset);
        notifyDataSetChanged();
    }

    /**
     * Expects a catalog name of the form start_end with both parts as yyyy-MM-dd; a name without
     * an underscore fails on datesArr[1] before the try, while an unparseable date leaves an empty
     * string.
     */
    public String getLeftDays(String catName) {
        String[] datesArr = catName.split("_");
        String fromDate = datesArr[0], toDate = datesArr[1];

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date();

        String leftDays = "";
        try {
            Date date = formatter.parse(fromDate);
            // Before the start date the card says the catalog starts soon; otherwise days are
            // counted to the end date.
            if(today.before(date)) {
                leftDays = ctx.getString(R.string.start_soon);
            } else {
                date = formatter.parse(toDate);
                // timeLeft is the day difference from CatalogsAdapter.getDateDiff plus one: a
                // difference of -1 gives 0 and the last-day text, 0 gives 1 and the one-day text,
                // and 4 gives the left-days label followed by 5.
                long timeLeft = CatalogsAdapter.getDateDiff(new Date(), date, TimeUnit.DAYS) + 1;
                if(timeLeft == 0) {
                    leftDays = ctx.getString(R.string.last_day);
                } else if(timeLeft==1) {
                    leftDays = ctx.getString(R.string.left_time_one_day);
                } else {
                    leftDays = ctx.getString(R.string.left_days) + ": " + timeLeft;
                }
            }

        } catch (Exception e) {
        }

        return leftDays;
    }

    /**
     * Reformats both halves of the catalog name from yyyy-MM-dd to dd.MM; if a half fails to
     * parse, it and any half after it are shown as written in the name.
     */
    public String getDates(String catName) {
        String[] datesArr = catName.split("_");
        String fromDate = datesArr[0], toDate = datesArr[1];

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat outputFormatter = new SimpleDateFormat("dd.MM");

        try {
            Date date = formatter.parse(fromDate);
            fromDate = outputFormatter.format(date);

            date = formatter.parse(toDate);
            toDate = outputFormatter.format(date);
        } catch (Exception e) {
        }

        return ctx.getString(R.string.date) + ": " + fromDate + "—" + toDate;
    }
}
