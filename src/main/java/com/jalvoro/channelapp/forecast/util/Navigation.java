/*
 * Holds the drawer destination values used by the radar screen.
 */
package com.jalvoro.channelapp.forecast.util;

/**
 * Destinations of the radar screen's drawer.
 */
public class Navigation {

    public enum NavigationAction {
        HOME, MANAGER_LOCATION, WEATHER_FORECAST
    }
}
