/*
 * Extends BaseEntity with a single MemberBean reference, null until setAppMember stores one.
 */
package com.zenralix.entity;

import com.zenralix.bean.MemberBean;

public class MemberEntity extends  BaseEntity{
    private MemberBean appMember;

    public MemberBean getAppMember() {
        return appMember;
    }

    public void setAppMember(MemberBean appMember) {
        this.appMember = appMember;
    }
}
