/*
 * Extends BaseEntity with an OrderBean and a ReceiverListBean, two unrelated fields with
 * independent setters.
 */
package com.zenralix.entity;

import com.zenralix.bean.OrderBean;
import com.zenralix.bean.ReceiverListBean;

public class OrderEntity extends BaseEntity{
    private OrderBean bean;
    /**
     * Holds a single ReceiverListBean, whereas ReceiverListEntity holds an array of them.
     */
    private ReceiverListBean bean1;

    public OrderBean getBean() {
        return bean;
    }

    public void setBean(OrderBean bean) {
        this.bean = bean;
    }

    public ReceiverListBean getBean1() {
        return bean1;
    }

    public void setBean1(ReceiverListBean bean1) {
        this.bean1 = bean1;
    }
}
