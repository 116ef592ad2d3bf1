package com.zenralix.bean;

/**
 * A coordinate as the geocoder returns it.
 */
public class LatLngBean {
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
