package com.torrofen.offerte.domain;

/**
 * One product of a catalog's data.json. Prices are text as the server sends them, such as
 * "12,50"; forAdult is 1 for adults-only products.
 */
public class Card {
    private String title;
    private String weight;
    private String new_price;
    private String old_price;
    private String addition;
    private String image;
    private int forAdult;

    public String getTitle() {
        return title;
    }

    public String getWeight() {
        return weight;
    }

    public String getNew_price() {
        return new_price;
    }

    public String getOld_price() {
        return old_price;
    }

    public String getAddition() {
        return addition;
    }

    public String getImage() {
        return image;
    }

    public int getForAdult() {
        return forAdult;
    }
}
