/*
 * Maps a job tag to the job that runs it: the three daily tags share DailyNotificationJob, and the
 * ongoing tag gives OngoingNotificationJob. Any other tag returns null. The strings must match the
 * tags used when the jobs are scheduled.
 */
package com.jalvoro.channelapp.forecast.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class AppJobCreator implements JobCreator {
    @Override
    public Job create(String tag) {
        switch (tag) {
            case "DailyNotificationJob_1":
            case "DailyNotificationJob_2":
            case "DailyNotificationJob_3":
                return new DailyNotificationJob();

            case "job_ongoing_notification_tag":
                return new OngoingNotificationJob();
        }
        return null;
    }
}
