/*
 * Pressing Done in the unit settings dialog saves the choices and notifies every screen registered
 * with the static notifiers in WeatherConstants. Screen records each callback, so both the order
 * and the number of calls can be checked. The notifiers are shared static state, so unregister in
 * @After removes the screen and keeps later tests from seeing it. The clock tick handler goes
 * through the same date notifier.
 */
package com.jalvoro.channelapp.forecast.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ToggleButton;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.fragments.UnitSettingsDialog;
import com.jalvoro.channelapp.forecast.weather.WeatherConstants;
import com.jalvoro.channelapp.forecast.weather.events.cancel.CancelListener;
import com.jalvoro.channelapp.forecast.weather.events.data.DataListener;
import com.jalvoro.channelapp.forecast.weather.events.lifecycle.LifecycleObserver;
import com.jalvoro.channelapp.forecast.weather.events.refresh.RefreshListener;
import com.jalvoro.channelapp.forecast.weather.events.update.UpdateListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * "Done" in the unit settings saves every unit and tells each registered screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitChangeNotifierTest {

    /** Records which notifications arrive, in order. */
    static class Screen implements CancelListener, RefreshListener, UpdateListener, DataListener, LifecycleObserver {
        /**
         * JUnit creates a new test object for every test, so each test starts with an empty list.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void onTemperatureUnitChanged() { calls.add("temperature"); }
        @Override public void onWindSpeedUnitChanged() { calls.add("wind"); }
        @Override public void onPressureUnitChanged() { calls.add("pressure"); }
        @Override public void onPrecipitationUnitChanged() { calls.add("precipitation"); }
        @Override public void onDateTimeChanged() { calls.add("date"); }
        @Override public void onTimeFormatChanged() { calls.add("time"); }
        @Override public void onLifecycleResume() { calls.add("resume"); }
    }

    /**
     * Five notifiers are registered, yet one Done press is expected to produce six entries, with
     * "time" and "date" both arriving.
     */
    private final Screen screen = new Screen();

    private void register() {
        WeatherConstants.temperatureUnitNotifier.register(screen);
        WeatherConstants.windSpeedUnitNotifier.register(screen);
        WeatherConstants.pressureUnitNotifier.register(screen);
        WeatherConstants.precipitationUnitNotifier.register(screen);
        WeatherConstants.dateTimeNotifier.register(screen);
    }

    @After
    public void unregister() {
        WeatherConstants.temperatureUnitNotifier.unregister(screen);
        WeatherConstants.windSpeedUnitNotifier.unregister(screen);
        WeatherConstants.pressureUnitNotifier.unregister(screen);
        WeatherConstants.precipitationUnitNotifier.unregister(screen);
        WeatherConstants.dateTimeNotifier.unregister(screen);
    }

    private AppCompatActivity pressDoneWith12HourClock() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UnitSettingsDialog dialog = UnitSettingsDialog.newInstance();
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        // Idling after show creates the fragment's view, so getView() is not null for the next
        // line.
        shadowOf(Looper.getMainLooper()).idle();
        ((ToggleButton) dialog.getView().findViewById(R.id.tg_time_format)).setChecked(true);
        // Idling again delivers any callbacks that were posted, so calls is complete when this
        // method returns.
        dialog.getView().findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void doneTellsEveryRegisteredScreenOnce() {
        register();
        // Registering twice does not double the calls.
        WeatherConstants.windSpeedUnitNotifier.register(screen);
        AppCompatActivity activity = pressDoneWith12HourClock();
        assertEquals(java.util.Arrays.asList("temperature", "time", "date", "wind", "pressure", "precipitation"),
                screen.calls);
        // The checked toggle is saved as the 12-hour format.
        assertTrue(WeatherUtils.is12HourFormat(activity));
    }

    @Test
    public void unregisteredScreenIsNotTold() {
        register();
        // @After calls unregister again after this test, so unregistering a screen twice must do
        // no harm.
        unregister();
        pressDoneWith12HourClock();
        assertEquals(0, screen.calls.size());
    }

    @Test
    public void minuteTickRedrawsDates() {
        register();
        // A clock tick only redraws dates, so no unit callbacks are expected.
        WeatherConstants.timeTickHandler.onTimeTick();
        assertEquals(java.util.Collections.singletonList("date"), screen.calls);
    }
}
