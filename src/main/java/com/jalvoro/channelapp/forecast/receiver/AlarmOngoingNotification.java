/*
 * Starts the ongoing notification service when this alarm broadcast arrives, but only while the
 * KEY_NOTIFICATION_ONGOING preference is true. Any exception from the preference read or the
 * service start is logged and swallowed, so the broadcast never propagates a failure.
 */
package com.jalvoro.channelapp.forecast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.service.OngoingNotificationService;
import com.utility.DebugLog;

public class AlarmOngoingNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DebugLog.loge("");

            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
                OngoingNotificationService.start(context, new Intent());
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
