package com.zenralix.bean;

/**
 * One feedback message with the replies to it.
 */
public class FeedbackDetailBean {
    private String content;
    private String createDate;
    private ReplyBean[] appReplys;

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public ReplyBean[] getAppReplys() {
        return appReplys;
    }
}
