/*
 * Reads the app's address list again on every call, so a widget's saved position is an index into
 * whatever that list holds right now. loadAddress and getWeatherEntity supply the widget list
 * factories with an address and its cached forecast. Moving forward or back shifts the saved
 * position, asks the given widget provider to redraw that one widget, and then refreshes the
 * widget's settings.
 */
package com.jalvoro.channelapp.forecast.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.jalvoro.channelapp.forecast.database.ApplicationModules;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.jalvoro.channelapp.forecast.models.weather.WeatherEntity;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;

import java.util.List;

/**
 * Picks the address a widget shows from the app's address list and moves it forward or back.
 */
public class AddressLoader {

    /**
     * Null when there is no address. A position past the end (an address was removed) falls back
     * to the first one. The id of the address returned is saved for the widget.
     */
    public Address loadAddress(Context context, int position, int appWidgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (addresses.isEmpty()) {
            return null;
        }
        // For example, with 3 addresses and a saved position of 5, index 0 is used.
        Address address = addresses.get(position < addresses.size() ? position : 0);
        // Saving here keeps the stored id matched to the address actually shown, even after that
        // fallback.
        WidgetHelper.saveAddressId(context, appWidgetId, ApplicationModules.getAddressId(address));
        return address;
    }

    public WeatherEntity getWeatherEntity(Context context, Address address) {
        // The forecast is looked up by address id and can be null when nothing is cached;
        // HourlyWidgetFactory then shows no rows.
        return ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
    }

    public void showNextAddress(Context context, int appWidgetId, Class widgetClass) {
        moveAddress(context, appWidgetId, widgetClass, 1);
    }

    public void showPreviousAddress(Context context, int appWidgetId, Class widgetClass) {
        moveAddress(context, appWidgetId, widgetClass, -1);
    }

    // Wraps around at both ends, then redraws the widget and its lists.
    private void moveAddress(Context context, int appWidgetId, Class widgetClass, int step) {
        int count = ApplicationModules.getAddressList(context).size();
        if (count == 0) {
            return;
        }
        // Adding count keeps the left side non-negative, because Java's % keeps the sign. With
        // count 3, position 0 and step -1, (0 - 1 + 3) % 3 = 2. A stale position of 5 stepped by 1
        // gives 9 % 3 = 0.
        int position = (WidgetHelper.getAddressPosition(context, appWidgetId) + step + count) % count;
        WidgetHelper.setAddressPosition(context, appWidgetId, position);
        Intent update = new Intent(context, widgetClass);
        update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Only this widget's id is sent, so other widgets of the same provider are left alone.
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        context.sendBroadcast(update);
        WeatherUtils.updateWidgetSettings(context, appWidgetId);
    }
}
