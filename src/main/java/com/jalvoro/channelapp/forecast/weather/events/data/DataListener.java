/*
 * A single callback that the precipitation unit notifier calls on each registered listener.
 */
package com.jalvoro.channelapp.forecast.weather.events.data;

/**
 * Told through WeatherConstants.precipitationUnitNotifier that the precipitation unit changed.
 */
public interface DataListener {
    void onPrecipitationUnitChanged();
}
