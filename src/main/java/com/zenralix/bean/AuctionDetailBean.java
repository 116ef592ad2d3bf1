package com.zenralix.bean;

/**
 * One auction with the viewer's standing in it and its bid records and pictures.
 * Prices and the deposit are text as the server formats them; the current price is parsed as a
 * number when a bid is made.
 */
public class AuctionDetailBean {
    private String sn;
    private String name;
    private String introduction;
    private String endDate;
    // 起拍价
    private String price;
    // 当前价
    private String currentPrice;
    // 我的出价
    private String myPrice;
    // 保证金
    private String deposit;
    private long recordCount;
    // 0 参与者, 1 发起者, 2 订阅者
    private int memberCategory;
    private int memberStatus;
    private String auctionStatus;
    private AuctionRecordBean[] appAuctionRecords;
    private ImageEmbeddableBean[] appProductImages;

    public String getSn() {
        return sn;
    }

    public String getName() {
        return name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public String getMyPrice() {
        return myPrice;
    }

    public String getDeposit() {
        return deposit;
    }

    public long getRecordCount() {
        return recordCount;
    }

    public int getMemberCategory() {
        return memberCategory;
    }

    public int getMemberStatus() {
        return memberStatus;
    }

    public String getAuctionStatus() {
        return auctionStatus;
    }

    public AuctionRecordBean[] getAppAuctionRecords() {
        return appAuctionRecords;
    }

    public ImageEmbeddableBean[] getAppProductImages() {
        return appProductImages;
    }
}
