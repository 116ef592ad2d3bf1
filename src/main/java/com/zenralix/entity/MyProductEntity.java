/*
 * Extends BaseEntity with a MyProductBean array under appNearProducts, the same property name
 * NearProductEntity uses for its NearProductBean array.
 */
package com.zenralix.entity;

import com.zenralix.bean.MyProductBean;

public class MyProductEntity extends BaseEntity {

    private MyProductBean[] appNearProducts;

    public MyProductBean[] getAppNearProducts() {
        return appNearProducts;
    }

    public void setAppNearProducts(MyProductBean[] appNearProducts) {
        this.appNearProducts = appNearProducts;
    }
}
