package com.zenralix.bean;

/**
 * One category or tag: a name and its id.
 */
public class OperateCategoryBean {
    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
