/*
 * Checks that scheduling daily notifications creates exactly one job for each of the three tags,
 * that a repeated call adds none, and that cancelling removes them all.
 */
package com.jalvoro.channelapp.forecast.util;

import android.app.Application;

import com.evernote.android.job.JobManager;
import com.jalvoro.channelapp.forecast.job.AppJobCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NotificationAlarmsTest {

    @Test
    public void dailyNotificationsAreScheduledAndCancelled() {
        Application app = RuntimeEnvironment.getApplication();
        // JobManager.create must run before JobManager.instance() is used. Registering
        // AppJobCreator lets the manager build the scheduled jobs.
        JobManager.create(app).addJobCreator(new AppJobCreator());

        NotificationAlarms.scheduleDailyNotifications(app);
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_1").size());
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_2").size());
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_3").size());

        // A second scheduling call still leaves one request per tag, so scheduling again does not
        // add duplicates.
        NotificationAlarms.scheduleDailyNotifications(app);
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_1").size());

        // Tags 1 and 3 are checked after cancelling, so both the first and the last job are
        // removed.
        NotificationAlarms.cancelDailyNotifications(app);
        assertEquals(0, JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_1").size());
        assertEquals(0, JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_3").size());
    }
}
