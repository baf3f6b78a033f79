/*
 * Supplies the five rows of a transparent daily-forecast collection widget, one row per day, taken
 * from cached weather data. The constructor captures the widget id, the saved address id and the
 * temperature unit. onCreate and onDataSetChanged both lead to reloadItems, which rebuilds the
 * shared items list and the address, name and time zone fields that getViewAt reads. A refresh
 * advances pageIndex by one when WidgetHelper.pendingUpdates holds this widget's id, so repeated
 * refreshes step through the forecast five days at a time and wrap back to the start.
 */
package com.jalvoro.channelapp.forecast.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.database.ApplicationModules;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.jalvoro.channelapp.forecast.models.weather.DataDay;
import com.jalvoro.channelapp.forecast.models.weather.WeatherEntity;
import com.jalvoro.channelapp.forecast.widgets.AddressLoader;
import com.jalvoro.channelapp.forecast.widgets.WidgetHelper;
import com.jalvoro.channelapp.forecast.widgets.hourly.HourlyForecastItem;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class DailyWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    private volatile int appWidgetId;
    /**
     * Rebuilt in place by reloadItems. It can be shorter than getCount, and it holds nulls when no
     * address or weather data is available.
     */
    private volatile List<HourlyForecastItem> items = new ArrayList<>();
    private Context context;
    private volatile String addressId = "";
    private volatile String addressName = "";
    /**
     * Holds the device default until reloadItems finds weather data; after that, the forecast's
     * own zone formats the day names.
     */
    private volatile String timeZoneId = TimeZone.getDefault().getID();
    private volatile String tempUnit = "C";
    private AddressLoader addressLoader;
    /**
     * Holds the last row built by getViewAt. getLoadingView returns this same object, so it is
     * null until the first row has been built.
     */
    private RemoteViews remoteViews;
    /**
     * Zero-based page of five days. onDataSetChanged increments it, and reloadItems resets it to 0
     * when it runs past the data or when no data exists.
     */
    private int pageIndex = 0;

    public DailyWidgetFactory(Context context, Intent intent) {
        this.context = context;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        addressId = WidgetHelper.getSavedAddressId(context, appWidgetId);
        tempUnit = WeatherUtils.isFahrenheit(context) ? "F" : "C";
        addressLoader = new AddressLoader();
    }

    @Override
    public void onCreate() {
        DebugLog.loge("mAppWidgetId: " + appWidgetId);
        reloadItems();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        // Always five rows, whatever items holds. Positions beyond items keep the bare layout with
        // no text set, but they still get the click fill-in.
        return 5;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_transparent_daily_item);
        // A null entry shows "--" in every text field and clears the icon.
        if (position <= items.size() - 1) {
            HourlyForecastItem item = items.get(position);
            if (item != null) {
                remoteViews.setTextViewText(R.id.tv_day_item_widget_hourly, WeatherUtils.formatTime(item.time, timeZoneId, "EEE"));
                remoteViews.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherUtils.getIconResource(item.icon));
                // Stored temperatures are treated as Fahrenheit: the Celsius branch converts
                // before rounding, and the other branch only rounds.
                if(tempUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(item.tempMax))));
                    remoteViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(item.tempMin))));
                }else{
                    remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(item.tempMax)));
                    remoteViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(item.tempMin)));
                }
            } else {
                remoteViews.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                remoteViews.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, "--");
            }
        }
        // Every row, filled or not, carries the current address name and id as fill-in extras on
        // its root view.
        Intent intent = new Intent();
        intent.putExtra("ADDRESS_NAME", addressName);
        intent.putExtra("ADDRESS_ID", addressId);
        remoteViews.setOnClickFillInIntent(R.id.ll_item_widget_hourly, intent);
        return remoteViews;
    }

    private HourlyForecastItem toItem(DataDay dataDay) {
        HourlyForecastItem item = new HourlyForecastItem();
        item.icon = dataDay.getIcon();
        // Forecast times arrive in seconds and are scaled to milliseconds for formatting, so
        // 1,600,000,000 becomes 1,600,000,000,000.
        item.time = dataDay.getTime() * 1000L;
        item.tempMin = dataDay.getTemperatureMin();
        item.tempMax = dataDay.getTemperatureMax();
        return item;
    }

    private void reloadItems() {
        // Uses the address page saved for this widget, so the rows follow the address the widget
        // currently shows.
        int pageAddress = WidgetHelper.getAddressPosition(context, appWidgetId);
        Address address = addressLoader.loadAddress(context, pageAddress, appWidgetId);
        WeatherEntity weatherData = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
        // The list is cleared before new rows are built. The rows are assembled in a separate list
        // and appended in one call at the end.
        items.clear();
        List<HourlyForecastItem> rawDataDay = new ArrayList<>();
        if (weatherData != null && address != null) {
            timeZoneId = weatherData.getTimezone();
            addressName = address.getFormatted_address();
            addressId = ApplicationModules.getAddressId(address);
            // Pages of five days; start over from the first page once past the end
            if ((pageIndex - 1) * 5 >= weatherData.getDaily().getData().size()
                    || pageIndex * 5 >= weatherData.getDaily().getData().size()) {
                // Because (pageIndex − 1) * 5 is below pageIndex * 5, the reset happens when the
                // page's first index reaches the list size. With 8 days, page 2 starts at 10 and
                // wraps to page 0.
                pageIndex = 0;
            }
            int i = pageIndex * 5;
            int end = (pageIndex + 1) * 5;
            if (end >= weatherData.getDaily().getData().size()) {
                // With 8 days, page 1 gives end = 10 and offset 10 − 8 = 2, so the window is
                // indexes 3 to 7 and ends on the last day.
                int offset = end - weatherData.getDaily().getData().size();
                // Clamped at 0 for short lists. With 3 days, the offset is 2 and i stays 0, so
                // only indexes 0 to 2 are added and rows 3 and 4 stay bare.
                i = Math.max(0, i - offset);
            }
            while (i < end) {
                if (i < weatherData.getDaily().getData().size()) {
                    rawDataDay.add(toItem(weatherData.getDaily().getData().get(i)));
                }
                i++;
            }
        } else {
            pageIndex = 0;
            // Adds six null entries (i runs from 0 to 5), enough for each of the five rows to show
            // the "--" placeholders.
            for (int i = 0; i <= 5; i++) {
                rawDataDay.add(null);
            }
        }
        items.addAll(rawDataDay);
    }


    @Override
    public void onDataSetChanged() {
        // Re-read on every refresh, so a unit change in settings shows without recreating the
        // factory.
        tempUnit = WeatherUtils.isFahrenheit(context) ? "F" : "C";
        // A pending marker for this widget is consumed once and turns this refresh into a move to
        // the next page. Without a marker, the same page is reloaded.
        if (WidgetHelper.pendingUpdates.contains(String.valueOf(appWidgetId))) {
            WidgetHelper.pendingUpdates.remove(String.valueOf(appWidgetId));
            pageIndex += 1;
        }
        reloadItems();
    }

    @Override
    public RemoteViews getLoadingView() {
        return remoteViews;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
