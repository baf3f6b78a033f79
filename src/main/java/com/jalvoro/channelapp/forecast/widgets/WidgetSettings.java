/*
 * Reads and writes the widget options in SharedPreference; each getter supplies its own default
 * for a value that was never set.
 */
package com.jalvoro.channelapp.forecast.widgets;

import android.content.Context;

import com.utility.SharedPreference;

/**
 * Widget options from the widget settings screen. The opacity is a fraction from 0 to 1, kept as
 * whole hundredths like the seek bar that sets it.
 */
public class WidgetSettings {

    public static boolean isShowSettingOnWidgetEnabled(Context context) {
        // Like the calendar and alarm toggles below, an unset value counts as enabled.
        return SharedPreference.getBoolean(context, "WIDGET_SHOW_SETTING_BUTTON", true);
    }

    public static void setShowSettingOnWidgetEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, "WIDGET_SHOW_SETTING_BUTTON", enabled);
    }

    public static boolean isOpenCalendarEnabled(Context context) {
        return SharedPreference.getBoolean(context, "WIDGET_OPEN_CALENDAR", true);
    }

    public static void setOpenCalendarEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, "WIDGET_OPEN_CALENDAR", enabled);
    }

    public static boolean isOpenAlarmEnabled(Context context) {
        return SharedPreference.getBoolean(context, "WIDGET_OPEN_ALARM", true);
    }

    public static void setOpenAlarmEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, "WIDGET_OPEN_ALARM", enabled);
    }

    public static float getOpacity(Context context) {
        // An unset value of 50 reads back as 0.5.
        return SharedPreference.getInt(context, "WIDGET_OPACITY", 50) / 100f;
    }

    public static void setOpacity(Context context, float opacity) {
        // Rounded to whole hundredths, so 0.337 is stored as 34 and reads back as 0.34. Values
        // outside 0 to 1 are stored unchanged, for example 1.5 becomes 150.
        SharedPreference.setInt(context, "WIDGET_OPACITY", Math.round(opacity * 100));
    }
}
