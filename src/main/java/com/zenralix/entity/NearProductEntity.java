/*
 * Extends BaseEntity with a NearProductBean array under appNearProducts, the same property name
 * MyProductEntity uses for its MyProductBean array.
 */
package com.zenralix.entity;

import com.zenralix.bean.NearProductBean;

public class NearProductEntity extends BaseEntity {

    private NearProductBean[] appNearProducts;

    public NearProductBean[] getAppNearProducts() {
        return appNearProducts;
    }

    public void setAppNearProducts(NearProductBean[] appNearProducts) {
        this.appNearProducts = appNearProducts;
    }
}
