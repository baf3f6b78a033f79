// Plain stand-in for MPAndroidChart's LineChart (a chart renderer not served here; not rebuilt).
// Draws each data set as a line, with its fill and value labels, on a Canvas in onDraw, scaled to the
// left axis range when one is set. No axes, legend, description, circles or touch handling.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {

    /** Space kept free around the plot, in dp. */
    private static final float OFFSET_DP = 15f;

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    /** Nothing is cached from the data; the next onDraw reads it afresh. */
    public void notifyDataSetChanged() {
    }

    // This stand-in takes no touches and draws no grid background, so these change nothing.

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, unlike MPAndroidChart, which shows its no-data
        // text instead.
        if (data == null) return;

        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry entry = set.getEntryForIndex(j);
                xMin = Math.min(xMin, entry.getX());
                xMax = Math.max(xMax, entry.getX());
                yMin = Math.min(yMin, entry.getY());
                yMax = Math.max(yMax, entry.getY());
            }
        }
        if (xMin > xMax) return;
        // Only the left axis limits apply here, and an XAxis minimum or maximum is ignored, unlike
        // MPAndroidChart, which honours it; without limits the data fills the full height, where
        // MPAndroidChart's y axis adds 10 percent of the range above and below.
        if (!Float.isNaN(axisLeft.getAxisMinimum())) yMin = axisLeft.getAxisMinimum();
        if (!Float.isNaN(axisLeft.getAxisMaximum())) yMax = axisLeft.getAxisMaximum();

        float density = getResources().getDisplayMetrics().density;
        float offset = OFFSET_DP * density;
        float left = getPaddingLeft() + offset;
        float right = getWidth() - getPaddingRight() - offset;
        float top = getPaddingTop() + offset;
        float bottom = getHeight() - getPaddingBottom() - offset;

        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            int count = set.getEntryCount();
            if (count == 0) continue;
            float[] xs = new float[count];
            float[] ys = new float[count];
            Path line = new Path();
            for (int j = 0; j < count; j++) {
                Entry entry = set.getEntryForIndex(j);
                xs[j] = xMax == xMin ? (left + right) / 2 : left + (entry.getX() - xMin) / (xMax - xMin) * (right - left);
                ys[j] = yMax == yMin ? (top + bottom) / 2 : bottom - (entry.getY() - yMin) / (yMax - yMin) * (bottom - top);
                if (j == 0) line.moveTo(xs[j], ys[j]);
                else line.lineTo(xs[j], ys[j]);
            }

            if (set.isDrawFilledEnabled()) {
                // The area between the line and the bottom of the plot.
                Path fill = new Path(line);
                fill.lineTo(xs[count - 1], bottom);
                fill.lineTo(xs[0], bottom);
                fill.close();
                Drawable fillDrawable = set.getFillDrawable();
                if (fillDrawable != null) {
                    canvas.save();
                    canvas.clipPath(fill);
                    fillDrawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
                    fillDrawable.draw(canvas);
                    canvas.restore();
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getFillColor());
                    canvas.drawPath(fill, paint);
                }
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(line, paint);

            IValueFormatter formatter = set.getValueFormatter();
            // Labels appear here only when the set has its own formatter, unlike MPAndroidChart,
            // which labels values with a default formatter when none is set.
            if (formatter != null) {
                // Each label sits centred just above its point.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getValueTextColor());
                paint.setTextSize(set.getValueTextSize() * density);
                paint.setTextAlign(Paint.Align.CENTER);
                for (int j = 0; j < count; j++) {
                    Entry entry = set.getEntryForIndex(j);
                    canvas.drawText(formatter.getFormattedValue(entry.getY(), entry, i, viewPortHandler),
                            xs[j], ys[j] - 5 * density, paint);
                }
            }
        }
    }
}
