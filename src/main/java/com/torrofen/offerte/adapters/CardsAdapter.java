/*
 * Binds a list of Card objects into RecyclerView rows. Each row shows the title plus weight, the
 * new and struck-through old price, a discount percent, extra text, a product image and a shop
 * logo; Picasso loads both images from URLs built from shopId, catalogName and the card's image
 * name. When isAdult is false, cards flagged for adults show only a placeholder title. filter
 * swaps the shown list for the cards from the full list whose title contains the query, then
 * redraws.
 */
package com.torrofen.offerte.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrofen.offerte.R;
import com.torrofen.offerte.domain.Card;
import com.torrofen.offerte.utils.Logs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.ViewHolder> {
    private ArrayList<Card> mDataset;
    private ArrayList<Card> mCleanCopyDataset;
    /**
     * Must not be null, since onBindViewHolder unboxes it with !isAdult.
     */
    Boolean isAdult;
    private Context ctx;
    private String shopId, catalogName;

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitleTxt, mNewPriceTxt, mOldPriceTxt, mPercentTxt, mAdditionalTxt;
        public ImageView productIV;
        public ImageView logoIV;

        public ViewHolder(View v) {
            super(v);
            mTitleTxt = v.findViewById(R.id.title);
            mNewPriceTxt = v.findViewById(R.id.newPrice);
            mOldPriceTxt = v.findViewById(R.id.oldPrice);
            mPercentTxt = v.findViewById(R.id.percent);
            productIV = v.findViewById(R.id.productIV);
            mAdditionalTxt = v.findViewById(R.id.addition);
            logoIV = v.findViewById(R.id.logo);

            // Strike-through is set once per holder, so every old price this holder ever shows is
            // crossed out.
            mOldPriceTxt.setPaintFlags(mOldPriceTxt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    // Constructor
    public CardsAdapter(ArrayList<Card> dataset, String shopId, String catalogName, Context ctx, Boolean isAdult) {
        mDataset = dataset;
        // Both fields point to the list passed in. filter only replaces mDataset with a new list
        // and never edits this one, so the full set stays available for later queries.
        mCleanCopyDataset = mDataset;
        this.ctx = ctx;
        this.shopId = shopId;
        this.catalogName = catalogName;
        this.isAdult = isAdult;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_card_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        Card card = mDataset.get(position);
        // For an adult card and a non-adult viewer, every field except the title and logo is
        // hidden. The else branch makes the price and image visible again when a recycled holder
        // is reused.
        if (!isAdult && card.getForAdult() == 1) {
            String title = ctx.getString(R.string.product_for_adult);
            holder.mTitleTxt.setText(title); // For adults
            holder.mNewPriceTxt.setVisibility(View.INVISIBLE);
            holder.mOldPriceTxt.setVisibility(View.INVISIBLE);
            holder.mPercentTxt.setVisibility(View.INVISIBLE);
            holder.mAdditionalTxt.setVisibility(View.INVISIBLE);
            holder.productIV.setVisibility(View.INVISIBLE);
        } else {
            // The weight is appended only when non-empty, so "Milk" with weight "1 l" becomes
            // "Milk, 1 l" and with no weight stays "Milk".
            String title = card.getTitle() + ((card.getWeight() != null && !card.getWeight().isEmpty()) ? ", " + card.getWeight() : "");
            holder.mTitleTxt.setText(title);
            holder.mNewPriceTxt.setVisibility(View.VISIBLE);
            holder.productIV.setVisibility(View.VISIBLE);
            holder.mNewPriceTxt.setText(card.getNew_price() + " " + ctx.getString(R.string.rub));
            // The old price and percent appear only when an old price exists; otherwise both are
            // removed from layout with GONE.
            if (card.getOld_price() != null && !card.getOld_price().isEmpty()) {
                holder.mOldPriceTxt.setText(card.getOld_price() + " " + ctx.getString(R.string.rub));
                holder.mOldPriceTxt.setVisibility(View.VISIBLE);
                holder.mPercentTxt.setVisibility(View.VISIBLE);
                try {
                    // Commas become dots so a decimal comma parses: "12,50" gives 12.5. A
                    // non-numeric price throws and reaches the catch below.
                    Float newPrice = Float.parseFloat(card.getNew_price().replace(",", "."));
                    Float oldPrice = Float.parseFloat(card.getOld_price().replace(",", "."));
                    // This is the new price as a rounded percentage of the old one, and the
                    // discount shown is 100 minus that. Old 100 and new 75 give 75, shown as
                    // "–25%". If either price fails to parse, the percent is hidden.
                    long percent = Math.round((newPrice * 100) / oldPrice);
                    holder.mPercentTxt.setText("–" + (100 - percent) + "%");
                } catch (Exception e) {
                    holder.mPercentTxt.setVisibility(View.GONE);
                }
            } else {
                holder.mOldPriceTxt.setVisibility(View.GONE);
                holder.mPercentTxt.setVisibility(View.GONE);
            }
            if (card.getAddition() != null && !card.getAddition().isEmpty()) {
                holder.mAdditionalTxt.setText(card.getAddition());
                holder.mAdditionalTxt.setVisibility(View.VISIBLE);
            } else {
                holder.mAdditionalTxt.setVisibility(View.GONE);
            }
            // Product images are looked up per shop and catalog folder. Loading fails quietly in
            // Picasso rather than throwing here.
            String imageLink = "http://catalog-data.example/romania/data/"+shopId+"/"+catalogName+"/"+card.getImage();
            Logs.d(imageLink);
            Picasso.with(ctx).load(imageLink).into(holder.productIV);
            String logoLink = "http://catalog-data.example/romania/images/shops/"+shopId+".png";
            Picasso.with(ctx).load(logoLink).into(holder.logoIV);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Counts the filtered list, not the full one.
        return mDataset.size();
    }

    public void filter(String charText) {
        // Both the query and each title are lower-cased with the same default locale so the match
        // ignores case.
        charText = charText.toLowerCase(Locale.getDefault());
        mDataset = new ArrayList<>();
        // An empty query rebuilds the shown list as a copy of the full list.
        if (charText.length() == 0) {
            mDataset.addAll(mCleanCopyDataset);
        }
        else {
            for (Card item : mCleanCopyDataset) {
                if (item.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    mDataset.add(item);
                }
            }
        }
        // The whole list object was replaced, so a full refresh is needed rather than item-level
        // notifications.
        notifyDataSetChanged();
    }
}
