/*
 * Carries the merchant account returned at login: the API key, sales figures, balances, counts and
 * payout accounts. No constructor or setter writes the fields, so a field that is never filled
 * reads as null, 0 or false.
 */
package com.zenralix.bean;

/**
 * The logged-in merchant. ViewUtil.addSeller stores these under "seller_" + the field name.
 */
public class LoginSellerBean {
    private String apiKey;
    private String name;
    /**
     * The volume, commission, cashed and balance amounts are strings, so any sum or comparison
     * must parse them first, e.g. new BigDecimal("12.50"); parsing null or non-numeric text
     * throws.
     */
    private String dayVolume;
    private String totalVolume;
    private String tradeCommission;
    private String cashed;
    private String balance;
    private int orderCount;
    private int readMessageCount;
    private boolean isNullWithdPsw;
    private String bankName;
    private String depositBank;
    private String accountName;
    private String bankAccount;
    private String alipayAccount;

    public String getApiKey() {
        return apiKey;
    }

    public String getName() {
        return name;
    }

    public String getDayVolume() {
        return dayVolume;
    }

    public String getTotalVolume() {
        return totalVolume;
    }

    public String getTradeCommission() {
        return tradeCommission;
    }

    public String getCashed() {
        return cashed;
    }

    public String getBalance() {
        return balance;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public int getReadMessageCount() {
        return readMessageCount;
    }

    /**
     * Named getIsNullWithdPsw, with no isNullWithdPsw form, so callers must use this exact name.
     */
    public boolean getIsNullWithdPsw() {
        return isNullWithdPsw;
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
}
