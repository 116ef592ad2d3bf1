/*
 * Extends BaseEntity with an AdBean array, held by reference and null until set.
 */
package com.zenralix.entity;

import com.zenralix.bean.AdBean;

public class AdEntity extends BaseEntity {

    private AdBean[] appAds;

    public AdBean[] getAppAds() {
        return appAds;
    }

    public void setAppAds(AdBean[] appAds) {
        this.appAds = appAds;
    }
}
