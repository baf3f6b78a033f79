// Plain stand-in for MPAndroidChart (a chart renderer not served here; not rebuilt): Entry, one point (x, y).
package com.github.mikephil.charting.data;

public class Entry {

    private final float x;
    private final float y;

    /** The data object is not kept: nothing here reads it. */
    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
