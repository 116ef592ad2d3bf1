/*
 * Holds the short form of one product shown in a list: number, image, name, introduction and three
 * prices.
 */
package com.zenralix.bean;

/**
 * One product in a list. The prices are text.
 */
public class NearProductBean {
    private String sn;
    private String image;
    private String name;
    private String introduction;
    /**
     * cost, marketPrice and price are strings, so comparing or subtracting them needs parsing
     * first; null or non-numeric text makes the parse throw.
     */
    private String cost;
    private String marketPrice;
    private String price;

    public String getSn() {
        return sn;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getCost() {
        return cost;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public String getPrice() {
        return price;
    }
}
