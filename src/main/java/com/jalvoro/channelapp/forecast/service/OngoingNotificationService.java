/*
 * Keeps an ongoing notification showing the clock time, the first saved address and, when weather
 * data is available, its temperature and conditions. A job queued through start runs onHandleWork.
 * That loads the first address and its cached weather, draws the notification, and then either
 * reuses a cache under fifteen minutes old or asks HourlyPresenter for fresh data. The volatile
 * refreshing flag is shared by the job thread and the handler and network callbacks: it picks the
 * refresh button or its animation, and onHandleWork spins until it is cleared. onSuccess stores
 * new weather under the address id, while the error callbacks clear the flag after a one-second
 * delay.
 */
package com.jalvoro.channelapp.forecast.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.activities.SettingActivity;
import com.jalvoro.channelapp.forecast.database.ApplicationModules;
import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.jalvoro.channelapp.forecast.models.weather.Currently;
import com.jalvoro.channelapp.forecast.models.weather.WeatherEntity;
import com.jalvoro.channelapp.forecast.network.HourlyPresenter;
import com.jalvoro.channelapp.forecast.network.LockScreenCallbacks;
import com.jalvoro.channelapp.forecast.network.RequestType;
import com.jalvoro.channelapp.forecast.receiver.ClockReceiver;
import com.jalvoro.channelapp.forecast.util.LocaleHelper;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class OngoingNotificationService extends JobIntentService implements Response.ErrorListener, LockScreenCallbacks {

    /**
     * Overwritten with null at the start of every loadAddressAndWeather call, so this initial
     * instance is never read.
     */
    private Address address = new Address();
    /**
     * Either the cached entity or the one parsed in onSuccess; when it is null, updateNotification
     * draws "--" and a cloudy icon.
     */
    private WeatherEntity weather;
    /**
     * Volatile because handler and network callbacks clear it while the job thread reads it in a
     * busy loop.
     */
    private volatile boolean refreshing = false;
    private String formattedAddress;
    /**
     * Bound to the looper of the thread that constructs the service; the delayed callbacks below
     * run there, not on the job thread.
     */
    private Handler handler = new Handler();

    public static void start(Context context, Intent intent) {
        // JobIntentService expects the same job id every time for a given service class.
        JobIntentService.enqueueWork(context, OngoingNotificationService.class, 121, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.loge("");
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Sets refreshing only when an address with a location exists; otherwise the loop below
        // ends at once.
        loadAddressAndWeather();
        // 120000 ms is two minutes; finishRefresh clears the flag, so the loop exits on its next
        // check.
        long waitStart = System.currentTimeMillis();
        // Keep the job alive until the refresh has finished
        while (refreshing) {
            // A request that never answers ends the wait after two minutes, as in WidgetService.
            if (System.currentTimeMillis() - waitStart >= 120000L) finishRefresh();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context so that resources and strings resolve in the user's saved locale.
        super.attachBaseContext(LocaleHelper.applySavedLocale(base));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.loge("OngoingNotificationService onDestroy");
    }

    public void loadAddressAndWeather() {
        try {
            // Starting from null sends both an empty list and a null list to the cancel branch
            // below.
            address = null;
            List<Address> addressList = ApplicationModules.getAddressList(this);
            if (addressList != null && !addressList.isEmpty())
                address = addressList.get(0);
            if (address == null) {
                // 1122 is the same id that updateNotification posts under, so this removes the
                // notification.
                NotificationManagerCompat.from(this).cancel(1122);
                return;
            }
            // An address without geometry or location does nothing further, and refreshing stays
            // false.
            if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
                formattedAddress = address.getFormatted_address();
                double lat = address.getGeometry().getLocation().getLat();
                double lon = address.getGeometry().getLocation().getLng();
                weather = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(address));
                // Set before the first draw so the notification shows the refresh animation
                // instead of the button.
                refreshing = true;
                if (weather != null) {
                    updateNotification();
                    // check Time update weather
                    if ((System.currentTimeMillis() - weather.getUpdatedTime()) < 900000L) {
                        // Reached when the cache is under 900000 ms (15 minutes) old. For example,
                        // data saved 10 minutes ago is 600000 ms old, so no request is made.
                        DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                        // After 1.5 s, finishRefresh swaps the animation back to the button and
                        // stops the service.
                        handler.postDelayed(this::finishRefresh, 1500);
                        return;
                    }
                } else updateNotification();
                // Reached for stale cached data or none at all. The result arrives in
                // onSuccess or onError.
                handler.post(() -> requestWeather(lat, lon));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the flag lets the wait loop in onHandleWork end after a failure.
            refreshing = false;
            updateNotification();
            stopSelf();

        }
    }

    private void finishRefresh() {
        // Shared by the timeout in onHandleWork and the fresh-cache path.
        refreshing = false;
        updateNotification();
        stopSelf();
    }

    private void requestWeather(double lat, double lon) {
        // The presenter reports back through this service's LockScreenCallbacks, tagged
        // NOTIFI_TEMP_WEATHER.
        HourlyPresenter hourlyPresenter = new HourlyPresenter(RequestType.NOTIFI_TEMP_WEATHER, this);
        hourlyPresenter.requestWeather(lat, lon, -1);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void updateNotification() {
        // When the setting is off, the notification is removed on every call, including calls made
        // after a refresh.
        if (!WeatherUtils.isOngoingNotificationEnabled(this)) {
            NotificationManagerCompat.from(this).cancel(1122);
            return;
        }
        // Used only for the localized summary text; the layout and icons use this service
        // directly.
        Context context = LocaleHelper.applySavedLocale(this);
        Notification.Builder builder = new Notification.Builder(this);

        RemoteViews bigRemoteViews = new RemoteViews(getPackageName(), R.layout.layout_custom_notification);
        String shortTime = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
        // The 12-hour pattern turns 14:05 into 02:05 PM.
        bigRemoteViews.setTextViewText(R.id.tv_time_system, isTwelveHourFormat() ? UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a") : shortTime);
        bigRemoteViews.setTextViewText(R.id.tv_address_name, formattedAddress);

        if (weather != null) {
            Currently currently = weather.getCurrently();
            int temp;
            String temperatureLabel;
            // The preference is stored as a string. parseBoolean yields false for anything but
            // "true", null included, so Celsius is the default.
            boolean fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
            // Negative temperatures are mapped to icon levels above the positive range
            if (fahrenheit) {
                // The stored temperature is in Fahrenheit; the Celsius branch converts it.
                temp = (int) Math.round(currently.getTemperature());
                temperatureLabel = temp + "\u00b0F (" + WeatherUtils.getSummaryText(currently.getSummary(), context) + ")";
                // The label is built before this remap, so the text keeps the real value. For
                // example, -5°F becomes level 145, so -130..-1 maps to 141..270.
                if (-130 <= temp && temp <= -1) {
                    temp = 140 - temp;
                }
            } else {
                // For example, -5°C becomes level 65, so -60..-1 maps to 61..120. Values outside
                // these ranges are passed on unchanged.
                temp = (int) Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()));
                temperatureLabel = temp + "\u00b0C (" + WeatherUtils.getSummaryText(currently.getSummary(), context) + ")";
                if (-60 <= temp && temp <= -1) {
                    temp = 60 - temp;
                }
            }
            // The second argument is the level used to select the image inside the drawable.
            if (fahrenheit) builder.setSmallIcon(R.drawable.temp_image_f, temp);
            else builder.setSmallIcon(R.drawable.temp_image_c, temp);
            int customImage = WeatherUtils.getSummaryIcon(currently.getSummary(), currently.getIcon(), false);
            bigRemoteViews.setTextViewText(R.id.tv_temperature, temperatureLabel);
            bigRemoteViews.setImageViewResource(R.id.iv_large_weather, customImage);
        } else {
            bigRemoteViews.setTextViewText(R.id.tv_temperature, "--");
            bigRemoteViews.setImageViewResource(R.id.iv_large_weather, R.drawable.ic_cloudy_min);
            builder.setSmallIcon(R.drawable.ic_cloudy_min);
        }
        Intent intent = new Intent(this, SettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification opens SettingActivity; FLAG_UPDATE_CURRENT updates an existing
        // matching PendingIntent instead of creating a new one.
        PendingIntent settingsPendingIntent = PendingIntent.getActivity(this, PendingIntent.FLAG_UPDATE_CURRENT, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(settingsPendingIntent);

        Intent refreshIntent = new Intent(this, ClockReceiver.class);
        refreshIntent.setAction("REFRESH_ONGOING_NOTIFICATION");
        // The refresh button sends the REFRESH_ONGOING_NOTIFICATION broadcast to ClockReceiver.
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(this, PendingIntent.FLAG_UPDATE_CURRENT, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        bigRemoteViews.setOnClickPendingIntent(R.id.iv_refresh_notification, refreshPendingIntent);

        builder.setAutoCancel(true);
        builder.setContent(bigRemoteViews);
        // Together with FLAG_NO_CLEAR below, this keeps the notification from being cleared by the
        // user.
        builder.setOngoing(true);

        if (refreshing) {
            bigRemoteViews.setViewVisibility(R.id.iv_refresh_notification, View.INVISIBLE);
            bigRemoteViews.setViewVisibility(R.id.iv_refresh_notification_animation, View.VISIBLE);
        } else {
            bigRemoteViews.setViewVisibility(R.id.iv_refresh_notification, View.VISIBLE);
            bigRemoteViews.setViewVisibility(R.id.iv_refresh_notification_animation, View.INVISIBLE);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert notificationManager != null;
        // Android 8.0 and later require a channel; creating an existing channel id again does not
        // reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("weather_ongoing_notification", getString(R.string.txt_notification), importance);
            builder.setChannelId("weather_ongoing_notification");
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // Reusing the id 1122 replaces the previous notification instead of adding a new one.
        notificationManager.notify(1122, notification);
    }

    public boolean isTwelveHourFormat() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
    }

    @Override
    public void onSuccess(RequestType type, String json, String extra) {
        // Cleared before the type check, so any success ends the wait loop in onHandleWork.
        refreshing = false;
        if (type.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            // A failed parse leaves weather null, and the redraw then shows "--".
            weather = WeatherUtils.parseWeatherEntity(json);
            updateNotification();
            if (weather != null) {
                // The timestamp drives the 15-minute freshness check in loadAddressAndWeather.
                weather.setUpdatedTime(System.currentTimeMillis());
                if (this.address != null) {
                    weather.setAddressFormatted(this.address.getFormatted_address());
                    ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getAddressId(this.address), weather);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Unlike finishRefresh, the error paths do not call stopSelf; the work ends when
        // onHandleWork sees the cleared flag and returns.
        handler.postDelayed(this::onDelayedRefreshDone, 1000);
    }

    private void onDelayedRefreshDone() {
        refreshing = false;
        updateNotification();
    }

    @Override
    public void onError(RequestType type, int errorCode, String errorMsg) {
        handler.postDelayed(this::onDelayedRefreshError, 1000);
    }

    private void onDelayedRefreshError() {
        refreshing = false;
        updateNotification();
    }
}
