package com.zenralix.bean;

/**
 * One seller's part of an order. The prices are numbers written as text.
 */
public class OrderSellerItemBean {
    private String sellerName;
    private int count;
    private String price;
    // 1 包邮, 2 满额包邮, 3 固定运费
    private String freightType;
    private String postageLimit;
    private String freight;
    private OrderItemBean[] appOrderItems;

    public String getSellerName() {
        return sellerName;
    }

    public int getCount() {
        return count;
    }

    public String getPrice() {
        return price;
    }

    public String getFreightType() {
        return freightType;
    }

    public String getPostageLimit() {
        return postageLimit;
    }

    public String getFreight() {
        return freight;
    }

    public OrderItemBean[] getAppOrderItems() {
        return appOrderItems;
    }
}
