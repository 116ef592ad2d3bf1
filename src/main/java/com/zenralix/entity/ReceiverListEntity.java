/*
 * Extends BaseEntity with a ReceiverListBean array; OrderEntity carries a single bean of this
 * type.
 */
package com.zenralix.entity;

import com.zenralix.bean.ReceiverListBean;

public class ReceiverListEntity extends BaseEntity{
    private ReceiverListBean[] list;

    public ReceiverListBean[] getList() {
        return list;
    }

    public void setList(ReceiverListBean[] list) {
        this.list = list;
    }
}
