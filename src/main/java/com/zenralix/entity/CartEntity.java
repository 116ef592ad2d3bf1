/*
 * Extends BaseEntity with a single CartBean held by reference, null until set.
 */
package com.zenralix.entity;

import com.zenralix.bean.CartBean;

public class CartEntity extends BaseEntity {
    private CartBean bean;

    public CartBean getBean() {
        return bean;
    }

    public void setBean(CartBean bean) {
        this.bean = bean;
    }
}
