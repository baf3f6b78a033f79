/*
 * Only ozone is added; everything else comes from Currently and DataPoint.
 */
package com.jalvoro.channelapp.forecast.models.weather;

/**
 * One hour of hourly.data[]: the fields of Currently plus ozone.
 */
public class DataHour extends Currently {
    private double ozone;

    public double getOzone() {
        return ozone;
    }
}
