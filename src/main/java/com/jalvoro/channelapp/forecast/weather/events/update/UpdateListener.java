/*
 * One callback with no arguments; the new pressure unit is not passed.
 */
package com.jalvoro.channelapp.forecast.weather.events.update;

/**
 * Told through WeatherConstants.pressureUnitNotifier that the pressure unit changed.
 */
public interface UpdateListener {
    void onPressureUnitChanged();
}
