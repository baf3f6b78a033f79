/*
 * Keeps per-widget display state in SharedPreference under keys that end with the widget id, for
 * example "WIDGET_ADDRESS_POSITION_12" for widget 12. Refresh state lives in static in-memory
 * collections, so it is lost when the process ends. An address is blocked from refresh while any
 * widget is refreshing it or after its last refresh failed. stopRefreshing lifts the first block,
 * and prepareRefresh or showRefreshSucceeded lifts the second.
 */
package com.jalvoro.channelapp.forecast.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalvoro.channelapp.forecast.receiver.ClockReceiver;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.utility.SharedPreference;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Per-widget state: the address each widget shows, its refresh bookkeeping and the list pages to
 * advance. The sets are filled by the provider on the main thread and read by the list factories
 * on binder threads.
 */
public class WidgetHelper {
    /**
     * Holds widget ids as strings. HourlyWidgetFactory removes its own id and advances one page if
     * the id was present, so each add advances the list at most once.
     */
    public static final Set<String> hourlyNextWidgetIds = Collections.synchronizedSet(new HashSet<String>());
    /**
     * The synchronized wrapper makes single calls atomic, but iterating over the set still needs a
     * lock on the set itself.
     */
    public static final Set<String> pendingUpdates = Collections.synchronizedSet(new HashSet<String>());

    // Widget id -> id of the address it is refreshing.
    private static final Map<Integer, String> refreshingWidgets = Collections.synchronizedMap(new HashMap<Integer, String>());
    // Addresses whose last refresh failed; no automatic request is made for them until a manual one.
    private static final Set<String> failedAddresses = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Delegates wholly to WeatherUtils.updateWidgets.
     */
    public static void initWidgets(Context context) {
        WeatherUtils.updateWidgets(context);
    }

    /**
     * TIME_TICK reaches only receivers registered in code, so the widget clocks follow the minute
     * while the app process lives.
     */
    public static void startWidgetUpdates(Context context) {
        // Registered on the application context rather than an activity, so the receiver is not
        // tied to any one screen.
        context.getApplicationContext().registerReceiver(new ClockReceiver(), new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    public static void setExpandedHeight(Context context, boolean expanded) {
        // A single flag shared by all widgets, not stored per widget id.
        SharedPreference.setBoolean(context, "WIDGET_EXPANDED_HEIGHT", expanded);
    }

    public static int getAddressPosition(Context context, int appWidgetId) {
        // A widget with nothing saved starts at position 0.
        return SharedPreference.getInt(context, "WIDGET_ADDRESS_POSITION_" + appWidgetId, 0);
    }

    public static void setAddressPosition(Context context, int appWidgetId, int position) {
        SharedPreference.setInt(context, "WIDGET_ADDRESS_POSITION_" + appWidgetId, position);
    }

    public static String getSavedAddressId(Context context, int appWidgetId) {
        // Returns an empty string until loadAddress has saved an id for this widget.
        return SharedPreference.getString(context, "WIDGET_ADDRESS_ID_" + appWidgetId, "");
    }

    public static void saveAddressId(Context context, int appWidgetId, String addressId) {
        SharedPreference.setString(context, "WIDGET_ADDRESS_ID_" + appWidgetId, addressId);
    }

    /**
     * The id of the address the widget last drew, which ApplicationModules.getAddressByName accepts.
     */
    public static String getAddressName(Context context, int appWidgetId) {
        // Despite its name, this returns the saved address id.
        return getSavedAddressId(context, appWidgetId);
    }

    public static void prepareRefresh(String addressName) {
        // Only clears a failure block; widgets that are still marked as refreshing stay marked.
        failedAddresses.remove(addressName);
    }

    public static void setRefreshingAddress(int appWidgetId, String addressId) {
        // Each widget maps to one address, and several widgets may map to the same address.
        refreshingWidgets.put(appWidgetId, addressId);
    }

    public static boolean isRefreshing(int appWidgetId) {
        return refreshingWidgets.containsKey(appWidgetId);
    }

    public static void stopRefreshing(String addressId) {
        // Removing through the values view drops every widget mapped to this address at once.
        refreshingWidgets.values().removeAll(Collections.singleton(addressId));
    }

    public static boolean isRefreshAllowed(String addressId) {
        // For example, while widget 7 refreshes address A, this returns false for A on every
        // widget.
        return !refreshingWidgets.containsValue(addressId) && !failedAddresses.contains(addressId);
    }

    public static boolean needsRefresh(String addressId) {
        // Has no staleness check of its own; the answer is exactly isRefreshAllowed.
        return isRefreshAllowed(addressId);
    }

    public static void showRefreshSucceeded(String addressId) {
        failedAddresses.remove(addressId);
    }

    public static void showRefreshFailed(String addressId) {
        failedAddresses.add(addressId);
    }
}
