// Plain stand-in for MPAndroidChart (a chart renderer not served here; not rebuilt): IValueFormatter, which turns a plotted value into its label.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
