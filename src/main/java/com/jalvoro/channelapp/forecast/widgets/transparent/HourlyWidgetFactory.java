/*
 * Builds one widget's hourly rows and re-reads the cached forecast on every data-set change. When
 * the widget's id is in WidgetHelper.hourlyNextWidgetIds, onDataSetChanged uses up that mark and
 * advances pageIndex. reloadItems then takes the widget's address and forecast through
 * AddressLoader and slices out five hours from that page. getViewAt formats each row with the
 * forecast's time zone and the user's clock and unit settings.
 */
package com.jalvoro.channelapp.forecast.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.jalvoro.channelapp.forecast.models.weather.DataHour;
import com.jalvoro.channelapp.forecast.models.weather.WeatherEntity;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.widgets.AddressLoader;
import com.jalvoro.channelapp.forecast.widgets.WidgetHelper;
import com.jalvoro.channelapp.forecast.widgets.hourly.HourlyForecastItem;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Supplies the hour rows of the transparent widget's list, the twin of DailyWidgetFactory: five
 * hours a page, and a tap on a row moves to the next five.
 */
public class HourlyWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    private final int appWidgetId;
    private final AddressLoader addressLoader = new AddressLoader();
    private final List<HourlyForecastItem> items = new ArrayList<>();
    /**
     * Volatile so that a zone written by reloadItems is seen by getViewAt on any thread. It holds
     * the device zone until a forecast has loaded.
     */
    private volatile String timeZoneId = TimeZone.getDefault().getID();
    /**
     * Counts pages of five hours. It is changed only in onDataSetChanged and reloadItems.
     */
    private int pageIndex = 0;

    public HourlyWidgetFactory(Context context, Intent intent) {
        this.context = context;
        // With no id in the intent this is INVALID_APPWIDGET_ID, and loadAddress then saves the
        // address under that id.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
        reloadItems();
    }

    @Override
    public void onDataSetChanged() {
        // remove returns true only when the mark was present, so checking and using it up is one
        // step. A notify without a new mark reloads the same page.
        if (WidgetHelper.hourlyNextWidgetIds.remove(String.valueOf(appWidgetId))) {
            pageIndex += 1;
        }
        reloadItems();
    }

    // Page past the end starts over from the first one; no address or no cache leaves no rows.
    private void reloadItems() {
        Address address = addressLoader.loadAddress(context, WidgetHelper.getAddressPosition(context, appWidgetId), appWidgetId);
        WeatherEntity weatherData = address == null ? null : addressLoader.getWeatherEntity(context, address);
        items.clear();
        if (weatherData == null) {
            // Resetting here means the first forecast to arrive starts at the first hours.
            pageIndex = 0;
            return;
        }
        // Times are shown in the forecast place's zone rather than the device's.
        timeZoneId = weatherData.getTimezone();
        List<DataHour> hours = weatherData.getHourly().getData();
        // With 12 hours, page 2 starts at 10 and is kept, while page 3 would start at 15 and wraps
        // to 0. With no hours, 0 >= 0 also resets, and no rows are added.
        if (pageIndex * 5 >= hours.size()) {
            pageIndex = 0;
        }
        // The last page may be short: with 12 hours, page 2 holds only hours 10 and 11.
        for (int i = pageIndex * 5; i < hours.size() && i < (pageIndex + 1) * 5; i++) {
            HourlyForecastItem item = new HourlyForecastItem();
            item.icon = hours.get(i).getIcon();
            // Seconds are turned into milliseconds; the 1000L keeps the product in long
            // arithmetic.
            item.time = hours.get(i).getTime() * 1000L;
            // An hour has one temperature, and it goes in tempMax.
            item.tempMax = hours.get(i).getTemperature();
            items.add(item);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Reuses the daily row layout, with the hourly view ids.
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_transparent_daily_item);
        HourlyForecastItem item = items.get(position);
        String pattern = WeatherUtils.is12HourFormat(context) ? "hh:mm a" : "HH:mm";
        // The cached value is treated as Fahrenheit and is converted only when Celsius is wanted,
        // for example 68 to 20.
        double temperature = WeatherUtils.isFahrenheit(context) ? item.tempMax : WeatherUtils.fahrenheitToCelsius(item.tempMax);
        row.setTextViewText(R.id.tv_day_item_widget_hourly, WeatherUtils.formatTime(item.time, timeZoneId, pattern));
        row.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherUtils.getIconResource(item.icon));
        // Rounded to a whole degree, so 20.6 is shown as 21.
        row.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(temperature)));
        // Cleared because an hour row has no second temperature.
        row.setTextViewText(R.id.tv_temp_min_item_widget_hourly, "");
        // An empty fill-in intent makes the row clickable against the list's pending-intent
        // template without adding extras.
        row.setOnClickFillInIntent(R.id.ll_item_widget_hourly, new Intent());
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the system use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position within the current page.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDestroy() {
    }
}
