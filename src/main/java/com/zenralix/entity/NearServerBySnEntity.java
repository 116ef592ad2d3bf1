/*
 * Extends BaseEntity with one NearServerBySnBean, while NearServerEntity holds an array of
 * NearServerBean; the field is null until set.
 */
package com.zenralix.entity;

import com.zenralix.bean.NearServerBySnBean;

public class NearServerBySnEntity extends BaseEntity {

    private NearServerBySnBean appNearServer;

    public NearServerBySnBean getAppNearServer() {
        return appNearServer;
    }

    public void setAppNearServer(NearServerBySnBean appNearServer) {
        this.appNearServer = appNearServer;
    }
}
