/*
 * Extends BaseEntity with a MyAdBean array, held by reference, null until set.
 */
package com.zenralix.entity;

import com.zenralix.bean.MyAdBean;

public class MyAdEntity extends BaseEntity {
    private MyAdBean[] ads;

    public MyAdBean[] getAds() {
        return ads;
    }

    public void setAds(MyAdBean[] ads) {
        this.ads = ads;
    }
}
