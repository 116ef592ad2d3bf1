/*
 * Extends BaseEntity with a NearMemberBean array under appNearMembers, a property name
 * NearSellerEntity also uses for its NearSellerBean array.
 */
package com.zenralix.entity;

import com.zenralix.bean.NearMemberBean;

public class NearMemberEntity extends BaseEntity {
    private NearMemberBean[] appNearMembers;

    public NearMemberBean[] getAppNearMembers() {
        return appNearMembers;
    }

    public void setAppNearMembers(NearMemberBean[] appNearMembers) {
        this.appNearMembers = appNearMembers;
    }
}
