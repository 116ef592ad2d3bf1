package com.zenralix.bean;

/**
 * One advertisement as the ad lists and the ad detail screen show it.
 */
public class AdBean {
    private String title;
    private String content;
    private String createDate;
    private String distance;
    private String imgPath;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDistance() {
        return distance;
    }

    public String getImgPath() {
        return imgPath;
    }
}
