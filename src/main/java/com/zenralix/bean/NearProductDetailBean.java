/*
 * Holds one product's detail page: name, introduction, prices, freight rule and its description,
 * satisfaction counts, the seller and the product pictures.
 */
package com.zenralix.bean;

/**
 * One product's detail. The prices and satisfaction counts are text.
 */
public class NearProductDetailBean {
    private String name;
    private String introduction;
    private String cost;
    private String marketPrice;
    private String price;
    // 1 包邮
    private String freightType;
    private String postageDes;
    private String verySatisfy;
    private String satisfy;
    private String noSatisfy;
    /**
     * A primitive long, so a missing seller id reads as 0 rather than null; CartSellerBean keeps
     * its seller id as a long too.
     */
    private long sellerId;
    private String sellerName;
    private ImageEmbeddableBean[] appProductImages;

    public String getName() {
        return name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getCost() {
        return cost;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getFreightType() {
        return freightType;
    }

    public String getPostageDes() {
        return postageDes;
    }

    public String getVerySatisfy() {
        return verySatisfy;
    }

    public String getSatisfy() {
        return satisfy;
    }

    public String getNoSatisfy() {
        return noSatisfy;
    }

    public long getSellerId() {
        return sellerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public ImageEmbeddableBean[] getAppProductImages() {
        return appProductImages;
    }
}
