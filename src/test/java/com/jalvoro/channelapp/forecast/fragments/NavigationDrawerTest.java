/*
 * Exercises MainActivity's navigation drawer under Robolectric, covering the daily notification
 * toggle, the lock screen toggle and the language picker. Each test builds a fresh activity after
 * setUp has cleared all JobManager jobs and saved a place. Toggles are tapped with performClick.
 * The effects are then read back from three places: JobManager's requests per tag,
 * PreferenceHelper's stored keys, and the intents that Robolectric's shadows record. Queues of
 * started activities are drained until the expected intent turns up, because building MainActivity
 * may start other activities first.
 */
package com.jalvoro.channelapp.forecast.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.jalvoro.channelapp.forecast.TestSupport.savePlace;
import static com.jalvoro.channelapp.forecast.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evernote.android.job.JobManager;
import com.jalvoro.channelapp.forecast.MainActivity;
import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.activities.radar.RadarActivity;
import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.service.ServiceLockScreen;
import com.jalvoro.channelapp.forecast.util.LocaleHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The drawer of MainActivity: its notification and lock screen toggles and its language picker.
 * No server runs: the page's own requests fail, which the drawer does not depend on.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    /**
     * Application context from RuntimeEnvironment, used for the preferences, the system services
     * and the string resources read in every test.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // JobManager is one instance per process: jobs of earlier tests would still be counted.
        JobManager.instance().cancelAll();
        // Every test starts with this place saved, so MainActivity is built with a stored place
        // rather than an empty list.
        savePlace(context, "Paris, Ile-de-France, France", 48.8566, 2.3522);
    }

    /**
     * Counts the pending JobManager requests under the three daily notification tags added
     * together. Turning the toggle on should give one request per tag, so a total of 3.
     */
    private static int dailyJobs() {
        return JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_1").size()
                + JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_2").size()
                + JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_3").size();
    }

    @Test
    public void dailyNotificationToggleSchedulesAndCancelsTheDailyJobs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ToggleButton daily = main.findViewById(R.id.tg_alarm);
        // The baseline of 0 holds only because setUp cancelled the jobs left over from earlier
        // tests.
        assertEquals(0, dailyJobs());

        daily.performClick();
        // One tap schedules a job under each of the three tags and stores the key as true.
        assertEquals(3, dailyJobs());
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", context));

        daily.performClick();
        assertEquals(0, dailyJobs());
        // Turning the toggle off both cancels all three jobs and writes the string "false". The
        // test reads that value as a string so that an absent key cannot pass as false.
        assertEquals("false", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context));
    }

    @Test
    public void dailyNotificationToggleOnlyWarnsWhileNotificationsAreBlocked() {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Sets the post-notification app op to ignored for this package, so the app sees its
        // notifications as blocked before the activity is built.
        shadowOf(appOps).setMode(AppOpsManager.OP_POST_NOTIFICATION, Process.myUid(),
                context.getPackageName(), AppOpsManager.MODE_IGNORED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ((ToggleButton) main.findViewById(R.id.tg_alarm)).performClick();

        assertEquals(0, dailyJobs());
        // The stored value stays empty, unlike the "false" that an off tap writes, so the blocked
        // tap changed neither the jobs nor the preference; its only effect is the toast below.
        assertEquals("", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context));
        assertEquals(context.getString(R.string.txt_enable_notification), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockScreenToggleAsksForOverlayPermissionAndTurnsOnWhenResult1102GrantsIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ToggleButton lock = main.findViewById(R.id.tg_lock_screen);

        lock.performClick();
        // The tap may start other activities for a result before the overlay settings screen. The
        // loop therefore discards intents until it finds one with
        // ACTION_MANAGE_OVERLAY_PERMISSION, and request ends up null if none was queued.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        while (request != null && !Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(request.intent.getAction())) {
            request = shadowOf(main).getNextStartedActivityForResult();
        }
        assertNotNull(request);
        assertEquals(1102, request.requestCode);
        // While the permission request is still open the preference stays off.
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));

        // The permission is granted before the result is delivered, as the system would do after
        // the user allows it. receiveResult finds the pending request by the same intent and hands
        // it RESULT_OK.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);

        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        assertTrue(lock.isChecked());
        // Turning on with the permission granted also starts ServiceLockScreen from the activity.
        assertEquals(ServiceLockScreen.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    /** Taps the lock toggle of the activity's drawer: true when that asks for the overlay permission. */
    private static boolean lockTapAsksForOverlay(Activity activity) {
        ((ToggleButton) activity.findViewById(R.id.tg_lock_screen)).performClick();
        // Uses the same drain loop as the test above. It answers true only for an overlay request
        // carrying request code 1102, and false once the queue runs dry.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        while (request != null && !Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(request.intent.getAction())) {
            request = shadowOf(activity).getNextStartedActivityForResult();
        }
        return request != null && request.requestCode == 1102;
    }

    @Test
    public void unlockThatLeavesTheLockToggleAsItIsKeepsTheNextTapInBothDrawers() {
        // Lock screen stored off and shown off: the unlock broadcast changes neither lock toggle.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // RadarActivity is built as well, so both drawers are alive when the unlock broadcast is
        // sent.
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class).setup().get();
        context.sendBroadcast(new Intent("com.jalvoro.channelapp.forecast.weather.unlock"));
        // Idling the main looper delivers the broadcast to the registered receivers before the
        // taps. Without it, the taps would run before any receiver had reacted.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(lockTapAsksForOverlay(main));
        assertTrue(lockTapAsksForOverlay(radar));
    }

    @Test
    public void pickedLanguageIsSavedAndMainActivityComesBackInIt() throws Exception {
        // The SIM says Germany, so German is suggested right after Auto and English.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow TelephonyManager reports a German SIM, which the picker reads when it orders
        // its languages.
        shadowOf(tm).setSimCountryIso("DE");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Opening the picker can first show a page's loading dialog, so the wait below checks for
        // a MaterialDialog that has items.
        main.findViewById(R.id.ll_languages_settings).performClick();
        // The picker is the dialog with items (a page's loading dialog may come first).
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems() != null);
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(picker);
        // Index 2 is the first slot after the two fixed entries.
        assertEquals("Deutsch", picker.getItems().get(2).toString());

        // The selection is set directly and then confirmed with the positive button. The language
        // is saved on confirm, before any restart.
        picker.setSelectedIndex(2);
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("de", LocaleHelper.getSavedLanguage(context));

        // Advancing the main looper by three seconds runs the work the picker posted with a delay,
        // which includes the restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent restart = shadowOf(main).getNextStartedActivity();
        // Skips any activities started earlier until it reaches the intent that targets
        // MainActivity again.
        while (restart != null && !MainActivity.class.getName().equals(restart.getComponent().getClassName())) {
            restart = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(restart);
        // FLAG_ACTIVITY_CLEAR_TASK shows that the restart replaces the whole task instead of
        // stacking a second MainActivity.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Building a new activity from the restart intent checks that the saved language is
        // applied when the activity is created, not only stored.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("de", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
