package com.zenralix.bean;

/**
 * One ad the member or merchant published; id is sent back to delete it.
 */
public class MyAdBean {
    private long id;
    private String title;
    private String content;
    private String createDate;
    private String imgPath;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getImgPath() {
        return imgPath;
    }
}
