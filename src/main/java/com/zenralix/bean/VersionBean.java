/*
 * Carries one version record as a plain mutable bean: each of its seven fields has a getter and
 * setter that return or assign it as is. The compulsory flag is an Integer rather than a Boolean,
 * so callers compare its value themselves and must allow for null, and the platform type is held
 * as a boxed Long id.
 */
package com.zenralix.bean;

public class VersionBean {
    private String name;
    private String versionNum;
    private String so;
    private String memo;
    private Long platformTypeId;
    private Integer isCompulsory;
    private String compulsoryMsg;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }

    public String getSo() {
        return so;
    }

    public void setSo(String so) {
        this.so = so;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Long getPlatformTypeId() {
        return platformTypeId;
    }

    public void setPlatformTypeId(Long platformTypeId) {
        this.platformTypeId = platformTypeId;
    }

    public Integer getIsCompulsory() {
        return isCompulsory;
    }

    public void setIsCompulsory(Integer isCompulsory) {
        this.isCompulsory = isCompulsory;
    }

    public String getCompulsoryMsg() {
        return compulsoryMsg;
    }

    public void setCompulsoryMsg(String compulsoryMsg) {
        this.compulsoryMsg = compulsoryMsg;
    }
}
