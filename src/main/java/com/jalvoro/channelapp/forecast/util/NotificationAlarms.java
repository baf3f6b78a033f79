/*
 * Starts and tears down the app's weather notifications. The ongoing notification is started
 * through OngoingNotificationService and cleared on three fronts: the posted notification, its job
 * and its AlarmManager alarm. Daily notifications are JobManager jobs under three fixed tags.
 * scheduleDailyNotifications always calls cancelDailyNotifications first, so jobs under those tags
 * and three AlarmManager service alarms are removed before the new jobs are scheduled.
 */
package com.jalvoro.channelapp.forecast.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.evernote.android.job.JobManager;
import com.jalvoro.channelapp.forecast.job.DailyNotificationJob;
import com.jalvoro.channelapp.forecast.job.OngoingNotificationJob;
import com.jalvoro.channelapp.forecast.receiver.AlarmOngoingNotification;
import com.jalvoro.channelapp.forecast.service.AlarmService;
import com.jalvoro.channelapp.forecast.service.OngoingNotificationService;

public class NotificationAlarms {

    public static void startOngoingNotification(Context context) {
        OngoingNotificationService.start(context, new Intent());
    }

    public static void clearOngoingNotification(Context context) {
        // Removes the notification shown under id 1122 before its job and alarm are cancelled.
        NotificationManagerCompat.from(context).cancel(1122);
        OngoingNotificationJob.cancelOngoingNotification();
        cancelOngoingAlarm(context);
    }

    private static void cancelOngoingAlarm(Context context) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, AlarmOngoingNotification.class);
            // cancel finds the alarm only if this PendingIntent matches the one used to set it,
            // with the same receiver class and request code 102.
            PendingIntent pi = PendingIntent.getBroadcast(context, 102, i, PendingIntent.FLAG_CANCEL_CURRENT);
            assert am != null;
            am.cancel(pi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void scheduleDailyNotifications(Context context) {
        cancelDailyNotifications(context);
        // These tags must equal the ones cancelled in cancelDailyNotifications, or rescheduling
        // cannot remove the earlier jobs.
        DailyNotificationJob.scheduleDailyNotification("DailyNotificationJob_1", 6);
        DailyNotificationJob.scheduleDailyNotification("DailyNotificationJob_2", 12);
        DailyNotificationJob.scheduleDailyNotification("DailyNotificationJob_3", 18);
    }

    public static void cancelDailyNotifications(Context context) {
        Intent intent = new Intent(context, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request codes 111, 112 and 113 with the same AlarmService intent each identify a
        // separate alarm, and all three are cancelled.
        PendingIntent morningAlarm = PendingIntent.getService(context, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        assert alarmManager != null;
        alarmManager.cancel(morningAlarm);

        PendingIntent noonAlarm = PendingIntent.getService(context, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(noonAlarm);

        PendingIntent eveningAlarm = PendingIntent.getService(context, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(eveningAlarm);

        // JobManager.instance() requires JobManager to have been created earlier in the app.
        JobManager manager = JobManager.instance();
        manager.cancelAllForTag("DailyNotificationJob_1");
        manager.cancelAllForTag("DailyNotificationJob_2");
        manager.cancelAllForTag("DailyNotificationJob_3");
    }
}
