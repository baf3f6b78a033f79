/*
 * Passes MainActivity's calls straight to DailyNewsPreference, so reading or changing the switch
 * from here also sets or cancels the alarm and posts the change event.
 */
package com.jalvoro.channelapp.forecast.news;

import android.content.Context;

/**
 * MainActivity's names for the daily weather news switch. It is the same flag, in the same
 * storage, as DailyNewsPreference.
 */
public class NewsSettings {

    public static boolean isNewsEnabled(Context context) {
        return DailyNewsPreference.isEnabled(context);
    }

    public static void setNewsEnabled(Context context, boolean enabled) {
        // Besides saving, this sets or cancels the daily alarm and posts
        // WEATHER_NEWS_STATUS_CHANGED.
        DailyNewsPreference.setEnabled(context, enabled);
    }
}
