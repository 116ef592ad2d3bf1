package com.zenralix.bean;

/**
 * A submitted order: the seller parts and the total price as text.
 */
public class OrderBean {
    private String prices;
    private OrderSellerItemBean[] appOrderSellerItem;

    public String getPrices() {
        return prices;
    }

    public OrderSellerItemBean[] getAppOrderSellerItem() {
        return appOrderSellerItem;
    }
}
