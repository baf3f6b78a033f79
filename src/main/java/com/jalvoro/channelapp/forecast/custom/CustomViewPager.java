/*
 * Adds nothing to ViewPager; only the two-argument constructor exists, so it is built by inflating
 * a layout.
 */
package com.jalvoro.channelapp.forecast.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home screen's address pager (R.id.pager in activity_home).
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
