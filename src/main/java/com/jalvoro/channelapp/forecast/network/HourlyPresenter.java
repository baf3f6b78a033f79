/*
 * One instance can send many requests, all reported to the same callback with the same
 * RequestType. addressName feeds the request tag, so set it before calling requestWeather.
 */
package com.jalvoro.channelapp.forecast.network;

/**
 * Requests the forecast for a place through HttpRequester. The reply reaches the callback with
 * this presenter's RequestType and the requested time (seconds, as text) as the extra.
 */
public class HourlyPresenter {

    private final RequestType requestType;
    private final LockScreenCallbacks callback;
    private String addressName = "";

    public HourlyPresenter(LockScreenCallbacks callback) {
        this(RequestType.WEATHER_REQUEST, callback);
    }

    public HourlyPresenter(RequestType requestType, LockScreenCallbacks callback) {
        this.requestType = requestType;
        this.callback = callback;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    /**
     * Nothing reads the loading state.
     */
    public void setLoading(boolean loading) {
    }

    /**
     * time: seconds since the epoch for that day's forecast; 0 or less for now.
     */
    public void requestWeather(double lat, double lng, long time) {
        // The tag joins the enum name and addressName, e.g. WEATHER_REQUESTParis, so different
        // places get different tags; String.valueOf(0) makes the extra "0" for a request for now.
        new HttpRequester().sendRequestWithExtra(UrlBuilder.buildWeatherUrl(lat, lng, time),
                requestType + addressName, false, callback, requestType, String.valueOf(time));
    }
}
