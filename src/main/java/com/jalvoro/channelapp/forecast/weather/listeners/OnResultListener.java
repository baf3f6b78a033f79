/*
 * A single callback that carries the new on/off state and a type string.
 */
package com.jalvoro.channelapp.forecast.weather.listeners;

/**
 * Told that a feature was switched on or off; type names where, e.g. "LOCK_HOME".
 */
public interface OnResultListener {
    void onResult(boolean enable, String type);
}
