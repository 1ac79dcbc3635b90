/*
 * Fills a ListView with catalog rows. Each row shows a thumbnail, promo text, the validity dates
 * reformatted from the catalog name, a remaining-time label, a description and a "new" badge. The
 * thumbnail URL is built from the shop id and catalog name, and getDateDiff turns the end date
 * into a day count. The badge state comes from PreferenceHelper.
 */
package com.torrofen.offerte.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrofen.offerte.R;
import com.torrofen.offerte.domain.Catalog;
import com.torrofen.offerte.utils.PreferenceHelper;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CatalogsAdapter extends BaseAdapter {
    Context ctx;
    LayoutInflater lInflater;
    ArrayList<Catalog> catalogs;
    PreferenceHelper prefHelper;
    int position;
    private DateFormat format;
    private Calendar calendar;

    public CatalogsAdapter(Context context, ArrayList<Catalog> catalogs) {
        ctx = context;
        this.catalogs = catalogs;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefHelper = new PreferenceHelper(context);
    }

    // кол-во элементов
    public int getCount() {
        return catalogs.size();
    }

    // элемент по позиции
    public Object getItem(int position) {
        return catalogs.get(position);
    }

    // id по позиции
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable across list changes.
        return position;
    }

    // пункт списка
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused; otherwise the item layout is inflated without attaching it to
        // the parent.
        if (view == null) {
            view = lInflater.inflate(R.layout.list_catalog_item, parent, false);
        }

        Catalog c = (Catalog) getItem(position);

        ImageView catalogIV = view.findViewById(R.id.catalogIV);

        // Falls back to "thumb.jpg" in the catalog folder when the catalog has no thumb of its
        // own.
        String imageLink = "http://catalog-data.example/romania/data/"+c.getShopId()+"/"+c.getName()+"/"
                +((c.getThumb() != null && !c.getThumb().isEmpty()) ? c.getThumb() : "thumb.jpg");
        try {
            Picasso.with(ctx).load(imageLink).into(catalogIV);
        }catch (Exception e) {
        }

        ((TextView) view.findViewById(R.id.promo)).setText(c.getPromo());
        String fromDate, toDate;
        // Catalog name holds the validity period as "yyyy-MM-dd_yyyy-MM-dd"
        String[] dates = c.getName().split("_");
        // The name must contain "_": dates[1] is read outside the try, so a name without it throws
        // here.
        fromDate = dates[0];
        toDate = dates[1];

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String leftTime = "";
        try {
            Date dateObj = formatter.parse(fromDate);
            Date startDate = dateObj;
            // Dates are rewritten from yyyy-MM-dd to dd-MM-yyyy. If parsing fails, the raw parts
            // from the name are shown unchanged.
            fromDate = new SimpleDateFormat("dd-MM-yyyy").format(dateObj);
            // From here dateObj holds the end date, and getDateDiff below counts down to it.
            dateObj = formatter.parse(toDate);
            toDate = new SimpleDateFormat("dd-MM-yyyy").format(dateObj);

            Date dateNow = new Date();
            // A catalog whose start is still ahead gets the "starting soon" text instead of a
            // count.
            if (dateNow.before(startDate)) {
                leftTime = ctx.getString(R.string.start_soon);
            } else {
                long daysLeft = getDateDiff(new Date(), dateObj, TimeUnit.DAYS);
                if (daysLeft == 0) {
                    leftTime = ctx.getString(R.string.last_day);
                } else if (daysLeft == 1) {
                    leftTime = ctx.getString(R.string.left_time_one_day);
                } else {
                    leftTime = ctx.getString(R.string.left_days) + ": " + daysLeft;
                }
            }
            ((TextView) view.findViewById(R.id.timeLeft)).setText(leftTime);
        } catch (Exception e) { }

        ((TextView) view.findViewById(R.id.fromDate)).setText(ctx.getString(R.string.from)+" "+fromDate);
        ((TextView) view.findViewById(R.id.toDate)).setText(ctx.getString(R.string.to)+" "+toDate);
        ((TextView) view.findViewById(R.id.desc)).setText((c.getAdditional() != null && !c.getAdditional().isEmpty()) ? c.getAdditional() : "");
        ImageView newCat = view.findViewById(R.id.newCats);
        // The badge is shown or hidden on every bind, so a recycled row never keeps another
        // catalog's state.
        if (prefHelper.isNewCatalog(c.getShopId(), c.getName())) {
            newCat.setVisibility(View.VISIBLE);
        } else {
            newCat.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Converts the millisecond gap to whole units, truncating toward zero, then adds one. An end
     * date 2 days 5 hours ahead gives 2 + 1 = 3 days left.
     */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies,TimeUnit.MILLISECONDS) + 1;
    }
}
