package com.jalvoro.channelapp.forecast.weather.listeners;

/**
 * Told by the lock-screen pages about the user: onLoadFailed when the lock screen is to close,
 * onLoadStarted and onLoadFinished on touches.
 */
public interface LoadListener {
    void onLoadFailed();

    void onLoadFinished();

    void onLoadStarted();
}
