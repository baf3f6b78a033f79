/*
 * Runs HourlyPresenter, LocationLoader, HttpRequester and StoreIntentHelper against the local
 * ApiServer that startServer launches. Each request is asynchronous, so every test waits with
 * waitFor until a callback has filled a Reply or an array slot, and only then asserts. The server
 * is stopped after each test. The unreachable-server test never starts one, so its request fails.
 */
package com.jalvoro.channelapp.forecast.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jalvoro.channelapp.forecast.TestSupport.startServer;
import static com.jalvoro.channelapp.forecast.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalvoro.channelapp.forecast.models.LocationNetwork;
import com.jalvoro.channelapp.forecast.models.weather.WeatherEntity;
import com.jalvoro.channelapp.forecast.util.StoreIntentHelper;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

/**
 * Requests built by UrlBuilder go through HttpRequester (Volley) to the replacement server in
 * stubs/apiserver, started here on the port of R.string.api_base_url.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkRequestsTest {

    /** Records the one reply a request gets. */
    static class Reply implements LockScreenCallbacks {
        /**
         * Both callbacks set type, so arrived() turns true on either outcome. response and extra
         * stay null after an error, and errorCode stays null after a success.
         */
        RequestType type;
        String response;
        String extra;
        Integer errorCode;

        @Override
        public void onSuccess(RequestType requestType, String response, String extra) {
            this.type = requestType;
            this.response = response;
            this.extra = extra;
        }

        @Override
        public void onError(RequestType requestType, int errorCode, String message) {
            this.type = requestType;
            this.errorCode = errorCode;
        }

        boolean arrived() {
            return type != null;
        }
    }

    private ApiServer server;

    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // Server is null in the test that deliberately starts none.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void weatherRequestReachesOnSuccessWithAForecastTheModelParses() throws Exception {
        server = startServer(context());
        Reply reply = new Reply();

        // This presenter is built without a type and asked for time 0; the reply is asserted to
        // come back as WEATHER_REQUEST.
        new HourlyPresenter(reply).requestWeather(48.8566, 2.3522, 0L);
        waitFor(reply::arrived);

        assertEquals(RequestType.WEATHER_REQUEST, reply.type);
        assertNull(reply.errorCode);
        WeatherEntity weather = WeatherUtils.parseWeatherEntity(reply.response);
        assertNotNull(weather);
        assertNotNull(weather.getCurrently());
        assertNotNull(weather.getCurrently().getIcon());
        assertFalse(weather.getHourly().getData().isEmpty());
        assertFalse(weather.getDaily().getData().isEmpty());
        assertEquals("Europe/Paris", weather.getTimezone());
    }

    @Test
    public void dayRequestHandsTheTimeBackWithItsOwnType() throws Exception {
        server = startServer(context());
        Reply reply = new Reply();
        // The time goes out with the request and comes back as extra, here "1765000000".
        long time = 1765000000L;

        new HourlyPresenter(RequestType.WEATHER_REQUEST_HOURLY, reply).requestWeather(35.6762, 139.6503, time);
        waitFor(reply::arrived);

        assertEquals(RequestType.WEATHER_REQUEST_HOURLY, reply.type);
        // HourlyForecastFragment stores the reply under this key.
        assertEquals(String.valueOf(time), reply.extra);
        WeatherEntity weather = WeatherUtils.parseWeatherEntity(reply.response);
        assertNotNull(weather);
        // A day request carries exactly 24 hourly entries.
        assertEquals(24, weather.getHourly().getData().size());
    }

    @Test
    public void ipLocationGivesALocationNetworkWithCountryCode() throws Exception {
        server = startServer(context());
        Reply reply = new Reply();
        LocationLoader loader = new LocationLoader(reply);

        loader.requestCurrentLocation(context());
        // isRequesting is already true when the call returns, which shows the request runs
        // asynchronously. It is cleared once the reply has been delivered.
        assertTrue(loader.isRequesting());
        waitFor(reply::arrived);

        assertFalse(loader.isRequesting());
        assertEquals(RequestType.CURRENT_LOCATION_IP, reply.type);
        LocationNetwork location = new Gson().fromJson(reply.response, LocationNetwork.class);
        // The loopback range of stubs/apiserver/ip-ranges.csv is New York.
        assertEquals("US", location.country_code);
        assertEquals("New York", location.getCity());
        // The latitude is compared with a tolerance of 1e-4, because it goes through JSON parsing
        // as a double.
        assertEquals(40.7128, location.getLatitude(), 1e-4);
    }

    @Test
    public void unreachableServerGivesOnErrorWithTheNoConnectionCode() throws Exception {
        // No server listens on the setting's port.
        Reply reply = new Reply();
        LocationLoader loader = new LocationLoader(reply);

        loader.requestCurrentLocation(context());
        waitFor(reply::arrived);

        assertEquals(RequestType.CURRENT_LOCATION_IP, reply.type);
        // The expected value is boxed because errorCode is an Integer. A success would leave it
        // null and fail this check.
        assertEquals(Integer.valueOf(201), reply.errorCode);
        assertFalse(loader.isRequesting());

        // sendRequest reports the failure as one.
        Boolean[] success = new Boolean[1];
        new HttpRequester().sendRequest(UrlBuilder.buildSearchUrl("Paris"), "SEARCH_ADDRESS", true, new ResultCallback() {
            @Override
            public void onResult(boolean ok, String response) {
                success[0] = ok;
            }

            @Override
            public void onResult(boolean ok, VolleyError error) {
                success[0] = ok;
            }
        });
        waitFor(() -> success[0] != null);
        assertFalse(success[0]);
    }

    @Test
    public void moreAppsOpensTheStoreAtTheFetchedSuffix() throws Exception {
        server = startServer(context());
        // storeLinkSuffix is static and survives between tests. Resetting it to empty makes the
        // wait below end only on the newly fetched value.
        StoreIntentHelper.storeLinkSuffix = "";

        StoreIntentHelper.openStoreAfterFetch(context());
        waitFor(() -> !StoreIntentHelper.storeLinkSuffix.isEmpty());

        // stubs/apiserver/moreapps.properties holds the app's suffix.
        assertEquals("developer?id=Jalvoro+Channel+Apps", StoreIntentHelper.storeLinkSuffix);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://developer?id=Jalvoro+Channel+Apps", store.getData().toString());
    }
}
