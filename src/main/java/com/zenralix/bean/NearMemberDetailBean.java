/*
 * Holds one merchant's detail page: name, introduction, licence, satisfaction counts, address,
 * phone, follow flag and product pictures. Only attention has a setter; every other field is read
 * through its getter alone.
 */
package com.zenralix.bean;

/**
 * One merchant's detail. attention is changed in place when the member follows or unfollows.
 * The satisfaction counts are text.
 */
public class NearMemberDetailBean {
    private String name;
    private String introduction;
    private String businessLicence;
    private String verySatisfy;
    private String satisfy;
    private String noSatisfy;
    private String address;
    private String phone;
    private boolean attention;
    private ImageEmbeddableBean[] appProductImages;

    public String getName() {
        return name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getBusinessLicence() {
        return businessLicence;
    }

    public String getVerySatisfy() {
        return verySatisfy;
    }

    public String getSatisfy() {
        return satisfy;
    }

    public String getNoSatisfy() {
        return noSatisfy;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isAttention() {
        return attention;
    }

    /**
     * Sets only the field in this object; the method sends nothing and notifies no one.
     */
    public void setAttention(boolean attention) {
        this.attention = attention;
    }

    /**
     * Returns the held array itself, not a copy, or null if the field was never written.
     */
    public ImageEmbeddableBean[] getAppProductImages() {
        return appProductImages;
    }
}
