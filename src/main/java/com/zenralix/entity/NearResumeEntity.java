/*
 * Extends BaseEntity with a NearResumeBean array under appResumeLists, the property name
 * ResumeByJobEntity also uses for its ResumeByJobBean array.
 */
package com.zenralix.entity;

import com.zenralix.bean.NearResumeBean;

public class NearResumeEntity extends BaseEntity {

    private NearResumeBean[] appResumeLists;

    public NearResumeBean[] getAppResumeLists() {
        return appResumeLists;
    }

    public void setAppResumeLists(NearResumeBean[] appResumeLists) {
        this.appResumeLists = appResumeLists;
    }
}
