/*
 * Extends BaseEntity with one AuctionDetailBean; getAppAuctionDetail returns null until
 * setAppAuctionDetail has stored a reference, which is kept as given.
 */
package com.zenralix.entity;

import com.zenralix.bean.AuctionDetailBean;

public class AuctionDetailEntity extends BaseEntity {
    private AuctionDetailBean appAuctionDetail;

    public AuctionDetailBean getAppAuctionDetail() {
        return appAuctionDetail;
    }

    public void setAppAuctionDetail(AuctionDetailBean appAuctionDetail) {
        this.appAuctionDetail = appAuctionDetail;
    }
}
