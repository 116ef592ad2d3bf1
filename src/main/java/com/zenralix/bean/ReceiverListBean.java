/*
 * Holds one delivery address: its id, consignee, phone, area, full area path, street address and
 * default flag.
 */
package com.zenralix.bean;

/**
 * One delivery address of the member. treePathName lists the area names, comma separated.
 */
public class ReceiverListBean {
    private long receiverId;
    private String consignee;
    private String phone;
    /**
     * A boxed Long, unlike the primitive receiverId, so an unset area stays null and unboxing it
     * throws.
     */
    private Long areaId;
    private String areaName;
    private String treePathName;
    private String address;
    private boolean isDefault;

    public long getReceiverId() {
        return receiverId;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getPhone() {
        return phone;
    }

    public Long getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getTreePathName() {
        return treePathName;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Named getIsDefault, with no isDefault form.
     */
    public boolean getIsDefault() {
        return isDefault;
    }
}
