/*
 * Plain holder for one followed merchant, with read-only getters and no setters.
 */
package com.zenralix.bean;

/**
 * One merchant the member follows.
 */
public class AttentionBean {
    private String thumbnail;
    private String day;
    /**
     * Read through isMember() rather than getMember().
     */
    private boolean member;
    private String sellerName;
    private String introduction;
    /**
     * A primitive long, so a missing value reads as 0.
     */
    private long sellerId;

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDay() {
        return day;
    }

    public boolean isMember() {
        return member;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getIntroduction() {
        return introduction;
    }

    public long getSellerId() {
        return sellerId;
    }
}
