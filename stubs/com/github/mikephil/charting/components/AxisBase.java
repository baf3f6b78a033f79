// Plain stand-in for MPAndroidChart (a chart renderer not served here; not rebuilt): AxisBase.
// No axis is drawn here; only the value range set on it is kept, and LineChart plots within it.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    private float axisMaximum = Float.NaN;
    private float axisMinimum = Float.NaN;

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setAxisLineColor(int color) {
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    /** NaN until set, and then the chart uses the range of its data. */
    public float getAxisMaximum() {
        return axisMaximum;
    }

    /** NaN until set, and then the chart uses the range of its data. */
    public float getAxisMinimum() {
        return axisMinimum;
    }
}
