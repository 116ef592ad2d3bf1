package com.zenralix.bean;

/**
 * One product line of an order. quantity is boxed: a row calls toString() on it.
 */
public class OrderItemBean {
    private String sn;
    private String name;
    private String thumbnail;
    private Integer quantity;
    private String price;
    // 0 未评价, 1 非常满意, 2 满意, 3 不满意
    private int evaluate;

    public String getSn() {
        return sn;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }

    public int getEvaluate() {
        return evaluate;
    }
}
