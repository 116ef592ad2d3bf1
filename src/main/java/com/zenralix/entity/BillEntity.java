/*
 * Extends BaseEntity with a BillBean array stored as given; reading it before setAppMemberBills
 * runs yields null.
 */
package com.zenralix.entity;

import com.zenralix.bean.BillBean;

public class BillEntity extends BaseEntity{

    private BillBean[] appMemberBills;

    public BillBean[] getAppMemberBills() {
        return appMemberBills;
    }

    public void setAppMemberBills(BillBean[] appMemberBills) {
        this.appMemberBills = appMemberBills;
    }
}
