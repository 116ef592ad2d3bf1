/*
 * Extends BaseEntity with an AuctionRecordBean array kept by reference; getAuctionRecords yields
 * null, not an empty array, until setAuctionRecords runs.
 */
package com.zenralix.entity;

import com.zenralix.bean.AuctionRecordBean;

public class AuctionRecordEntity extends BaseEntity {

    private AuctionRecordBean[] auctionRecords;

    public AuctionRecordBean[] getAuctionRecords() {
        return auctionRecords;
    }

    public void setAuctionRecords(AuctionRecordBean[] auctionRecords) {
        this.auctionRecords = auctionRecords;
    }

}
