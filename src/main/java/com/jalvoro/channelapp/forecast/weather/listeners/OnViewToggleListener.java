/*
 * One callback giving the view and whether it is now open.
 */
package com.jalvoro.channelapp.forecast.weather.listeners;

import android.view.View;

/**
 * Told that a view was opened (true) or closed again (false).
 */
public interface OnViewToggleListener {
    void onViewToggled(View view, boolean isExpanded);
}
