/*
 * Holds values for one bar in a chart: a progress value, a temperature range and limits.
 */
package com.jalvoro.channelapp.forecast.models;

public class BarChartItem {
    public int progress = 0;
    public int progressMax = 0;
    public int max = 0;
    public int min = 0;
    public int tempMin = 0;
    public int tempMax = 0;

    /**
     * Sets only progress and the temperature range; progressMax, max and min stay 0.
     */
    public BarChartItem(int progress, int tempMin, int tempMax) {
        this.progress = progress;
        this.tempMin = tempMin;
        this.tempMax = tempMax;
    }

}
