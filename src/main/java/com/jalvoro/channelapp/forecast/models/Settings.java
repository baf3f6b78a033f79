/*
 * Serializable user preferences: 12-hour clock, Fahrenheit, km distance, lock screen, and daily
 * and ongoing notifications. Every flag starts off except the km one.
 */
package com.jalvoro.channelapp.forecast.models;

import java.io.Serializable;

public class Settings
        implements Serializable {
    public boolean isTimeFormat12 = false;
    public boolean isTemperatureF = false;
    public boolean isDistanceKm = true;
    public boolean isLockScreen = false;
    public boolean isDailyNotification = false;
    public boolean isOngoingNotification = false;
}
