/*
 * Creates one SavedViewItemFragment per string in data. Each fragment gets the image link, the
 * total page count, a 1-based position and the store name as arguments. For example, index 2 of 5
 * gets item_position 3 and item_count 5.
 */
package com.torrofen.offerte.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.torrofen.offerte.fragments.SavedViewItemFragment;

import java.util.List;

public class SavedPagerAdapter extends FragmentStatePagerAdapter {
    int lesson;
    Context ctx;
    List<String> data;
    String storeName;

    public SavedPagerAdapter(FragmentManager fm, List<String> data, String storeName) {
        super(fm);
        this.data = data;
        this.storeName = storeName;
    }

    /**
     * The pager's state adapter calls this again for a page after its fragment was destroyed, so
     * arguments must rebuild the page fully.
     */
    public Fragment getItem(int i) {
        Fragment fragment = new SavedViewItemFragment();
        Bundle args = new Bundle();
        args.putString("image_link", data.get(i));
        args.putInt("item_count", getCount());
        args.putInt("item_position", i+1);
        args.putString("store_name", storeName);
        fragment.setArguments(args);
        return fragment;
    }

    public void setContext(Context ctx) {
        this.ctx = ctx;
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
