package com.zenralix.bean;

/**
 * One area (province or city) of the address picker.
 * areaId is boxed: the picker calls toString() on it to send it back as the parent id.
 */
public class AreaListByIdBean {
    private String name;
    private Long areaId;

    public String getName() {
        return name;
    }

    public Long getAreaId() {
        return areaId;
    }
}
