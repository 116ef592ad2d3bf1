/*
 * Holds one auction entry: number, image, name, introduction, current price and end date as text,
 * its status, and a success flag.
 */
package com.zenralix.bean;

/**
 * One auction the member published or joined.
 */
public class MyPublishAuctionBean {
    private String sn;
    private String image;
    private String name;
    private String introduction;
    private String currentPrice;
    private String endDate;
    private String auctionStatus;
    /**
     * A plain boolean: when no value is written it reads false, the same as an explicit false.
     */
    private boolean success;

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

    public String getAuctionStatus() {
        return auctionStatus;
    }

    public boolean isSuccess() {
        return success;
    }
}
