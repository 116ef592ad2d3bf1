package com.zenralix.bean;

/**
 * One employee of a merchant. qrCode is the address of the employee's QR code image.
 */
public class EmployeeListBean {
    private String sn;
    private String name;
    private String qrCode;

    public String getSn() {
        return sn;
    }

    public String getName() {
        return name;
    }

    public String getQrCode() {
        return qrCode;
    }
}
