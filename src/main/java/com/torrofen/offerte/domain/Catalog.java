/*
 * Holds one shop catalog and lets it travel between screens as a Parcelable. writeToParcel and
 * createFromParcel handle the same ten fields in the same order, and the reader has to follow the
 * writer's order exactly. compareTo looks only at the favorite flag, so any two catalogs with the
 * same flag compare as equal.
 */
package com.torrofen.offerte.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A shop's catalog. The name is its validity period, "yyyy-MM-dd_yyyy-MM-dd". shopId, storeName,
 * category and favorite are copied in from the shop; cards come only with a catalog's data.json
 * and are not parcelled. Catalogs of favorite shops sort first, otherwise in the given order.
 */
public class Catalog implements Parcelable, Comparable<Catalog> {
    private String name;
    private String shopId;
    private String storeName;
    private int pages;
    /**
     * Boxed so the value can be null; writeValue and readValue carry that null across the parcel,
     * which readInt could not.
     */
    private Integer has_cards;
    private String thumb;
    private String promo;
    private String additional;
    private int category;
    private boolean favorite;
    private ArrayList<Card> cards;

    public static final Creator<Catalog> CREATOR = new Creator<Catalog>() {
        @Override
        public Catalog createFromParcel(Parcel in) {
            // Fields are assigned directly on a blank instance, and each read consumes the next
            // value in the order that writeToParcel wrote it.
            Catalog c = new Catalog();
            c.name = in.readString();
            c.shopId = in.readString();
            c.storeName = in.readString();
            c.pages = in.readInt();
            // readValue returns Object, so the Integer cast is needed; the class loader lets it
            // rebuild the boxed value.
            c.has_cards = (Integer) in.readValue(Integer.class.getClassLoader());
            c.thumb = in.readString();
            c.promo = in.readString();
            c.additional = in.readString();
            c.category = in.readInt();
            // A Parcel has no boolean slot here, so the flag travels as 1 or 0 and is read back
            // the same way as it is written below.
            c.favorite = in.readInt() == 1;
            return c;
        }

        @Override
        public Catalog[] newArray(int size) {
            return new Catalog[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Any field added here must also be read at the same position in createFromParcel, or
        // every later field is read into the wrong member.
        out.writeString(name);
        out.writeString(shopId);
        out.writeString(storeName);
        out.writeInt(pages);
        out.writeValue(has_cards);
        out.writeString(thumb);
        out.writeString(promo);
        out.writeString(additional);
        out.writeInt(category);
        out.writeInt(favorite ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compareTo(Catalog other) {
        // The arguments are reversed so that true sorts before false: this favorite and other not
        // gives compare(false, true) = -1, so this one comes first.
        return Boolean.compare(other.favorite, favorite);
    }

    public String getName() {
        return name;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public int getPages() {
        return pages;
    }

    public Integer getHas_cards() {
        return has_cards;
    }

    public String getThumb() {
        return thumb;
    }

    public String getPromo() {
        return promo;
    }

    public String getAdditional() {
        return additional;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public ArrayList<Card> getCards() {
        return cards;
    }
}
