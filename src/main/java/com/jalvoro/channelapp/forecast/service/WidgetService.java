/*
 * Refreshes the weather shown by one widget inside a background job. onHandleWork reads an address
 * id from the intent extras, looks up the address and calls refreshWidget, then spins until
 * refreshing is cleared or two minutes pass. refreshWidget can finish at once, resolve a
 * current-location entry through LocationLoader, reuse a cache under thirty minutes old, or ask
 * HourlyPresenter for new data. Results reach onSuccess; they are parsed and saved on an RxJava io
 * thread and handled on the main thread. finishRefresh then clears the flag, ends the widget's
 * refresh state and calls WeatherUtils.updateWidgets.
 */
package com.jalvoro.channelapp.forecast.service;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.google.gson.JsonObject;
import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.database.ApplicationModules;
import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.models.LocationNetwork;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.jalvoro.channelapp.forecast.models.location.Geometry;
import com.jalvoro.channelapp.forecast.models.location.Location;
import com.jalvoro.channelapp.forecast.models.weather.WeatherEntity;
import com.jalvoro.channelapp.forecast.network.HourlyPresenter;
import com.jalvoro.channelapp.forecast.network.LocationLoader;
import com.jalvoro.channelapp.forecast.network.LockScreenCallbacks;
import com.jalvoro.channelapp.forecast.network.RequestType;
import com.jalvoro.channelapp.forecast.util.PermissionHelper;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.widgets.WidgetHelper;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class WidgetService extends JobIntentService implements LockScreenCallbacks {

    /**
     * Taken from the intent extras; used to mark this widget's refresh as succeeded or failed.
     */
    private String addressId = "";
    private Address address;
    private LocationLoader locationRequest;
    private HourlyPresenter weatherRequest;
    private Context context;
    private Handler handler = new Handler();
    /**
     * Volatile because main-thread callbacks clear it while the job thread reads it in a loop.
     */
    private volatile boolean refreshing = false;
    /**
     * Start of the current refresh, used for the two-minute timeout.
     */
    private long refreshStartTime = 0;

    public static void start(Context context, Intent intent) {
        // JobIntentService expects the same job id every time for a given service class.
        JobIntentService.enqueueWork(context, WidgetService.class, 114, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        locationRequest = new LocationLoader(this);
        // Both loaders receive this service as their callback, so their results arrive in
        // onSuccess and onError.
        weatherRequest = new HourlyPresenter(this);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // An intent without extras returns at once and does not wait.
        if (intent.getExtras() != null) {
            try {
                refreshStartTime = System.currentTimeMillis();
                Bundle bundle = intent.getExtras();
                // Only the presence of this key matters; its value is never read.
                if (bundle.containsKey("com.jalvoro.channelapp.forecastWIDGET_REFRESH")) {
                    addressId = bundle.getString("ADDRESS_ID");
                    address = ApplicationModules.getAddressByName(context, addressId);
                    // The address can still be null here; refreshWidget then finishes after a
                    // delay.
                    if (addressId != null)
                        refreshWidget(address);
                }
            } catch(Exception e) {
                DebugLog.loge(e);
            }
            // Keep the job alive until the refresh finishes or two minutes have passed
            while (refreshing) {
                // 120000 ms is two minutes; finishRefresh clears the flag and so ends the loop.
                if ((System.currentTimeMillis() - refreshStartTime) >= 120000L) {
                    DebugLog.loge("TIME_OUT");
                    finishRefresh();
                }
            }
        }
    }

    private void finishRefresh() {
        try {
            DebugLog.loge("Address: " + ApplicationModules.getAddressId(address));
            refreshing = false;
            WidgetHelper.stopRefreshing(ApplicationModules.getAddressId(address));
            WeatherUtils.updateWidgets(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshWidget(Address address) {
        // Set before any check so that the wait loop in onHandleWork holds the job open.
        refreshing = true;
        if (!UtilsLib.isNetworkConnect(context) || address == null) {
            // With no network or no address, the refresh ends after 1.5 s.
            handler.postDelayed(this::finishRefresh, 1500);
            return;
        }
        DebugLog.loge("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());
        // A disabled widget update finishes immediately, without a delay.
        if (!WeatherUtils.isWidgetUpdateEnabled(context)) {
            finishRefresh();
            return;
        }
        if (PermissionHelper.getInstance().hasLocationPermission(context) && WeatherUtils.isGpsLocationEnabled(context)) {
            try {
                // Any exception from startService is printed, and the refresh goes on.
                context.startService(new Intent(context, LocationService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A current-location entry without coordinates is resolved first. The result comes back
        // through onSuccess as CURRENT_LOCATION_IP, then onCurrentLocationLoaded calls this
        // method again with geometry set.
        if (address.isCurrentAddress && address.getGeometry() == null) {
            handler.post(this::requestCurrentLocation);
        } else {
            // For other addresses, geometry and location are expected to be set.
            double lat = address.getGeometry().getLocation().getLat();
            double lon = address.getGeometry().getLocation().getLng();
            // The cache counts as fresh under 1800000 ms (30 minutes). For example, data saved 20
            // minutes ago is 1200000 ms old, so the refresh ends after 3 s without a request.
            WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
            if (lat == 0 || lon == 0) return;
            if (weather != null && (System.currentTimeMillis() - weather.getUpdatedTime()) < 1800000L)
                handler.postDelayed(this::finishRefresh, 3000);
            else {
                // The presenter receives the address name before the request is posted.
                weatherRequest.setAddressName(address.getFormatted_address());
                handler.post(() -> requestWeather(lat, lon));
            }
        }

    }

    private void requestCurrentLocation() {
        locationRequest.requestCurrentLocation(context);
    }

    private void requestWeather(double lat, double lon) {
        weatherRequest.requestWeather(lat, lon, 0);
    }

    @SuppressLint("CheckResult")
    private void fetchWeatherFromNetwork(String json) {
        // Parsing and saving run on the io scheduler; the outcome is delivered on the main thread.
        Observable.create((ObservableEmitter<Object> resultEmitter) -> saveWeatherEntity(json, resultEmitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Object saved) -> onWeatherSaved(saved),
                        (Throwable e) -> onWeatherSaveError(e));
    }

    private void saveWeatherEntity(String json, ObservableEmitter emitter) {
        try {
            WeatherEntity data = WeatherUtils.parseWeatherEntity(json);
            if (data != null) {
                data.setUpdatedTime(System.currentTimeMillis());
                ApplicationModules.getInstants().saveWeatherData(context,
                        ApplicationModules.getAddressId(address), data);
                // true means the data was parsed and saved, false means parsing gave null, and
                // exceptions take the error path.
                emitter.onNext(true);
            } else {
                emitter.onNext(false);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private void onWeatherSaved(Object res) {
        if ((Boolean) res) {
            // Shows the outcome on the widget; finishRefresh follows one second later.
            WidgetHelper.showRefreshSucceeded(addressId);
        } else {
            WidgetHelper.showRefreshFailed(addressId);
        }
        handler.postDelayed(this::finishRefresh, 1000);
    }

    private void onWeatherSaveError(Throwable e) {
        WidgetHelper.showRefreshFailed(addressId);
        handler.postDelayed(this::finishRefresh, 1000);
    }

    @SuppressLint("CheckResult")
    private void fetchCurrentLocation(String json) {
        Observable.create((ObservableEmitter<Object> resultEmitter) -> saveCurrentLocationAddress(json, resultEmitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Object address) -> onCurrentLocationLoaded(address),
                        (Throwable e) -> onCurrentLocationError(e));
    }

    private void saveCurrentLocationAddress(String json, ObservableEmitter emitter) {
        try {
            // On bad JSON this returns null, so getCity throws inside the inner try. The fallback
            // then sets the localized "current location" text and leaves geometry null.
            LocationNetwork locationNetwork = parseLocationNetwork(json);
            Address address = new Address();
            address.isCurrentAddress = true;
            try {
                String city = "";
                if (locationNetwork.getCity() != null) {
                    city = locationNetwork.getCity();
                }
                // Gives "Paris,France"; a missing city gives ",France".
                address.setFormatted_address(String.format("%s,%s", city, locationNetwork.getCountry()));
                address.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                // Saved under KEY_OBJECT_ADDRESS before the caller checks its geometry.
                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
            } catch (Exception e) {
                address.setFormatted_address(context.getString(R.string.txt_current_location));
            }
            emitter.onNext(address);
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private void onCurrentLocationLoaded(Object res) {
        Address address = (Address) res;
        // Geometry is null only when the fallback in saveCurrentLocationAddress was taken.
        if (address.getGeometry() == null) {
            showWidgetError();
        } else {
            WeatherUtils.updateWidgets(context);
            // This second call finds geometry set and goes on to the cache check or the weather
            // request.
            refreshWidget(address);
        }
    }

    private void onCurrentLocationError(Throwable err) {
        showWidgetError();
    }

    private void showWidgetError() {
        WidgetHelper.showRefreshFailed(addressId);
        handler.postDelayed(this::finishRefresh, 1000);
    }

    @Override
    @SuppressLint("CheckResult")
    public void onSuccess(RequestType type, String json, String extra) {
        // Results that arrive after finishRefresh, such as after the timeout, are ignored.
        if (!refreshing)
            return;
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            fetchWeatherFromNetwork(json);
        } else if (type.equals(RequestType.CURRENT_LOCATION_IP)) {
            fetchCurrentLocation(json);
        }
    }

    private LocationNetwork parseLocationNetwork(String json) {
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            JsonObject json_response = gson.fromJson(json, JsonObject.class);
            // Parses in two steps: the text into a JsonObject, then the object into
            // LocationNetwork.
            return gson.fromJson(json_response, new com.google.gson.reflect.TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Any parse failure yields null, which saveCurrentLocationAddress handles.
        return null;
    }

    @Override
    public void onError(RequestType type, int errorCode, String errorMsg) {
        DebugLog.loge("\nTAG: " + type + "\naddress_id: " + addressId);

        // Every request error marks the widget as failed and finishes after one second.
        showWidgetError();

    }

    @Override
    public void onDestroy() {
        DebugLog.loge("");
        super.onDestroy();
    }
}
