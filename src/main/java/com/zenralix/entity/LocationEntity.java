package com.zenralix.entity;

import com.zenralix.bean.LocationBean;

/**
 * The geocoder's reply for an address: {"status":0,"result":{"location":{"lat":..,"lng":..}}}.
 * status 0 means the address was found.
 */
public class LocationEntity {
    private int status;
    private LocationBean result;

    public int getStatus() {
        return status;
    }

    public LocationBean getResult() {
        return result;
    }
}
