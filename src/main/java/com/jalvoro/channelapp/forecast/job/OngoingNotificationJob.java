/*
 * Runs a periodic job that starts OngoingNotificationService only while the ongoing notification
 * setting is on. The job is scheduled and cancelled by its tag.
 */
package com.jalvoro.channelapp.forecast.job;

import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.jalvoro.channelapp.forecast.service.OngoingNotificationService;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;

import java.util.concurrent.TimeUnit;

public class OngoingNotificationJob extends Job {
    @Override
    protected Job.Result onRunJob(Job.Params params) {
        if (WeatherUtils.isOngoingNotificationEnabled(getContext())) {
            OngoingNotificationService.start(getContext(), new Intent());
            return Job.Result.SUCCESS;
        }
        // Reports failure when the setting is off, so the service is not started on that run.
        return Job.Result.FAILURE;
    }

    public static void scheduleOngoingNotification() {
        // Runs every 15 minutes with a 5-minute flex window, and only with a network connection.
        new JobRequest.Builder("job_ongoing_notification_tag")
                .setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true)
            .build().schedule();
    }

    public static void cancelOngoingNotification() {
        // Cancels every job with this tag, whether pending or running.
        JobManager.instance().cancelAllForTag("job_ongoing_notification_tag");
    }

}
