/*
 * Base fragment for weather screens. onCreate builds a FragmentHolder around the fragment and
 * subscribes it to five global unit and date-time notifiers, and onDestroy removes the same five,
 * so the notifiers keep no destroyed fragment. The unit, lifecycle, refresh and network callbacks
 * are empty here, so a subclass must override them to react to anything. The two setting helpers
 * read preferences through getContext, which returns the context captured in onCreate rather than
 * the fragment's attached one.
 */
package com.jalvoro.channelapp.forecast.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalvoro.channelapp.forecast.MainActivity;
import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.network.LockScreenCallbacks;
import com.jalvoro.channelapp.forecast.network.RequestType;
import com.jalvoro.channelapp.forecast.weather.WeatherConstants;
import com.jalvoro.channelapp.forecast.weather.listeners.FragmentHolder;
import com.jalvoro.channelapp.forecast.weather.events.refresh.RefreshListener;
import com.jalvoro.channelapp.forecast.weather.events.data.DataListener;
import com.jalvoro.channelapp.forecast.weather.events.update.UpdateListener;
import com.jalvoro.channelapp.forecast.weather.events.cancel.CancelListener;
import com.jalvoro.channelapp.forecast.weather.events.lifecycle.LifecycleObserver;

public class WeatherFragment extends Fragment implements Response.ErrorListener, LockScreenCallbacks, RefreshListener, DataListener, UpdateListener, CancelListener, LifecycleObserver {

    private FragmentHolder presenter;
    /**
     * Fetched once when the fragment object is constructed, before onCreate, so it holds whatever
     * main instance existed at that moment.
     */
    public MainActivity mainActivity = MainActivity.getMainInstance();
    public Context context;

    /**
     * Stores the context and registers with five shared notifiers. Each one must be unregistered
     * in onDestroy().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The presenter is created with this fragment before any notifier registration happens.
        this.presenter = new FragmentHolder(this);
        WeatherConstants.temperatureUnitNotifier.register(this);
        WeatherConstants.windSpeedUnitNotifier.register(this);
        WeatherConstants.dateTimeNotifier.register(this);
        WeatherConstants.pressureUnitNotifier.register(this);
        WeatherConstants.precipitationUnitNotifier.register(this);

    }


    @Override
    public void onDestroy() {
        WeatherConstants.temperatureUnitNotifier.unregister(this);
        WeatherConstants.windSpeedUnitNotifier.unregister(this);
        WeatherConstants.dateTimeNotifier.unregister(this);
        WeatherConstants.pressureUnitNotifier.unregister(this);
        WeatherConstants.precipitationUnitNotifier.unregister(this);
        // super.onDestroy runs last, so no notifier can call back into the fragment during the
        // superclass's teardown.
        super.onDestroy();
    }

    /**
     * Returns the context stored in onCreate, which is null before that method runs.
     */
    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    public void onWindSpeedUnitChanged() {

    }

    @Override
    public void onPrecipitationUnitChanged() {

    }

    @Override
    public void onPressureUnitChanged() {
    }

    @Override
    public void onDateTimeChanged() {
    }

    @Override
    public void onTimeFormatChanged() {

    }

    @Override
    public void onLifecycleResume() {
    }

    @Override
    public void onErrorResponse(VolleyError error) {


    }

    @Override
    public void onSuccess(RequestType type, String response, String extra) {
    }

    @Override
    public void onError(RequestType type, int code, String msg) {

    }

    public void showToast(String s) {
        // Shows the toast on the main activity instance rather than the fragment's context, and
        // concatenating s turns a null argument into the text null instead of throwing.
        Toast.makeText(MainActivity.getMainInstance(), "" + s, Toast.LENGTH_LONG).show();
    }

    public boolean is12HourFormat() {
        // The preference is stored as a string, and Boolean.parseBoolean gives true only for
        // "true" in any letter case, so a missing or other value means not 12-hour.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
    }

    public boolean isFahrenheit() {
        // Uses the same string-to-boolean rule: only a stored "true", in any case, selects
        // Fahrenheit, and anything else yields false.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getContext()));
    }
}
