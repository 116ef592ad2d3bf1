/*
 * Extends BaseEntity with one VersionBean exposed as appSoft, null until setAppSoft stores it.
 */
package com.zenralix.entity;

import com.zenralix.bean.VersionBean;

public class VersionEntity extends BaseEntity {
    private VersionBean appSoft;

    public VersionBean getAppSoft() {
        return appSoft;
    }

    public void setAppSoft(VersionBean appSoft) {
        this.appSoft = appSoft;
    }


}
