package com.zenralix.bean;

/**
 * One bid: who bid, how much and when.
 */
public class AuctionRecordBean {
    private String name;
    private String bid;
    private String createDate;

    public String getName() {
        return name;
    }

    public String getBid() {
        return bid;
    }

    public String getCreateDate() {
        return createDate;
    }
}
