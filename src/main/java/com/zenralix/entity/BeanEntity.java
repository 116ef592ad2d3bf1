/*
 * Extends BaseEntity with five independent values: two strings, two int counters and a BigDecimal
 * deposit, each with a plain getter and setter and no checks between them.
 */
package com.zenralix.entity;

import java.math.BigDecimal;

public class BeanEntity extends BaseEntity {
    private String bean;
    /**
     * Both int fields default to 0 when never set, so a 0 cannot be told apart from an absent
     * value; deposit instead stays null.
     */
    private int count;
    private int cartItemQuantity;
    private String sn;
    private BigDecimal deposit;

    public String getBean() {
        return bean;
    }

    public void setBean(String bean) {
        this.bean = bean;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCartItemQuantity() {
        return cartItemQuantity;
    }

    public void setCartItemQuantity(int cartItemQuantity) {
        this.cartItemQuantity = cartItemQuantity;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public BigDecimal getDeposit() {
        return deposit;
    }

    public void setDeposit(BigDecimal deposit) {
        this.deposit = deposit;
    }
}
