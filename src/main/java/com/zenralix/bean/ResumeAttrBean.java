package com.zenralix.bean;

/**
 * One choice of a resume attribute (education, experience, salary or job).
 */
public class ResumeAttrBean {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
