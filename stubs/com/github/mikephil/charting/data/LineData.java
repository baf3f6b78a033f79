// Plain stand-in for MPAndroidChart (a chart renderer not served here; not rebuilt): LineData, the data sets of a LineChart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {

    private final List<ILineDataSet> dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /**
     * An index out of range throws here, unlike MPAndroidChart, which returns null.
     */
    public ILineDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /** Nothing is cached from the sets here, so there is nothing to recompute. */
    public void notifyDataChanged() {
    }

    /** This stand-in takes no touches, so there are no highlights to turn off. */
    public void setHighlightEnabled(boolean enabled) {
    }
}
