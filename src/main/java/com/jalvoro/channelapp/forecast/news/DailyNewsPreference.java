/*
 * Keeps the daily news switch and the last day the news was shown in one private SharedPreferences
 * file, and turns the switch into a repeating wake-up alarm aimed at NewsOverlay. setEnabled
 * writes the switch, then initSchedule reads it back to set or cancel the alarm, then the change
 * is posted on the EventBus. Every method goes through the static preferences field, so
 * initPreferences must run before any of them. The last-shown day is read and written only by
 * NewsOverlay in the same package.
 */
package com.jalvoro.channelapp.forecast.news;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalvoro.channelapp.forecast.models.Event;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;

/**
 * Switch and schedule of the daily weather news (NewsOverlay). While it is on, an alarm brings
 * the news once a day at NEWS_HOUR.
 */
public class DailyNewsPreference {

    /**
     * Name of the SharedPreferences file; renaming it would lose the saved switch and the
     * last-shown day.
     */
    private static final String PREFS_NAME = "com.jalvoro.channelapp.forecast.DAILY_NEWS";
    private static final String KEY_ENABLED = "KEY_DAILY_NEWS_ENABLED";
    /**
     * Holds the last day the overlay was shown, as the eight-digit yyyyMMdd text that NewsOverlay
     * writes.
     */
    private static final String KEY_LAST_SHOWN_DAY = "KEY_DAILY_NEWS_LAST_SHOWN_DAY";
    /**
     * Local hour of day, 0 to 23, at which the alarm fires; 7 gives 07:00:00.000.
     */
    private static final int NEWS_HOUR = 7;

    /**
     * Set once by initPreferences and null until then; every reader below dereferences it without
     * a check.
     */
    private static SharedPreferences preferences;

    /**
     * Opens the news preferences for the process; BaseApplication.onCreate calls it before anything
     * else runs.
     */
    public static void initPreferences(Context context) {
        // The application context keeps the store from holding on to the activity or receiver that
        // made the call.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isEnabled(Context context) {
        // The answer comes from the static store, not from the context argument, and is off when
        // nothing was ever saved.
        return preferences.getBoolean(KEY_ENABLED, false);
    }

    /**
     * Saves the switch, sets or cancels the alarm, and posts WEATHER_NEWS_STATUS_CHANGED so the
     * drawer's toggle follows a change made elsewhere.
     */
    public static void setEnabled(Context context, boolean enabled) {
        // apply updates the in-memory value at once and writes to disk later, so initSchedule on
        // the next line already reads the new switch.
        preferences.edit().putBoolean(KEY_ENABLED, enabled).apply();
        // Scheduling must follow the write, because initSchedule chooses between setting and
        // cancelling by reading the switch.
        initSchedule(context);
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
    }

    /**
     * The news is on from the first launch. MainActivity then asks for the overlay permission and
     * switches the news off after the request is cancelled twice.
     */
    public static void initOnFirstInstall(Context context) {
        setEnabled(context, true);
    }

    /**
     * Sets the daily alarm while the news is on, or cancels it. Setting it again replaces it.
     */
    public static void initSchedule(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same request code 0, target class and flags give back the matching PendingIntent on
        // every call, which is how setRepeating replaces the earlier alarm and cancel finds it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, NewsOverlay.class), PendingIntent.FLAG_UPDATE_CURRENT);
        if (isEnabled(context)) {
            // Starts from now and moves the clock fields to NEWS_HOUR:00:00.000 of the same day.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, NEWS_HOUR);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // A time that is already reached moves to tomorrow; at 09:30 the first fire is
            // tomorrow at 07:00, at 06:59 it is today at 07:00. AlarmManager fires a past trigger
            // time at once, so without this step the news would come straight after scheduling.
            if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            // RTC_WAKEUP counts wall-clock time and wakes the device; INTERVAL_DAY repeats the
            // alarm every 24 hours from the first trigger.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            // cancel matches the alarm by an equal PendingIntent, which the shared getBroadcast
            // call above provides.
            alarmManager.cancel(pendingIntent);
        }
    }

    static String getLastShownDay() {
        // Gives an empty string when no day has been saved, so the date check in NewsOverlay.start
        // lets the first showing through.
        return preferences.getString(KEY_LAST_SHOWN_DAY, "");
    }

    static void setLastShownDay(String day) {
        // Called by NewsOverlay.show just before the window is built.
        preferences.edit().putString(KEY_LAST_SHOWN_DAY, day).apply();
    }
}
