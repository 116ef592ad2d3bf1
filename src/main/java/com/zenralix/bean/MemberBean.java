/*
 * Holds the logged-in member's account: API key, identity and contact, payout accounts, money
 * amounts and counters for orders, evaluations, unread messages and cart items. Without a
 * constructor or setter, the fields keep their defaults (null, 0, false) until code outside the
 * class writes them, and callers read them only through the getters.
 */
package com.zenralix.bean;

/**
 * The logged-in member. ViewUtil.addMember stores these in the preferences under the field names.
 * balance and frozenFund are numbers written as text.
 */
public class MemberBean {
    private String apiKey;
    private String mobileNum;
    private String name;
    private String phone;
    private String introducer;
    private String cardNo;
    private String bankName;
    private String depositBank;
    private String accountName;
    private String bankAccount;
    private String alipayAccount;
    private String balance;
    private String frozenFund;
    /**
     * canCash and tradeCommission are text like balance and frozenFund, so arithmetic on any of
     * them needs parsing first; parsing null or non-numeric text throws.
     */
    private String canCash;
    private String tradeCommission;
    private int orderNum;
    private int evaluateNum;
    private int readMessageCount;
    /**
     * A plain int, so an absent count reads as 0, not null.
     */
    private int cartItemQuantity;
    private boolean isNullWithdPsw;

    public String getApiKey() {
        return apiKey;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getIntroducer() {
        return introducer;
    }

    public String getCardNo() {
        return cardNo;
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

    public String getBalance() {
        return balance;
    }

    public String getFrozenFund() {
        return frozenFund;
    }

    public String getCanCash() {
        return canCash;
    }

    public String getTradeCommission() {
        return tradeCommission;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public int getEvaluateNum() {
        return evaluateNum;
    }

    public int getReadMessageCount() {
        return readMessageCount;
    }

    public int getCartItemQuantity() {
        return cartItemQuantity;
    }

    /**
     * Named getIsNullWithdPsw, with no isX form, matching the field name.
     */
    public boolean getIsNullWithdPsw() {
        return isNullWithdPsw;
    }
}
