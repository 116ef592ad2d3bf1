/*
 * Holds one order for the order list: its number, status codes, amount, evaluation flag, receiver
 * and the seller parts with their items.
 */
package com.zenralix.bean;

import java.math.BigDecimal;

/**
 * One order with its receiver and its seller part.
 */
public class MyOrderBean {
    private String sn;
    private String name;
    // 订单状态 (Constant.OrderStatus)
    private String orderStatus;
    // 支付状态 (Constant.PaymentStatus)
    private String paymentStatus;
    /**
     * Unlike the text prices of OrderSellerItemBean, the total is a BigDecimal, so it can be added
     * or compared without parsing; it is null when unset.
     */
    private BigDecimal amount;
    // 0 未评价, 1 已评价
    private int evaluateStatus;
    private String consignee;
    private String phone;
    private String areaName;
    private String address;
    private String remark;
    private String orderDate;
    /**
     * Returns the held array itself, not a copy, so a change to its elements is seen by every
     * holder of this bean.
     */
    private OrderSellerItemBean[] appOrderSellerItem;

    public String getSn() {
        return sn;
    }

    public String getName() {
        return name;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public int getEvaluateStatus() {
        return evaluateStatus;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getPhone() {
        return phone;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getAddress() {
        return address;
    }

    public String getRemark() {
        return remark;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public OrderSellerItemBean[] getAppOrderSellerItem() {
        return appOrderSellerItem;
    }
}
