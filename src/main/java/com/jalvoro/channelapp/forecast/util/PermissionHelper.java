/*
 * A lazily created singleton that reports whether the app holds location permission.
 */
package com.jalvoro.channelapp.forecast.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionHelper {
    private static PermissionHelper instance = null;

    /**
     * The instance is created on the first call to getInstance and reused after that.
     */
    public static PermissionHelper getInstance() {
        if (instance == null)
            instance = new PermissionHelper();
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int fine = android.support.v4.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission
                .ACCESS_FINE_LOCATION);
        int coarse = android.support.v4.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission
                .ACCESS_COARSE_LOCATION);
        // Returns true only when both fine and coarse location are granted; holding just one of
        // them gives false.
        if (fine == PackageManager.PERMISSION_GRANTED && coarse == PackageManager
                .PERMISSION_GRANTED)
            return true;
        return false;
    }
}
