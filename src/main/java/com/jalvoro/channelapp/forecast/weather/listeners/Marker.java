package com.jalvoro.channelapp.forecast.weather.listeners;

/**
 * Marks the host passed to the hour adapters; it declares no methods.
 */
public interface Marker {
}
