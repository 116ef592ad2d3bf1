/*
 * Holds the full details of one job offer for display: title, employer, place with coordinate, the
 * three resume requirements and the contact. The class has no constructor or setter, so every
 * field keeps its default (null or false) unless code outside the class writes it, and callers
 * read it only through the getters.
 */
package com.zenralix.bean;

/**
 * One job offer. Each id field (education, experience, salary) is kept beside its display name.
 */
public class JobBySnBean {
    private String jobSn;
    private String name;
    private String companyName;
    private String modifyDate;
    // fullTime 全职, 其他 兼职
    private String workForm;
    private String peopleNumber;
    private String address;
    /**
     * Boxed Double rather than double, so the coordinate can be absent; unboxing a null lat or lng
     * throws NullPointerException, so test it before turning it into a point.
     */
    private Double lat;
    private Double lng;
    /**
     * The id is text here, unlike the long id of ResumeAttrBean, so comparing it with such an
     * attribute needs a string comparison such as String.valueOf(id).equals(resumeEducationId).
     */
    private String resumeEducationId;
    private String resumeEducationName;
    private String resumeWorkExperienceId;
    private String resumeWorkExperienceName;
    private String resumeExpectedSalaryId;
    private String resumeExpectedSalaryName;
    private String des;
    private String linkMan;
    private String linkNum;
    // 是否是自己发布的职位
    private boolean publishMember;
    private ImageEmbeddableBean[] images;

    public String getJobSn() {
        return jobSn;
    }

    public String getName() {
        return name;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public String getWorkForm() {
        return workForm;
    }

    public String getPeopleNumber() {
        return peopleNumber;
    }

    public String getAddress() {
        return address;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public String getResumeEducationId() {
        return resumeEducationId;
    }

    public String getResumeEducationName() {
        return resumeEducationName;
    }

    public String getResumeWorkExperienceId() {
        return resumeWorkExperienceId;
    }

    public String getResumeWorkExperienceName() {
        return resumeWorkExperienceName;
    }

    public String getResumeExpectedSalaryId() {
        return resumeExpectedSalaryId;
    }

    public String getResumeExpectedSalaryName() {
        return resumeExpectedSalaryName;
    }

    public String getDes() {
        return des;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public String getLinkNum() {
        return linkNum;
    }

    public boolean isPublishMember() {
        return publishMember;
    }

    public ImageEmbeddableBean[] getImages() {
        return images;
    }
}
