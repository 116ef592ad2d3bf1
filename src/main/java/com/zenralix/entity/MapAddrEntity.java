package com.zenralix.entity;

import com.google.gson.Gson;

/**
 * The geocoder's reply for a coordinate: {"status":0,"result":{"formatted_address":"..",..}}.
 */
public class MapAddrEntity {
    private AddrResult result;

    public AddrResult getResult() {
        return result;
    }

    /**
     * Parses the geocoder's reply text into a MapAddrEntity.
     */
    public Object getResult(String json) {
        return new Gson().fromJson(json, MapAddrEntity.class);
    }

    /**
     * The result part of the reply; only the formatted address is read.
     */
    public static class AddrResult {
        private String formatted_address;

        public String getFormatted_address() {
            return formatted_address;
        }
    }
}
