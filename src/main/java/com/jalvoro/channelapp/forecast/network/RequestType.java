/*
 * HourlyPresenter also puts the constant name into request tags, so renaming a constant changes
 * those tags.
 */
package com.jalvoro.channelapp.forecast.network;

/**
 * Tells a callback which request a reply belongs to.
 */
public enum RequestType {
    WEATHER_REQUEST,
    WEATHER_REQUEST_HOURLY,
    NOTIFI_WEATHER,
    NOTIFI_TEMP_WEATHER,
    ADDRESS_DETAILS,
    CURRENT_LOCATION_IP
}
