// Plain stand-in for MPAndroidChart (a chart renderer not served here; not rebuilt): Description.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
