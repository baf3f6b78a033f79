/*
 * Renders a 5x3 transparent forecast widget showing current conditions and today's high and low
 * for the widget's selected address. updateWidget resolves the address from the widget's saved
 * page and builds views from one of four layouts chosen by screen height. It fills them from
 * cached weather data, or with "--" placeholders when none is cached. In that case it may request
 * a network refresh and swap the refresh icon for its animated version. Inherited helpers then
 * bind adapters, settings and click intents, and a single updateAppWidget call pushes the result.
 */
package com.jalvoro.channelapp.forecast.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.database.ApplicationModules;
import com.jalvoro.channelapp.forecast.util.DateHelper;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.jalvoro.channelapp.forecast.models.weather.WeatherEntity;
import com.jalvoro.channelapp.forecast.widgets.AddressLoader;
import com.jalvoro.channelapp.forecast.widgets.WidgetHelper;
import com.jalvoro.channelapp.forecast.widgets.WidgetSettings;
import com.jalvoro.channelapp.forecast.widgets.base.BaseForecastWidget;
import com.utility.UtilsLib;

import java.util.TimeZone;

public class WidgetTransparentProvider_5x3 extends BaseForecastWidget {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x3.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // Checks run in order: tall, then medium, then compact. The first match wins, and the base
        // layout is used when none match.
        if (isTallHeight(context)) {
            return R.layout.view_widget_transparent_5x3_note8;
        } else if (isMediumHeight(context)) {
            return R.layout.view_widget_transparent_5x3_s8;
        } else if (isCompactHeight(context)) {
            return R.layout.view_widget_transparent_5x3_hl;
        } else {
            return R.layout.view_widget_transparent_5x3;
        }
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Created on first use and kept on the instance for later updates.
        if (this.navigator == null) {
            this.navigator = new AddressLoader();
        }

        int pageAddress = WidgetHelper.getAddressPosition(context, appWidgetId);
        Address address = this.navigator.loadAddress(context, pageAddress, appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), this.getLayoutId(context));
        // Opacity is read without the widget id, then applied to this widget's background.
        float backgroundAlpha = WidgetSettings.getOpacity(context);
        this.setBackgroundAlpha(context, views, appWidgetId, backgroundAlpha);
        if (address == null) {
            // With no address, the views built above are replaced by the empty layout, so nothing
            // set on them so far is sent.
            views = this.createTransparentEmptyViews(context, appWidgetId);
        } else {
            boolean needRequest = false;
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherData = this.navigator.getWeatherEntity(context, address);
            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // The date header starts in the device time zone and is replaced below in the
            // forecast's zone once weather data exists.
            views.setTextViewText(R.id.tv_widget_date, this.getDateHeaderText(context, TimeZone.getDefault().getID()));
            if (weatherData != null) {
                int timezoneOffset = this.getTimezoneOffsetMillis(address, weatherData);
                views.setTextViewText(R.id.tv_widget_date, this.getDateHeaderText(context, weatherData.getTimezone()));
                views.setTextViewText(R.id.tv_summary, WeatherUtils.getSummaryText(weatherData.getCurrently().getSummary(), context));
                // Humidity arrives as a fraction, so 0.63 is shown as 63%.
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherData.getCurrently().getHumidity() * 100.0)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexLevel(context, weatherData.getCurrently().getUvIndex()));
                views.setImageViewResource(R.id.iv_summary, this.getWeatherIconRes(weatherData.getCurrently().getSummary(), weatherData.getCurrently().getIcon()));
                // The moon phase is stored as text on the first daily entry and parsed to a number
                // to pick the icon.
                views.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherData.getDaily().getData().get(0).getMoonPhase())));

                if(temperatureUnit.equals("C")) {
                    // Fahrenheit readings are rounded to whole degrees before conversion and
                    // rounded again afterwards, so 71.6 is converted as 72.
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherData.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMin())))));
                }else{
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherData.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // The 12-hour form splits the time and the AM/PM marker into two views, while the
                // 24-hour form blanks the marker. Both use the location's offset rather than the
                // device zone.
                if (clockFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, DateHelper.formatNowWithOffset(timezoneOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateHelper.formatNowWithOffset(timezoneOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, DateHelper.formatNowWithOffset(timezoneOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
                // Builds "(type) NN%": a probability of "0.25" gives 25, a null one counts as 0,
                // and unparseable text falls back to 0.
                StringBuilder rainText = new StringBuilder();
                rainText.append("(" + WeatherUtils.getPrecipTypeName(context, weatherData.getCurrently().getPrecipType()) + ")");
                try {
                    rainText.append(" ");
                    // The int cast truncates instead of rounding, so 0.999 shows 99.
                    rainText.append((int)(Float.parseFloat(weatherData.getCurrently().getPrecipProbability() == null ? "0" : weatherData.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    rainText.append(" 0");
                }
                rainText.append("%");
                views.setTextViewText(R.id.tv_rain_probability, rainText.toString());
                views.setTextViewText(R.id.tv_wind, getWindSpeedText(context,weatherData.getCurrently().getWindSpeed()));
                this.refreshIfStale(context, address, weatherData);
            } else {
                // A refresh is requested only when WidgetHelper.needsRefresh allows it for this
                // address id and the device is online. needRequest carries that result to the icon
                // swap further down.
                boolean isRefresh = WidgetHelper.needsRefresh(addressId) && UtilsLib.isNetworkConnect(context);
                if (isRefresh) {
                    this.requestWidgetRefresh(context, address);
                    needRequest = true;
                }
                // Without weather data, the header and clock use the device clock and zone,
                // overwriting the header set above.
                views.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");
                views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (clockFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // These steps run for every resolved address, whether or not weather data was found.
            this.bindRemoteAdapters(context, views, appWidgetId);
            WeatherUtils.updateWidgetSettings(context, appWidgetId);
            refreshWidgetViews(context, appWidgetId);
            // The icon swap goes onto the same views before updateAppWidget, so the pushed widget
            // shows the animated icon.
            if (needRequest) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            this.bindClickIntents(context, views, appWidgetId, address);
        }
        // Pushes either the filled views or the empty layout for this widget id.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public int getRowCount() {
        // Three rows, the height of this widget size.
        return 3;
    }
}
