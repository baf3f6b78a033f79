/*
 * Restores the app's background features when a broadcast arrives: the news overlay, the ongoing
 * notification, the daily notification schedule, the lock screen receiver and service, and the
 * location service. Each feature has its own preference or permission check. All steps share one
 * try block, so an exception in an earlier step skips every later step and is only printed.
 */
package com.jalvoro.channelapp.forecast.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.util.NotificationAlarms;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.news.NewsOverlay;
import com.jalvoro.channelapp.forecast.service.LocationService;
import com.jalvoro.channelapp.forecast.service.ServiceLockScreen;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;

public class BootUpReceiver extends BroadcastReceiver {

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.loge("BootUpReceiver");

        try {
            // The overlay is started only when it is both enabled and the overlay permission is
            // granted; without the permission the start is skipped rather than attempted.
            if (NewsOverlay.isEnabled(context) && RuntimePermissions.checkOverlayPermission(context)) {
                NewsOverlay.start(context);
            }

            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
                NotificationAlarms.startOngoingNotification(context);
            }

            if (PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", context)) {
                NotificationAlarms.scheduleDailyNotifications(context);
            }

            if (WeatherUtils.isLockScreenEnabled(context)) {
                registerLockScreenReceiver(context);

                // Below Android O the lock screen service is started directly here. From O on,
                // only the dynamic receiver is registered, and LockScreenReceiver starts the
                // service as a foreground service when screen events arrive.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(new Intent(context, ServiceLockScreen.class));
                }
            }
            // The location service is started directly only below Android O, regardless of any
            // preference.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(new Intent(context, LocationService.class));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a fresh LockScreenReceiver on the application context for screen on, screen off
     * and user present. A receiver registered in code lasts only as long as the process, so it is
     * registered again here. Each call adds another instance, so calling it twice delivers every
     * event to two receivers.
     */
    private void registerLockScreenReceiver(Context context) {
        try {
            IntentFilter lockFilter = new IntentFilter();
            lockFilter.addAction(Intent.ACTION_SCREEN_ON);
            lockFilter.addAction(Intent.ACTION_SCREEN_OFF);
            lockFilter.addAction(Intent.ACTION_USER_PRESENT);

            context.getApplicationContext().registerReceiver(new LockScreenReceiver(), lockFilter);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
