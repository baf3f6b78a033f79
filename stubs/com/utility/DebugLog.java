// Replacement for com.utility.DebugLog, a class of the app maker's own library that can't be had here.
// Written from the app's calls only: debug and error lines to Logcat.
package com.utility;

import android.util.Log;

public class DebugLog {

    private static final String TAG = "DebugLog";

    public static void logd(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void loge(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void loge(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
