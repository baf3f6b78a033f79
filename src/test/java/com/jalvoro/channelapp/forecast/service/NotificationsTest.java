/*
 * Checks the daily notification (id 1100) and the ongoing notification (id 1122) from each place
 * they are started: their JobManager jobs, the settings screen's alarms and the boot receiver. The
 * EnqueuedWork shadow records the last work intent enqueued per service, and the test feeds that
 * intent to the service's onHandleWork through runOnWorkerThread. The posted notifications are
 * then read from the shadow NotificationManager. Temperatures are compared with the forecast that
 * forecastFromServer fetches for the same coordinates. Tests that fix the local time change the
 * process-wide Java and Joda default zones, which tearDown restores.
 */
package com.jalvoro.channelapp.forecast.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jalvoro.channelapp.forecast.TestSupport.forecastFromServer;
import static com.jalvoro.channelapp.forecast.TestSupport.runOnWorkerThread;
import static com.jalvoro.channelapp.forecast.TestSupport.savePlace;
import static com.jalvoro.channelapp.forecast.TestSupport.startServer;
import static com.jalvoro.channelapp.forecast.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.activities.SettingActivity;
import com.jalvoro.channelapp.forecast.database.Preference;
import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.job.DailyNotificationJob;
import com.jalvoro.channelapp.forecast.receiver.AlarmOngoingNotification;
import com.jalvoro.channelapp.forecast.receiver.BootUpReceiver;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import apiserver.ApiServer;

/**
 * The daily (1100) and the ongoing (1122) weather notification, started by their jobs, the
 * settings screen's alarms and boot, with the weather of the saved place from the replacement
 * server in stubs/apiserver. Robolectric's JobScheduler drops the work that
 * JobIntentService.enqueueWork hands it, so EnqueuedWork keeps it and the test runs it on a worker
 * thread, as JobIntentService would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotificationsTest.EnqueuedWork.class)
public class NotificationsTest {

    /**
     * Replaces the platform JobScheduler implementation so the enqueued work intent is not lost,
     * while still calling super so the scheduler records the job.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class EnqueuedWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Keyed by the service's class name; a later enqueue for the same service replaces the
         * earlier intent. The map is static, so setUp clears it before each test.
         */
        static final Map<String, Intent> byService = new HashMap<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            byService.put(job.getService().getClassName(), work.getIntent());
            return super.enqueue(job, work);
        }
    }

    private static final double LAT = 48.8566;
    private static final double LNG = 2.3522;

    private ApiServer server;
    private TimeZone savedZone;
    private DateTimeZone savedJodaZone;

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(context().getSystemService(NotificationManager.class));
    }

    @Before
    public void setUp() throws Exception {
        EnqueuedWork.byService.clear();
        // Both default zones are captured before any test moves them, so tearDown can restore
        // them.
        savedZone = TimeZone.getDefault();
        savedJodaZone = DateTimeZone.getDefault();
        server = startServer(context());
        savePlace(context(), "Paris, France", LAT, LNG);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        TimeZone.setDefault(savedZone);
        DateTimeZone.setDefault(savedJodaZone);
    }

    /** Moves the device to a time zone where the local time is now 06:01. */
    private static void setLocalTimeToSixOhOne() {
        // The offset is 06:01 in milliseconds (21,660,000) minus the current UTC time of day. For
        // example, at 10:00 UTC (36,000,000) the offset is -14,340,000 ms, that is UTC-03:59, and
        // local time becomes 06:01. The offset always lies between just above -18 hours and
        // +06:01.
        int offset = (int) ((6 * 60 + 1) * 60000L - Math.floorMod(System.currentTimeMillis(), 86400000L));
        TimeZone.setDefault(new SimpleTimeZone(offset, "NotificationsTest"));
        // Joda keeps its own default zone, so it is moved separately to the same offset.
        DateTimeZone.setDefault(DateTimeZone.forOffsetMillis(offset));
    }

    /**
     * The server forecast is parsed, converted from Fahrenheit to Celsius and rounded, which gives
     * the leading number of the notification text.
     */
    private static long celsiusNowFromServer() throws Exception {
        return Math.round(WeatherUtils.fahrenheitToCelsius(
                WeatherUtils.parseWeatherEntity(forecastFromServer(LAT, LNG)).getCurrently().getTemperature()));
    }

    @Test
    public void theDailyJobPostsTodaysTemperatureOncePerDayAndHour() throws Exception {
        setLocalTimeToSixOhOne();
        // Schedules the job for 06:00 under the first daily tag. With local time at 06:01, this
        // hour counts as now.
        DailyNotificationJob.scheduleDailyNotification("DailyNotificationJob_1", 6);
        JobRequest request = JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_1").iterator().next();

        PlatformJobService platform = Robolectric.setupService(PlatformJobService.class);
        // JobProxy.Common runs the request directly on PlatformJobService, so the test does not
        // wait for a real schedule.
        Job.Result result = new JobProxy.Common(platform, new JobCat("NotificationsTest"), request.getJobId())
                .executeJobRequest(request, null);

        assertEquals(Job.Result.SUCCESS, result);
        Intent work = EnqueuedWork.byService.get(DailyNotificationService.class.getName());
        assertNotNull(work);
        // The job hands the scheduled hour to DailyNotificationService in the HOUR_OF_DAY extra.
        assertEquals(6, work.getIntExtra("HOUR_OF_DAY", -1));
        DailyNotificationService service = Robolectric.buildService(DailyNotificationService.class).create().get();
        runOnWorkerThread(() -> service.onHandleWork(work), () -> notifications().getNotification(1100) != null);

        Notification notification = notifications().getNotification(1100);
        assertNotNull(notification);
        assertEquals("weather_daily_notification", notification.getChannelId());
        assertEquals("Paris, France", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // No Fahrenheit preference is stored in this test, so the text starts with the Celsius
        // value followed by " (".
        assertTrue(text, text.startsWith(celsiusNowFromServer() + "\u00b0C ("));

        // The same day and hour posts nothing a second time.
        context().getSystemService(NotificationManager.class).cancelAll();
        runOnWorkerThread(() -> service.onHandleWork(work), () -> true);
        assertNull(notifications().getNotification(1100));
    }

    /** Runs the ongoing notification's enqueued work and returns the notification's view. */
    private View drawOngoingNotification() throws InterruptedException {
        Intent work = EnqueuedWork.byService.get(OngoingNotificationService.class.getName());
        assertNotNull(work);
        OngoingNotificationService service = Robolectric.buildService(OngoingNotificationService.class).create().get();
        // onHandleWork returns once the weather request has been answered.
        runOnWorkerThread(() -> service.onHandleWork(work), () -> true);
        Notification notification = notifications().getNotification(1122);
        assertNotNull(notification);
        // Applying the RemoteViews to a FrameLayout inflates real views that findViewById can
        // search.
        return notification.contentView.apply(context(), new FrameLayout(context()));
    }

    @Test
    public void startingTheOngoingServicePostsTheTemperatureWithARefreshButton() throws Exception {
        // The ongoing notification is enabled in preferences before the service is started.
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, context());

        OngoingNotificationService.start(context(), new Intent());

        View view = drawOngoingNotification();
        assertEquals("weather_ongoing_notification", notifications().getNotification(1122).getChannelId());
        assertEquals("Paris, France", ((TextView) view.findViewById(R.id.tv_address_name)).getText().toString());
        String temperature = ((TextView) view.findViewById(R.id.tv_temperature)).getText().toString();
        assertTrue(temperature, temperature.startsWith(celsiusNowFromServer() + "\u00b0C ("));
        // The refresh icon is visible and its animated twin is hidden, so the notification is not
        // in the middle of refreshing.
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_refresh_notification).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.iv_refresh_notification_animation).getVisibility());
    }

    @Test
    public void afterTheFirstRunSetupBootRestoresTheDailyJobsAndTheOngoingRefresh() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The settings screen switches the unit to Fahrenheit while it loads. The wait lets that
        // finish before the toggles change.
        waitFor(() -> WeatherUtils.isFahrenheit(context()));
        ((ToggleButton) activity.findViewById(R.id.tgNotifi_settings)).setChecked(true);
        ((ToggleButton) activity.findViewById(R.id.tg_notifi_second_settings)).setChecked(true);
        // Done saves the two toggles; the daily tags and the ongoing job asserted below follow
        // from them.
        activity.findViewById(R.id.tvDone).performClick();
        PreferenceHelper.saveObjectSPR(Preference.getAddressList(context()).get(0), "KEY_OBJECT_ADDRESS", context());

        // A reboot clears the alarms; boot draws the ongoing notification once.
        new BootUpReceiver().onReceive(context(), new Intent(Intent.ACTION_BOOT_COMPLETED));

        // After boot there is one request under each of the first and third daily tags, and the
        // ongoing work has been enqueued once.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_1").size());
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_3").size());
        assertNotNull(EnqueuedWork.byService.get(OngoingNotificationService.class.getName()));

        // Its periodic job outlives the reboot and redraws it with the current weather.
        EnqueuedWork.byService.clear();
        JobRequest refresh = JobManager.instance().getAllJobRequestsForTag("job_ongoing_notification_tag").iterator().next();
        PlatformJobService platform = Robolectric.setupService(PlatformJobService.class);
        assertEquals(Job.Result.SUCCESS, new JobProxy.Common(platform, new JobCat("NotificationsTest"), refresh.getJobId())
                .executeJobRequest(refresh, null));
        String temperature = ((TextView) drawOngoingNotification().findViewById(R.id.tv_temperature)).getText().toString();
        // The refresh draws in Fahrenheit, the unit the settings screen chose, so the server value
        // is rounded without conversion.
        assertTrue(temperature, temperature.startsWith(Math.round(
                WeatherUtils.parseWeatherEntity(forecastFromServer(LAT, LNG)).getCurrently().getTemperature()) + "\u00b0F ("));
    }

    @Test
    public void theSettingsScreenSchedulesAlarmsThatPostTheDailyAndRefreshTheOngoingNotification() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((ToggleButton) activity.findViewById(R.id.tgNotifi_settings)).setChecked(true);
        ((ToggleButton) activity.findViewById(R.id.tg_notifi_second_settings)).setChecked(true);
        activity.findViewById(R.id.tvDone).performClick();

        Intent sixOClock = null;
        Intent ongoing = null;
        // Scans every scheduled alarm to find the AlarmService alarm for 06:00 and the ongoing
        // notification's refresh alarm.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(AlarmService.class.getName()) && intent.getIntExtra("HOUR_OF_DAY", -1) == 6) {
                sixOClock = intent;
            } else if (intent.getComponent().getClassName().equals(AlarmOngoingNotification.class.getName())) {
                ongoing = intent;
            }
        }
        assertNotNull(sixOClock);
        assertNotNull(ongoing);

        // The settings screen switches to the current location, which LocationService found in Paris.
        PreferenceHelper.saveObjectSPR(Preference.getAddressList(context()).get(0), "KEY_OBJECT_ADDRESS", context());
        // Local time is set to 06:01 so the 06:00 alarm's hour counts as now.
        setLocalTimeToSixOhOne();
        AlarmService alarmService = Robolectric.buildService(AlarmService.class, sixOClock).create().get();
        // The effectively final copy lets the lambda use the intent, since sixOClock is assigned
        // more than once.
        Intent fired = sixOClock;
        runOnWorkerThread(() -> alarmService.onHandleIntent(fired), () -> notifications().getNotification(1100) != null);
        assertNotNull(notifications().getNotification(1100));

        // The refresh alarm's receiver enqueues new work for OngoingNotificationService.
        new AlarmOngoingNotification().onReceive(context(), ongoing);
        assertNotNull(EnqueuedWork.byService.get(OngoingNotificationService.class.getName()));
    }
}
