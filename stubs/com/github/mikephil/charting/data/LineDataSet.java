// Plain stand-in for MPAndroidChart (a chart renderer not served here; not rebuilt): LineDataSet, the points of one line and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {

    private List<Entry> values;
    /**
     * Black by default here; MPAndroidChart starts a set's line light blue.
     */
    private int color = Color.BLACK;
    private float lineWidth = 1f;
    private boolean drawFilled;
    private Drawable fillDrawable;
    /**
     * Opaque black by default here; MPAndroidChart fills light blue at alpha 85.
     */
    private int fillColor = Color.BLACK;
    private float valueTextSize = 10f;
    private int valueTextColor = Color.BLACK;
    private IValueFormatter valueFormatter;

    /** The label is not kept: this stand-in draws no legend. */
    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
    }

    public void setValues(List<Entry> values) {
        this.values = values;
    }

    /** This stand-in draws no circles at the points. */
    public void setDrawCircles(boolean enabled) {
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float width) {
        // Kept as given; MPAndroidChart clamps it to 0.2 to 10 dp.
        lineWidth = width;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return values.get(index);
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    @Override
    public Drawable getFillDrawable() {
        return fillDrawable;
    }

    @Override
    public int getFillColor() {
        return fillColor;
    }

    @Override
    public float getValueTextSize() {
        return valueTextSize;
    }

    @Override
    public int getValueTextColor() {
        return valueTextColor;
    }

    @Override
    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
