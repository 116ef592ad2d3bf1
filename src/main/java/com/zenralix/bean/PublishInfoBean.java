package com.zenralix.bean;

/**
 * One tag found by the nearby-info search; its id is passed on as the tag id.
 */
public class PublishInfoBean {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
