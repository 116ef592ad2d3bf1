/*
 * Extends BaseEntity with a NearServerBean array stored by reference; getAppNearServerLists
 * returns null, not an empty array, until it is set.
 */
package com.zenralix.entity;

import com.zenralix.bean.NearServerBean;

public class NearServerEntity extends BaseEntity {

    private NearServerBean[] appNearServerLists;

    public NearServerBean[] getAppNearServerLists() {
        return appNearServerLists;
    }

    public void setAppNearServerLists(NearServerBean[] appNearServerLists) {
        this.appNearServerLists = appNearServerLists;
    }
}
