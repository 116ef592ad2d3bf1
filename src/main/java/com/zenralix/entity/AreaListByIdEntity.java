/*
 * Extends BaseEntity with an array of AreaListByIdBean under the name list, null until it is set.
 */
package com.zenralix.entity;

import com.zenralix.bean.AreaListByIdBean;

public class AreaListByIdEntity extends BaseEntity {
    private AreaListByIdBean[] list;

    public AreaListByIdBean[] getList() {
        return list;
    }

    public void setList(AreaListByIdBean[] list) {
        this.list = list;
    }
}
