/*
 * Holds the short form of one resume shown in a list: number, thumbnail, name, date, work form
 * code, job area, expected salary and distance.
 */
package com.zenralix.bean;

/**
 * One resume in a list.
 */
public class NearResumeBean {
    private String resumeSn;
    private String thumbnail;
    private String name;
    private String modifyDate;
    // 0 全职, 其他 兼职
    private int workForm;
    private String jobAreaName;
    private String resumeExpectedSalaryName;
    /**
     * The distance arrives as text and is shown as given; nothing in this class computes it from a
     * coordinate.
     */
    private String distance;

    public String getResumeSn() {
        return resumeSn;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getName() {
        return name;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public int getWorkForm() {
        return workForm;
    }

    public String getJobAreaName() {
        return jobAreaName;
    }

    public String getResumeExpectedSalaryName() {
        return resumeExpectedSalaryName;
    }

    public String getDistance() {
        return distance;
    }
}
