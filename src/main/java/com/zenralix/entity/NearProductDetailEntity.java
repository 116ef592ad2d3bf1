/*
 * Extends BaseEntity with a single NearProductDetailBean, whereas NearProductEntity holds an array
 * of NearProductBean; getAppNearProductDetail returns null before any set.
 */
package com.zenralix.entity;

import com.zenralix.bean.NearProductDetailBean;

public class NearProductDetailEntity extends BaseEntity {

    private NearProductDetailBean appNearProductDetail;

    public NearProductDetailBean getAppNearProductDetail() {
        return appNearProductDetail;
    }

    public void setAppNearProductDetail(NearProductDetailBean appNearProductDetail) {
        this.appNearProductDetail = appNearProductDetail;
    }
}
