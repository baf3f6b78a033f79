/*
 * Opens RadarActivity over two saved places, Paris first and then Tokyo, and checks what the radar
 * WebView loaded last. That is either the page URL, with the chosen place's coordinates and
 * overlay, or a javascript: URL that sends an overlay switch or a unit change. Every open runs
 * setup and then idles the main looper, so loads posted during start have happened before the URL
 * is read. Other tests check that a chosen overlay is stored and the menu hides, and that the Home
 * entry returns the first place as the result.
 */
package com.jalvoro.channelapp.forecast.activities.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.jalvoro.channelapp.forecast.TestSupport.place;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.database.Preference;
import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.weather.WeatherConstants;
import com.utility.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * The radar screen over two saved places. The WebView is a shadow: what the page receives is the
 * loaded URL, JavaScript included.
 */
@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {

    private static final String PARIS = "Paris, France";
    private static final String TOKYO = "Tokyo, Japan";

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The order matters: position 0 is Paris, which the missing-id test and the Home test both
        // expect.
        Preference.saveDataBase(context, Arrays.asList(place(PARIS, 48.8566, 2.3522), place(TOKYO, 35.6895, 139.6917)));
    }

    private RadarActivity open(Intent intent) {
        RadarActivity activity = Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private RadarActivity openFor(String addressId) {
        // ADDRESS_ID is given a formatted address, because saved places use their formatted
        // address as their id.
        return open(new Intent(context, RadarActivity.class).putExtra("ADDRESS_ID", addressId).putExtra("HIDE_RATE", false));
    }

    private String lastUrl(Activity activity) {
        // Only the most recent load is kept, so a later javascript: call replaces the page URL
        // here.
        return shadowOf((WebView) activity.findViewById(R.id.web_view_radar)).getLastLoadedUrl();
    }

    @Test
    public void savedPlaceLoadsThePageForItsCoordinatesWithTheDefaultOverlay() {
        RadarActivity activity = openFor(TOKYO);

        // No radar type is saved, so the default wind overlay is used, and the coordinates appear
        // exactly as they were stored.
        assertEquals("https://radar.weatherradar.example/en/radar-mobile?lat=35.6895&lng=139.6917&overlay=wind", lastUrl(activity));
    }

    @Test
    public void missingAddressIdShowsTheFirstSavedPlace() {
        // An intent without extras falls back to the first saved place.
        RadarActivity activity = open(new Intent(context, RadarActivity.class));

        assertEquals("https://radar.weatherradar.example/en/radar-mobile?lat=48.8566&lng=2.3522&overlay=wind", lastUrl(activity));
    }

    @Test
    public void pickingAnOverlaySendsItToThePage() {
        RadarActivity activity = openFor(PARIS);

        activity.findViewById(R.id.iv_drop_menu).performClick();
        ViewGroup menu = activity.findViewById(R.id.fr_drop_menu_radar);
        RecyclerView grid = menu.findViewById(R.id.rv_drop_menu);
        // The grid has no view holders until it is measured and laid out; the exact 720 by 1280
        // size ensures that position 4 is bound.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        // Humidity (index 4) has no unit, so the overlay switch is the last thing the page gets.
        grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.view_type_radar_item).performClick();

        assertEquals("javascript:W.store.set('overlay', 'rh')", lastUrl(activity));
        // The choice is stored by its name and the drop menu closes after a pick.
        assertEquals("HUMIDITY", PreferenceHelper.getRadarType(context));
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void pressureUnitChangeResendsTheMetricForThePressureOverlay() {
        // Saved before opening, so the activity starts on the pressure overlay; the unit listener
        // is expected to resend the metric only for that overlay.
        PreferenceHelper.setRadarType(context, "PRESSURE");
        RadarActivity activity = openFor(PARIS);

        // What UnitSettingsDialog does on Done for the pressure unit.
        SharedPreference.setString(context, "PRESSURE_UNIT", "inHg");
        // Runs the listeners registered on the notifier, including the one the open activity
        // added.
        WeatherConstants.pressureUnitNotifier.notifyListeners();

        assertEquals("javascript:W.overlays.pressure.setMetric('inHg')", lastUrl(activity));
    }

    @Test
    public void radarMenuHomeReturnsTheFirstPlaceToTheCaller() {
        RadarActivity activity = openFor(TOKYO);

        // Home from Tokyo still returns Paris, because the result carries the first saved place.
        activity.findViewById(R.id.llHome).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(PARIS, shadow.getResultIntent().getStringExtra("ADDRESS_NAME"));
    }
}
