/*
 * Extends BaseEntity with one MakeFriendBySnBean, stored as given by setAppMakeFriend and read
 * back unchanged, null before any set.
 */
package com.zenralix.entity;

import com.zenralix.bean.MakeFriendBySnBean;

public class MakeFriendBySnEntity extends BaseEntity {

    private MakeFriendBySnBean appMakeFriend;

    public MakeFriendBySnBean getAppMakeFriend() {
        return appMakeFriend;
    }

    public void setAppMakeFriend(MakeFriendBySnBean appMakeFriend) {
        this.appMakeFriend = appMakeFriend;
    }
}
