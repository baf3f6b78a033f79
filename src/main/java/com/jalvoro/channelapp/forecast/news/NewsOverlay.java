/*
 * Puts a small window at the top of the screen with the current temperature, the day's high and
 * low, a summary and an icon for the first saved place, at most once per calendar day. Both the
 * alarm broadcast and direct calls reach start. start checks the day and the place, then asks
 * HourlyPresenter for fresh weather and falls back to the cached weather on error. show then marks
 * today as done and adds the view through WindowManager. The static newsView is shared by show and
 * the close button, so the process never holds more than one news window.
 */
package com.jalvoro.channelapp.forecast.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.database.ApplicationModules;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.jalvoro.channelapp.forecast.models.weather.Currently;
import com.jalvoro.channelapp.forecast.models.weather.DataDay;
import com.jalvoro.channelapp.forecast.models.weather.WeatherEntity;
import com.jalvoro.channelapp.forecast.network.HourlyPresenter;
import com.jalvoro.channelapp.forecast.network.LockScreenCallbacks;
import com.jalvoro.channelapp.forecast.network.RequestType;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The daily weather news: today's weather of the first saved place, in a window drawn over other
 * apps, at most once a day. The daily alarm of DailyNewsPreference.initSchedule is received here;
 * BootUpReceiver calls start directly.
 */
public class NewsOverlay extends BroadcastReceiver {

    /**
     * The window now on screen, or null. It is static so that a later start in the same process
     * sees it, and only the close button clears it.
     */
    private static View newsView;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both are checked at every alarm, because the alarm keeps repeating after the permission
        // is withdrawn, and the system refuses an overlay window without that permission.
        if (isEnabled(context) && WeatherUtils.canDrawOverlays(context)) {
            start(context);
        }
    }

    public static boolean isEnabled(Context context) {
        // Reads the same stored switch that DailyNewsPreference and NewsSettings write.
        return DailyNewsPreference.isEnabled(context);
    }

    /**
     * Requests today's weather and shows it. When the request fails the cached weather is shown,
     * if there is any.
     */
    public static void start(Context context) {
        // The callbacks and show keep the application context rather than the caller's.
        final Context appContext = context.getApplicationContext();
        // The eight-digit day strings are compared, so a second alarm or a boot on the same day
        // stops here. The day is marked only in show, so if the request fails and nothing is
        // cached, a later call that day can still try.
        if (today().equals(DailyNewsPreference.getLastShownDay())) {
            return;
        }
        List<Address> addressList = ApplicationModules.getAddressList(appContext);
        // Without a saved place there is nothing to show.
        if (addressList.isEmpty()) {
            return;
        }
        // Only the first saved place is used, the same one the lock screen uses.
        final Address address = addressList.get(0);
        final String addressId = ApplicationModules.getAddressId(address);
        // Without coordinates no request can be made, so nothing is shown.
        if (address.getGeometry() == null || address.getGeometry().getLocation() == null) {
            return;
        }
        new HourlyPresenter(new LockScreenCallbacks() {
            @Override
            public void onSuccess(RequestType requestType, String response, String extra) {
                // A body that Gson cannot read is handled like a network error, by falling back to
                // the cache.
                WeatherEntity weather = WeatherUtils.parseWeatherEntity(response);
                if (weather == null) {
                    // The error code and message are placeholders; the onError below uses neither.
                    onError(requestType, 0, null);
                    return;
                }
                // The time and address are set before saving, so the cached copy carries them;
                // ServiceLockScreen judges a cached copy stale after 15 minutes by this time.
                weather.setUpdatedTime(System.currentTimeMillis());
                weather.setAddressFormatted(address.getFormatted_address());
                // Saved under the place's id, so the lock screen and a later fallback here find
                // it.
                ApplicationModules.getInstants().saveWeatherData(appContext, addressId, weather);
                show(appContext, address, weather);
            }

            @Override
            public void onError(RequestType requestType, int errorCode, String message) {
                // The copy from an earlier success; when there is none, nothing is shown and today
                // stays unmarked.
                WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(appContext, addressId);
                if (weather != null) {
                    show(appContext, address, weather);
                }
            }
        }).requestWeather(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng(), -1);
    }

    private static String today() {
        // Locale.US keeps the digits ASCII in every device language, so a saved day and a fresh
        // one always compare as equal text.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private static void show(Context context, Address address, WeatherEntity weather) {
        // While an earlier window is still open, no second one is added and the day is not marked.
        if (newsView != null) {
            return;
        }
        // Marking the day here rather than in start counts only a real showing.
        DailyNewsPreference.setLastShownDay(today());
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Inflated with no parent, because the window manager supplies the layout params below.
        View view = LayoutInflater.from(context).inflate(R.layout.news_overlay_window, null);

        Currently currently = weather.getCurrently();
        // The first entry of the daily list is taken as today, so the list must not be empty.
        DataDay today = weather.getDaily().getData().get(0);
        String temperature;
        String minMax;
        // Temperatures arrive in Fahrenheit.
        if (WeatherUtils.isFahrenheit(context)) {
            // Fahrenheit values are only rounded, e.g. 71.6 gives "72°F".
            temperature = Math.round(currently.getTemperature()) + "\u00b0F";
            // High first, then low, e.g. "75° / 58°".
            minMax = Math.round(today.getTemperatureMax()) + "\u00b0 / " + Math.round(today.getTemperatureMin()) + "\u00b0";
        } else {
            // Converted first and rounded after, e.g. 71.6°F gives (71.6 − 32) × 5 / 9 = 22.0,
            // shown as "22°C".
            temperature = Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "\u00b0C";
            minMax = Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())) + "\u00b0 / "
                    + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())) + "\u00b0";
        }
        ((TextView) view.findViewById(R.id.tv_news_address)).setText(address.getFormatted_address());
        ((TextView) view.findViewById(R.id.tv_news_temperature)).setText(temperature);
        ((TextView) view.findViewById(R.id.tv_news_min_max)).setText(minMax);
        ((TextView) view.findViewById(R.id.tv_news_summary)).setText(WeatherUtils.getSummaryText(currently.getSummary(), context));
        ((ImageView) view.findViewById(R.id.iv_news_weather)).setImageResource(WeatherUtils.getIconResource(currently.getIcon()));
        // Closing removes the window and clears newsView, so the next day's show can add a new
        // one.
        view.findViewById(R.id.tv_news_close).setOnClickListener(v -> {
            windowManager.removeView(view);
            newsView = null;
        });

        // Full width and as tall as the content. API 26 and later only allow
        // TYPE_APPLICATION_OVERLAY for apps; older versions use TYPE_SYSTEM_ALERT.
        // FLAG_NOT_FOCUSABLE leaves the keyboard and keys with the app underneath, and TRANSLUCENT
        // lets the layout's transparent parts show through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Pins the window to the top edge of the screen.
        params.gravity = Gravity.TOP;
        windowManager.addView(view, params);
        // Stored only after addView returns, so a failed add leaves newsView null.
        newsView = view;
    }
}
