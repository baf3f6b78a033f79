/*
 * A plain Gson model with getters only; Currently, DataHour and DataDay extend it, so one list can
 * carry points of any of them.
 */
package com.jalvoro.channelapp.forecast.models.weather;

import java.io.Serializable;

/**
 * The fields that current conditions, hours and days share (units as in Currently). Serializable
 * because lists of hours and days travel in fragment arguments.
 */
public class DataPoint implements Serializable {
    /**
     * Seconds, not milliseconds: multiply by 1000 before building a java.util.Date, so 1500000000
     * becomes 1500000000000.
     */
    private long time;
    private String summary;
    private String icon;
    private double precipIntensity;
    /**
     * Kept as text so an absent value reads as null rather than 0; a parsed 0.35 means 35 percent.
     */
    private String precipProbability;
    private String precipType;
    private double dewPoint;
    /**
     * A fraction like the probability, e.g. 0.62 for 62 percent humidity.
     */
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    private double uvIndex;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getUvIndex() {
        return uvIndex;
    }
}
