// Plain stand-in for MPAndroidChart (a chart renderer not served here; not rebuilt): XAxis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
