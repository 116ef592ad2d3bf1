/*
 * Holds one merchant in a list: number, image, name, introduction and its distance as a string,
 * all read only through the getters.
 */
package com.zenralix.bean;

/**
 * One merchant in a list.
 */
public class NearSellerBean {
    private String sn;
    private String image;
    private String name;
    private String introduction;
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

    public String getDistance() {
        return distance;
    }
}
