/*
 * A single callback that carries no value, so the new unit is not passed in.
 */
package com.jalvoro.channelapp.forecast.weather.events.refresh;

/**
 * Told through WeatherConstants.windSpeedUnitNotifier that the wind speed unit changed.
 */
public interface RefreshListener {
    void onWindSpeedUnitChanged();
}
