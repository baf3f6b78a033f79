/*
 * Each builder appends a path to baseUrl, which reads the string resource through the application
 * instance, so the application must exist before any URL is built.
 */
package com.jalvoro.channelapp.forecast.network;

import com.jalvoro.channelapp.forecast.BaseApplication;
import com.jalvoro.channelapp.forecast.R;

/**
 * Builds every request address from the base address in R.string.api_base_url.
 */
public class UrlBuilder {

    private static String baseUrl() {
        return BaseApplication.getInstance().getString(R.string.api_base_url);
    }

    /**
     * Forecast for a place; a time in seconds above 0 asks for that day, otherwise for now.
     */
    public static String buildWeatherUrl(double lat, double lng, long time) {
        // Doubles print in Java's default form: (48.85, 2.35, 0) gives base +
        // "forecast/48.85,2.35", and a time of 1500000000 appends ",1500000000".
        String url = baseUrl() + "forecast/" + lat + "," + lng;
        if (time > 0) {
            url += "," + time;
        }
        return url;
    }

    public static String buildAddressUrl(double lat, double lng) {
        return baseUrl() + "geocode/json?latlng=" + lat + "," + lng;
    }

    /** Places matching a typed name, shaped as models.search.SearchAddress. */
    public static String buildSearchUrl(String query) {
        // Uri.encode escapes the text, so "New York" becomes "New%20York".
        return baseUrl() + "search?query=" + android.net.Uri.encode(query);
    }

    public static String buildIpLocationUrl() {
        return baseUrl() + "iplocation";
    }

    public static String buildMoreAppsUrl(String packageName) {
        return baseUrl() + "moreapps?id=" + packageName;
    }
}
