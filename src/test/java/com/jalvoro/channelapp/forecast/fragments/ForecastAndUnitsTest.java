/*
 * Saves Paris as the only place, with current location off, and starts MainActivity against an
 * ApiServer. Setup waits until the reply is cached under Paris's id and the Paris home page shows
 * a temperature. Tests then use that cached reply as the expected values: switching to Fahrenheit
 * in UnitSettingsDialog, opening the more-days and more-hours lists, and showing
 * WeatherDetailDialog for a day and then an hour. The Paris page is found by scanning the
 * HomeFragments for the one whose Address argument has the Paris formatted address.
 */
package com.jalvoro.channelapp.forecast.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.jalvoro.channelapp.forecast.TestSupport.savePlace;
import static com.jalvoro.channelapp.forecast.TestSupport.startServer;
import static com.jalvoro.channelapp.forecast.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvoro.channelapp.forecast.MainActivity;
import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.database.ApplicationModules;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.jalvoro.channelapp.forecast.models.weather.DataDay;
import com.jalvoro.channelapp.forecast.models.weather.WeatherEntity;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import apiserver.ApiServer;

/**
 * The home page of a saved place, filled from the replacement server in stubs/apiserver (started on
 * the port of R.string.api_base_url), then the unit settings dialog and the more-days list.
 */
@RunWith(RobolectricTestRunner.class)
public class ForecastAndUnitsTest {

    /**
     * Must equal the saved formatted address, because page() matches the fragments' Address
     * arguments against it.
     */
    private static final String PARIS = "Paris, Ile-de-France, France";

    private ApiServer server;
    private Context context;
    private Address paris;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = startServer(context);
        // Saved before the activity is built, so the pager includes a page for it.
        paris = savePlace(context, PARIS, 48.8566, 2.3522);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // With current location off, the first start loads no page; coming back to the app
        // (onResume -> refreshPage) loads the visible one.
        controller.pause().resume();
        // Waits for both the cached reply and the drawn temperature; either can be present without
        // the other.
        waitFor(() -> shownWeather() != null && !text(R.id.tvTemperature).isEmpty());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The reply the home page drew, as it saved it for the place. */
    private WeatherEntity shownWeather() {
        // Uses the id ApplicationModules derives for the saved place, which is its formatted
        // address.
        return ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(paris));
    }

    /** The page of the place (pages 0 and 2 are the advertisement entry). */
    private View page() {
        // Pages are HomeFragments, and the one whose Address argument names Paris is the place's
        // own page.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment && fragment.getView() != null
                    && PARIS.equals(((Address) fragment.getArguments().getSerializable("Address")).getFormatted_address())) {
                return fragment.getView();
            }
        }
        return null;
    }

    private String text(int id) {
        View page = page();
        TextView view = page == null ? null : (TextView) page.findViewById(id);
        // Gives an empty string while no page or view exists, so setup's waitFor keeps polling
        // instead of throwing.
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void doneWithFahrenheitRedrawsTheHomeTemperatureInFahrenheit() {
        WeatherEntity weather = shownWeather();
        double fahrenheit = weather.getCurrently().getTemperature();
        // Celsius is the starting unit, and the shown value is the reply's Fahrenheit temperature
        // converted and rounded.
        assertEquals("C", text(R.id.tvTypeTemperature));
        assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(fahrenheit)),
                Long.parseLong(text(R.id.tvTemperature)));

        main.findViewById(R.id.ll_unit_settings).performClick();
        // idleFor advances the looper clock by 600 ms, so delayed posts such as showing the dialog
        // get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        UnitSettingsDialog dialog = (UnitSettingsDialog) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(dialog);
        View dialogView = dialog.getView();
        // The toggle flips the temperature unit, and Done applies it to the open pages.
        dialogView.findViewById(R.id.tg_temperature).performClick();
        dialogView.findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(WeatherUtils.isFahrenheit(context));
        assertEquals("F", text(R.id.tvTypeTemperature));
        // In Fahrenheit the reply's value is only rounded, with no conversion.
        assertEquals(String.valueOf(Math.round(fahrenheit)), text(R.id.tvTemperature));
    }

    @Test
    public void moreDaysListsTheRepliesDaysForThePlace() {
        List<DataDay> days = shownWeather().getDaily().getData();
        assertFalse(days.isEmpty());

        page().findViewById(R.id.llMoreDay).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(PARIS, ((TextView) main.findViewById(R.id.tv_address_name)).getText().toString());
        ListView list = (ListView) main.findViewById(R.id.lvDay);
        assertEquals(View.VISIBLE, list.getVisibility());
        // One row per day of the reply, in the same order, as the loop over times confirms.
        assertEquals(days.size(), list.getAdapter().getCount());
        for (int i = 0; i < days.size(); i++) {
            assertEquals(days.get(i).getTime(), ((DataDay) list.getAdapter().getItem(i)).getTime());
        }

        // A row shows its content, its weekday and date as in the place (the day starts at the
        // place's midnight).
        View row = list.getAdapter().getView(0, null, list);
        // Idling lets anything the row posted while it was built finish before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_detail_weather_item).getVisibility());
        java.text.DateFormat placeDay = new java.text.SimpleDateFormat("EEEE", java.util.Locale.getDefault());
        java.text.DateFormat placeDate = android.text.format.DateFormat.getMediumDateFormat(context);
        // Both formats use the reply's timezone, so the device's default zone cannot move the
        // expected weekday or date.
        placeDay.setTimeZone(java.util.TimeZone.getTimeZone(shownWeather().getTimezone()));
        placeDate.setTimeZone(placeDay.getTimeZone());
        // Day times are in seconds and are multiplied by 1000 for the formatters.
        assertEquals(placeDay.format(days.get(0).getTime() * 1000L),
                ((TextView) row.findViewById(R.id.tvDateHourly)).getText().toString());
        assertEquals(placeDate.format(days.get(0).getTime() * 1000L),
                ((TextView) row.findViewById(R.id.tvTimeHour)).getText().toString());
    }

    @Test
    public void itemPopupShowsAnHoursTemperatureAfterADay() {
        WeatherEntity weather = shownWeather();
        WeatherDetailDialog popup = new WeatherDetailDialog();
        // The same dialog object shows a day first and then an hour. The check is that the hour
        // view still shows its temperature after a day was shown.
        popup.showForecastItemDialog(main, weather.getDaily().getData().get(0), null, 0, weather.getTimezone(), "0.5");
        popup.showForecastItemDialog(main, null, weather.getHourly().getData().get(0), 0, weather.getTimezone(), "0.5");

        // The latest dialog is the one opened for the hour.
        TextView temperature = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tvTemperature);
        assertEquals(View.VISIBLE, temperature.getVisibility());
        assertEquals(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(
                weather.getHourly().getData().get(0).getTemperature()))), temperature.getText().toString());
    }

    @Test
    public void moreHoursRowsShowTheMoonPhaseOfTheFirstDay() {
        DataDay today = shownWeather().getDaily().getData().get(0);

        page().findViewById(R.id.llMoreHour).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) main.findViewById(R.id.lvHour);
        View row = list.getAdapter().getView(0, null, list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_detail_weather_item).getVisibility());
        // The row text only has to end with the phase name for the first day's moonPhase, so any
        // prefix before it is allowed.
        assertTrue(((TextView) row.findViewById(R.id.tv_moon_phases)).getText().toString().endsWith(
                WeatherUtils.getMoonPhaseName(Double.parseDouble(today.getMoonPhase()), context)));
    }
}
