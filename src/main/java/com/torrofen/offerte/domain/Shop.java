package com.torrofen.offerte.domain;

import java.util.ArrayList;

/**
 * A shop as the server lists it in shops_ro.json (Gson fills the fields by name). pages and
 * previewImg are only set for the saved-pages screen. Favorites sort first; the sort is stable,
 * so shops otherwise keep the server's order.
 */
public class Shop implements Comparable<Shop> {
    private String id;
    private String name;
    private String storeName;
    private int category;
    private String keys;
    private String logo;
    private ArrayList<Catalog> catalogs;
    private boolean favorite;
    private int pages;
    private String previewImg;

    @Override
    public int compareTo(Shop other) {
        return Boolean.compare(other.favorite, favorite);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public int getCategory() {
        return category;
    }

    public String getKeys() {
        return keys;
    }

    public String getLogo() {
        return logo;
    }

    public ArrayList<Catalog> getCatalogs() {
        return catalogs;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public String getPreviewImg() {
        return previewImg;
    }

    public void setPreviewImg(String previewImg) {
        this.previewImg = previewImg;
    }
}
