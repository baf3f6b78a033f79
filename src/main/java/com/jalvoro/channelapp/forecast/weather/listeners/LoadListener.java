/*
 * Three callbacks with no arguments; what each event does is left wholly to the implementer.
 */
package com.jalvoro.channelapp.forecast.weather.listeners;

/**
 * Told by the lock-screen pages about the user: onUnlock when the lock screen is to close,
 * onHourListTouched and onUnlockBarTouched on touches.
 */
public interface LoadListener {
    void onUnlock();

    void onUnlockBarTouched();

    void onHourListTouched();
}
