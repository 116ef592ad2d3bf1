/*
 * Holds the short form of one service or other post shown in a list: number, thumbnail, title,
 * date, introduction, address and distance.
 */
package com.zenralix.bean;

/**
 * One service (or other) post in a list.
 */
public class NearServerBean {
    private String sn;
    private String thumbnail;
    private String title;
    private String modifyDate;
    private String introduction;
    private String address;
    /**
     * Like the other list beans, the distance arrives as text and is not computed here.
     */
    private String distance;

    public String getSn() {
        return sn;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }
}
