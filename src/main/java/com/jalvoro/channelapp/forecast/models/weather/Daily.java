/*
 * Gson model; getData returns null when the reply has no daily data.
 */
package com.jalvoro.channelapp.forecast.models.weather;

import java.util.ArrayList;

/**
 * The daily block of a forecast reply: daily.data[], index 0 is today.
 */
public class Daily {
    private ArrayList<DataDay> data;

    public ArrayList<DataDay> getData() {
        return data;
    }
}
