/*
 * The no-argument constructor is the one Gson uses. An advertisement entry has null geometry, so
 * code that reads coordinates must check isAdView first. Serializable lets an Address be written
 * whole with its Geometry and Location, which are Serializable too.
 */
package com.jalvoro.channelapp.forecast.models.location;

import java.io.Serializable;

/**
 * A saved or searched place, or the device location (isCurrentAddress), or the advertisement page
 * of the pager (isAdView). Stored with Gson, so field names are the JSON names.
 */
public class Address implements Serializable {
    private String formatted_address;
    private Geometry geometry;
    /**
     * Public, so other code sets it directly; no constructor sets it.
     */
    public boolean isCurrentAddress = false;
    /**
     * Only the two-argument constructor or Gson sets this; there is no setter.
     */
    private boolean isAdView = false;

    public Address() {
    }

    /**
     * Advertisement page: carries only a title and the flag, no geometry.
     */
    public Address(String formatted_address, boolean isAdView) {
        this.formatted_address = formatted_address;
        this.isAdView = isAdView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public boolean isAdView() {
        return isAdView;
    }
}
