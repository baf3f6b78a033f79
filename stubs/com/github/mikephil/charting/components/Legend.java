// Plain stand-in for MPAndroidChart (a chart renderer not served here; not rebuilt): Legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
