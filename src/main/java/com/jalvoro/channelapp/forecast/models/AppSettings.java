/*
 * Holds a temperature unit and a wind speed unit as plain strings, defaulting to "C" and "Kmh".
 */
package com.jalvoro.channelapp.forecast.models;

public class AppSettings {
    public String temperature = "C";
    public String windSpeed = WindSpeed.Kmh.toString();

    public AppSettings() {
    }

    public AppSettings(String temperature, String windSpeed) {
        this.temperature = temperature;
        this.windSpeed = windSpeed;
    }
}
