/*
 * Serves as an MPAndroidChart value formatter; Math.round rounds halves upward, so 21.5 gives
 * "22°" and -0.5 gives "0°".
 */
package com.jalvoro.channelapp.forecast.custom;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Labels the points of the hourly temperature chart as whole degrees, e.g. 21.6 gives "22°".
 */
public class ChartValueFormatter implements IValueFormatter {

    public ChartValueFormatter(Context context) {
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return Math.round(value) + "°";
    }
}
