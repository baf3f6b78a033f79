/*
 * Gson model; getData returns null when the reply has no hourly data.
 */
package com.jalvoro.channelapp.forecast.models.weather;

import java.util.ArrayList;

/**
 * The hourly block of a forecast reply: hourly.data[], earliest hour first.
 */
public class Hourly {
    private ArrayList<DataHour> data;

    public ArrayList<DataHour> getData() {
        return data;
    }
}
