/*
 * Plain holder for one auction list row; every field is text and read-only.
 */
package com.zenralix.bean;

/**
 * One auction in the auction list.
 */
public class AuctionListBean {
    /**
     * The auction's identifier, separate from the name that is shown.
     */
    private String sn;
    private String image;
    private String name;
    private String introduction;
    /**
     * Kept as text as the server sends it, not parsed here.
     */
    private String currentPrice;
    private String endDate;
    private String distance;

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

    public String getCurrentPrice() {
        return currentPrice;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getDistance() {
        return distance;
    }
}
