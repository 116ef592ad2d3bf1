/*
 * Extends BaseEntity with two OperateCategoryBean arrays, operateCategories and appTags, that
 * share an element type but are stored and set independently.
 */
package com.zenralix.entity;

import com.zenralix.bean.OperateCategoryBean;

public class OperateCategoryEntity extends BaseEntity{

    private OperateCategoryBean[] operateCategories;
    /**
     * Nothing here links it to operateCategories, so setting one array leaves the other null
     * unless it is set too.
     */
    private OperateCategoryBean[] appTags;

    public OperateCategoryBean[] getOperateCategories() {
        return operateCategories;
    }

    public void setOperateCategories(OperateCategoryBean[] operateCategories) {
        this.operateCategories = operateCategories;
    }

    public OperateCategoryBean[] getAppTags() {
        return appTags;
    }

    public void setAppTags(OperateCategoryBean[] appTags) {
        this.appTags = appTags;
    }
}
