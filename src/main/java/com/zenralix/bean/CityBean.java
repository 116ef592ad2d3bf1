package com.zenralix.bean;

import java.io.Serializable;

/**
 * A place: its address, its city and its coordinate. Serializable because it travels in the
 * "ADDR" extra of the map broadcasts.
 */
public class CityBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String addrStr;
    private String city;
    private double longitude;
    private double lattitude;

    public CityBean(String addrStr, String city, double longitude, double lattitude) {
        this.addrStr = addrStr;
        this.city = city;
        this.longitude = longitude;
        this.lattitude = lattitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCity() {
        return city;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLattitude() {
        return lattitude;
    }
}
