/*
 * Groups the reply's three blocks with the place and time-zone fields. It has getters only, except
 * updatedTime, which the app sets after fetching.
 */
package com.jalvoro.channelapp.forecast.models.weather;

/**
 * A whole forecast reply for one place. Gson fills it from the reply and from the stored cache, so
 * field names are the JSON names. offset is the UTC offset in hours as text (e.g. "5.5"); Gson
 * reads a JSON number into it. updatedTime (epoch ms) is set by the app.
 */
public class WeatherEntity {
    /**
     * Text like offset, so Gson reads a JSON number into a string.
     */
    private String latitude;
    private String longitude;
    private String timezone;
    /**
     * Parse before use: "5.5" is 5 h 30 min, 19800 seconds to add to UTC.
     */
    private String offset;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    /**
     * Milliseconds, unlike the seconds in the data points; it stays 0 until setUpdatedTime is
     * called.
     */
    private long updatedTime;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    /**
     * Nothing reads the place name back from a forecast.
     */
    public void setAddressFormatted(String addressFormatted) {
    }
}
