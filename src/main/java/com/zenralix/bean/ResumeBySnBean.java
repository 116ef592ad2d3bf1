/*
 * Holds one resume as a plain mutable bean: every field is private, with a getter and setter that
 * return or assign it directly, without validation, defaults or conversion. All fields are object
 * types, so any of them may be null until its setter is called. Display text and selection ids are
 * kept side by side as separate strings for four attributes: education, work experience, expected
 * salary and job. Nothing in the class links a name to its id, so code that changes one must keep
 * the other in step itself.
 */
package com.zenralix.bean;

public class ResumeBySnBean {

    private String resumeSn;
    private String address;
    /**
     * Both coordinates are boxed Double, so a missing one is null rather than 0; unboxing either
     * into a double without a null check throws NullPointerException.
     */
    private Double lat;

    private Double lng;

    private String name;

    private String gender;

    /**
     * Dates here (this one and modifyDate further down) are plain strings with no parsing, so
     * their format is whatever was set and any comparison on them is a text comparison.
     */
    private String birth;
    // 学历
    private String resumeEducationName;
    // 工作
    private String resumeWorkExperienceName;
    // 电话
    private String linkNum;

    //工作性质
    private String workForm;
    // 期望薪资
    private String resumeExpectedSalaryName;
    // 期望职业
    private String resumeJobName;
    // 期望区域
    private String jobAreaName;
    // 评语
    private String evaluation;
    //修改时间
    private String modifyDate;
    //图片
    private ImageEmbeddableBean[] images;
    // 学历id
    private String resumeEducationId;
    //年限
    private String resumeWorkExperienceId;
    //薪资id
    private String resumeExpectedSalaryId;
    //职业id
    private String resumeJobId;
    // 是否公开
    private Boolean isPublish;

    public String getResumeSn() {
        return resumeSn;
    }

    public void setResumeSn(String resumeSn) {
        this.resumeSn = resumeSn;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getResumeEducationName() {
        return resumeEducationName;
    }

    public void setResumeEducationName(String resumeEducationName) {
        this.resumeEducationName = resumeEducationName;
    }

    public String getResumeWorkExperienceName() {
        return resumeWorkExperienceName;
    }

    public void setResumeWorkExperienceName(String resumeWorkExperienceName) {
        this.resumeWorkExperienceName = resumeWorkExperienceName;
    }

    public String getLinkNum() {
        return linkNum;
    }

    public void setLinkNum(String linkNum) {
        this.linkNum = linkNum;
    }

    public String getWorkForm() {
        return workForm;
    }

    public void setWorkForm(String workForm) {
        this.workForm = workForm;
    }

    public String getResumeExpectedSalaryName() {
        return resumeExpectedSalaryName;
    }

    public void setResumeExpectedSalaryName(String resumeExpectedSalaryName) {
        this.resumeExpectedSalaryName = resumeExpectedSalaryName;
    }

    public String getResumeJobName() {
        return resumeJobName;
    }

    public void setResumeJobName(String resumeJobName) {
        this.resumeJobName = resumeJobName;
    }

    public String getJobAreaName() {
        return jobAreaName;
    }

    public void setJobAreaName(String jobAreaName) {
        this.jobAreaName = jobAreaName;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    /**
     * Returns the stored array itself, not a copy, so changes made to its elements through the
     * result are also seen by this bean.
     */
    public ImageEmbeddableBean[] getImages() {
        return images;
    }

    /**
     * Keeps a reference to the caller's array rather than copying it, so later changes by the
     * caller show up here; null is accepted and stored as is.
     */
    public void setImages(ImageEmbeddableBean[] images) {
        this.images = images;
    }

    public String getResumeEducationId() {
        return resumeEducationId;
    }

    public void setResumeEducationId(String resumeEducationId) {
        this.resumeEducationId = resumeEducationId;
    }

    public String getResumeWorkExperienceId() {
        return resumeWorkExperienceId;
    }

    public void setResumeWorkExperienceId(String resumeWorkExperienceId) {
        this.resumeWorkExperienceId = resumeWorkExperienceId;
    }

    public String getResumeExpectedSalaryId() {
        return resumeExpectedSalaryId;
    }

    public void setResumeExpectedSalaryId(String resumeExpectedSalaryId) {
        this.resumeExpectedSalaryId = resumeExpectedSalaryId;
    }

    public String getResumeJobId() {
        return resumeJobId;
    }

    public void setResumeJobId(String resumeJobId) {
        this.resumeJobId = resumeJobId;
    }

    /**
     * Because the getter is named getIsPublish, JavaBeans-style introspection sees a property
     * called isPublish. The wrapper Boolean can be null, so callers must handle that case apart
     * from true and false.
     */
    public Boolean getIsPublish() {
        return isPublish;
    }

    public void setIsPublish(Boolean isPublish) {
        this.isPublish = isPublish;
    }
}
