/*
 * Extends BaseEntity with one PublishServiceInfoBean, whose accessors use the name
 * appNearServerInfo rather than the bean type's name; null until set.
 */
package com.zenralix.entity;

import com.zenralix.bean.PublishServiceInfoBean;

public class PublishInfoEntity extends BaseEntity {

    private PublishServiceInfoBean appNearServerInfo;

    public PublishServiceInfoBean getAppNearServerInfo() {
        return appNearServerInfo;
    }

    public void setAppNearServerInfo(PublishServiceInfoBean appNearServerInfo) {
        this.appNearServerInfo = appNearServerInfo;
    }
}
