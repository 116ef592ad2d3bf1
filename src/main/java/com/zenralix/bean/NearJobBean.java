/*
 * Holds the short form of a job offer shown in a list, with a thumbnail and a distance, read only
 * through the getters.
 */
package com.zenralix.bean;

/**
 * One job offer in a list.
 */
public class NearJobBean {
    private String jobSn;
    private String thumbnail;
    private String name;
    private String modifyDate;
    // 0 全职, 其他 兼职
    private int workForm;
    private String address;
    private String resumeExpectedSalaryName;
    private String distance;

    public String getJobSn() {
        return jobSn;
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

    public String getAddress() {
        return address;
    }

    public String getResumeExpectedSalaryName() {
        return resumeExpectedSalaryName;
    }

    public String getDistance() {
        return distance;
    }
}
