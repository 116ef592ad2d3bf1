/*
 * Holds one system message: a numeric id, a title, the text and the creation date as a string,
 * read only through the getters.
 */
package com.zenralix.bean;

/**
 * One system message.
 */
public class MessageBean {
    private long id;
    private String title;
    private String content;
    private String createDate;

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
}
