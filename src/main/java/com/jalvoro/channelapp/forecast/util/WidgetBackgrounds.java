/*
 * Maps a weather icon name to a widget background drawable, falling back to default_bg_widget for
 * a null or unrecognised name.
 */
package com.jalvoro.channelapp.forecast.util;

import com.jalvoro.channelapp.forecast.R;

public class WidgetBackgrounds {

    public static int getWidgetBackground(String icon) {
        int widgetBg = R.drawable.default_bg_widget;
        // Null is checked first because a switch on a null String throws NullPointerException.
        if (icon == null) return widgetBg;
        // Matching is exact and case-sensitive: "rain" maps to rain_widget_bg, but "Rain" or "rain
        // " gets the default.
        switch (icon) {
            case "clear-day":
                widgetBg = R.drawable.clear_day_widget_bg;
                break;

            case "clear-night":
                widgetBg = R.drawable.clear_night_widget_bg;
                break;

            case "rain":
                widgetBg = R.drawable.rain_widget_bg;
                break;

            case "snow":
                // Snow uses snow_bg rather than a drawable with the widget_bg suffix like the
                // other cases.
                widgetBg = R.drawable.snow_bg;
                break;

            case "sleet":
                widgetBg = R.drawable.sleet_widget_bg;
                break;

            case "wind":
                widgetBg = R.drawable.wind_widget_bg;
                break;

            case "fog":
                widgetBg = R.drawable.fog_widget_bg;
                break;

            case "cloudy":
                widgetBg = R.drawable.cloudy_widget_bg;
                break;

            case "partly-cloudy-day":
                widgetBg = R.drawable.partly_cloudy_day_widget_bg;
                break;

            case "partly-cloudy-night":
                widgetBg = R.drawable.partly_cloudy_night_widget_bg;
                break;
            // "night" is a separate key from "clear-night" and maps to its own drawable.
            case "night":
                widgetBg = R.drawable.night_widget_bg;
                break;

            default:
                break;
        }
        return widgetBg;
    }
}
