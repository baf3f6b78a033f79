/*
 * Drives the lock screen and the daily news overlay through their real entry points: screen-off
 * broadcasts, audio focus callbacks, the news alarm and NewsOverlay.start. Windows are read back
 * from the shadow WindowManager. setUp starts the ApiServer, stores Fahrenheit and saves Paris, so
 * the overlays show that place and a temperature that was fetched and cached. Each test waits for
 * the cached WeatherEntity or for a window before asserting, because the weather arrives
 * asynchronously.
 */
package com.jalvoro.channelapp.forecast.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jalvoro.channelapp.forecast.TestSupport.place;
import static com.jalvoro.channelapp.forecast.TestSupport.savePlace;
import static com.jalvoro.channelapp.forecast.TestSupport.startServer;
import static com.jalvoro.channelapp.forecast.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.database.ApplicationModules;
import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.models.weather.WeatherEntity;
import com.jalvoro.channelapp.forecast.news.DailyNewsPreference;
import com.jalvoro.channelapp.forecast.news.NewsOverlay;
import com.jalvoro.channelapp.forecast.news.NewsSettings;
import com.jalvoro.channelapp.forecast.receiver.LockScreenReceiver;
import com.jalvoro.channelapp.forecast.weather.customview.UnlockBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import apiserver.ApiServer;

/**
 * The lock screen (ServiceLockScreen with LockScreenReceiver and WeatherPagerAdapter) and the daily
 * weather news (DailyNewsPreference, NewsOverlay), with the weather from the replacement server in
 * stubs/apiserver.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenAndNewsTest {

    private ApiServer server;

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Looks up the cache under the address id of the same place that setUp saved. It is null until
     * the server's reply has been stored.
     */
    private static WeatherEntity cachedWeather() {
        return ApplicationModules.getInstants().getWeatherData(context(), ApplicationModules.getAddressId(place("Paris, France", 48.8566, 2.3522)));
    }

    /**
     * Lists the views added through the WindowManager of the given context, which is where the
     * lock screen and the news overlay place their windows.
     */
    private static List<View> windows(Context context) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /**
     * Sends a single-pointer event at the view's vertical middle and horizontal position x, with
     * down time and event time both set to now.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    @Before
    public void setUp() throws Exception {
        server = startServer(context());
        // Fahrenheit is stored as the string "true", which makes the news overlay show °F below.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context());
        savePlace(context(), "Paris, France", 48.8566, 2.3522);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void screenOffShowsTheLockScreenWithTheTemperatureAndUnlockingHidesIt() throws Exception {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context());
        // Start id 1 is the initial start. The start triggered by the receiver is delivered later
        // as id 2 to the same instance.
        ServiceController<ServiceLockScreen> controller = Robolectric.buildService(ServiceLockScreen.class).create().startCommand(0, 1);
        ServiceLockScreen service = controller.get();
        // Switched on while the phone is in use: nothing is shown yet.
        assertTrue(windows(service).isEmpty());

        // The screen is marked non-interactive before the screen-off broadcast is sent.
        shadowOf(context().getSystemService(PowerManager.class)).setIsInteractive(false);
        context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The system grants LockScreenReceiver the audio focus at once, which calls no focus listener.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceLockScreen.class.getName(), started.getComponent().getClassName());
        // Delivering the receiver's intent to the existing controller makes the running service
        // handle it. Building a new service would leave the window count of this instance at zero.
        controller.withIntent(started).startCommand(0, 2);

        assertEquals(1, windows(service).size());
        View lockView = windows(service).get(0);
        waitFor(() -> cachedWeather() != null);
        WeatherEntity weather = cachedWeather();
        assertNotNull(weather);
        TextView temperature = lockView.findViewById(R.id.tv_temperature_lock);
        // The lock screen shows the rounded current temperature as a bare number, with no unit.
        assertEquals(String.valueOf(Math.round(weather.getCurrently().getTemperature())), temperature.getText().toString());
        assertEquals("Paris, France", ((TextView) lockView.findViewById(R.id.tv_address_lock)).getText().toString());
        // The details page is built beside it.
        assertNotNull(lockView.findViewById(R.id.tv_temperature_lock_details));

        UnlockBar unlockBar = lockView.findViewById(R.id.iv_unlock);
        // The width check makes sure the bar has been laid out, because the swipe below uses its
        // width.
        assertTrue(unlockBar.getWidth() > unlockBar.getHeight());
        // A drag from x=1 to the full width, for example 1 to 600 on a 600-pixel bar, completes
        // the unlock. It removes the window and sends the unlock broadcast.
        touch(unlockBar, MotionEvent.ACTION_DOWN, 1);
        touch(unlockBar, MotionEvent.ACTION_MOVE, unlockBar.getWidth());
        touch(unlockBar, MotionEvent.ACTION_UP, unlockBar.getWidth());

        assertTrue(windows(service).isEmpty());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.jalvoro.channelapp.forecast.weather.unlock".equals(intent.getAction())));
        // Destroying the service ends its lifecycle, so nothing is left running for later tests.
        controller.destroy();
    }

    @Test
    public void aCallAfterTheFocusWasGainedStopsTheLockScreen() throws Exception {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context());
        AudioManager audioManager = context().getSystemService(AudioManager.class);
        // The focus is not free at once; it comes later through the listener.
        shadowOf(audioManager).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        // The receiver is called directly. Because the focus request fails, no service starts
        // until the listener is told focus was gained.
        new LockScreenReceiver().onReceive(context(), new Intent(Intent.ACTION_SCREEN_OFF));
        // The listener is taken from the last focus request the receiver made, so the test can
        // call it as the system would.
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audioManager).getLastAudioFocusRequest().listener;
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // With the audio mode set to in-call, a transient loss of focus is treated as a call and
        // stops ServiceLockScreen.
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        Intent[] stopped = new Intent[1];
        // The assignment inside the condition keeps the stop intent that ends the wait. The stop
        // may arrive asynchronously, so the test polls instead of reading it once.
        waitFor(() -> (stopped[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null);
        assertEquals(ServiceLockScreen.class.getName(), stopped[0].getComponent().getClassName());
    }

    @Test
    public void enablingTheNewsSchedulesItAndItsStartShowsTodaysWeather() throws Exception {
        assertFalse(NewsSettings.isNewsEnabled(context()));
        // Enabling the news both sets the flag that NewsSettings reads and schedules a repeating
        // alarm.
        DailyNewsPreference.setEnabled(context(), true);

        assertTrue(NewsSettings.isNewsEnabled(context()));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm repeats every INTERVAL_DAY, and its PendingIntent targets the NewsOverlay
        // receiver.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(NewsOverlay.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The overlay window is added only after canDrawOverlays reports true.
        ShadowSettings.setCanDrawOverlays(true);
        NewsOverlay.start(context());
        waitFor(() -> !windows(context()).isEmpty());

        assertEquals(1, windows(context()).size());
        View newsView = windows(context()).get(0);
        WeatherEntity weather = cachedWeather();
        assertNotNull(weather);
        // The °F unit comes from the preference stored in setUp.
        assertEquals(Math.round(weather.getCurrently().getTemperature()) + "\u00b0F",
                ((TextView) newsView.findViewById(R.id.tv_news_temperature)).getText().toString());
        assertEquals("Paris, France", ((TextView) newsView.findViewById(R.id.tv_news_address)).getText().toString());

        // The close button removes the overlay's only window.
        newsView.findViewById(R.id.tv_news_close).performClick();
        assertTrue(windows(context()).isEmpty());
    }

    @Test
    public void theNewsComesOnceADayAndSwitchingItOffCancelsTheAlarm() throws Exception {
        DailyNewsPreference.setEnabled(context(), true);
        ShadowSettings.setCanDrawOverlays(true);
        NewsOverlay.start(context());
        waitFor(() -> !windows(context()).isEmpty());
        windows(context()).get(0).findViewById(R.id.tv_news_close).performClick();

        // The daily alarm later the same day shows nothing again.
        new NewsOverlay().onReceive(context(), new Intent(context(), NewsOverlay.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(windows(context()).isEmpty());

        // Switching off through NewsSettings is reflected in DailyNewsPreference and cancels the
        // daily alarm, so no alarm remains scheduled.
        NewsSettings.setNewsEnabled(context(), false);
        assertFalse(DailyNewsPreference.isEnabled(context()));
        assertNull(shadowOf(context().getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }
}
