/*
 * Extends BaseEntity with an AuctionListBean array; a caller that changes the returned array
 * changes this object's state too.
 */
package com.zenralix.entity;

import com.zenralix.bean.AuctionListBean;

public class AuctionListEntity extends BaseEntity {

    private AuctionListBean[] appAuctions;

    public AuctionListBean[] getAppAuctions() {
        return appAuctions;
    }

    public void setAppAuctions(AuctionListBean[] appAuctions) {
        this.appAuctions = appAuctions;
    }
}
