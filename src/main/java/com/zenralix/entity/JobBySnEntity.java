/*
 * Extends BaseEntity with one JobBySnBean, kept by reference and null until setAppJob is called.
 */
package com.zenralix.entity;

import com.zenralix.bean.JobBySnBean;

public class JobBySnEntity extends BaseEntity {

    private JobBySnBean appJob;

    public JobBySnBean getAppJob() {
        return appJob;
    }

    public void setAppJob(JobBySnBean appJob) {
        this.appJob = appJob;
    }
}
