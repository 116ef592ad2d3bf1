package com.zenralix.bean;

/**
 * One product line of the cart. The quantity is changed in place when the user edits it.
 */
public class CartItemBean {
    private long cartItemId;
    private String productSn;
    private String thumbnail;
    private String name;
    private double tempPrice;
    private int quantity;

    public long getCartItemId() {
        return cartItemId;
    }

    public String getProductSn() {
        return productSn;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getName() {
        return name;
    }

    public double getTempPrice() {
        return tempPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
