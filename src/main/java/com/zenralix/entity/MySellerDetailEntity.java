/*
 * Extends BaseEntity with a MySellerDetailBean array exposed through the appMySerlerDetails
 * accessors, stored by reference and null until set.
 */
package com.zenralix.entity;

import com.zenralix.bean.MySellerDetailBean;

public class MySellerDetailEntity extends BaseEntity {
    private MySellerDetailBean[] appMySerlerDetails;

    public MySellerDetailBean[] getAppMySerlerDetails() {
        return appMySerlerDetails;
    }

    public void setAppMySerlerDetails(MySellerDetailBean[] appMySerlerDetails) {
        this.appMySerlerDetails = appMySerlerDetails;
    }
}
