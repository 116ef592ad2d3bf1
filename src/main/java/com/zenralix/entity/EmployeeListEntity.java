/*
 * Extends BaseEntity with an EmployeeListBean array; EmployeeEntity carries a single bean of this
 * type, this class many.
 */
package com.zenralix.entity;

import com.zenralix.bean.EmployeeListBean;

public class EmployeeListEntity extends BaseEntity{

    private EmployeeListBean[] employeeList;

    public EmployeeListBean[] getEmployeeList() {
        return employeeList;
    }

    public void setEmployeeList(EmployeeListBean[] employeeList) {
        this.employeeList = employeeList;
    }
}
