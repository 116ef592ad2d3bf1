/*
 * Extends BaseEntity with a MyOrderBean array; the getter returns the stored array itself, not a
 * copy.
 */
package com.zenralix.entity;

import com.zenralix.bean.MyOrderBean;

public class MyOrderEntity extends BaseEntity{

    private MyOrderBean[] appOrders;

    public MyOrderBean[] getAppOrders() {
        return appOrders;
    }

    public void setAppOrders(MyOrderBean[] appOrders) {
        this.appOrders = appOrders;
    }
}
