/*
 * Schedules and runs the daily notification jobs. The tag picks the hour: tags ending 1, 2 and 3
 * run at 6, 12 and 18, and the hour is passed to DailyNotificationService.
 */
package com.jalvoro.channelapp.forecast.job;

import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.JobRequest;
import com.jalvoro.channelapp.forecast.service.DailyNotificationService;

import java.util.concurrent.TimeUnit;

public class DailyNotificationJob extends DailyJob {

    /**
     * Each run is allowed between hourOfDay:00 and five minutes later, and only with a network
     * connection. For example, 12 gives a window from 43200000 to 43500000 ms after midnight.
     */
    public static void scheduleDailyNotification(String tag, int hourOfDay) {
        DailyJob.schedule(new JobRequest.Builder(tag)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true),
                TimeUnit.HOURS.toMillis(hourOfDay), TimeUnit.HOURS.toMillis(hourOfDay) + TimeUnit.MINUTES.toMillis(5));
    }

    @Override
    protected DailyJobResult onRunDailyJob(Params params) {
        Intent intent = new Intent(getContext(), DailyNotificationService.class);

        /* Update by default hour first */
        int hourOfDay = 6;

        switch (params.getTag()) {
            case "DailyNotificationJob_1":
                hourOfDay = 6;
                break;

            case "DailyNotificationJob_2":
                hourOfDay = 12;
                break;

            case "DailyNotificationJob_3":
                hourOfDay = 18;
                break;
        }
        intent.putExtra("HOUR_OF_DAY", hourOfDay);
        // All three tags enqueue under the same work id, 1100. SUCCESS is returned once the work
        // is queued, not when the service finishes.
        JobIntentService.enqueueWork(getContext(), DailyNotificationService.class, 1100, intent);
        return DailyJobResult.SUCCESS;
    }
}
