/*
 * Android service that turns the device's position into a saved "current address". onStartCommand
 * (re)connects a Google Play services location client. onConnected asks for a single high-accuracy
 * fix and arms a three-minute refresh timer. onLocationChanged stores lastLocation and hands it to
 * FetchAddressIntentService, whose answer returns through AddressResultReceiver. When that answer
 * is missing, an HTTP reverse-geocode request is sent and its JSON is parsed and saved on a
 * background thread. Successful paths save the address in preferences, broadcast the location
 * action and post CURRENT_ADDRESS_CHANGED; failure paths broadcast the same action with
 * DETECT_LOCATION set to false.
 */
package com.jalvoro.channelapp.forecast.service;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.models.Event;
import com.jalvoro.channelapp.forecast.models.GeoPlace;
import com.jalvoro.channelapp.forecast.models.address.AddressLocation;
import com.jalvoro.channelapp.forecast.models.address.Components;
import com.jalvoro.channelapp.forecast.models.address.CurrentLocation;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.jalvoro.channelapp.forecast.models.location.Geometry;
import com.jalvoro.channelapp.forecast.network.HttpRequester;
import com.jalvoro.channelapp.forecast.network.LockScreenCallbacks;
import com.jalvoro.channelapp.forecast.network.RequestType;
import com.jalvoro.channelapp.forecast.network.UrlBuilder;
import com.jalvoro.channelapp.forecast.util.CityRepository;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.utility.DebugLog;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class LocationService extends Service implements Response.ErrorListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener , LocationListener,LockScreenCallbacks {

    /**
     * Set by startAddressFetch and cleared when AddressResultReceiver gets any result; if it is
     * still set when the client reconnects, onConnected starts the fetch again.
     */
    protected boolean isRequestingAddress = false;

    private AddressResultReceiver addressResultReceiver;

    /**
     * Assigned only in onLocationChanged with a non-null fix; every address path reads its
     * coordinates from here.
     */
    protected Location lastLocation;

    /**
     * Points to the service itself once onCreate has run; isGpsEnabled, onConnected and the save
     * paths depend on it being set.
     */
    private Context context;

    /**
     * Created while the service is constructed, so the refresh runnable is posted to that thread's
     * looper.
     */
    private Handler refreshHandler = new Handler();
    private GoogleApiClient googleApiClient;

    /**
     * Kept as one final instance so removeCallbacks cancels exactly the runnable that was posted;
     * a fresh method reference would not match it.
     */
    private final Runnable refreshRunnable = this::onRefreshTimer;

    //region Location Service setup

    public LocationService() {
        super();

    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.context = this;
        // The Handler is created in onCreate, so AddressResultReceiver.onReceiveResult runs on the
        // service's main thread.
        this.addressResultReceiver = new AddressResultReceiver(new Handler());
        buildGoogleApiClient();

        // This registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(providerChangeReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    protected synchronized void buildGoogleApiClient() {
        try {
            // The client is built only when this check returns SUCCESS. Otherwise googleApiClient stays
            // null, and restartLocationClient tries to build it again.
            if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                googleApiClient = new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
        } catch (Exception ex) {
            // Any exception while checking availability or building the client sends the location
            // action without the DETECT_LOCATION extra.
            sendBroadcast(new Intent("com.jalvoro.channelapp.forecastBROADCAST_LOCATION_SERVICE_ACTION"));
        }
    }

    /**
     * Disconnecting first makes the following connect produce a fresh onConnected, which requests
     * a new fix; the client is built lazily if an earlier build was skipped.
     */
    private void restartLocationClient() {
        disconnectLocationClient();

        if (googleApiClient == null) {
            buildGoogleApiClient();
        }

        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    private void disconnectLocationClient() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        restartLocationClient();

        // START_STICKY lets the system recreate the service after it is killed; the intent is not
        // read here, so a null intent on restart does no harm.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The pending timer is removed as well, so onRefreshTimer cannot reconnect the client
        // after the service is gone.
        unregisterReceiver(providerChangeReceiver);
        disconnectLocationClient();
        if(refreshHandler!=null) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    //endregion

    //region GoogleApiClient.ConnectionCallbacks

    @Override
    public void onConnected(Bundle connectionHint) {
        // Returns early if onCreate has not set context yet.
        if (context == null) return;
        try {
            if (hasLocationPermission(context)) {
                // The timer is re-armed on every connection, and removeCallbacks in
                // scheduleLocationRefresh keeps only one pending.
                scheduleLocationRefresh();
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // Since setNumUpdates(1) ends the request after one fix, the interval values
                // matter little; repeated fixes come from the timer reconnecting every three
                // minutes.
                locationRequest.setInterval(3 * 60 * 1000L);
                locationRequest.setFastestInterval(30 * 1000L);
                locationRequest.setNumUpdates(1);
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            } else {
                DebugLog.loge("Location permission not granted");
            }


            // Runs even without permission, because it only re-sends the stored lastLocation to
            // the address service.
            if (isRequestingAddress) {
                startAddressFetch();
            }
        }catch (Exception ex){}
    }

    @TargetApi(android.os.Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context mContext) {
        int fine = android.support.v4.content.ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int coarse = android.support.v4.content.ContextCompat.checkSelfPermission(mContext,android.Manifest.permission.ACCESS_COARSE_LOCATION);

        return (fine == PackageManager.PERMISSION_GRANTED) && (coarse == PackageManager.PERMISSION_GRANTED);
    }


    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once; a successful reconnect leads back to onConnected and a new fix
        // request.
        googleApiClient.connect();
    }

    //endregion

    //region GoogleApiClient.OnConnectionFailedListener

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Disconnecting an already failed client is skipped by the isConnected check.
        disconnectLocationClient();
        sendLocationFailureBroadcast();
    }

    //endregion

    //region LocationListener

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored, so lastLocation keeps the previous value.
        if (location != null) {
            DebugLog.logd("\n----\nlatitude: " + location.getLatitude() +
                    "\nlongitude: " + location.getLongitude() +
                    "\n----");

            this.lastLocation = location;

            startAddressFetch();
        }
    }

    //endregion


    //region location stuff

    private void scheduleLocationRefresh() {
        if(refreshHandler ==null){
            refreshHandler = new Handler();
        }
        // Removing before posting means repeated connects replace the pending timer instead of
        // stacking several.
        refreshHandler.removeCallbacks(refreshRunnable);
        // 3 * 60 * 1000 = 180000 ms, the same three minutes used as the request interval.
        refreshHandler.postDelayed(refreshRunnable, 3 * 60 * 1000);
    }

    /**
     * When the screen is off the timer is simply re-armed. The screen-on branch does not re-arm it
     * here; scheduleLocationRefresh runs again from onConnected when permission is held.
     */
    private void onRefreshTimer() {

        if (WeatherUtils.isScreenOn(this)) {
            DebugLog.logd("Screen is ON -> update location");
            restartLocationClient();
        } else {
            DebugLog.logd("Screen is OFF -> do nothing -> start interval delay");
            scheduleLocationRefresh();
        }
    }

    /**
     * Used when GPS is switched off: no new fix is requested, and the last known one is geocoded
     * again.
     */
    private void refreshAddressIfLocated() {
        if (lastLocation != null) {
            startAddressFetch();
        }
    }

    final BroadcastReceiver providerChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Turning GPS on forces a reconnect and a new fix; other provider changes only refresh
            // the address.
            if (isGpsEnabled()) {
                restartLocationClient();
            } else {
                refreshAddressIfLocated();
            }
        }
    };

    /**
     * Any exception while getting the manager or querying the provider is reported as false.
     */
    public boolean isGpsEnabled() {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            return false;
        }

    }

    /**
     * Fallback reverse geocoding over HTTP, with this service passed as the callback target.
     * Without a network it broadcasts failure; an exception while sending is swallowed with no
     * broadcast.
     */
    private void requestAddress(double latitude, double longitude) {

        try {
            if (WeatherUtils.isNetworkAvailable(this)) {
                new HttpRequester().
                        sendRequestWithResult(
                                UrlBuilder.buildAddressUrl(latitude, longitude),
                                "GET_ADDRESS_FROM_LAT_LNG",
                                true,
                                this,
                                RequestType.ADDRESS_DETAILS);
            } else {
                sendLocationFailureBroadcast();
            }
        }catch (Exception ex){

        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        sendLocationFailureBroadcast();
    }

    @Override
    @SuppressLint("CheckResult")
    public void onSuccess(RequestType requestType, String info, String extra) {
        // Only ADDRESS_DETAILS responses are handled; a null or empty body does nothing, so no
        // broadcast is sent in that case.
        if (requestType == RequestType.ADDRESS_DETAILS) {
            if (info != null && !info.isEmpty()) {
                // Parsing and saving run on the io scheduler; the terminal signals are delivered
                // on the main thread, where an error becomes a failure broadcast.
                Observable.create((ObservableOnSubscribe<Object>) emitter -> saveAddressResult(info, emitter))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(LocationService::ignoreResult,
                                LocationService.this::onAddressError);
            }
        }
    }

    /**
     * Uses only the first geocoding result; if there is none, the emitter fails and onAddressError
     * broadcasts failure.
     */
    private void saveAddressResult(String info, ObservableEmitter<Object> emitter) {
        CurrentLocation locationResponse = parseAddressResponse(info);
        if (locationResponse != null && !locationResponse.getResults().isEmpty()) {
            try {
                String formattedAddress = locationResponse.getResults().get(0).getFormatted_address();
                String shortAddress = formatAddress(locationResponse.getResults().get(0));

                // When isFullAddressEnabled is false, the full address is replaced by the
                // region-and-country text from formatAddress.
                if (!WeatherUtils.isFullAddressEnabled(context)) {
                    formattedAddress = shortAddress;
                }


                Address address = new Address();
                // lastLocation is read on the io thread here, so the saved coordinates are those
                // current when the parse runs.
                Geometry geometry = new Geometry(new com.jalvoro.channelapp.forecast.models.location.Location(lastLocation.getLatitude(), lastLocation.getLongitude()));
                address.setFormatted_address(formattedAddress);
                address.setGeometry(geometry);
                address.isCurrentAddress = true;
                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);

                // The preference object must be written before notifyAddressChanged runs, so
                // listeners that read it see the new address.
                notifyAddressChanged();

                sendBroadcast(new Intent("com.jalvoro.channelapp.forecastBROADCAST_LOCATION_SERVICE_ACTION"));

                // save location
                DecimalFormat decimalFormat = new DecimalFormat("#.####");
                GeoPlace place = new GeoPlace();
                place.latitude = decimalFormat.format(lastLocation.getLatitude());
                place.longitude = decimalFormat.format(lastLocation.getLongitude());
                place.full_address_name = formattedAddress;
                place.short_address_name = shortAddress;
                CityRepository.saveGeoPlace(this, place);

                emitter.onNext(true);
            } catch (Exception ex) {
                DebugLog.loge(ex);
                emitter.onError(ex);
            }
        } else {
            // A null or empty parse result surfaces as an error, which ends in the failure
            // broadcast.
            emitter.onError(new NullPointerException(""));
        }

        // After onError, RxJava's emitter ignores this onComplete, so each path still ends with a
        // single terminal signal.
        emitter.onComplete();
    }

    /**
     * The emitted value carries no data; success has already been signalled through the broadcast
     * and event.
     */
    private static void ignoreResult(Object o) {

    }

    private void onAddressError(Throwable error) {
        sendLocationFailureBroadcast();
    }

    /**
     * Builds "region, country" from the components in their listed order; for example, components
     * Bavaria (administrative_area_level_1) then Germany (country) give "Bavaria, Germany". An
     * exception while scanning returns the full formatted address instead.
     */
    private String formatAddress(AddressLocation location) {
        // A null result yields an empty string rather than the full address.
        if (location == null) return "";
        try {
            StringBuilder builder = new StringBuilder();
            ArrayList<Components> components = location.address_components;

            for (int i = 0; i < components.size(); i++) {
                if (components.get(i).types.contains("administrative_area_level_1")) {
                    builder.append(components.get(i).long_name);
                }

                if (components.get(i).types.contains("country")) {
                    builder.append(", ");
                    builder.append(components.get(i).long_name);
                }
            }

            return builder.toString().trim();
        } catch (Exception ex) {
            DebugLog.loge(ex);
            return location.getFormatted_address();
        }
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String error) {
        // Errors for other request types are ignored.
        if (requestType == RequestType.ADDRESS_DETAILS) {
            sendLocationFailureBroadcast();
        }
    }

    private void sendLocationFailureBroadcast() {
        Intent broadcastIntent = new Intent("com.jalvoro.channelapp.forecastBROADCAST_LOCATION_SERVICE_ACTION");
        // DETECT_LOCATION=false lets receivers tell this failure apart from the extra-less success
        // broadcasts on the same action.
        broadcastIntent.putExtra("DETECT_LOCATION", false);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Parses the text into a JsonObject, then maps that to CurrentLocation; malformed JSON or a
     * mapping error returns null.
     */
    private CurrentLocation parseAddressResponse(String info) {
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            JsonObject jsonObject = gson.fromJson(info, JsonObject.class);
            Type type = new com.google.gson.reflect.TypeToken<CurrentLocation>() {
            }.getType();
            return gson.fromJson(jsonObject, type);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * The flag is set before the service starts, so if the client reconnects before a result
     * arrives, onConnected repeats the request.
     */
    public void startAddressFetch() {
        isRequestingAddress = true;
        startFetchAddressService();
    }

    /**
     * Sends the result receiver and lastLocation as extras; if the service cannot be started, a
     * failure broadcast is sent instead.
     */
    protected void startFetchAddressService() {

        try {
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            intent.putExtra("com.jalvoro.channelapp.forecast.RECEIVER", addressResultReceiver);
            intent.putExtra("com.jalvoro.channelapp.forecast.LOCATION_DATA_EXTRA", lastLocation);
            this.context.startService(intent);
        }catch (Exception ex){
            sendLocationFailureBroadcast();

        }
    }


    //endregion

    //region AddressResultReceiver

    class AddressResultReceiver extends ResultReceiver {
        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Cleared on any result code, so a later reconnect will not start the fetch again.
            isRequestingAddress = false;

            String address = resultData.getString("com.jalvoro.channelapp.forecast.RESULT_DATA_KEY");

            // Without a stored fix nothing is saved or broadcast, and no fallback request is made.
            if (lastLocation != null) {
                // Code 0 with a non-empty address is taken as success; any other code, or an empty
                // address, falls back to the HTTP geocoder.
                if (resultCode == 0) {
                    if (address != null && !address.isEmpty()) {

                        Address addr = new Address();
                        addr.setFormatted_address(address);
                        addr.isCurrentAddress = true;
                        addr.setGeometry(new Geometry(new com.jalvoro.channelapp.forecast.models
                                .location.Location(lastLocation.getLatitude(),
                                lastLocation.getLongitude())));

                        PreferenceHelper.saveObjectSPR(addr, "KEY_OBJECT_ADDRESS", context);
                        Intent broadcastIntent = new Intent("com.jalvoro.channelapp.forecastBROADCAST_LOCATION_SERVICE_ACTION");
                        sendBroadcast(broadcastIntent);

                        notifyAddressChanged();
                    } else {
                        // no address received -> request it over the network
                        requestAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                    }
                } else {
                    // The same key holds the error text when the code is not 0, so it is logged
                    // before the fallback.
                    DebugLog.loge("ERROR: " + address);
                    // no address received -> request it over the network
                    requestAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
            }
        }
    }

    //endregion

    //region helper

    public void notifyAddressChanged() {
        // The cached address is cleared first, so the notification and event subscribers that
        // follow see the newly saved one.
        WeatherUtils.clearCachedAddress(context);

        // The ongoing notification service is restarted only when the setting is on and the SDK is
        // below Android O.
        if (WeatherUtils.isOngoingNotificationEnabled(this) && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            OngoingNotificationService.start(context, new Intent());
        }

        org.greenrobot.eventbus.EventBus.getDefault().post(Event.CURRENT_ADDRESS_CHANGED);
    }

    //endregion
}
