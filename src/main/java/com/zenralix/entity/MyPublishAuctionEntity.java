/*
 * Extends BaseEntity with a MyPublishAuctionBean array under appAuctions, the same property name
 * AuctionListEntity uses for its AuctionListBean array.
 */
package com.zenralix.entity;

import com.zenralix.bean.MyPublishAuctionBean;

public class MyPublishAuctionEntity extends BaseEntity {

    private MyPublishAuctionBean[] appAuctions;

    public MyPublishAuctionBean[] getAppAuctions() {
        return appAuctions;
    }

    public void setAppAuctions(MyPublishAuctionBean[] appAuctions) {
        this.appAuctions = appAuctions;
    }
}
