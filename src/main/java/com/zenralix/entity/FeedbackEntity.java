/*
 * Extends BaseEntity with a FeedbackBean array, returned as the very array passed to
 * setAppFeedbacks, or null before that.
 */
package com.zenralix.entity;

import com.zenralix.bean.FeedbackBean;

public class FeedbackEntity extends BaseEntity {

    private FeedbackBean[] appFeedbacks;

    public FeedbackBean[] getAppFeedbacks() {
        return appFeedbacks;
    }

    public void setAppFeedbacks(FeedbackBean[] appFeedbacks) {
        this.appFeedbacks = appFeedbacks;
    }
}
