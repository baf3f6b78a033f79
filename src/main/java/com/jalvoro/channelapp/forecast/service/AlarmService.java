/*
 * Posts a weather notification for the daily notification hour carried in the intent, at most once
 * per day and hour. onHandleIntent accepts only the first five minutes of that hour and records a
 * date-and-hour flag. loadWeather then picks the address, shows a notification from cached weather
 * and, when the cache is missing or at least 15 minutes old, posts a request. onSuccess parses,
 * shows and saves that response. The weather, address and formattedAddress fields carry state
 * between these steps.
 */
package com.jalvoro.channelapp.forecast.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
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
import com.jalvoro.channelapp.forecast.network.HourlyPresenter;
import com.jalvoro.channelapp.forecast.network.LockScreenCallbacks;
import com.jalvoro.channelapp.forecast.network.RequestType;
import com.jalvoro.channelapp.forecast.util.LocaleHelper;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.jalvoro.channelapp.forecast.models.weather.Currently;
import com.jalvoro.channelapp.forecast.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

public class AlarmService extends IntentService implements Response.ErrorListener, LockScreenCallbacks {

    /**
     * Null until loadWeather reads the cache or onSuccess parses a response;
     * showWeatherNotification posts nothing while it is null.
     */
    private WeatherEntity weather;
    private String formattedAddress;
    private Address address = new Address();
    /**
     * Created on the thread that constructs the service; loadWeather posts the network request
     * through it instead of running it on the worker thread.
     */
    private Handler handler = new Handler();
    /**
     * Holds the day in dd/MM/yyyy form, a space, and the requested hour number; this value is the
     * once-per-window flag.
     */
    private String notificationFlagValue;
    private static String notificationChannelId = "weather_daily_notification";
    private static int notificationImportance = NotificationManager.IMPORTANCE_HIGH;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applySavedLocale(base));
    }

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Intents without an HOUR_OF_DAY extra are dropped, so only alarms that set it can lead to
        // a notification.
        if (intent == null || intent.getExtras() == null
                || !intent.getExtras().containsKey("HOUR_OF_DAY"))
            return;

        int hour = intent.getExtras().getInt("HOUR_OF_DAY");
        int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
        int currentMinutes = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));

        DebugLog.loge("hour: " + hour);
        DebugLog.loge("currentHour: " + currentHour);
        DebugLog.loge("currentMinutes: " + currentMinutes);

        // Example: with hour 7, delivery at 07:03 passes the check below, while 07:06 fails it
        // because 6 > 5. A repeat delivery at 07:04 on the same day finds an equal stored flag and
        // is skipped. The next day the date changes, so the flag differs again.
        notificationFlagValue = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;

        // Post daily notification if current hour and current minute <= 5
        if (hour == currentHour && currentMinutes <= 5) {
            // save alarm flag
            if (!SharedPreference.getString(this,
                    "com.jalvoro.channelapp.forecast.DAILY_NOTIFICATION_FLAG", "")
                    .equals(notificationFlagValue)) {
                // The flag is saved before the weather loads, so a failed load still uses up this
                // day's window.
                SharedPreference.setString(this,
                        "com.jalvoro.channelapp.forecast.DAILY_NOTIFICATION_FLAG", notificationFlagValue);
                loadWeather();
            }
        }

    }

    private void showWeatherNotification() {

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (weather != null) {
            Currently currently = weather.getCurrently();
            String celsiusText =
                    Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "°C"
                            + " (" + WeatherUtils.getSummaryText(currently.getSummary(), this) + ")";

            // The unit preference is stored as a string and parsed. Anything other than "true"
            // (case ignored) selects the Celsius text. Either value is rounded, so 68.4 gives
            // "68°F (summary)".
            String temperatureText = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this)) ?
                    Math.round(currently.getTemperature()) + "°F" + " (" +
                            WeatherUtils.getSummaryText(currently.getSummary(), this) + ")"
                    : celsiusText;

            String iconName = currently.getIcon();
            String summary = currently.getSummary();

            int icon = WeatherUtils.getSummaryIcon(summary, iconName, true);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setContentTitle(formattedAddress)
                    .setContentText(temperatureText)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(icon);

            // From Android O the notification must name a channel, so the channel is created
            // (re-creating it with the same id leaves it in place) and attached before posting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(notificationChannelId, getString(R.string.txt_notification), notificationImportance);
                mBuilder.setChannelId(notificationChannelId);
                notificationManager.createNotificationChannel(channel);
            }

            Notification notification = mBuilder.build();
            // Assigning replaces the builder's flags with FLAG_AUTO_CANCEL alone, so a tap
            // dismisses the notification.
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            // Id 1100 is shared with the cancel in loadWeather and with DailyNotificationService,
            // so each post replaces the previous one.
            notificationManager.notify(1100, notification);
        }
    }

    private void loadWeather() {
        // With current location on, the single saved address object is used. Otherwise the first
        // saved list entry is used, or null when the list is missing or empty.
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

        if (address == null) {
            NotificationManagerCompat.from(this).cancel(1100);
        }

        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            formattedAddress = address.getFormatted_address();

            final double latitude = address.getGeometry().getLocation().getLat();
            final double longitude = address.getGeometry().getLocation().getLng();

            weather = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(address));

            // Cached data is shown first, so a notification appears even if the request below
            // fails or never returns.
            showWeatherNotification();

            // Example: data saved 20 minutes ago exceeds 900000 ms (15 minutes), so a request is
            // posted if the network is available. Data saved 10 minutes ago is reused.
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
            // The response is shown immediately. If it parses, it is stamped with the current
            // time, which restarts the 15-minute check, and saved under the address id.
            weather = WeatherUtils.parseWeatherEntity(response);
            showWeatherNotification();

            if (weather != null) {
                weather.setUpdatedTime(System.currentTimeMillis());

                if (address != null) {
                    weather.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstants().saveWeatherData(
                            AlarmService.this,
                            ApplicationModules.getAddressId(address),
                            weather
                    );
                }
            }
        }
    }

    /**
     * Network errors are ignored, leaving the notification built from cached data, if any was
     * shown.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onError(RequestType requestType, int responseCode, String reasonPhrase) {

    }
}
