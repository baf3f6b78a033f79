// Plain stand-in for MPAndroidChart (a chart renderer not served here; not rebuilt): ILineDataSet, what LineChart reads to draw a set.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface ILineDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    /** In dp. */
    float getLineWidth();

    boolean isDrawFilledEnabled();

    Drawable getFillDrawable();

    int getFillColor();

    /** In dp. */
    float getValueTextSize();

    int getValueTextColor();

    IValueFormatter getValueFormatter();
}
