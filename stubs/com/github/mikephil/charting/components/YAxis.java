// Plain stand-in for MPAndroidChart (a chart renderer not served here; not rebuilt): YAxis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
