/*
 * Extends BaseEntity with a NearSellerBean array whose property is named appNearMembers, the same
 * name NearMemberEntity uses for NearMemberBean.
 */
package com.zenralix.entity;

import com.zenralix.bean.NearSellerBean;

public class NearSellerEntity extends BaseEntity {
    private NearSellerBean[] appNearMembers;

    public NearSellerBean[] getAppNearMembers() {
        return appNearMembers;
    }

    public void setAppNearMembers(NearSellerBean[] appNearMembers) {
        this.appNearMembers = appNearMembers;
    }
}
