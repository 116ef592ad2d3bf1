package com.zenralix.bean;

/**
 * One feedback thread in the feedback list.
 */
public class FeedbackBean {
    private String sn;
    private String content;
    private String createDate;

    public String getSn() {
        return sn;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }
}
