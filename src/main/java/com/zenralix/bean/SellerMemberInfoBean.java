/*
 * Holds the merchant's profile: name, licence, business category, address, phone, introduction,
 * payout accounts, freight rule with its amounts, and pictures. No setter exists, so the getters
 * return the values as written from outside the class.
 */
package com.zenralix.bean;

import java.math.BigDecimal;

/**
 * The merchant's own profile as the basic-info screen edits it.
 */
public class SellerMemberInfoBean {
    private String name;
    private String businessLicence;
    /**
     * A boxed Long, so a merchant with no category gives null; the name beside it carries the text
     * to show.
     */
    private Long operateCategoryId;
    private String operateCategoryName;
    private String address;
    private String phone;
    private String introduction;
    private String bankName;
    private String depositBank;
    private String accountName;
    private String bankAccount;
    private String alipayAccount;
    // 1 包邮, 2 满额包邮, 3 固定运费
    private String freightType;
    /**
     * A BigDecimal, null when unset; compare amounts with compareTo, not equals, since equals also
     * checks scale and treats 2.0 and 2.00 as different.
     */
    private BigDecimal postageLimit;
    private BigDecimal postage;
    private ImageEmbeddableBean[] images;

    public String getName() {
        return name;
    }

    public String getBusinessLicence() {
        return businessLicence;
    }

    public Long getOperateCategoryId() {
        return operateCategoryId;
    }

    public String getOperateCategoryName() {
        return operateCategoryName;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getBankName() {
        return bankName;
    }

    public String getDepositBank() {
        return depositBank;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public String getAlipayAccount() {
        return alipayAccount;
    }

    public String getFreightType() {
        return freightType;
    }

    public BigDecimal getPostageLimit() {
        return postageLimit;
    }

    public BigDecimal getPostage() {
        return postage;
    }

    public ImageEmbeddableBean[] getImages() {
        return images;
    }
}
