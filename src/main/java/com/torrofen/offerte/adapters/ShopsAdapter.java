/*
 * Backs a list of shops: the constructor marks each shop as favorite from the favorites stored in
 * Db, then keeps only the shops allowed by onlyFavorites, sorted, as the visible list. The list
 * passed in stays as the source for later filtering. filter, filterCategory and filterFavorites
 * each rebuild the visible list from that source, so one filter replaces the result of another;
 * each then sorts the list and notifies the view. getView binds a row and attaches one click
 * listener to its name, count, logo and star. The star toggles the favorite in Db, in the
 * in-memory map and in the notification topic, while the other views open CatalogsActivity for
 * that shop.
 */
package com.torrofen.offerte.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrofen.offerte.CatalogsActivity;
import com.torrofen.offerte.R;
import com.torrofen.offerte.db.Db;
import com.torrofen.offerte.domain.Catalog;
import com.torrofen.offerte.domain.Shop;
import com.torrofen.offerte.utils.Logs;
import com.torrofen.offerte.utils.PreferenceHelper;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ShopsAdapter extends BaseAdapter {

    Context ctx;
    LayoutInflater lInflater;
    /**
     * Visible rows, rebuilt by every filter and indexed by getView positions and view tags.
     */
    List<Shop> shops;
    /**
     * Same list object the constructor received; every filter starts from it, and its Shop objects
     * carry the favorite flags set in the constructor and by star clicks.
     */
    private List<Shop> mCleanCopyShops;
    /**
     * Maps a shop id to the star ImageView last bound for that shop, so a click can update the
     * icon it came from.
     */
    HashMap<String, ImageView> favImages;
    /**
     * In-memory set of favorite shop ids (key and value equal), loaded from Db once and kept in
     * step on each star click; getView reads it to pick the star icon.
     */
    HashMap<String, String> currentFavs;
    boolean onlyFavorites;
    PreferenceHelper prefHelper;
    Db mDb;
    int position;


    public ShopsAdapter(Context context, List<Shop> shops, boolean onlyFavorites) {
        ctx = context;
        this.shops = shops;
        mCleanCopyShops = shops;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        favImages = new HashMap<String, ImageView>();
        currentFavs = new HashMap<String, String>();
        this.onlyFavorites = onlyFavorites;
        prefHelper = new PreferenceHelper(context);

        // Db is opened only for this read and closed right after; the click handler opens its own
        // instance.
        mDb = new Db(ctx);
        for(String shopId: mDb.getFavorites()) {
            currentFavs.put(shopId, shopId);
        }
        mDb.close();

        List<Shop> showShops = new ArrayList<Shop>();
        for(int i=0; i<this.shops.size(); i++) {
            Shop shop = shops.get(i);
            // The flag is set on the shared Shop objects, so the entries in mCleanCopyShops also
            // carry it for later filters.
            shop.setFavorite(currentFavs.get(shop.getId())!=null);
            if(shop.getFavorite() || !onlyFavorites) {
                showShops.add(shop);
            }
        }
        // Replaces the visible list with the filtered subset; mCleanCopyShops still points at the
        // full list.
        this.shops = showShops;
        Collections.sort(this.shops);
    }

    public void filter(String charText) {
        // Lower-casing both the query and the fields with the default locale makes the match
        // case-insensitive; an empty query keeps every shop, subject to onlyFavorites.
        charText = charText.toLowerCase(Locale.getDefault());
        shops = new ArrayList<Shop>();

        for (Shop item : mCleanCopyShops) {
            // A shop matches when the query is a substring of its store name or, if keys are
            // present, of its keys, and it also passes the favorites rule; for example, the query
            // "mar" keeps a store named "Supermarket".
            if((charText.length() == 0 ||
                item.getStoreName().toLowerCase(Locale.getDefault()).contains(charText) ||
                (item.getKeys() != null && item.getKeys().toLowerCase(Locale.getDefault()).contains(charText))) &&
                    (item.getFavorite() || !onlyFavorites)) {
                shops.add(item);
            }
        }
        Collections.sort(shops);
        notifyDataSetChanged();
    }

    /**
     * Keeps shops whose category equals cat, drawn from the full list, so any text filter applied
     * earlier is dropped.
     */
    public void filterCategory(int cat) {
        shops = new ArrayList<Shop>();
        // Category 0 copies the full list, still limited to favorites with onlyFavorites.
        if(cat == 0) {
            for (Shop item : mCleanCopyShops) {
                if (item.getFavorite() || !onlyFavorites) {
                    shops.add(item);
                }
            }
        } else {
            for (Shop item : mCleanCopyShops) {
                if (item.getCategory() == cat && (item.getFavorite() || !onlyFavorites)) {
                    shops.add(item);
                }
            }
        }
        Collections.sort(shops);
        notifyDataSetChanged();
    }

    /**
     * The argument becomes the onlyFavorites setting that the other filters follow.
     */
    public void filterFavorites(boolean onlyFavorites) {
        this.onlyFavorites = onlyFavorites;
        shops = new ArrayList<Shop>();
        if(onlyFavorites) {
            for (Shop item : mCleanCopyShops) {
                if (item.getFavorite()) {
                    shops.add(item);
                }
            }
        } else {
            // With favorites off every shop is shown, which clears any text or category filter.
            shops.addAll(mCleanCopyShops);
        }
        Collections.sort(shops);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shops.size();
    }

    @Override
    public Object getItem(int i) {
        return shops.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row position doubles as the id, so ids change when the list is filtered or re-sorted.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // используем созданные, но не используемые view
        View v = view;
        // A recycled row is reused as is; only a null one is inflated.
        if(view == null) {
            v = lInflater.inflate(R.layout.list_shop_item, viewGroup, false);
        }

        Shop item = (Shop)getItem(i);

        TextView shopName = v.findViewById(R.id.shopName);
        shopName.setText(item.getStoreName());
        // Integer position tags mark these views as open-catalogs targets in the shared click
        // listener; the star gets the String shop id instead.
        shopName.setTag(i);

        TextView pagesCnt = v.findViewById(R.id.pagesCnt);
        pagesCnt.setText(ctx.getString(R.string.catalogs_count) + ' ' + item.getCatalogs().size());
        pagesCnt.setTag(i);

        ImageView newCats = v.findViewById(R.id.newCats);
        // prefHelper decides per shop whether to show the new-catalogs badge; GONE removes the
        // badge's space when it is hidden.
        if(prefHelper.getShopIsNew(item)) {
            newCats.setVisibility(View.VISIBLE);
        } else {
            newCats.setVisibility(View.GONE);
        }

        position = i;

        ImageView logo = v.findViewById(R.id.logo);
        logo.setTag(i);
        // The logo URL is a fixed prefix plus the shop's logo name and .png, loaded asynchronously
        // by Picasso into the row's ImageView.
        String imageLink = "http://images.example/romania/logo/" + item.getLogo() + ".png";
        Logs.d(imageLink);
        Picasso.with(ctx).load(imageLink).into(logo);

        ImageView favorite = v.findViewById(R.id.favorite);
        favorite.setTag(item.getId());
        // Overwrites this shop's entry on each bind, so favImages points at the star of the row
        // currently showing the shop.
        favImages.put(item.getId(), favorite);
        if(currentFavs.get(item.getId()) != null) {
            favorite.setImageResource(R.mipmap.favorite_active);
        } else {
            favorite.setImageResource(R.mipmap.favorite);
        }

        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the star has a String tag, so this test separates toggling a favorite from
                // opening the catalogs.
                if(view.getTag() instanceof String && view.getId() == R.id.favorite) {

                    final String shopId = (String)view.getTag();
                    ImageView img = favImages.get(shopId);
                    boolean fav;

                    mDb = new Db(ctx);
                    // Db, not currentFavs, decides the direction of the toggle; the icon, the map
                    // and the topic subscription are then changed to match.
                    if(mDb.isFavorite(shopId)) {
                        mDb.removeFavorite(shopId);
                        img.setImageResource(R.mipmap.favorite);
                        currentFavs.remove(shopId);
                        fav = false;
                        try {
                            // The notification topic is the shop id; failures from the messaging
                            // client are ignored so the local toggle still completes.
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(shopId);
                        } catch(Exception e) {}
                    } else {
                        mDb.setFavorite(shopId);
                        img.setImageResource(R.mipmap.favorite_active);
                        currentFavs.put(shopId, shopId);
                        fav = true;
                        try {
                            FirebaseMessaging.getInstance().subscribeToTopic(shopId);
                        } catch(Exception e) {}
                        Toast.makeText(ctx, ctx.getString(R.string.shop_was_added_to_favorite), Toast.LENGTH_SHORT).show();
                    }
                    mDb.close();

                    // обновляем
                    for(Shop shop: shops) {
                        if(shop.getId().equals(shopId)) {
                            shop.setFavorite(fav);
                        }
                    }
                    // Re-sorting after the flag change lets Shop's ordering move the row, and
                    // notifyDataSetChanged rebinds every visible row.
                    Collections.sort(shops);
                    notifyDataSetChanged();

                } else {
                    // The Integer tag is the row position set at bind time, used to index the
                    // current visible list.
                    Shop item = shops.get((Integer) view.getTag());
                    Intent intObj = new Intent(ctx, CatalogsActivity.class);
                    intObj.putExtra("shop_id", item.getId());
                    intObj.putExtra("store_name", item.getStoreName());

                    ArrayList<Catalog> cats = item.getCatalogs();

                    CharSequence[] catsNames = new CharSequence[cats.size()];

                    // Each catalog is stamped with its shop id and store name before being put in
                    // the Intent, so CatalogsActivity receives them inside the parcelled catalogs,
                    // alongside the parallel cats_names array.
                    for(int k = 0; k < catsNames.length; k++) {
                        catsNames[k] = cats.get(k).getName();
                        cats.get(k).setShopId(item.getId());
                        cats.get(k).setStoreName(item.getStoreName());
                        Logs.d("Promo:"+cats.get(k).getPromo());
                    }

                    intObj.putExtra("cats_names", catsNames);

                    intObj.putParcelableArrayListExtra("catalogs", cats);

                    Logs.d(item.getId());

                    ctx.startActivity(intObj);
                }
            }
        };

        shopName.setOnClickListener(itemClickListener);
        pagesCnt.setOnClickListener(itemClickListener);
        logo.setOnClickListener(itemClickListener);
        favorite.setOnClickListener(itemClickListener);

        return v;
    }
}
