/*
 * Gson model; getResults returns null when the reply has no results key, and an empty list when
 * the array is empty.
 */
package com.jalvoro.channelapp.forecast.models.address;

import java.util.List;

/**
 * Reverse-geocoding reply: results[], best match first.
 */
public class CurrentLocation {
    private List<AddressLocation> results;

    public List<AddressLocation> getResults() {
        return results;
    }
}
