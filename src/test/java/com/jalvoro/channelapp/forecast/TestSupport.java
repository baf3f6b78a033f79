/*
 * Helpers shared by the Robolectric tests. They start the test server on the app's configured
 * port, pump the paused main looper until a condition holds, run background work while the looper
 * keeps turning, fetch raw forecast JSON and build or save places.
 */
package com.jalvoro.channelapp.forecast;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jalvoro.channelapp.forecast.database.Preference;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.jalvoro.channelapp.forecast.models.location.Geometry;
import com.jalvoro.channelapp.forecast.models.location.Location;
import com.jalvoro.channelapp.forecast.network.UrlBuilder;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** Steps the tests share: the replacement server, waiting on the main looper, saved places. */
public final class TestSupport {

    /** Starts the replacement server of stubs/apiserver on the port of R.string.api_base_url. */
    public static ApiServer startServer(Context context) throws Exception {
        // Only the port is taken from the configured base URL.
        return ApiServer.start(URI.create(context.getString(R.string.api_base_url)).getPort());
    }

    /** Runs the main looper, where Volley and Rx deliver, until done or 15 s pass. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before each round. The 20 ms of real sleep lets other threads
        // progress. On timeout nothing is thrown, so the caller has to assert.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more pass runs anything posted after done became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the work on its own thread, as JobIntentService would, while the main looper (handler
     * posts, Volley replies, delayed finishes) runs here, until the work ends and done holds or 20 s pass.
     */
    public static void runOnWorkerThread(Runnable work, BooleanSupplier done) throws InterruptedException {
        Thread worker = new Thread(work);
        worker.start();
        long end = System.currentTimeMillis() + 20000;
        // Keeps going while the worker lives or done is false, but stops at 20 s even if the
        // worker is still running. idleFor advances looper time so delayed posts fire.
        while ((worker.isAlive() || !done.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Waits at most one more second and returns even if the worker is still alive.
        worker.join(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The forecast the replacement server gives for the place, as JSON. */
    public static String forecastFromServer(double lat, double lng) throws Exception {
        try (InputStream in = new URL(UrlBuilder.buildWeatherUrl(lat, lng, 0L)).openStream();
             Scanner scanner = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter makes next() return the whole stream as one token; an empty body
            // throws NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }

    public static Address place(String name, double lat, double lng) {
        Address address = new Address();
        // Only the name and coordinates are set; every other field keeps its default.
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    /** Saves the place as the user's next saved place. */
    public static Address savePlace(Context context, String name, double lat, double lng) {
        Address address = place(name, lat, lng);
        // The place is returned so a test can compare against it later.
        Preference.saveAddress(context, address);
        return address;
    }
}
