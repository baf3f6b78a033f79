/*
 * Every get and save opens the same private preferences file by name, so any caller with a Context
 * sees the same values. Saves go through apply, which updates memory at once and writes to disk
 * later. Booleans and objects are stored through the string methods, while ints are stored
 * natively.
 */
package com.jalvoro.channelapp.forecast.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.jalvoro.channelapp.forecast.radarlayers.OverlayLayers;

import java.lang.reflect.Type;

/**
 * Static get/save helpers over one SharedPreferences file. Every value is kept as text, so a key
 * saved with saveBooleanSPR reads back the same through getStringKey ("true"/"false"), and a key
 * saved with saveStringSPR("true"/"false") reads back the same through getBooleanSPR. Objects are
 * kept as Gson JSON.
 */
public class PreferenceHelper {

    /**
     * Changing this name points every method at an empty file.
     */
    private static final String PREFS_NAME = "com.jalvoro.channelapp.forecast.PREFERENCE_HELPER";
    private static final String KEY_RADAR_TYPE = "KEY_RADAR_TYPE";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key gives "", which Boolean.parseBoolean reads as false.
     */
    public static String getStringKey(String key, Context context) {
        return preferences(context).getString(key, "");
    }

    public static void saveStringSPR(String key, String value, Context context) {
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * A missing key gives false.
     */
    public static boolean getBooleanSPR(String key, Context context) {
        // parseBoolean ignores case, so "TRUE" reads as true; any other text reads as false.
        return Boolean.parseBoolean(getStringKey(key, context));
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        saveStringSPR(key, String.valueOf(value), context);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        // contains tells a missing key apart from a stored "false": a missing key with default
        // true gives true, while a stored "false" gives false.
        if (!preferences(context).contains(key))
            return defaultValue;
        return getBooleanSPR(key, context);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        saveBooleanSPR(key, value, context);
    }

    /**
     * A missing key gives 0.
     */
    public static int getIntSPR(String key, Context context) {
        // Stored as a real int, so this key must not be read through getStringKey, whose getString
        // would throw a ClassCastException.
        return preferences(context).getInt(key, 0);
    }

    public static void saveIntSPR(String key, int value, Context context) {
        preferences(context).edit().putInt(key, value).apply();
    }

    /**
     * A missing key gives null.
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        String json = preferences(context).getString(key, null);
        if (json == null)
            return null;
        // For generic types pass a TypeToken type, e.g. new
        // TypeToken<List<Address>>(){}.getType(); a bare List.class would give Gson maps as
        // elements.
        return new Gson().fromJson(json, type);
    }

    public static void saveObjectSPR(Object value, String key, Context context) {
        saveStringSPR(key, new Gson().toJson(value), context);
    }

    /**
     * The stored overlay name; OverlayLayers.defaultLayer when none is stored yet.
     */
    public static String getRadarType(Context context) {
        // Read as a string because setRadarType stores it through saveStringSPR.
        return preferences(context).getString(KEY_RADAR_TYPE, OverlayLayers.defaultLayer);
    }

    public static void setRadarType(Context context, String type) {
        saveStringSPR(KEY_RADAR_TYPE, type, context);
    }
}
