// Plain stand-in for MPAndroidChart (a chart renderer not served here; not rebuilt): ViewPortHandler.
// Only a parameter type of IValueFormatter here; it holds nothing.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
