/*
 * Holds one sale of an assisted merchant: date, name, amount and push money, each kept as a
 * string, so sums must parse them first.
 */
package com.zenralix.bean;

/**
 * One sale of an assisted merchant.
 */
public class MySellerDetailBean {
    private String createDate;
    private String name;
    private String amount;
    private String pushMoney;

    public String getCreateDate() {
        return createDate;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getPushMoney() {
        return pushMoney;
    }
}
