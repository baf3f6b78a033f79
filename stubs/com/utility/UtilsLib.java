// Replacement for com.utility.UtilsLib, a class of the app maker's own library that can't be had here.
// Written from the app's calls only: connectivity state, toasts, time formatting and dp to pixels.
package com.utility;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilsLib {

    public static boolean isNetworkConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Formats a time in milliseconds with a SimpleDateFormat pattern, in the device's time zone and
     * language, e.g. "HH:mm" gives "14:05".
     */
    public static String getDateTime(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    public static int convertDPtoPixel(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The maker's crash guard; its working is not known from the app's one call, so this
     * replacement does nothing and crashes reach the default handler as usual.
     */
    public static void preventCrashError(Activity activity) {
    }
}
