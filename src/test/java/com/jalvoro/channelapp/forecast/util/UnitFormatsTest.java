/*
 * Checks how units and times are formatted for display: forecast values arrive in °F, mph, inches
 * and hPa and are converted to the unit saved in preferences. The default cases rely on nothing
 * being saved when each test starts. Widget subclasses the 5x3 widget provider to reach its
 * protected wind text and clock format, so the widget and the home page can be compared. bindHour
 * binds one hour row through the real adapter.
 */
package com.jalvoro.channelapp.forecast.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.jalvoro.channelapp.forecast.adapter.HourAdapter;

import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.models.Precipitation;
import com.jalvoro.channelapp.forecast.models.Pressure;
import com.jalvoro.channelapp.forecast.models.WindSpeed;
import com.jalvoro.channelapp.forecast.models.weather.DataHour;
import com.jalvoro.channelapp.forecast.widgets.transparent.WidgetTransparentProvider_5x3;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;

/**
 * The values and unit labels the screens show. The forecast arrives in °F, mph, inches and hPa.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitFormatsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Reaches the widget's own wind text and clock format. */
    private static class Widget extends WidgetTransparentProvider_5x3 {
        /**
         * Calls the widget's protected method with the same mph input that WeatherUtils gets.
         */
        String wind(Context context, double mph) {
            return getWindSpeedText(context, mph);
        }

        String clock(Context context) {
            // clockFormat is only refreshed by updateFormatPreferences, so it is called before the
            // field is read.
            updateFormatPreferences(context);
            return clockFormat;
        }
    }

    /** One hour of the forecast, 2023-11-14 22:13:20 UTC, 50 °F. */
    private HourAdapter.HourViewHolder bindHour(boolean use12Hour) {
        DataHour hour = new Gson().fromJson(
                "{\"time\":1700000000,\"temperature\":50,\"summary\":\"Clear\",\"icon\":\"clear-day\"}",
                DataHour.class);
        HourAdapter adapter = new HourAdapter(context, new ArrayList<>(Collections.singletonList(hour)),
                0, false, use12Hour, null, null);
        // FrameLayout is only a parent for inflating the row, and 0 is the view type.
        HourAdapter.HourViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 0);
        return holder;
    }

    @Test
    public void hourRowShowsCelsiusAnd24HourTime() {
        HourAdapter.HourViewHolder holder = bindHour(false);
        // No Fahrenheit setting is saved, so 50 °F becomes (50 − 32) × 5 / 9 = 10.
        assertEquals("10", holder.temperatureText.getText().toString());
        // "22:13" is the UTC time from the hour's timestamp, written in 24-hour form.
        assertEquals("22:13", holder.timeText.getText().toString());
    }

    @Test
    public void hourRowShows12HourTime() {
        assertEquals("10:13 PM", bindHour(true).timeText.getText().toString());
    }

    @Test
    public void temperatureUnitFollowsTheSavedSetting() {
        assertEquals(false, WeatherUtils.isFahrenheit(context));
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        assertEquals(true, WeatherUtils.isFahrenheit(context));
    }

    @Test
    public void windSpeedInTheSavedUnit() {
        // No saved unit: km/h.
        assertEquals("16 km/h", WeatherUtils.formatWindSpeed(context, 10));
        SharedPreference.setString(context, "WIND_SPEED_UNIT", WindSpeed.Ms.toString());
        // 10 mph is about 4.47 m/s, 8.69 knots and 14.67 ft/s, so the results below are 4, 9 and
        // 15, which shows rounding.
        assertEquals("4 m/s", WeatherUtils.formatWindSpeed(context, 10));
        SharedPreference.setString(context, "WIND_SPEED_UNIT", WindSpeed.Knot.toString());
        assertEquals("9 knot", WeatherUtils.formatWindSpeed(context, 10));
        SharedPreference.setString(context, "WIND_SPEED_UNIT", WindSpeed.Fts.toString());
        assertEquals("15 ft/s", WeatherUtils.formatWindSpeed(context, 10));
        SharedPreference.setString(context, "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
        assertEquals("10 mph", WeatherUtils.formatWindSpeed(context, 10));
    }

    @Test
    public void widgetWindTextAgreesWithTheHomePage() {
        Widget widget = new Widget();
        for (WindSpeed unit : WindSpeed.values()) {
            SharedPreference.setString(context, "WIND_SPEED_UNIT", unit.toString());
            // 23.5 mph is tried against every unit, so the widget and the home page must agree on
            // both conversion and rounding.
            assertEquals(WeatherUtils.formatWindSpeed(context, 23.5), widget.wind(context, 23.5));
        }
    }

    @Test
    public void pressureInTheSavedUnit() {
        // No saved unit: mbar.
        assertEquals("1013 mbar", WeatherUtils.formatPressure(context, 1013.25));
        SharedPreference.setString(context, "PRESSURE_UNIT", Pressure.mmHg.toString());
        // 1013.25 hPa is 760.0 mmHg and about 29.92 inHg, which rounds to "30".
        assertEquals("760 mmHg", WeatherUtils.formatPressure(context, 1013.25));
        SharedPreference.setString(context, "PRESSURE_UNIT", Pressure.inHg.toString());
        assertEquals("30 inHg", WeatherUtils.formatPressure(context, 1013.25));
        SharedPreference.setString(context, "PRESSURE_UNIT", Pressure.hPa.toString());
        assertEquals("1013 hPa", WeatherUtils.formatPressure(context, 1013.25));
    }

    @Test
    public void precipitationInMillimetres() {
        // 0.1 in × 25.4 = 2.54 mm, and the tolerance allows for floating-point error.
        assertEquals(2.54, WeatherUtils.inchToMm(0.1), 1e-9);
    }

    @Test
    public void unitChoicesAreLabelledInDeclarationOrder() {
        // The labels must come back in this exact order, since the lists are compared with equals.
        assertEquals(Arrays.asList("mph", "km/h", "m/s", "knot", "ft/s"), WindSpeed.getList(context));
        assertEquals(Arrays.asList("mmHg", "inHg", "hPa", "mbar"), Pressure.getList(context));
        assertEquals(Arrays.asList("mm", "in"), Precipitation.getList(context));
    }

    @Test
    public void theSystemDateFormatGivesThePlacesDay() {
        // 2023-11-14 22:13:20 UTC is already the 15th at UTC+14.
        TimeZone deviceZone = TimeZone.getDefault();
        // Setting the default zone to UTC means the device zone cannot decide the day: only the
        // offset or zone passed in counts.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // The offset is in milliseconds: 14 × 3600000 = 50,400,000 ms, which is 14 hours.
            assertEquals("Nov 15, 2023", DateHelper.formatDateWithSettings(context, 1700000000000L, 14 * 3600000));
            assertEquals("Nov 15, 2023", DateHelper.formatDateInTimeZone(context, 1700000000000L, "Pacific/Kiritimati"));
        } finally {
            // Restored in finally, so later tests do not run in UTC even if an assertion fails.
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void clockFormatFollowsTheSavedSetting() {
        Widget widget = new Widget();
        // "24h" is what is returned when no clock setting has been saved.
        assertEquals("24h", widget.clock(context));
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", context);
        assertEquals("12h", widget.clock(context));
    }
}
