/*
 * Extends BaseEntity with four arrays that share the ResumeAttrBean element type, appResumeAttrs,
 * appResumeWorks, appSalaries and appResumeJobs, each with its own getter and setter and no link
 * between them.
 */
package com.zenralix.entity;

import com.zenralix.bean.ResumeAttrBean;

public class ResumeAttrEntity extends BaseEntity {

    private ResumeAttrBean[] appResumeAttrs;
    private ResumeAttrBean[] appResumeWorks;
    private ResumeAttrBean[] appSalaries;
    /**
     * Any of the four arrays left unset stays null, so a reader that checks only one for null can
     * still fail on another.
     */
    private ResumeAttrBean[] appResumeJobs;

    public ResumeAttrBean[] getAppResumeAttrs() {
        return appResumeAttrs;
    }

    public void setAppResumeAttrs(ResumeAttrBean[] appResumeAttrs) {
        this.appResumeAttrs = appResumeAttrs;
    }

    public ResumeAttrBean[] getAppResumeWorks() {
        return appResumeWorks;
    }

    public void setAppResumeWorks(ResumeAttrBean[] appResumeWorks) {
        this.appResumeWorks = appResumeWorks;
    }

    public ResumeAttrBean[] getAppSalaries() {
        return appSalaries;
    }

    public void setAppSalaries(ResumeAttrBean[] appSalaries) {
        this.appSalaries = appSalaries;
    }

    public ResumeAttrBean[] getAppResumeJobs() {
        return appResumeJobs;
    }

    public void setAppResumeJobs(ResumeAttrBean[] appResumeJobs) {
        this.appResumeJobs = appResumeJobs;
    }
}
