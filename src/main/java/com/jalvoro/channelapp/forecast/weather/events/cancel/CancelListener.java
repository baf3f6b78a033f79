/*
 * A single callback that the temperature unit notifier calls on each registered listener.
 */
package com.jalvoro.channelapp.forecast.weather.events.cancel;

/**
 * Told through WeatherConstants.temperatureUnitNotifier that the temperature unit changed.
 */
public interface CancelListener {
    void onTemperatureUnitChanged();
}
