package com.torrofen.offerte.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.torrofen.offerte.fragments.SalesItemFragment;

import java.util.List;

/**
 * Pager over catalog page images. Each page is a SalesItemFragment given its image link, the page
 * count, its position and the store name.
 */
public class SalesPagerAdapter extends FragmentStatePagerAdapter {
    int lesson;
    Context ctx;
    List<String> data;
    String storeName;
    int shownPage = -1;

    public SalesPagerAdapter(FragmentManager fm, List<String> data, String storeName) {
        super(fm);
        this.data = data;
        this.storeName = storeName;
    }

    public Fragment getItem(int i) {
        Fragment fragment = new SalesItemFragment();
        Bundle args = new Bundle();
        args.putString("image_link", data.get(i));
        args.putInt("item_count", getCount());
        // Positions passed to the fragment are 1-based.
        args.putInt("item_position", i+1);
        args.putString("store_name", storeName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the page shown under "current_page" plus lesson in the "main" preferences. getItem
     * also runs for the neighbours the pager preloads, so the shown page is taken from here. The
     * pager calls this on every layout, so only a change of page is written.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (position != shownPage) {
            shownPage = position;
            setCurrentPage(position);
        }
    }

    /**
     * Must be called before the pager shows its first page, because setCurrentPage reads
     * preferences through ctx.
     */
    public void setContext(Context ctx) {
        this.ctx = ctx;
    }

    public void setCurrentPage(int page) {
        SharedPreferences pref = ctx.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPref = pref.edit();
        editPref.putInt("current_page"+lesson, page);
        editPref.commit();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Item " + (position + 1);
    }
}
