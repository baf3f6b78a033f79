/*
 * Adds a day's sun times, temperature range, highest felt temperature, ozone and moon phase to the
 * DataPoint fields.
 */
package com.jalvoro.channelapp.forecast.models.weather;

/**
 * One day of daily.data[]. Units as in Currently; time, sunriseTime and sunsetTime in epoch
 * seconds. moonPhase is the fraction 0..1 as text, parsed by callers.
 */
public class DataDay extends DataPoint {
    /**
     * Day length is sunsetTime minus sunriseTime in seconds, e.g. 1500043200 - 1500000000 = 43200,
     * twelve hours.
     */
    private long sunriseTime;
    private long sunsetTime;
    /**
     * Kept as text, so a missing phase reads as null instead of 0.
     */
    private String moonPhase;
    private double temperatureMin;
    private double temperatureMax;
    private double apparentTemperatureMax;
    private double ozone;

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }

    public double getOzone() {
        return ozone;
    }
}
