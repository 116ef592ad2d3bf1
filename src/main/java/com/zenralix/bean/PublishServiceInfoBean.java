package com.zenralix.bean;

/**
 * The result of the nearby-info search: the matching tags and their count.
 */
public class PublishServiceInfoBean {
    private int count;
    private PublishInfoBean[] appNearInfos;

    public int getCount() {
        return count;
    }

    public PublishInfoBean[] getAppNearInfos() {
        return appNearInfos;
    }
}
