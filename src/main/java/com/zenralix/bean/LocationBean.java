package com.zenralix.bean;

/**
 * The result part of a geocoder reply.
 */
public class LocationBean {
    private LatLngBean location;

    public LatLngBean getLocation() {
        return location;
    }
}
