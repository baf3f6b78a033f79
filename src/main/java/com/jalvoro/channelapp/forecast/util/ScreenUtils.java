/*
 * Returns the default display's width in pixels, or 0 for a null context.
 */
package com.jalvoro.channelapp.forecast.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        if (context == null) return 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        // The width follows the current orientation.
        return displaymetrics.widthPixels;
    }
}
