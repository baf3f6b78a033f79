/*
 * Checks the storage classes on a fresh Robolectric application. Preference keeps saved addresses
 * in insertion order and removes them by formatted address. ApplicationModules puts the
 * current-location entry first when KEY_CURRENT_LOCATION is on, and caches weather replies by
 * address id and by day. CityRepository imports city lists from a semicolon-separated text.
 * PreferenceHelper flags written as a string read back as a boolean, and the other way round.
 */
package com.jalvoro.channelapp.forecast.database;

import android.app.Application;

import com.google.gson.Gson;
import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.jalvoro.channelapp.forecast.models.weather.WeatherEntity;
import com.jalvoro.channelapp.forecast.util.CityRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jalvoro.channelapp.forecast.TestSupport.place;
import static com.jalvoro.channelapp.forecast.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class AddressStoreTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void savedAddressesReadBackInOrderAndRemoveByName() {
        // Robolectric gives every test fresh preferences, so the list starts empty.
        assertTrue(Preference.getAddressList(app).isEmpty());

        Preference.saveAddress(app, place("Paris, France", 48.85, 2.35));
        Preference.saveAddress(app, place("Hanoi, Vietnam", 21.03, 105.85));

        List<Address> saved = Preference.getAddressList(app);
        assertEquals(2, saved.size());
        assertEquals("Paris, France", saved.get(0).getFormatted_address());
        assertEquals(105.85, saved.get(1).getGeometry().getLocation().getLng(), 1e-9);
        // Places added through saveAddress are never marked as the current address.
        assertFalse(saved.get(0).isCurrentAddress);

        Preference.removeAddressInDB(app, "Paris, France");
        saved = Preference.getAddressList(app);
        assertEquals(1, saved.size());
        assertEquals("Hanoi, Vietnam", saved.get(0).getFormatted_address());
    }

    @Test
    public void currentAddressComesFirstUnderItsOwnId() {
        Preference.saveAddress(app, place("Paris, France", 48.85, 2.35));
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        // The current place is stored as one object under KEY_OBJECT_ADDRESS, apart from the saved
        // list, and is only listed while the flag is on.
        PreferenceHelper.saveObjectSPR(place("Berlin, Germany", 52.52, 13.40), "KEY_OBJECT_ADDRESS", app);

        List<Address> all = ApplicationModules.getAddressList(app);
        assertEquals(2, all.size());
        assertTrue(all.get(0).isCurrentAddress);
        assertEquals("Berlin, Germany", all.get(0).getFormatted_address());
        // The current entry's id is the constant CURRENT_ADDRESS, while a saved place's id is its
        // formatted address.
        assertEquals("CURRENT_ADDRESS", ApplicationModules.getAddressId(all.get(0)));
        assertEquals("Paris, France", ApplicationModules.getAddressId(all.get(1)));

        assertEquals(52.52, ApplicationModules.getAddressById(app, "CURRENT_ADDRESS").getGeometry().getLocation().getLat(), 1e-9);
        assertEquals("Paris, France", ApplicationModules.getAddressByName(app, "Paris, France").getFormatted_address());
        // Lookup by name also accepts the CURRENT_ADDRESS id and returns the current entry.
        assertTrue(ApplicationModules.getAddressByName(app, "CURRENT_ADDRESS").isCurrentAddress);
    }

    @Test
    public void currentLocationWithoutStoredPlaceGivesLabelledPlaceholder() {
        // The flag is on but no object is stored. The list still gets a current entry: a
        // placeholder labelled txt_current_location, with no geometry. Lookup by id gives null.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);

        List<Address> all = ApplicationModules.getAddressList(app);
        assertEquals(1, all.size());
        assertTrue(all.get(0).isCurrentAddress);
        assertNull(all.get(0).getGeometry());
        assertEquals(app.getString(R.string.txt_current_location), all.get(0).getFormatted_address());
        assertNull(ApplicationModules.getAddressById(app, "CURRENT_ADDRESS"));
    }

    @Test
    public void currentLocationOffListsOnlySavedAddresses() {
        Preference.saveAddress(app, place("Paris, France", 48.85, 2.35));
        // The flag is off, so the stored current object is ignored even though it exists.
        PreferenceHelper.saveObjectSPR(place("Berlin, Germany", 52.52, 13.40), "KEY_OBJECT_ADDRESS", app);

        List<Address> all = ApplicationModules.getAddressList(app);
        assertEquals(1, all.size());
        assertEquals("Paris, France", all.get(0).getFormatted_address());
    }

    /**
     * A minimal reply in the shape the weather models parse. Times are in seconds, and offset,
     * precipProbability and moonPhase are read back as strings, which is why the assertions parse
     * them.
     */
    private static final String FORECAST = "{\"latitude\":48.85,\"longitude\":2.35,\"timezone\":\"Europe/Paris\",\"offset\":1,"
            + "\"currently\":{\"time\":1700000000,\"summary\":\"Clear\",\"icon\":\"clear-day\",\"temperature\":50.5,"
            + "\"precipProbability\":0.2,\"pressure\":1012.3,\"windBearing\":270},"
            + "\"hourly\":{\"data\":[{\"time\":1700000000,\"temperature\":50.5},{\"time\":1700003600,\"temperature\":49.1}]},"
            + "\"daily\":{\"data\":[{\"time\":1699916400,\"temperatureMin\":41.0,\"temperatureMax\":55.2,\"moonPhase\":0.05,"
            + "\"sunriseTime\":1699944000,\"sunsetTime\":1699978000}]}}";

    @Test
    public void weatherIsCachedPerAddressId() {
        WeatherEntity paris = new Gson().fromJson(FORECAST, WeatherEntity.class);
        ApplicationModules modules = ApplicationModules.getInstants();

        // Taken before the save: saving stamps updatedTime with the current time, so the cached
        // value can be no earlier.
        long before = System.currentTimeMillis();
        modules.saveWeatherData(app, "Paris, France", paris);

        WeatherEntity cached = modules.getWeatherData(app, "Paris, France");
        assertNotNull(cached);
        assertTrue(cached.getUpdatedTime() >= before);
        assertEquals("Europe/Paris", cached.getTimezone());
        assertEquals(1f, Float.parseFloat(cached.getOffset()), 0f);
        assertEquals("Clear", cached.getCurrently().getSummary());
        assertEquals(0.2f, Float.parseFloat(cached.getCurrently().getPrecipProbability()), 1e-6f);
        assertEquals(2, cached.getHourly().getData().size());
        assertEquals(49.1, cached.getHourly().getData().get(1).getTemperature(), 1e-9);
        assertEquals(55.2, cached.getDaily().getData().get(0).getTemperatureMax(), 1e-9);
        assertEquals(0.05, Double.parseDouble(cached.getDaily().getData().get(0).getMoonPhase()), 1e-9);

        // Each address id has its own cache entry: CURRENT_ADDRESS is empty at first, and writing
        // it leaves the Paris entry unchanged.
        assertNull(modules.getWeatherData(app, "CURRENT_ADDRESS"));
        modules.saveWeatherData(app, "CURRENT_ADDRESS", new Gson().fromJson("{\"timezone\":\"Asia/Bangkok\"}", WeatherEntity.class));
        assertEquals("Asia/Bangkok", modules.getWeatherData(app, "CURRENT_ADDRESS").getTimezone());
        assertEquals("Europe/Paris", modules.getWeatherData(app, "Paris, France").getTimezone());
    }

    @Test
    public void hourlyWeatherIsCachedPerDayAndAddress() {
        WeatherEntity paris = new Gson().fromJson(FORECAST, WeatherEntity.class);
        ApplicationModules modules = ApplicationModules.getInstants();

        // Keyed by both a day timestamp and an address id.
        modules.saveHourlyWeatherData(app, 1699916400L, "Paris, France", paris);

        assertEquals(2, modules.getHourlyWeatherData(app, 1699916400L, "Paris, France").getHourly().getData().size());
        // 1700002800 is 86400 seconds, one day, after the saved key, so the same place on another
        // day has no entry.
        assertNull(modules.getHourlyWeatherData(app, 1700002800L, "Paris, France"));
        assertNull(modules.getHourlyWeatherData(app, 1699916400L, "CURRENT_ADDRESS"));
    }

    @Test
    public void aShortCityEntryIsSkippedAndTheOtherCitiesAreImported() throws Exception {
        // Entries are separated by "[dev]" and fields by ";": code, country, city, latitude,
        // longitude. Berlin has only three fields, so it is skipped and two cities remain.
        String data = "FR;France;Paris;48.8566;2.3522[dev]DE;Germany;Berlin[dev]GB;United Kingdom;London;51.5074;-0.1278";
        ApplicationModules modules = ApplicationModules.getInstants();

        CityRepository.importFamousCities(app, data);
        CityRepository.importLocalCities(app, data);
        // Both imports are waited on before their lists are read.
        waitFor(() -> !modules.getFamousCities(app).isEmpty() && !modules.getLocalCities(app).isEmpty());

        assertEquals(2, modules.getFamousCities(app).size());
        // Input order is kept, with London after Paris, and address_name is formed as "city,
        // country".
        assertEquals("London, United Kingdom", modules.getFamousCities(app).get(1).address_name);
        assertEquals(2, modules.getLocalCities(app).size());
        assertEquals("Paris, France", modules.getLocalCities(app).get(0).address_name);
    }

    @Test
    public void flagSavedOneWayReadsTheSameTheOtherWay() {
        // A string "true" reads as boolean true, and a boolean written reads back as the string
        // "true" or "false".
        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", app);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", app));

        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        assertTrue(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", app)));
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));

        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, app);
        assertFalse(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", app)));
        // A key that was never written reads as false.
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", app));
    }
}
