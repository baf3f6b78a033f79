/*
 * Upper-case country codes that have a bundled city list asset.
 */
package com.jalvoro.channelapp.forecast.util;

/**
 * Countries whose city list ships with the app (asset "Local_Cities_" plus the code, read by
 * WeatherUtils.readLocalCityData).
 */
public interface LocalCityCountries {
    String[] CODES = {"US", "GB", "DE"};
}
