/*
 * Extends BaseEntity with a LoginSellerBean and a boolean flag that is set independently of it.
 */
package com.zenralix.entity;

import com.zenralix.bean.LoginSellerBean;

public class LoginSellerEntity extends BaseEntity {

    private LoginSellerBean appSellerMember;
    /**
     * Defaults to false when never set, so it reads the same as an explicit false.
     */
    private boolean bean;

    public LoginSellerBean getAppSellerMember() {
        return appSellerMember;
    }

    public void setAppSellerMember(LoginSellerBean appSellerMember) {
        this.appSellerMember = appSellerMember;
    }

    public boolean isBean() {
        return bean;
    }

    public void setBean(boolean bean) {
        this.bean = bean;
    }
}
