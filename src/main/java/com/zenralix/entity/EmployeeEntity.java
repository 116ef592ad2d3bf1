/*
 * Extends BaseEntity with one EmployeeListBean, whereas EmployeeListEntity holds an array of the
 * same type.
 */
package com.zenralix.entity;

import com.zenralix.bean.EmployeeListBean;

public class EmployeeEntity extends BaseEntity{
    private EmployeeListBean bean;

    public EmployeeListBean getBean() {
        return bean;
    }

    public void setBean(EmployeeListBean bean) {
        this.bean = bean;
    }
}
