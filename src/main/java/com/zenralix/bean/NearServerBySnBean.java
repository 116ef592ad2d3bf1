/*
 * Holds one service or other post in full: title, date, contact, place with coordinate,
 * introduction, tag list and pictures.
 */
package com.zenralix.bean;

/**
 * One service (or other) post, with its tags and pictures.
 */
public class NearServerBySnBean {
    private String sn;
    private String title;
    private String modifyDate;
    private String linkMan;
    private String linkNum;
    private String address;
    /**
     * Boxed, so lat or lng can be null; unboxing a null throws NullPointerException.
     */
    private Double lat;
    private Double lng;
    private String introduction;
    /**
     * Each tag is an OperateCategoryBean, whose id is a boxed Long that may be null; the array
     * itself is returned without copying.
     */
    private OperateCategoryBean[] appTags;
    private ImageEmbeddableBean[] images;

    public String getSn() {
        return sn;
    }

    public String getTitle() {
        return title;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public String getLinkNum() {
        return linkNum;
    }

    public String getAddress() {
        return address;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public String getIntroduction() {
        return introduction;
    }

    public OperateCategoryBean[] getAppTags() {
        return appTags;
    }

    public ImageEmbeddableBean[] getImages() {
        return images;
    }
}
