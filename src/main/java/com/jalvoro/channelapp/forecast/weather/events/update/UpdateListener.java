package com.jalvoro.channelapp.forecast.weather.events.update;

/**
 * Told through WeatherConstants.updateNotifier that the pressure unit changed.
 */
public interface UpdateListener {
    void onPressureUnitChanged();
}
