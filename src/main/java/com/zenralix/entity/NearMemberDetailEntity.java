/*
 * Extends BaseEntity with one NearMemberDetailBean, whereas NearMemberEntity holds an array of
 * NearMemberBean; the reference is kept as passed and is null until set.
 */
package com.zenralix.entity;

import com.zenralix.bean.NearMemberDetailBean;

public class NearMemberDetailEntity extends BaseEntity {
    private NearMemberDetailBean appNearMemberDetail;

    public NearMemberDetailBean getAppNearMemberDetail() {
        return appNearMemberDetail;
    }

    public void setAppNearMemberDetail(NearMemberDetailBean appNearMemberDetail) {
        this.appNearMemberDetail = appNearMemberDetail;
    }
}
