/*
 * Holds one friend-making post in full: the poster's name, gender, birth date, place, contact
 * handles, declaration and pictures, read only through the getters.
 */
package com.zenralix.bean;

/**
 * One friend-making post.
 */
public class MakeFriendBySnBean {
    private String makeFriendSn;
    private String name;
    // male 男, 其他 女
    private String gender;
    private String birth;
    private String address;
    /**
     * Boxed, so lat or lng may be null; unboxing a null throws NullPointerException.
     */
    private Double lat;
    private Double lng;
    private String qq;
    private String wechat;
    private String declaration;
    private String modifyDate;
    // 是否公开
    private boolean publish;
    private ImageEmbeddableBean[] images;

    public String getMakeFriendSn() {
        return makeFriendSn;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getBirth() {
        return birth;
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

    public String getQq() {
        return qq;
    }

    public String getWechat() {
        return wechat;
    }

    public String getDeclaration() {
        return declaration;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public boolean isPublish() {
        return publish;
    }

    public ImageEmbeddableBean[] getImages() {
        return images;
    }
}
