/*
 * Posts the daily weather notification as a JobIntentService. onHandleWork accepts only the first
 * five minutes of the HOUR_OF_DAY extra and records a date-and-hour flag. loadWeather then picks
 * the address, shows cached weather and, when that is missing or stale, requests fresh data;
 * onSuccess shows and stores the new data. The flag key and notification id 1100 match
 * AlarmService, so both share one once-per-window record and one notification slot. The weather,
 * address and title fields carry state between these steps.
 */
package com.jalvoro.channelapp.forecast.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.jalvoro.channelapp.forecast.MainActivity;
import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.database.ApplicationModules;
import com.jalvoro.channelapp.forecast.database.Preference;
import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.util.LocaleHelper;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.jalvoro.channelapp.forecast.models.weather.Currently;
import com.jalvoro.channelapp.forecast.models.weather.WeatherEntity;
import com.jalvoro.channelapp.forecast.network.HourlyPresenter;
import com.jalvoro.channelapp.forecast.network.LockScreenCallbacks;
import com.jalvoro.channelapp.forecast.network.RequestType;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DailyNotificationService extends JobIntentService implements Response.ErrorListener, LockScreenCallbacks {

    /**
     * Stays null until the cache or a parsed response fills it; showWeatherNotification posts
     * nothing while it is null.
     */
    private WeatherEntity weather;
    private String formattedAddress;
    /**
     * Starts as an empty object, but loadWeather overwrites it, possibly with null, before any
     * read.
     */
    private Address address = new Address();
    /**
     * Bound to the thread that creates the service; the weather request is posted through it
     * rather than run inside onHandleWork.
     */
    private Handler handler = new Handler();
    /**
     * Day in dd/MM/yyyy form plus the hour, stored under the shared flag key to block a second
     * notification in the same window.
     */
    private String notificationFlagValue;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applySavedLocale(base));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        DebugLog.loge("");

        // Work without an HOUR_OF_DAY extra is ignored.
        if (intent.getExtras() == null
                || !intent.getExtras().containsKey("HOUR_OF_DAY"))
            return;

        int hour = intent.getExtras().getInt("HOUR_OF_DAY");
        // Example: at 07:03 the "HH" and "mm" patterns give "07" and "03", which parse to 7 and 3.
        // That passes the check below for an hour extra of 7.
        int currentHour = Integer.parseInt(formatDateTime(System.currentTimeMillis(), "HH"));
        int currentMinutes = Integer.parseInt(formatDateTime(System.currentTimeMillis(), "mm"));

        DebugLog.loge("hour: " + hour);
        DebugLog.loge("currentHour: " + currentHour);
        DebugLog.loge("currentMinutes: " + currentMinutes);

        notificationFlagValue = formatDateTime(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;

        // Post daily notification if current hour and current minute <= 5
        if (hour == currentHour && currentMinutes <= 5) {
            // save alarm flag
            if (!SharedPreference.getString(this,
                    "com.jalvoro.channelapp.forecast.DAILY_NOTIFICATION_FLAG", "")
                    .equals(notificationFlagValue)) {
                // The flag is written before loading, so a load that produces nothing still counts
                // as this window's notification.
                SharedPreference.setString(this,
                        "com.jalvoro.channelapp.forecast.DAILY_NOTIFICATION_FLAG", notificationFlagValue);
                loadWeather();
            }
        }
    }

    /**
     * Formats a millisecond instant with a Joda-Time pattern in the default time zone; for
     * example, "HH" at 07:03 yields "07".
     */
    private String formatDateTime(long timeMillis, String pattern) {
        DateTimeFormatter format = DateTimeFormat.forPattern(pattern);
        format.withLocale(Locale.ENGLISH);

        return format.print(timeMillis);
    }

    private void showWeatherNotification() {

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (weather != null) {
            Currently currently = weather.getCurrently();
            String celsiusText =
                    Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "°C"
                            + " (" + WeatherUtils.getSummaryText(currently.getSummary(), this) + ")";

            // The stored string "true" (case ignored) selects the Fahrenheit text; any other
            // value, including a missing one, selects the converted Celsius text.
            String temperatureText = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this)) ?
                    Math.round(currently.getTemperature()) + "°F" + " (" +
                            WeatherUtils.getSummaryText(currently.getSummary(), this) + ")"
                    : celsiusText;

            String iconName = currently.getIcon();
            String summary = currently.getSummary();

            int icon = WeatherUtils.getSummaryIcon(summary, iconName, true);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            String NOTIFICATION_CHANNEL_ID = "weather_daily_notification";

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setContentTitle(formattedAddress)
                    .setContentText(temperatureText)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(icon);
            // Android O and later require a channel. Re-creating it with the same id keeps the
            // existing channel, and the builder must carry the channel id before build.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.txt_notification), NotificationManager.IMPORTANCE_HIGH);
                // Configure the notification channel.
                mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                assert notificationManager != null;
                notificationManager.createNotificationChannel(channel);
            }
            Notification notification = mBuilder.build();
            // This assignment leaves FLAG_AUTO_CANCEL as the only flag, so the notification
            // disappears when tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            assert notificationManager != null;
            // Posting under id 1100 replaces any earlier daily notification from this service or
            // from AlarmService.
            notificationManager.notify(1100, notification);
        }
    }

    private void loadWeather() {
        // When current location is on, the saved address object is used; otherwise the first entry
        // of the address list is used, or null if there is none.
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            address = null;
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {

            }.getType(), this);

        } else {
            address = null;
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
                address = Preference.getAddressList(this).get(0);
            }
        }

        // With no address, the existing daily notification is cancelled and the method shows
        // nothing new.
        if (address == null) {
            NotificationManagerCompat.from(this).cancel(1100);
        }

        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            formattedAddress = address.getFormatted_address();

            final double latitude = address.getGeometry().getLocation().getLat();
            final double longitude = address.getGeometry().getLocation().getLng();

            weather = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(address));

            // The cached weather is posted before any refresh, so the user sees something even
            // without a network response.
            showWeatherNotification();

            // Stale means at least 900000 ms old. For example, data updated 16 minutes earlier
            // triggers a request when the network is up, while 5-minute-old data is kept.
            if (weather == null || (System.currentTimeMillis() - weather.getUpdatedTime() >= 900000)) {    //A period of 15 minutes
                if (WeatherUtils.isNetworkAvailable(this)) {
                    handler.post(() -> requestWeather(latitude, longitude));
                }
            } else {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
            }
        }
    }

    private void requestWeather(double lat, double lon) {
        HourlyPresenter presenter = new HourlyPresenter(RequestType.NOTIFI_WEATHER, this);
        presenter.requestWeather(lat, lon, 0);
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extra) {
        if (requestType.equals(RequestType.NOTIFI_WEATHER)) {
            // A parsed response is shown immediately, then timestamped and saved under the address
            // id. That resets the 15-minute staleness window for later runs.
            weather = WeatherUtils.parseWeatherEntity(response);
            showWeatherNotification();

            if (weather != null) {
                weather.setUpdatedTime(System.currentTimeMillis());

                if (address != null) {
                    weather.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstants().saveWeatherData(
                            DailyNotificationService.this,
                            ApplicationModules.getAddressId(address),
                            weather
                    );
                }
            }
        }
    }

    /**
     * Request errors are ignored, leaving the notification from the cache, if one was posted.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.loge("");
    }

    @Override
    public void onError(RequestType requestType, int responseCode, String reasonPhrase) {

    }
}
