/*
 * Extends BaseEntity with a NearJobBean array held by reference; getAppJobLists returns null until
 * the setter has run.
 */
package com.zenralix.entity;

import com.zenralix.bean.NearJobBean;

public class NearJobEntity extends BaseEntity {

    private NearJobBean[] appJobLists;

    public NearJobBean[] getAppJobLists() {
        return appJobLists;
    }

    public void setAppJobLists(NearJobBean[] appJobLists) {
        this.appJobLists = appJobLists;
    }
}
