/*
 * The defaults mean a missing name reads as "" and missing coordinates read as 0, 0 rather than
 * null.
 */
package com.jalvoro.channelapp.forecast.models.search;

/**
 * One searched place as stored under ADDRESS_SEARCHED.
 */
public class SearchAddressEntity {
    public String address_name = "";
    public double latitude = 0;
    public double longitude = 0;
}
