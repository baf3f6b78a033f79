/*
 * One callback giving the tapped view, its position and its expanded state.
 */
package com.jalvoro.channelapp.forecast.weather.listeners;

import android.view.View;

/**
 * Told that a list item was tapped.
 */
public interface OnViewItemListener {
    void onViewItemSelected(View view, int position, boolean isExpanded);
}
