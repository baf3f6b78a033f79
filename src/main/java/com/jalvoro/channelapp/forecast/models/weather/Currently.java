/*
 * Adds the measured and the felt temperature to the DataPoint fields; a value missing from the
 * reply stays 0. DataHour extends this class, so each hour carries both as well.
 */
package com.jalvoro.channelapp.forecast.models.weather;

/**
 * Current conditions. Temperatures in °F, pressure in hPa (mbar), precipIntensity in inches per
 * hour, wind speed in mph, cloudCover/humidity/precipProbability as fractions 0..1, time in epoch
 * seconds. precipProbability is kept as text; callers parse it and allow null.
 */
public class Currently extends DataPoint {
    private double temperature;
    private double apparentTemperature;

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }
}
