/*
 * Drives MainActivity and MyLocationActivity under Robolectric against an ApiServer that is
 * started in setUp and stopped in tearDown. Current location is switched on, so the pager's
 * current page belongs to the located address. Most tests start MainActivity and wait until
 * ApplicationModules holds a current address with geometry. They then read the current page's
 * address, title and temperature, and compare the temperature with the server's own reply for the
 * same coordinates, converted to Celsius. Other tests push a GPS fix through LocationService and
 * FetchAddressIntentService, pick a search result and hand it back to MainActivity as an activity
 * result, delete a saved place through its confirmation dialog, and dispatch a touch that clears
 * the focus.
 */
package com.jalvoro.channelapp.forecast.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.jalvoro.channelapp.forecast.TestSupport.forecastFromServer;
import static com.jalvoro.channelapp.forecast.TestSupport.savePlace;
import static com.jalvoro.channelapp.forecast.TestSupport.startServer;
import static com.jalvoro.channelapp.forecast.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvoro.channelapp.forecast.MainActivity;
import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.adapter.WeatherPagerAdapter2;
import com.jalvoro.channelapp.forecast.custom.CustomViewPager;
import com.jalvoro.channelapp.forecast.database.ApplicationModules;
import com.jalvoro.channelapp.forecast.database.Preference;
import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.jalvoro.channelapp.forecast.models.weather.WeatherEntity;
import com.jalvoro.channelapp.forecast.service.FetchAddressIntentService;
import com.jalvoro.channelapp.forecast.service.LocationService;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import apiserver.ApiServer;

/**
 * Current location by IP and by a GPS fix, and the manage-places screen, against the replacement server in
 * stubs/apiserver (started on the port of R.string.api_base_url; it places the loopback address
 * in New York).
 */
@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {

    /**
     * The exact formatted address that the search results and the saved list must carry; indexOf
     * compares it with equals, so spacing and commas matter.
     */
    private static final String PARIS = "Paris, Ile-de-France, France";

    /**
     * Each test starts its own server and stops it in tearDown, so no server outlives a test.
     */
    private ApiServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = startServer(context);
        // Must be set before any activity is built. With the flag off, ApplicationModules lists
        // only saved places and no page is given to the current location.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polled by waitFor. The current-location placeholder has no geometry, so this stays false
     * until a lookup has actually stored a located address.
     */
    private boolean currentAddressLocated() {
        Address current = ApplicationModules.getCurrentAddress(context);
        return current != null && current.getGeometry() != null;
    }

    /** The address of the pager's current page. */
    private Address shownAddress(MainActivity main) {
        // Pager positions are not address indexes (the pager also holds advertisement pages), so
        // the adapter maps the current position to an index in ApplicationModules' address list.
        CustomViewPager pager = (CustomViewPager) main.findViewById(R.id.pager);
        WeatherPagerAdapter2 adapter = (WeatherPagerAdapter2) pager.getAdapter();
        return ApplicationModules.getAddressList(context).get(adapter.toAddressIndex(pager.getCurrentItem()));
    }

    private MainActivity startMainLocated() throws InterruptedException {
        // setup() runs create, start and resume. The located address is only stored later, so the
        // activity is returned only after currentAddressLocated holds.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(this::currentAddressLocated);
        return main;
    }

    @Test
    public void ipLookupMakesTheReplacementsPlaceTheCurrentPage() throws Exception {
        MainActivity main = startMainLocated();

        Address shown = shownAddress(main);
        // The current page must be the current-location entry, not a saved place.
        assertTrue(shown.isCurrentAddress);
        assertEquals("New York,United States", shown.getFormatted_address());
        assertEquals(40.7128, shown.getGeometry().getLocation().getLat(), 1e-4);
        assertEquals("New York,United States",
                ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
        // The country code "US" (not the name) reaches ensureLocalCities, which imports its cities.
        waitFor(() -> !ApplicationModules.getInstants().getLocalCities(context).isEmpty());
        // Repeats the waited condition as an assertion, so the test fails here if the wait ends
        // without any local cities.
        assertFalse(ApplicationModules.getInstants().getLocalCities(context).isEmpty());
    }

    /** The temperature on the pager's current page, or null while it shows none. */
    private static Long shownTemperature(CustomViewPager pager) {
        // Asks the adapter for the fragment at the current position and reads the temperature view
        // of that fragment's layout.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        String text = ((TextView) page.getView().findViewById(R.id.tvTemperature)).getText().toString();
        // Only a whole number, optionally negative, counts: "21" gives 21 and "-3" gives -3, while
        // an empty or placeholder text gives null, so a polling caller keeps waiting.
        return text.matches("-?\\d+") ? Long.valueOf(text) : null;
    }

    private static Long celsiusFromServer(double lat, double lng) throws Exception {
        WeatherEntity weather = WeatherUtils.parseWeatherEntity(forecastFromServer(lat, lng));
        // The reply's current temperature goes through the same conversion the page uses.
        // Math.round then gives a long, rounding halves up: 10.5 gives 11, and -3.5 gives -3.
        return Math.round(WeatherUtils.fahrenheitToCelsius(weather.getCurrently().getTemperature()));
    }

    @Test
    public void aLocationFixForANewPlaceShowsThatPlacesWeather() throws Exception {
        MainActivity main = startMainLocated();
        CustomViewPager pager = (CustomViewPager) main.findViewById(R.id.pager);
        Address located = shownAddress(main);
        Long newYork = celsiusFromServer(located.getGeometry().getLocation().getLat(), located.getGeometry().getLocation().getLng());
        // Waits until New York's temperature is drawn first, so the later change can only come
        // from the Sydney fix and not from the first load.
        waitFor(() -> newYork.equals(shownTemperature(pager)));
        assertEquals(newYork, shownTemperature(pager));

        // A GPS fix in Sydney; the device geocoder has no answer, so the replacement names it.
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(-33.8688);
        fix.setLongitude(151.2093);
        // The service is built directly and handed the fix. Any service it starts is only recorded
        // by Robolectric and does not run.
        Robolectric.buildService(LocationService.class).create().get().onLocationChanged(fix);
        Intent fetch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Other services may have been started earlier, so queued intents are skipped until the
        // one that targets FetchAddressIntentService.
        while (!fetch.getComponent().getClassName().equals(FetchAddressIntentService.class.getName())) {
            fetch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Runs the intent service's handler on the recorded intent, synchronously on the test
        // thread.
        Robolectric.buildIntentService(FetchAddressIntentService.class, fetch).handleIntent();

        Long sydney = celsiusFromServer(-33.8688, 151.2093);
        waitFor(() -> sydney.equals(shownTemperature(pager)));
        assertEquals("New South Wales, Australia", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(sydney, shownTemperature(pager));
    }

    @Test
    public void searchedPlacePickedIsSavedAndMainShowsItsPage() throws Exception {
        MainActivity main = startMainLocated();

        main.openLocationSearch();
        // The shadow queues every activity started for a result; earlier entries are skipped until
        // the one for MyLocationActivity.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        while (!request.intent.getComponent().getClassName().equals(MyLocationActivity.class.getName())) {
            request = shadowOf(main).getNextStartedActivityForResult();
        }
        assertEquals(110, request.requestCode);
        // Built from the recorded intent, so the screen receives whatever extras MainActivity put
        // on it.
        MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class, request.intent)
                .setup().get();

        EditText box = (EditText) screen.findViewById(R.id.et_my_location_search);
        box.setText("Paris");
        // The IME search action starts the lookup. Results reach the list later, so the test polls
        // until Paris appears.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) screen.findViewById(R.id.lv_my_location_search);
        waitFor(() -> indexOf(results, PARIS) >= 0);
        int position = indexOf(results, PARIS);
        assertTrue(position >= 0);

        // A row is built through the adapter and clicked. Its handler saves the place, sets the
        // result and finishes the screen.
        results.getAdapter().getView(position, null, results).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(result.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
        assertEquals(PARIS, result.getStringExtra("KEY_FORMATTED_ADDRESS"));
        List<Address> saved = Preference.getAddressList(context);
        // Only one entry: the current location is kept apart from Preference's saved list, under
        // KEY_OBJECT_ADDRESS.
        assertEquals(1, saved.size());
        assertEquals(PARIS, saved.get(0).getFormatted_address());
        assertEquals(48.8566, saved.get(0).getGeometry().getLocation().getLat(), 1e-4);

        // Delivers the result as if the screen had returned. Idling the main looper lets the page
        // switch and any posted updates run before the checks.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(PARIS, shownAddress(main).getFormatted_address());
        // The page is filled for Paris, and the drawer locked while the screen was up opens again.
        assertEquals(PARIS, ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) main.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.START));
    }

    @Test
    public void deletingASavedPlaceAfterConfirmingReportsTheListChanged() {
        // Saved in this order, so adapter position 0 is Berlin and Paris is the one left after the
        // delete.
        savePlace(context, "Berlin, Berlin, Germany", 52.52, 13.405);
        savePlace(context, PARIS, 48.8566, 2.3522);
        MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        RecyclerView saved = (RecyclerView) screen.findViewById(R.id.rv_my_location_saved);
        // A RecyclerView creates no view holders until it is measured and laid out. An exact 1000
        // by 1000 spec gives room for both rows, so position 0 has a holder.
        int size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        saved.measure(size, size);
        saved.layout(0, 0, 1000, 1000);

        // The delete icon only opens a confirmation; nothing is removed until the positive button
        // is pressed.
        saved.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any list updates posted by the confirm handler before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        List<Address> left = Preference.getAddressList(context);
        assertEquals(1, left.size());
        assertEquals(PARIS, left.get(0).getFormatted_address());
        assertEquals(1, saved.getAdapter().getItemCount());
        // The result is set while the screen stays open, so MainActivity learns of the change
        // whenever the screen is closed later.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
    }

    @Test
    public void aTapWhoseHandlerClearsTheSearchBoxFocusLeavesTheScreenRunning() {
        MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        // Under Robolectric the activity reports the focus its shadow is given.
        shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.et_my_location_search));
        // The listener clears the shadow's focus in the middle of dispatch, the way a handler that
        // drops the search box focus would. Returning false leaves the event unconsumed.
        screen.getWindow().getDecorView().setOnTouchListener((view, event) -> {
            shadowOf(screen).setCurrentFocus(null);
            return false;
        });
        long now = SystemClock.uptimeMillis();

        // An ACTION_UP at (5, 5) goes through the activity's own dispatchTouchEvent. The test only
        // requires that the screen is not finishing afterwards.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));

        assertFalse(screen.isFinishing());
    }

    /**
     * Linear scan by formatted address. It returns -1 when the address is absent, which keeps the
     * search test's waitFor polling.
     */
    private static int indexOf(ListView list, String formattedAddress) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (formattedAddress.equals(((Address) list.getAdapter().getItem(i)).getFormatted_address())) {
                return i;
            }
        }
        return -1;
    }
}
