/*
 * Lists shops in a ListView, each with name, catalog count, a logo drawable named after the shop
 * and a favorite star. The constructor loads favorite ids from Db, marks each Shop, and sorts the
 * list in place. Tapping the star toggles the favorite in Db and in the in-memory map. Tapping any
 * other part of a row opens CatalogsActivity with the shop's catalogs.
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

import com.torrofen.offerte.CatalogsActivity;
import com.torrofen.offerte.R;
import com.torrofen.offerte.db.Db;
import com.torrofen.offerte.domain.Catalog;
import com.torrofen.offerte.domain.Shop;
import com.torrofen.offerte.utils.Logs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DefaultShopsAdapter extends BaseAdapter {
    Context ctx;
    LayoutInflater lInflater;
    List<Shop> shops;
    /**
     * Shop id to the star ImageView most recently bound for it, used by the click handler to swap
     * the icon.
     */
    HashMap<String, ImageView> favImages;
    int position;
    /**
     * Used as a set of favorite shop ids: key and value are the same id, and only presence is
     * checked.
     */
    HashMap<String, String> currentFavs;
    Db mDb;

    public DefaultShopsAdapter(Context context, List<Shop> shops) {
        ctx = context;
        this.shops = shops;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        favImages = new HashMap<>();
        currentFavs = new HashMap<>();
        // The database is opened only to read favorites and then closed; the click handler reopens
        // it for each toggle.
        mDb = new Db(ctx);
        for(String id: mDb.getFavorites()){
            currentFavs.put(id, id);
        }
        mDb.close();

        for (int i = 0; i < this.shops.size(); i++) {
            Shop s = shops.get(i);
            // Favorite flags are set before the sort, and the sort reorders the caller's list
            // itself.
            s.setFavorite(currentFavs.get(s.getId()) != null);
        }

        Collections.sort(this.shops);
    }

    // кол-во элементов
    public int getCount() {
        return shops.size();
    }

    // элемент по позиции
    public Object getItem(int position) {
        return shops.get(position);
    }

    // id по позиции
    public long getItemId(int position) {
        return position;
    }

    // пункт списка
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.list_shop_item, parent, false);
        }

        Shop s = (Shop) getItem(position);
        Logs.d(s.getName());
        TextView name = view.findViewById(R.id.shopName);
        name.setText(s.getStoreName());
        // Name, count and logo carry the list position as tag so the shared listener can find the
        // shop.
        name.setTag(position);
        TextView pages = view.findViewById(R.id.pagesCnt);
        pages.setText(ctx.getString(R.string.catalogs_count)+" "+s.getCatalogs().size());
        pages.setTag(position);
        this.position = position;
        ImageView logo = view.findViewById(R.id.logo);
        logo.setTag(position);
        // getIdentifier returns 0 when no drawable with the shop's name exists.
        int id = ctx.getResources().getIdentifier(s.getName(), "drawable", ctx.getPackageName());
        logo.setImageResource(id);

        ImageView favorite = view.findViewById(R.id.favorite);
        favorite.setTag(s.getId());
        favImages.put(s.getId(), favorite);
        if (currentFavs.get(s.getId()) != null) {
            favorite.setImageResource(R.mipmap.favorite_active);
        } else {
            favorite.setImageResource(R.mipmap.favorite);
        }
        // The favorite icon is tagged with the shop id, the other views with the list position
        View.OnClickListener view_listener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only the star carries a String tag (the shop id); the other views carry an
                // Integer position.
                if (v.getTag() instanceof String && v.getId() == R.id.favorite) {
                    String shop = (String)v.getTag();
                    ImageView img = favImages.get(shop);
                    mDb = new Db(ctx);
                    // The stored state is checked in Db rather than currentFavs, then both are
                    // updated the same way.
                    if (mDb.isFavorite(shop)) {
                        mDb.removeFavorite(shop);
                        img.setImageResource(R.mipmap.favorite);
                        currentFavs.remove(shop);
                    } else {
                        mDb.setFavorite(shop);
                        img.setImageResource(R.mipmap.favorite_active);
                        currentFavs.put(shop, shop);
                    }
                    mDb.close();
                } else {
                    int pos = (Integer) v.getTag();
                    Shop s = shops.get(pos);
                    Intent intObj = new Intent(ctx, CatalogsActivity.class);
                    intObj.putExtra("shop_id", s.getId());
                    intObj.putExtra("store_name", s.getStoreName());
                    ArrayList<Catalog> cats = s.getCatalogs();
                    int catsCnt = cats.size();
                    CharSequence[] catsNames = new CharSequence[catsCnt];
                    for (int i = 0; i < catsCnt; i++) {
                        catsNames[i] = cats.get(i).getName();
                        // Each catalog is stamped with the shop id and store name before being
                        // sent. CatalogsAdapter builds image URLs from the shop id.
                        cats.get(i).setShopId(s.getId());
                        cats.get(i).setStoreName(s.getStoreName());
                        Logs.d("Promo:"+cats.get(i).getPromo());
                    }
                    // Catalog names go as a parallel CharSequence array alongside the parcelable
                    // catalog list.
                    intObj.putExtra("cats_names", catsNames);
                    intObj.putParcelableArrayListExtra("catalogs", cats);

                    ctx.startActivity(intObj);
                }
            }
        };

        name.setOnClickListener(view_listener);
        pages.setOnClickListener(view_listener);
        logo.setOnClickListener(view_listener);
        favorite.setOnClickListener(view_listener);

        return view;
    }
}
