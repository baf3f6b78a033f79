/*
 * Callbacks for observers registered on the date and time notifier; each notify call reaches every
 * registered observer in registration order.
 */
package com.jalvoro.channelapp.forecast.weather.events.lifecycle;

/**
 * Told through WeatherConstants.dateTimeNotifier about date and clock changes.
 */
public interface LifecycleObserver {

    /**
     * The date format changed, or a minute passed (WeatherConstants.timeTickHandler).
     */
    void onDateTimeChanged();

    /**
     * The 12/24-hour time format changed.
     */
    void onTimeFormatChanged();

    void onLifecycleResume();
}
