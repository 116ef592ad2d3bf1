/*
 * Holds one merchant the member assists or may assist: number, name, image, introduction and the
 * volume, commission and push money amounts.
 */
package com.zenralix.bean;

/**
 * One merchant the member assists, or may assist. The amounts are text.
 */
public class NearMemberBean {
    private String sn;
    private String name;
    private String image;
    private String introduction;
    /**
     * Parsing is needed before any arithmetic on these amounts; null or non-numeric text makes the
     * parse throw.
     */
    private String totalVolume;
    private String tradeCommission;
    private String pushMoney;

    public String getSn() {
        return sn;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getTotalVolume() {
        return totalVolume;
    }

    public String getTradeCommission() {
        return tradeCommission;
    }

    public String getPushMoney() {
        return pushMoney;
    }
}
