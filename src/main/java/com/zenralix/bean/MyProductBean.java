/*
 * Holds one product of the merchant's list: its number, thumbnail, name and price, with the price
 * kept as text.
 */
package com.zenralix.bean;

/**
 * One product of the merchant's own product list.
 */
public class MyProductBean {
    private String sn;
    private String thumbnail;
    private String name;
    private String price;

    public String getSn() {
        return sn;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
