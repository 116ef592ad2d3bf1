/*
 * Extends BaseEntity with one SellerMemberInfoBean; the getter returns the very object given to
 * the setter, so changes to it show here too.
 */
package com.zenralix.entity;

import com.zenralix.bean.SellerMemberInfoBean;

public class SellerMemberInfoEntity extends BaseEntity{

    private SellerMemberInfoBean appSellerMemberInfo;

    public SellerMemberInfoBean getAppSellerMemberInfo() {
        return appSellerMemberInfo;
    }

    public void setAppSellerMemberInfo(SellerMemberInfoBean appSellerMemberInfo) {
        this.appSellerMemberInfo = appSellerMemberInfo;
    }
}
