/*
 * Plain mutable holder with no logic; hour rows never set tempMin.
 */
package com.jalvoro.channelapp.forecast.widgets.hourly;

/**
 * One row of a widget list: a day (min and max) or an hour (its temperature in tempMax).
 */
public class HourlyForecastItem {
    public String icon;
    // Milliseconds.
    public long time;
    public double tempMin;
    public double tempMax;
}
