package com.zenralix.bean;

/**
 * The cart, grouped by seller.
 */
public class CartBean {
    private CartSellerBean[] appCartSeller;

    public CartSellerBean[] getAppCartSeller() {
        return appCartSeller;
    }
}
