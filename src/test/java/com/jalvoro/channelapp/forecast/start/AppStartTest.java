/*
 * Walks the app's start path against a local API server, checking that the main screen matches the
 * server's own forecast data. The setting screen runs first and waits for its first-run unit
 * choice. Done records an intent for the main screen, which the test builds itself from that same
 * intent. The values shown are then compared with the forecast JSON fetched for the first stored
 * place. A second start checks that setup is skipped and the stored place is shown again. Each
 * test gets its own server, started in setUp and stopped in tearDown, and several screens are also
 * saved as PNG pictures.
 */
package com.jalvoro.channelapp.forecast.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.jalvoro.channelapp.forecast.TestSupport.forecastFromServer;
import static com.jalvoro.channelapp.forecast.TestSupport.savePlace;
import static com.jalvoro.channelapp.forecast.TestSupport.startServer;
import static com.jalvoro.channelapp.forecast.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvoro.channelapp.forecast.MainActivity;
import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.activities.SettingActivity;
import com.jalvoro.channelapp.forecast.custom.CustomViewPager;
import com.jalvoro.channelapp.forecast.database.ApplicationModules;
import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.jalvoro.channelapp.forecast.models.weather.WeatherEntity;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import apiserver.ApiServer;

/**
 * The start path as a user takes it: the launcher's first-run setup, Done, the main screen and the
 * first place's page, against the replacement server in stubs/apiserver. Each screen is saved as a
 * picture under target/screens/ (README: the command that starts the app).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    /**
     * Created fresh for every test and stopped afterwards, so no test sees another test's server.
     */
    private ApiServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Started before any activity is built, so the first screen's requests already have a
        // server to reach.
        server = startServer(context);
    }

    @After
    public void tearDown() {
        // Runs even when the test fails, so the server does not outlive its test.
        server.stop();
    }

    /**
     * Needs an activity that has been laid out by setup(): with a zero width or height,
     * Bitmap.createBitmap throws instead of drawing.
     */
    private static void savePicture(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is ignored because the directory may already exist from an earlier
        // run.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void doneLeadsToTheMainScreenWithTheWeatherOfTheFirstPlace() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The picture is taken only after the first-run unit choice has been stored, so it shows
        // the chosen unit.
        waitFor(() -> WeatherUtils.isFahrenheit(context));
        savePicture(setting, "1-first-run-setup");

        setting.findViewById(R.id.tvDone).performClick();
        // Robolectric only records started activities, so the test reads the recorded intent and
        // checks where it leads.
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Building from the recorded intent passes along whatever Done put into it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> {
            TextView temperature = main.findViewById(R.id.tvTemperature);
            // Passes only once the view exists and shows some text, so fetching and binding have
            // finished.
            return temperature != null && temperature.getText().length() > 0;
        });
        savePicture(main, "2-main-screen");

        // Index 0 is the place the first run stored, and it is the one the main screen shows
        // first.
        Address place = ApplicationModules.getAddressList(context).get(0);
        double lat = place.getGeometry().getLocation().getLat();
        double lng = place.getGeometry().getLocation().getLng();
        // Expected values come from the same JSON the server returns for those coordinates, so the
        // test follows the server's data rather than fixed numbers.
        WeatherEntity computed = new Gson().fromJson(forecastFromServer(lat, lng), WeatherEntity.class);

        TextView temperature = main.findViewById(R.id.tvTemperature);
        TextView summary = main.findViewById(R.id.tvSummary);
        // The replacement places this machine in the US, so the first run chose °F.
        assertTrue(WeatherUtils.isFahrenheit(context));
        // Fahrenheit was chosen, so the °F value is shown unconverted and rounded: 72.6 gives
        // "73".
        assertEquals(String.valueOf(Math.round(computed.getCurrently().getTemperature())), temperature.getText().toString());
        assertEquals(WeatherUtils.getSummaryText(computed.getCurrently().getSummary(), context), summary.getText().toString());
        // The rain row keeps the chance of rain; the wind speed goes with the wind direction.
        String rain = ((TextView) main.findViewById(R.id.tv_rain_probability)).getText().toString();
        // The probability arrives as a string and the int cast truncates it: "0.357" gives 35.7,
        // which is cut to 35, so the row must end in " 35%".
        assertTrue(rain, rain.endsWith(" " + (int) (Float.parseFloat(computed.getCurrently().getPrecipProbability()) * 100.0F) + "%"));
        String wind = ((TextView) main.findViewById(R.id.tvWind)).getText().toString();
        // startsWith is used because the wind direction follows the speed in the same text.
        assertTrue(wind, wind.startsWith(WeatherUtils.formatWindSpeed(context, computed.getCurrently().getWindSpeed())));

        // Later starts skip the setup and show the stored place's weather again.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With a place already stored, the second setting screen finishes itself at once instead
        // of showing setup.
        assertTrue(again.isFinishing());
        MainActivity later = Robolectric.buildActivity(MainActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        // Compares with the text the first main screen showed, so both starts must show the same
        // temperature.
        waitFor(() -> temperature.getText().toString().equals(((TextView) later.findViewById(R.id.tvTemperature)).getText().toString()));
        assertEquals(temperature.getText().toString(), ((TextView) later.findViewById(R.id.tvTemperature)).getText().toString());
        // The title shows the place's formatted address as stored.
        assertEquals(place.getFormatted_address(), ((TextView) later.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void theTitleNamesTheFirstPlaceAsSoonAsTheMainScreenIsBuilt() {
        // The place is stored before the activity exists, so onCreate can read it.
        savePlace(context, "Paris, France", 48.8566, 2.3522);
        // Only create() runs, with no start or resume, so the title must already be set during
        // onCreate.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals("Paris, France", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
    }

    /**
     * Searches every fragment the pager keeps, because neighbouring pages are alive too. Fragments
     * without a view are skipped, and the result is false when no page matches.
     */
    private static boolean anyPageShows(MainActivity main, String temperature) {
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            View text = page.getView() == null ? null : page.getView().findViewById(R.id.tvTemperature);
            if (text != null && ((TextView) text).getText().toString().equals(temperature)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void swipingToTheNextSavedPlaceShowsItsWeather() throws Exception {
        // Saved as the string "true" before the activity is built, in the same way the places are.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
        savePlace(context, "Paris, France", 48.8566, 2.3522);
        savePlace(context, "Tokyo, Japan", 35.6895, 139.6917);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper's pending tasks, so any dialog posted during start has been shown
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Online with current location off: no "no network" dialog.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            // Only an AlertDialog is rejected; other dialog types may still appear.
            assertFalse(shown instanceof AlertDialog);
        }

        ((CustomViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);

        WeatherEntity tokyo = new Gson().fromJson(forecastFromServer(35.6895, 139.6917), WeatherEntity.class);
        // No Fahrenheit setting is saved in this test, so the page shows Celsius: the server's °F
        // value is converted and then rounded.
        String shown = String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(tokyo.getCurrently().getTemperature())));
        // Any page may hold the match, because the pager keeps several pages built at once.
        waitFor(() -> anyPageShows(main, shown));
        assertTrue(anyPageShows(main, shown));
        assertEquals("Tokyo, Japan", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
    }
}
