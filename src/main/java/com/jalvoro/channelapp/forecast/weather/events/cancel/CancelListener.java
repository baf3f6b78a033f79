package com.jalvoro.channelapp.forecast.weather.events.cancel;

/**
 * Told through WeatherConstants.cancelNotifier that the temperature unit changed.
 */
public interface CancelListener {
    void onTemperatureUnitChanged();
}
