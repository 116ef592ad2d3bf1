/*
 * Extends BaseEntity with a ResumeByJobBean array under appResumeLists, the same property name
 * NearResumeEntity uses for its NearResumeBean array.
 */
package com.zenralix.entity;

import com.zenralix.bean.ResumeByJobBean;

public class ResumeByJobEntity extends BaseEntity {

    private ResumeByJobBean[] appResumeLists;

    public ResumeByJobBean[] getAppResumeLists() {
        return appResumeLists;
    }

    public void setAppResumeLists(ResumeByJobBean[] appResumeLists) {
        this.appResumeLists = appResumeLists;
    }
}
