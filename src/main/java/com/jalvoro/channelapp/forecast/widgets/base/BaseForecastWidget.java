/*
 * Base behaviour for the app's home-screen forecast widgets: subclasses supply the layout, row
 * count, concrete class and the actual view building, and this class handles everything around
 * that. onUpdate applies the saved locale, caches the address count and the clock and temperature
 * formats, then calls updateWidget once per widget id. Every tappable control is wired to a
 * broadcast addressed back to the concrete subclass, carrying an action extra and the widget id,
 * and onReceive dispatches on that extra. Size changes are written to shared preferences keyed by
 * row count, and the height helpers read those values back later. Refreshes go through
 * WidgetService, with a partial view update that swaps the refresh icon for its animated variant.
 */
package com.jalvoro.channelapp.forecast.widgets.base;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.jalvoro.channelapp.forecast.MainActivity;
import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.activities.SettingActivity;
import com.jalvoro.channelapp.forecast.custom.BlurDrawable;
import com.jalvoro.channelapp.forecast.database.ApplicationModules;
import com.jalvoro.channelapp.forecast.models.Event;
import com.jalvoro.channelapp.forecast.models.WindSpeed;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.jalvoro.channelapp.forecast.models.weather.WeatherEntity;
import com.jalvoro.channelapp.forecast.service.WidgetService;
import com.jalvoro.channelapp.forecast.util.ActionHelper;
import com.jalvoro.channelapp.forecast.util.DateHelper;
import com.jalvoro.channelapp.forecast.util.LocaleHelper;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.util.WidgetBackgrounds;
import com.jalvoro.channelapp.forecast.widgets.AddressLoader;
import com.jalvoro.channelapp.forecast.widgets.WidgetHelper;
import com.jalvoro.channelapp.forecast.widgets.WidgetSettings;
import com.jalvoro.channelapp.forecast.widgets.hourly.WidgetDailyService;
import com.jalvoro.channelapp.forecast.widgets.hourly.WidgetHourlyService;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Instance fields hold values computed during onUpdate or onReceive, so they only reflect what has
 * run earlier on the same instance.
 */
public abstract class BaseForecastWidget extends AppWidgetProvider {
    /**
     * Created lazily on the first custom action in onReceive.
     */
    protected AddressLoader navigator;
    /**
     * Stays "C" until updateFormatPreferences runs, which switches it to "F" when WeatherUtils
     * reports Fahrenheit.
     */
    protected String temperatureUnit = "C";
    /**
     * Compared against "12h" in the empty-view builders, so updateFormatPreferences must run first
     * for the user's choice to apply.
     */
    protected String clockFormat = "12h";
    /**
     * Filled in onUpdate from the size of the stored address list before any updateWidget call.
     */
    protected int addressCount = 0;

    /**
     * Runs when the first instance of this widget is placed; the helper decides whether the
     * auto-start check event is posted.
     */
    @Override
    public void onEnabled(Context context){
        super.onEnabled(context);
        if(ActionHelper.shouldShowEnableAutoStart(context)){
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }

    /**
     * Runs when the last instance is removed and posts the same auto-start check as onEnabled,
     * under the same condition.
     */
    @Override
    public void onDisabled(Context context){
        super.onDisabled(context);
        if(ActionHelper.shouldShowEnableAutoStart(context)){
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }

    /**
     * Records the reported maximum height under a preference key chosen by row count, then sets
     * the expanded flag when the height reaches that row's threshold. Example: a two-row widget
     * reporting 230 is stored under the two-row key, and since 230 >= 224 the expanded flag
     * becomes true. For a row count outside 1 to 4, nothing is stored and the flag is left as it
     * was, but widgets are still updated.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Reassigned so that the preference writes and the widget updates below run under the
        // saved locale.
        context = LocaleHelper.applySavedLocale(context);
        int maxHeight = (Integer) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        if(getRowCount() == 1){
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);
            // These thresholds (100, 224, 345, 468) match the ones isMediumHeight uses, so the
            // expanded flag and isMediumHeight agree for the same stored height.
            if(maxHeight >= 100){
                WidgetHelper.setExpandedHeight(context,true);
            }else{
                WidgetHelper.setExpandedHeight(context,false);
            }
        }else if(getRowCount() == 2){
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            if(maxHeight >= 224){
                WidgetHelper.setExpandedHeight(context,true);
            }else{
                WidgetHelper.setExpandedHeight(context,false);
            }
        }else if(getRowCount() == 3){
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);
            if(maxHeight >= 345){
                WidgetHelper.setExpandedHeight(context,true);
            }else{
                WidgetHelper.setExpandedHeight(context,false);
            }
        }else if(getRowCount() == 4){
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);
            if(maxHeight >= 468){
                WidgetHelper.setExpandedHeight(context,true);
            }else{
                WidgetHelper.setExpandedHeight(context,false);
            }
        }
        // Redraws every widget so the new height choice takes effect right away.
        WeatherUtils.updateWidgets(context);
        DebugLog.loge("\n---------------\nRow: " + getRowCount() + "\nmaxHeight: " + maxHeight + "\n---------------");
    }

    // Compares the stored max height of the widget for its row count against the row's threshold
    protected boolean isCompactHeight(Context context){
        // Used for rows one and two, where a matching model prefix makes the check true whatever
        // height is stored.
        String deviceModel = android.os.Build.MODEL;
        if(getRowCount() == 1){
            // The expression reads as (height < 89 && model does not match) ? false : true.
            // Example: a stored 95 gives true; a stored 80 gives false unless the model prefix
            // matches; the default of 1, seen before any size change, gives false on other models.
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) < 89 && !deviceModel.startsWith("SM-G950F") ? false : true;
        }else if(getRowCount() == 2){
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) < 198 && !deviceModel.startsWith("SM-G950F") ? false : true;
        } else if(getRowCount() == 3){
            // Rows three and four have no model exception and compare the height alone.
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) < 308 ? false : true;
        }else if(getRowCount() == 4){
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) < 417 ? false : true;
        }
        // Any other row count counts as not compact.
        return false;
    }

    /**
     * True once the stored height for this row count reaches 100, 224, 345 or 468. Example: for
     * two rows, 224 gives true and 223 gives false. The default of 1 gives false until
     * onAppWidgetOptionsChanged has stored a value.
     */
    protected boolean isMediumHeight(Context context){
        if(getRowCount() == 1){
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) < 100 ? false : true;
        }else if(getRowCount() == 2){
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) < 224 ? false : true;
        } else if(getRowCount() == 3){
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) < 345 ? false : true;
        }else if(getRowCount() == 4){
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) < 468 ? false : true;
        }
        return false;
    }

    /**
     * Same pattern with higher thresholds (125, 270, 415, 560). For each row count these exceed
     * the medium thresholds, so a tall result implies a medium one for the same stored height.
     */
    protected boolean isTallHeight(Context context){
        if(getRowCount() == 1){
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) < 125 ? false : true;
        }else if(getRowCount() == 2){
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) < 270 ? false : true;
        } else if(getRowCount() == 3){
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) < 415 ? false : true;
        }else if(getRowCount() == 4){
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) < 560 ? false : true;
        }
        return false;
    }

    /**
     * Builds the header from the short weekday name in the given zone plus the long date from
     * DateHelper. The weekday is prefixed, with ", ", only when the long date does not already
     * begin with it, which keeps it from appearing twice.
     */
    protected String getDateHeaderText(Context applicationContext, String timeZoneId) {
        StringBuilder textBuilder = new StringBuilder();
        String dayOfWeek =WeatherUtils.formatTime((System.currentTimeMillis()), timeZoneId, "EEE");
        String longDate = DateHelper.formatDateInTimeZone(applicationContext, System.currentTimeMillis(), timeZoneId);
        if (!longDate.startsWith(dayOfWeek)) {
            textBuilder .append(dayOfWeek).append(", ");
        }
        textBuilder.append(longDate);
        // trim removes any surrounding whitespace the formatters leave in the joined text.
        return textBuilder.toString().trim();
    }

    /**
     * Converts the speed to the unit stored under WIND_SPEED_UNIT (default km/h), rounds it to a
     * whole number and appends the unit label. Each branch reads the preference again. A stored
     * value matching none of the four units falls through to the last branch, which shows the
     * incoming value unconverted with the distance_mi label. Example: 12.4 in that branch becomes
     * "12 " plus the label.
     */
    protected String getWindSpeedText(Context applicationContext, double windSpeed) {
        StringBuilder textBuilder = new StringBuilder();
        if (SharedPreference.getString(applicationContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
            textBuilder.append(String.valueOf(Math.round(WeatherUtils.toKmh(windSpeed)))).append(" ").append(applicationContext.getString(R.string.distance_km));
        } else if (SharedPreference.getString(applicationContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())){
            textBuilder.append(String.valueOf(Math.round(WeatherUtils.toMs(windSpeed)))).append(" ").append(applicationContext.getString(R.string.distance_ms));
        }else if (SharedPreference.getString(applicationContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())){
            textBuilder.append(String.valueOf(Math.round(WeatherUtils.toKnot(windSpeed)))).append(" ").append(applicationContext.getString(R.string.distance_knot));
        }else if (SharedPreference.getString(applicationContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())){
            textBuilder.append(String.valueOf(Math.round(WeatherUtils.toFts(windSpeed)))).append(" ").append(applicationContext.getString(R.string.distance_fts));
        } else {
            textBuilder.append(String.valueOf(Math.round(windSpeed))).append(" ").append(applicationContext.getString(R.string.distance_mi));
        }
        return textBuilder.toString().trim();
    }

    /**
     * The humidity drawable replaces the icon-based resource whenever the condition text contains
     * "Humid". The match is case-sensitive, and condition must be non-null.
     */
    protected int getWeatherIconRes(String condition, String icon) {
        int iconRes = WeatherUtils.getIconResource(icon);
        if(condition.contains("Humid")){
            iconRes = R.drawable.humidity;
        }
        return iconRes;
    }

    /**
     * Requests a refresh only when all three arguments are non-null, WidgetHelper allows a refresh
     * for this address id, the device is online and the data is at least 30 minutes old. Example:
     * data updated 45 minutes ago gives 2,700,000 ms, which is >= 1,800,000, so a refresh is
     * requested.
     */
    protected void refreshIfStale(Context applicationContext, Address addressEntry, WeatherEntity weatherEntry) {
        if (applicationContext != null && addressEntry != null && weatherEntry != null) {
            if (WidgetHelper.isRefreshAllowed(ApplicationModules.getAddressId(addressEntry))) {
                if (UtilsLib.isNetworkConnect(applicationContext)) {
                    // The absolute value makes an update time in the future count by its distance
                    // from now, too.
                    long weatherEntityTimeAgo = Math.abs(System.currentTimeMillis() - weatherEntry.getUpdatedTime());
                    if (weatherEntityTimeAgo >= 30 * 60 * 1000) {
                        requestWidgetRefresh(applicationContext, addressEntry);
                    }
                }
            }
        }
    }

    /**
     * Picks a background for the condition icon. The dark-background preference overrides it with
     * one fixed drawable, including for the empty icon passed by createEmptyViews.
     */
    protected int getBackgroundRes(Context applicationContext, String icon) {
        int backgroundRes = WidgetBackgrounds.getWidgetBackground(icon);
        if (SharedPreference.getBoolean(applicationContext, "KEY_DARK_BACKGROUND_ENABLE", false)) {
            backgroundRes = R.drawable.dark_widget_bg;
        }
        return backgroundRes;
    }

    // While daylight saving time is in effect the DST-adjusted offset of the time zone is used
    protected int getTimezoneOffsetMillis(Address address, WeatherEntity weather){
        try {
            // The stored offset is in hours and may be fractional. Example: "5.5" becomes 5.5 *
            // 3,600,000 = 19,800,000 ms. A null or unparseable value throws, and the catch below
            // returns 0.
            int offset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
            if(address.isCurrentAddress) {
                if (!TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    return offset;
                } else {
                    // For the current address, the device's default zone is used while it is in
                    // daylight time, and the parsed offset is replaced by raw offset plus DST
                    // savings. Example: 3,600,000 + 3,600,000 = 7,200,000.
                    offset = TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings();
                    return offset;
                }
            }else{
                // TimeZone.getTimeZone falls back to GMT for an unknown ID. GMT is never in
                // daylight time, so in that case the parsed offset is returned.
                TimeZone timeZone = TimeZone.getTimeZone(weather.getTimezone());
                if (!timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                    return offset;
                } else {
                    offset = timeZone.getRawOffset() + timeZone.getDSTSavings();
                    return offset;
                }
            }
        }catch (Exception e){
            DebugLog.loge(e);
            return 0;
        }
    }

    /**
     * When widget updates are disabled, it returns before anything else runs, including
     * super.onUpdate.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if(!WeatherUtils.isWidgetUpdateEnabled(context)){
            return;
        }
        context = LocaleHelper.applySavedLocale(context);
        // The address count and format fields are set before the loop so that each updateWidget
        // call can read them.
        addressCount = ApplicationModules.getAddressList(context).size();
        updateFormatPreferences(context);
        for (int appWidgetId : appWidgetIds) {
            DebugLog.logd("appWidgetId: " + appWidgetId);
            // Each id gets its own try, so one widget failing does not stop the others from
            // updating.
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Wires the full widget layout. The arrows and the refresh icon send broadcasts that onReceive
     * handles, the list views get tap templates, the date and hour open the calendar or alarm, the
     * body opens SettingActivity for the shown address, and the gear opens MainActivity's widget
     * settings.
     */
    protected void bindClickIntents(Context context, RemoteViews updateViews, int appWidgetId, Address address) {

        // These action strings are compared character for character in onReceive, so any change
        // must be made in both places.
        PendingIntent nextIntent = createActionIntent(context, appWidgetId, "com.jalvoro.channelapp.forecastWIDGET_NEXT");
        PendingIntent previousIntent = createActionIntent(context, appWidgetId, "com.jalvoro.channelapp.forecastWIDGET_PREVIOUS");
        PendingIntent refreshIntent = createActionIntent(context, appWidgetId, "com.jalvoro.channelapp.forecastWIDGET_REFRESH");

        // The animated refresh view gets a broadcast whose action "fake" matches no branch in
        // onReceive, so tapping it during a refresh only logs the action.
        PendingIntent fakeIntent = createActionIntent(context, 11, "fake");

        updateViews.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
        updateViews.setOnClickPendingIntent(R.id.iv_previous_widget, previousIntent);
        updateViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);

        updateViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, fakeIntent);

        PendingIntent hourlyWidgetIntent = createActionIntent(context, appWidgetId, "com.jalvoro.channelapp.forecast.WIDGET_HOURLY_NEXT");
        PendingIntent dailyWidgetIntent = createActionIntent(context, appWidgetId, "com.jalvoro.channelapp.forecast.WIDGET_DAILY_NEXT");

        // Templates let each row in the hourly and daily lists send its tap as this broadcast,
        // tagged with the widget id.
        updateViews.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyWidgetIntent);
        updateViews.setPendingIntentTemplate(R.id.widget_daily_list, dailyWidgetIntent);

        bindDateAndHourClicks(context, updateViews, appWidgetId);

        Intent openDetailWeather = new Intent(context, SettingActivity.class);
        // Using the widget id as the action makes the Intent differ for each widget. The request
        // code and flag are the same for all, so without this, one widget's PendingIntent would
        // overwrite another's extras.
        openDetailWeather.setAction(String.valueOf(appWidgetId));
        openDetailWeather.putExtra("KEY_LOCATION_WIDGET",  address.getFormatted_address());
        openDetailWeather.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        updateViews.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context,
                PendingIntent.FLAG_UPDATE_CURRENT, openDetailWeather, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent openSetting = new Intent(context, MainActivity.class);
        openSetting.putExtra("OPEN_WIDGET_SETTINGS", "OPEN_WIDGET_SETTINGS");
        openSetting.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        updateViews.setOnClickPendingIntent(R.id.iv_widget_setting, PendingIntent.getActivity(context,
                PendingIntent.FLAG_UPDATE_CURRENT, openSetting, PendingIntent.FLAG_UPDATE_CURRENT));

        // The gear icon is hidden with GONE, so it takes no space when the setting is off.
        if(WidgetSettings.isShowSettingOnWidgetEnabled(context)){
            updateViews.setViewVisibility(R.id.iv_widget_setting, View.VISIBLE);
        }else{
            updateViews.setViewVisibility(R.id.iv_widget_setting, View.GONE);
        }

    }

    /**
     * Shared by the full and the empty layouts, so the date and hour react to taps whether or not
     * a location is known.
     */
    private void bindDateAndHourClicks(Context context, RemoteViews updateViews, int appWidgetId) {
        PendingIntent calendarIntent = createActionIntent(context, appWidgetId, "WIDGET_OPEN_CALENDAR");
        PendingIntent alarmIntent = createActionIntent(context, appWidgetId, "WIDGET_OPEN_ALARM");

        updateViews.setOnClickPendingIntent(R.id.tv_widget_date, calendarIntent);
        updateViews.setOnClickPendingIntent(R.id.tv_widget_hour, alarmIntent);
    }

    /**
     * super runs first so that standard widget broadcasts still reach onUpdate, onEnabled and the
     * other callbacks. After that, only intents carrying the custom action extra go on to the
     * dispatch below.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent == null || intent.getExtras() == null)
            return;
        Bundle extras = intent.getExtras();
        String widgetAction = "";
        // Stays -1 when the intent has no widget id extra.
        int appWidgetId = -1;
        if (extras.containsKey("com.jalvoro.channelapp.forecastWIDGET_ACTION")) {
            widgetAction = String.valueOf(extras.getString("com.jalvoro.channelapp.forecastWIDGET_ACTION", ""));
        }
        if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }
        // Standard system broadcasts carry extras but no action key, so they stop here.
        if (widgetAction.isEmpty()) {
            return;
        }
        DebugLog.loge("[" + appWidgetId + "]: " + widgetAction);
        if(navigator==null){
            navigator = new AddressLoader();
        }
        // The checks are separate ifs, but since the action values all differ, at most one of them
        // matches.
        if (widgetAction.equals("com.jalvoro.channelapp.forecastWIDGET_NEXT")) {
                navigator.showNextAddress(context, appWidgetId, getWidgetClass());
        }
        if (widgetAction.equals("com.jalvoro.channelapp.forecastWIDGET_PREVIOUS")) {
                navigator.showPreviousAddress(context, appWidgetId, getWidgetClass());
        }
        // Looks up the address shown by this widget by name. When it is found, it marks the widget
        // as refreshing for that address id, starts the service and immediately shows the refresh
        // animation through a partial update. When no address matches, only prepareRefresh has
        // run.
        if (widgetAction.equals("com.jalvoro.channelapp.forecastWIDGET_REFRESH")) {
            String mCurrentAddress = WidgetHelper.getAddressName(context, appWidgetId);
            WidgetHelper.prepareRefresh(mCurrentAddress);
            DebugLog.loge("address_id: " + mCurrentAddress);
            Address entity = ApplicationModules.getAddressByName(context, mCurrentAddress);
            if (entity != null) {
                WidgetHelper.setRefreshingAddress(appWidgetId, ApplicationModules.getAddressId(entity));
                requestWidgetRefresh(context, entity);
                refreshWidgetViews(context, appWidgetId);
            }
        }
        // Adds the widget id, as a string, to the shared set in WidgetHelper before asking for a
        // redraw of that one widget; the daily branch below does the same with pendingUpdates.
        if (widgetAction.equals("com.jalvoro.channelapp.forecast.WIDGET_HOURLY_NEXT")) {
            WidgetHelper.hourlyNextWidgetIds.add(String.valueOf(appWidgetId));
            WeatherUtils.refreshWidget(context, appWidgetId);
        }
        if (widgetAction.equals("com.jalvoro.channelapp.forecast.WIDGET_DAILY_NEXT")) {
            WidgetHelper.pendingUpdates.add(String.valueOf(appWidgetId));
            WeatherUtils.refreshWidget(context, appWidgetId);
        }
        // A date or hour tap opens the calendar or the alarm when the matching setting is on, and
        // otherwise opens this widget's settings screen.
        if (widgetAction.equals("WIDGET_OPEN_CALENDAR")) {
            if(WidgetSettings.isOpenCalendarEnabled(context)) {
                WeatherUtils.openCalendar(context);
            }else{
                openSettingsActivity(context, appWidgetId);
            }
        }
        if (widgetAction.equals("WIDGET_OPEN_ALARM")) {
            if(WidgetSettings.isOpenAlarmEnabled(context)) {
                WeatherUtils.openAlarm(context);
            }else{
                openSettingsActivity(context, appWidgetId);
            }
        }
    }

    /**
     * Opens SettingActivity for the address currently shown on the widget. NEW_TASK is needed
     * because the context here is not an Activity, and any failure is only printed.
     */
    private void openSettingsActivity(Context context, int appWidgetId) {
        try{
            String mCurrentAddress = WidgetHelper.getAddressName(context, appWidgetId);
            Intent openDetailWeather = new Intent(context, SettingActivity.class);
            openDetailWeather.setAction(String.valueOf(appWidgetId));
            openDetailWeather.putExtra("KEY_LOCATION_WIDGET",  mCurrentAddress);
            openDetailWeather.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(openDetailWeather);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Builds the layout shown when no location is available. The date uses the device's default
     * zone, and the clock pattern is "hh:mm a" for the 12h format, otherwise "HH:mm". Unlike
     * bindClickIntents, the body tap passes the widget id extra instead of an address name.
     */
    public RemoteViews createEmptyViews(Context context, int appWidgetId){
        RemoteViews views =  new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        views.setTextViewText(R.id.tv_location_not_found, context.getString(R.string.lbl_location_not_found));
        views.setTextViewText(R.id.tv_widget_date, getDateHeaderText(context, TimeZone.getDefault().getID()));
        views.setImageViewResource(R.id.iv_background_widget_empty, getBackgroundRes(context, ""));
        if(clockFormat.equals("12h")){
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        }else{
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        bindDateAndHourClicks(context, views, appWidgetId);

        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        views.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context,
                PendingIntent.FLAG_UPDATE_CURRENT, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }

    /**
     * Same as createEmptyViews, but instead of an icon-based background it draws a dark bitmap
     * whose opacity comes from the widget settings.
     */
    public RemoteViews createTransparentEmptyViews(Context context, int appWidgetId){
        RemoteViews views =  new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_empty);
        views.setTextViewText(R.id.tv_location_not_found, context.getString(R.string.lbl_location_not_found));
        views.setTextViewText(R.id.tv_widget_date, getDateHeaderText(context, TimeZone.getDefault().getID()));
        if(clockFormat.equals("12h")){
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        }else{
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        bindDateAndHourClicks(context, views, appWidgetId);

        float alpha = WidgetSettings.getOpacity(context);

        setBackgroundAlpha(context, views, appWidgetId, alpha);

        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        views.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context,
                PendingIntent.FLAG_UPDATE_CURRENT, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }

    /**
     * Connects the daily and hourly lists to their RemoteViews services.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void bindRemoteAdapters(Context context, RemoteViews updateViews, int appWidgetId) {
        Intent dailyIntent = new Intent(context, WidgetDailyService.class);
        dailyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Putting the intent's own URI form, which includes the widget id extra, into its data
        // makes the intents for different widgets compare unequal, so each widget gets its own
        // list adapter instead of one being reused.
        dailyIntent.setData(Uri.parse(dailyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        updateViews.setRemoteAdapter(R.id.widget_daily_list, dailyIntent);

        Intent hourlyIntent = new Intent(context, WidgetHourlyService.class);
        hourlyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        hourlyIntent.setData(Uri.parse(hourlyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        updateViews.setRemoteAdapter(R.id.widget_hourly_list, hourlyIntent);

    }

    /**
     * Scales alpha from the 0 to 1 range to 0 to 255 and renders a dark gradient into a bitmap.
     * Example: 0.6 gives round(153.0) = 153. The blur is drawn onto the same bitmap it was built
     * from, and only a missing resource is caught and logged.
     */
    protected void setBackgroundAlpha(Context context, RemoteViews views, int appWidgetId, float alpha){
        try {
            Drawable drawable = createGradient(context, R.color.dark, R.color.dark);
            drawable.setAlpha(Math.round(alpha * 255));
            Bitmap bitmap = BlurDrawable.toBitmap(drawable);
            Canvas canvas = new Canvas(bitmap);

            BlurDrawable blurDrawable = new BlurDrawable(bitmap);
            blurDrawable.setRadius(50f);
            blurDrawable.draw(canvas);

            views.setImageViewBitmap(R.id.iv_background_widget, bitmap);
        }catch (Resources.NotFoundException ex){
            DebugLog.loge(ex);
        }
    }

    /**
     * Makes a left-to-right gradient between two color resources; with the same color passed
     * twice, as here, it comes out as a flat fill.
     */
    private GradientDrawable createGradient(Context context, int color1, int color2) {
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                ContextCompat.getColor(context, color1),
                ContextCompat.getColor(context, color2)});
    }

    /**
     * Turns the two WeatherUtils preference checks into the clockFormat and temperatureUnit
     * fields. onUpdate calls it before updating any widget.
     */
    protected void updateFormatPreferences(Context context){
        if(WeatherUtils.is12HourFormat(context)){
            clockFormat = "12h";
        }else{
            clockFormat = "24h";
        }
        if(WeatherUtils.isFahrenheit(context)){
            temperatureUnit = "F";
        }else{
            temperatureUnit = "C";
        }
    }

    /**
     * Builds an explicit broadcast to the concrete subclass carrying the widget id and action
     * extras; onReceive reads the extra, not the Intent action. The Intent action is set to the
     * action plus the id, for example "...WIDGET_NEXT" + 42 gives "...WIDGET_NEXT42", so each
     * widget and action pair gets its own PendingIntent even though the request code is always 0.
     */
    protected PendingIntent createActionIntent(Context context, int appWidgetId, String action) {
        Intent intent = new Intent(context, this.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.jalvoro.channelapp.forecastWIDGET_ACTION", action);
        intent.setAction(action + String.valueOf(appWidgetId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Starts WidgetService with a refresh marker and the address id. Any failure while building or
     * starting it is logged and swallowed.
     */
    protected void requestWidgetRefresh(Context context, Address addressEntry) {
        try {
            String addressId = ApplicationModules.getAddressId(addressEntry);
            DebugLog.loge("");
            Intent refreshWidget = new Intent(context, WidgetService.class);
            refreshWidget.putExtra("com.jalvoro.channelapp.forecastWIDGET_REFRESH", "com.jalvoro.channelapp.forecastWIDGET_REFRESH");
            refreshWidget.putExtra("ADDRESS_ID", addressId);
            WidgetService.start(context, refreshWidget);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Builds fresh RemoteViews from the subclass layout and partially updates only the two refresh
     * icons, so nothing else on the widget is reset. It shows the animated icon while WidgetHelper
     * reports this widget as refreshing, and the static one otherwise.
     */
    protected void refreshWidgetViews(Context context, int appWidgetId){
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), this.getLayoutId(context));
        if (WidgetHelper.isRefreshing(appWidgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Called once per widget id from onUpdate, after the address count and format fields are set;
     * any exception it throws is caught there.
     */
    public abstract void updateWidget(final Context applicationContext, final AppWidgetManager appWidgetManager, final int appWidgetId);
    /**
     * Used by refreshWidgetViews, so the layout must contain both refresh icon views.
     */
    public abstract int getLayoutId(Context context);
    /**
     * Selects the height preference keys and thresholds. Values other than 1 to 4 leave heights
     * unrecorded and make all three height checks false.
     */
    public abstract int getRowCount();
    /**
     * Passed to AddressLoader when stepping to the next or previous address.
     */
    public abstract Class getWidgetClass();

}
