/*
 * Refreshes the app widgets on every broadcast it receives, using a background thread so onReceive
 * returns quickly. It also restarts the ongoing notification service when the action is
 * REFRESH_ONGOING_NOTIFICATION.
 */
package com.jalvoro.channelapp.forecast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.service.OngoingNotificationService;
import com.utility.DebugLog;

public class ClockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        DebugLog.logd("ON_TICK");

        new Thread(() -> onTickUpdate(context)).start();

        // A time-tick broadcast starts a second thread that runs the same widget update as the
        // unconditional thread above.
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            new Thread(() -> onTimeTickUpdate(context)).start();

        } else if (intent.getAction().equals("REFRESH_ONGOING_NOTIFICATION")) {
            // The service is started with an empty Intent, the same way the alarm receiver
            // triggers a refresh.
            OngoingNotificationService.start(context, new Intent());
        }
    }

    private static void onTickUpdate(Context context) {
        WeatherUtils.updateWidgets(context);
    }

    private static void onTimeTickUpdate(Context context) {
         WeatherUtils.updateWidgets(context);
    }

}
