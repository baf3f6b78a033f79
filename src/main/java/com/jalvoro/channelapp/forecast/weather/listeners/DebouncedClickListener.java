/*
 * Wraps a click listener so that a click arriving within one second of the last accepted click is
 * dropped.
 */
package com.jalvoro.channelapp.forecast.weather.listeners;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on to onSingleClick unless the previous one came less than a second earlier,
 * so a double tap opens a screen once.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL_MS = 1000;

    private long lastClickTime;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A zero lastClickTime means nothing was accepted yet, so the first click always passes.
        // elapsedRealtime is not moved by wall-clock changes.
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return;
        }
        // Only accepted clicks move the window, so taps that are dropped do not extend it.
        lastClickTime = now;
        onSingleClick(v);
    }
}
