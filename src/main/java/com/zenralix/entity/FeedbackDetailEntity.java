/*
 * Extends BaseEntity with a single FeedbackDetailBean, whereas FeedbackEntity holds an array of
 * FeedbackBean; the field is null until its setter runs.
 */
package com.zenralix.entity;

import com.zenralix.bean.FeedbackDetailBean;

public class FeedbackDetailEntity extends BaseEntity {

    private FeedbackDetailBean appFeedbackDetail;

    public FeedbackDetailBean getAppFeedbackDetail() {
        return appFeedbackDetail;
    }

    public void setAppFeedbackDetail(FeedbackDetailBean appFeedbackDetail) {
        this.appFeedbackDetail = appFeedbackDetail;
    }
}
