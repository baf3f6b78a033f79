/*
 * A Notifier whose default call is onDateTimeChanged. notifyTimeFormatChanged uses the same
 * listener list but calls onTimeFormatChanged through the protected overload.
 */
package com.jalvoro.channelapp.forecast.weather.events.lifecycle;

import com.jalvoro.channelapp.forecast.weather.events.Notifier;

/**
 * notifyListeners tells of a date change, notifyTimeFormatChanged of a 12/24-hour change.
 */
public class LifecycleNotifier extends Notifier<LifecycleObserver> {

    public LifecycleNotifier() {
        super(LifecycleObserver::onDateTimeChanged);
    }

    public void notifyTimeFormatChanged() {
        notifyListeners(LifecycleObserver::onTimeFormatChanged);
    }
}
