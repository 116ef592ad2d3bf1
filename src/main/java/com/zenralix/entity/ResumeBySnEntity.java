/*
 * Extends BaseEntity with a single ResumeBySnBean, kept as passed to setAppResume and null before
 * that.
 */
package com.zenralix.entity;

import com.zenralix.bean.ResumeBySnBean;

public class ResumeBySnEntity extends BaseEntity {

    private ResumeBySnBean appResume;

    public ResumeBySnBean getAppResume() {
        return appResume;
    }

    public void setAppResume(ResumeBySnBean appResume) {
        this.appResume = appResume;
    }
}
