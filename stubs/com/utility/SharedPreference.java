// Replacement for com.utility.SharedPreference, a class of the app maker's own library that can't be had here.
// Written from the app's calls only: static get/set of String, int and boolean values in Android's
// SharedPreferences, opened private (the one mode BaseApplication sets).
package com.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {

    public enum PreferenceMode {
        MODE_PRIVATE
    }

    public static void setPreferenceMode(Context context, PreferenceMode mode) {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static void setInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }
}
