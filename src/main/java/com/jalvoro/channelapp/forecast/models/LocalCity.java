package com.jalvoro.channelapp.forecast.models;

import java.io.Serializable;

/**
 * Serializable city record with display and search names, city and country, coordinates defaulting
 * to 0 and a selection flag.
 */
public class LocalCity
        implements Serializable {
    public String address_name = "", search_name = "";
    public String city_name = "";
    public String country_name = "";
    public double latitude = 0;
    public double longitude = 0;
    public boolean selected = false;
}
