/*
 * Extends BaseEntity with an AttentionBean array; the getter hands back the same array the setter
 * stored, not a copy.
 */
package com.zenralix.entity;

import com.zenralix.bean.AttentionBean;

public class AttentionEntity extends BaseEntity {

    private AttentionBean[] appAttentions;

    public AttentionBean[] getAppAttentions() {
        return appAttentions;
    }

    public void setAppAttentions(AttentionBean[] appAttentions) {
        this.appAttentions = appAttentions;
    }
}
