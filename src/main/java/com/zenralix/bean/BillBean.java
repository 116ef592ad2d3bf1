package com.zenralix.bean;

/**
 * One line of a fund record. balanceChange carries its sign ("+" or "-") as text.
 */
public class BillBean {
    private String name;
    private String balanceChange;
    private String createDate;

    public String getName() {
        return name;
    }

    public String getBalanceChange() {
        return balanceChange;
    }

    public String getCreateDate() {
        return createDate;
    }
}
