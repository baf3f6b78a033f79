/*
 * Adds no behaviour of its own: its dot count, sizes and listener handling all come from
 * CirclePageIndicator.
 */
package com.jalvoro.channelapp.forecast.weather.indicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page dots of the widget guide (one dot per page).
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
