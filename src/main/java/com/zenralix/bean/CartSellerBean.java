package com.zenralix.bean;

/**
 * One seller's part of the cart.
 * sellerId is a long: CartActivity casts the boxed value to Long.
 */
public class CartSellerBean {
    private long sellerId;
    private String sellerName;
    private CartItemBean[] appCartItems;

    public long getSellerId() {
        return sellerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public CartItemBean[] getAppCartItems() {
        return appCartItems;
    }
}
