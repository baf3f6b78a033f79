/*
 * There are no setters, so lat and lng are set once, by the constructor or by Gson, and then stay
 * as they are.
 */
package com.jalvoro.channelapp.forecast.models.location;

import java.io.Serializable;

/**
 * Coordinates of an Address, JSON geometry.location.lat / lng (not android.location.Location).
 */
public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
