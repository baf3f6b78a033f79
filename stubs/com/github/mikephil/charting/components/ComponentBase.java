// Plain stand-in for MPAndroidChart (a chart renderer not served here; not rebuilt): ComponentBase.
// This stand-in draws no description, legend or axes, so turning them off changes nothing.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    public void setEnabled(boolean enabled) {
    }
}
