/*
 * Fills navigation drawer rows with a text label from the list and an icon picked by row position.
 * A recycled row is reused, and a new one is inflated without a parent.
 */
package com.torrofen.offerte.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrofen.offerte.R;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter {

    List<String> items;
    ImageView icon;
    Context ctx;

    public DrawerAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        // Kept so getView reads labels from the same list handed to ArrayAdapter.
        items = objects;
        ctx = context;
    }

    @Override
    public View getView(int position, final View convertView, final ViewGroup parent) {

        View v = convertView;
        if (convertView == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.drawer_list_item, null);
        }

        ((TextView) v.findViewById(R.id.menuItem)).setText(items.get(position));
        // The icon field is overwritten on each getView, so it only refers to the last bound row.
        icon = v.findViewById(R.id.menuItemIcon);

        // Icons are drawables named "menu_<position>"
        String icon_name = "menu_" + position;
        int idSrc = ctx.getResources().getIdentifier(icon_name, "drawable", ctx.getPackageName());
        icon.setImageResource(idSrc);

        return v;
    }


}
