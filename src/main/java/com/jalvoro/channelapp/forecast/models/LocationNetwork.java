/*
 * Gson fills the fields by name; country_code is public and has no getter. Coordinates missing
 * from the reply stay 0.0, so an empty reply reads as 0, 0.
 */
package com.jalvoro.channelapp.forecast.models;

/**
 * IP-geolocation reply.
 */
public class LocationNetwork {
    private String city;
    private String country;
    public String country_code;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
