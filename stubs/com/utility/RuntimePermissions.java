// Replacement for com.utility.RuntimePermissions, a class of the app maker's own library that can't be had here.
// Written from the app's calls only: location permission check and request (request code 1004, which
// MainActivity.onRequestPermissionsResult handles) and the draw-over-other-apps permission.
package com.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class RuntimePermissions {

    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    public static boolean checkAccessLocationPermission(Context context) {
        for (String permission : LOCATION_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The callers pass their activity as a Context; the answer comes back to its
     * onRequestPermissionsResult as request 1004.
     */
    public static void requestLocationPermission(Context context) {
        ActivityCompat.requestPermissions((Activity) context, LOCATION_PERMISSIONS, 1004);
    }

    public static boolean checkOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system screen where the user allows this app to draw over other apps. It is started
     * without a request code, because the callers (the news prompts) handle no result for it.
     */
    public static void requestOverlayPermission(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
