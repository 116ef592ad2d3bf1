/*
 * Holds the short form of a friend-making post shown in a list: thumbnail, name, gender code, age,
 * date, declaration, place and distance.
 */
package com.zenralix.bean;

/**
 * One friend-making post in a list.
 */
public class NearMakeFriendBean {
    private String makeFriendSn;
    private String thumbnail;
    private String name;
    // 0 男, 其他 女
    private int gender;
    private String age;
    private String modifyDate;
    private String declaration;
    private String address;
    private String distance;

    public String getMakeFriendSn() {
        return makeFriendSn;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getName() {
        return name;
    }

    public int getGender() {
        return gender;
    }

    public String getAge() {
        return age;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public String getDeclaration() {
        return declaration;
    }

    public String getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }
}
