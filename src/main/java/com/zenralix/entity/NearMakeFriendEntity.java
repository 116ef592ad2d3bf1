/*
 * Extends BaseEntity with a NearMakeFriendBean array, while MakeFriendBySnEntity holds a single
 * MakeFriendBySnBean; the array is null until set.
 */
package com.zenralix.entity;

import com.zenralix.bean.NearMakeFriendBean;

public class NearMakeFriendEntity extends BaseEntity {

    private NearMakeFriendBean[] appMakeFriendLists;

    public NearMakeFriendBean[] getAppMakeFriendLists() {
        return appMakeFriendLists;
    }

    public void setAppMakeFriendLists(NearMakeFriendBean[] appMakeFriendLists) {
        this.appMakeFriendLists = appMakeFriendLists;
    }
}
