/*
 * Keeps city data in two stores: geo places cached as JSON in shared preferences, and famous or
 * local city lists parsed from delimited text and inserted through ApplicationModules.
 * saveGeoPlace, importFamousCities and importLocalCities do their work on the RxJava io scheduler
 * and deliver to empty main-thread handlers, so callers get no result and failures only reach
 * DebugLog. loadGeoPlace reads synchronously from the same preference key that saveGeoPlace
 * writes. ensureLocalCities starts importLocalCities only for a listed country whose local city
 * table is empty.
 */
package com.jalvoro.channelapp.forecast.util;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.content.Context;

import com.jalvoro.channelapp.forecast.database.ApplicationModules;
import com.jalvoro.channelapp.forecast.models.FamousCity;
import com.jalvoro.channelapp.forecast.models.GeoPlace;
import com.jalvoro.channelapp.forecast.models.LocalCity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CityRepository {


    /**
     * Returns at once; the preference write happens later on an io thread, so a loadGeoPlace
     * called right after may not yet see the place.
     */
    public static void saveGeoPlace(Context context, GeoPlace place) {
        Observable.create((ObservableOnSubscribe<Object>) e -> saveGeoPlaceInternal(context, place, e))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<Object>) CityRepository::onPlaceSaved,
                        (io.reactivex.functions.Consumer<Throwable>) DebugLog::loge);
    }

    // Places are cached in preferences as a JSON object keyed by "latitude,longitude"
    private static void saveGeoPlaceInternal(Context context, GeoPlace place, ObservableEmitter e) {
        // A missing key defaults to an empty JSON object, so the first save starts a fresh map.
        String currentPlace = SharedPreference.getString(context, "GEO_PLACES", "{}");
        try {
            JSONObject placesObject = new JSONObject(currentPlace);
            StringBuilder builder = new StringBuilder();
            builder.append(place.latitude).append(",").append(place.longitude);
            // An existing key is left as it is, so saving the same coordinates again does not
            // update the stored fields; true is emitted either way.
            if (!placesObject.has(builder.toString().trim())) {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                // Gson serialises the place, and the result is parsed again so it nests as a JSON
                // object rather than as a quoted string.
                String json = gson.toJson(place);
                JSONObject newObject = new JSONObject(json);
                DebugLog.loge("Save Place:\n" + newObject.toString());
                placesObject.put(builder.toString().trim(), newObject);
                SharedPreference.setString(context, "GEO_PLACES", placesObject.toString());
            }
            e.onNext(true);
        } catch (Exception ex) {
            DebugLog.loge(ex);
           e.onError(ex);
        }
        e.onComplete();
    }

    /**
     * Synchronous lookup; lat and lng must give the same text the saved coordinates produced, e.g.
     * a place stored under "10.5,20.25" is found with lat "10.5" and lng "20.25" but not with
     * "10.50". Returns null when the key is absent or the JSON cannot be parsed.
     */
    public static GeoPlace loadGeoPlace(Context context, String lat, String lng) {
        StringBuilder builder = new StringBuilder();
        String currentPlace = SharedPreference.getString(context, "GEO_PLACES", "{}");
        builder.append(lat).append(",").append(lng);
        try {
            JSONObject placesObject = new JSONObject(currentPlace);
            if (placesObject.has(builder.toString().trim())) {
                JSONObject placeObject = placesObject.getJSONObject(builder.toString().trim());
                Type placeType = new com.google.gson.reflect.TypeToken<GeoPlace>(){}.getType();
                com.google.gson.Gson gson = new com.google.gson.Gson();
                GeoPlace place = gson.fromJson(String.valueOf(placeObject), placeType);
                DebugLog.loge("Get Place:\n" + placeObject);
                return place;
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
        return null;
    }

    /**
     * Runs on the caller's thread up to and including the database read; only the import itself is
     * asynchronous. A null context, a null or empty code, or an unlisted country does nothing.
     */
    public static void ensureLocalCities(Context context, String countryCode) {
        try {
            if (context != null && countryCode != null && !countryCode.isEmpty()) {
                for (int i = 0; i < LocalCityCountries.CODES.length; i++) {
                    // Case-insensitive, so "us" matches "US"; the loop stops at the first match.
                    if (LocalCityCountries.CODES[i].equalsIgnoreCase(countryCode)) {
                        List<LocalCity> cities = ApplicationModules.getInstants().getLocalCities(context);
                        // Imports only into an empty table, so an existing list is never merged or
                        // refreshed here.
                        if (cities == null || cities.isEmpty()) {
                            CityRepository.importLocalCities(context, WeatherUtils.readLocalCityData(context, countryCode));
                        }
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Parses and inserts on an io thread; the caller gets no completion signal.
     */
    public static void importFamousCities(Context context, String data) {
        Observable.create((ObservableOnSubscribe<Object>) e -> parseFamousCities(data, context, e))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<Object>) CityRepository::onFamousCitiesImported,
                        (io.reactivex.functions.Consumer<Throwable>) DebugLog::loge);
    }

    // Entries are separated by "[dev]", fields by ';': index 1 country, 2 city, 3 latitude, 4 longitude
    private static void parseFamousCities(String data, Context context, ObservableEmitter e) {
        try {
            DebugLog.logd("insertFamousCities: \n" +data);
        // A null context or null or empty data skips the insert but still emits true.
        if(context != null&& data != null && !data.isEmpty()) {
            String[] allCities = data.split("\\[dev\\]");
            String splitter = "\\;";
            List<FamousCity> cities = new ArrayList<>();
            for (int i = 0; i < allCities.length; i++) {
                try {
                    String[] locationData = allCities[i].split(splitter);
                    // A short entry is skipped like an unparsable one; the other cities are inserted.
                    String country = locationData[1].replaceAll("\"", "");
                    String city = locationData[2].replaceAll("\"", "");
                    // replaceAll strips every double quote but leaves surrounding spaces in place.
                    String address = city + ", " + country;
                    double latitude = Double.parseDouble(locationData[3].replaceAll("\"", ""));
                    double longitude = Double.parseDouble(locationData[4].replaceAll("\"", ""));
                    // City "Singapore" with country "Singapore" gives "Singapore", while "Paris"
                    // with "France" keeps "Paris, France".
                    address = city.equals(country) ? country : address;

                    FamousCity cityObj = new FamousCity();
                    cityObj.address_name = address;
                    cityObj.search_name = WeatherUtils.normalizeText(address);
                    cityObj.city_name = city;
                    cityObj.country_name = country;
                    cityObj.latitude = latitude;
                    cityObj.longitude = longitude;
                    cities.add(cityObj);
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException exc) {
                    DebugLog.loge(exc);
                }
            }
            // The batch goes in as one call, even when every entry was skipped and the list is
            // empty.
            ApplicationModules.getInstants().insertFamousCity(context, cities);
        }
            e.onNext(true);
        } catch (Exception ex) {
            DebugLog.loge(ex);
            e.onError(ex);
        }
        e.onComplete();
    }

    /**
     * Success handler for importFamousCities; ignores the emitted true.
     */
    private static void onFamousCitiesImported(Object o) {
    }

    /**
     * Same threading as importFamousCities; ensureLocalCities calls it with the text from
     * WeatherUtils.readLocalCityData.
     */
    public static void importLocalCities(Context context, String data) {
        Observable.create((ObservableOnSubscribe<Object>) e -> parseLocalCities(context, data, e))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<Object>) CityRepository::onLocalCitiesImported,
                        (io.reactivex.functions.Consumer<Throwable>) DebugLog::loge);
    }

    private static void onLocalCitiesImported(Object o) {
    }

    /**
     * Same entry format and skipping rules as parseFamousCities, except that the address is always
     * "city, country", even when the two are equal.
     */
    private static void parseLocalCities(Context context, String data, ObservableEmitter e) {
        try {
            if (context != null && data != null && !data.isEmpty()) {
                String[] allCities = data.split("\\[dev\\]");
                String splitter = "\\;";
                List<LocalCity> cities = new ArrayList<>();
                for (int i = 0; i < allCities.length; i++) {
                    try {
                        String[] locationData = allCities[i].split(splitter);
                        String country = locationData[1].replaceAll("\"", "");
                        String city = locationData[2].replaceAll("\"", "");
                        String address = city + ", " + country;
                        double latitude = Double.parseDouble(locationData[3].replaceAll("\"", ""));
                        double longitude = Double.parseDouble(locationData[4].replaceAll("\"", ""));

                        LocalCity cityObj = new LocalCity();
                        cityObj.address_name = address;
                        cityObj.search_name = WeatherUtils.normalizeText(address);
                        cityObj.city_name = city;
                        cityObj.country_name = country;
                        cityObj.latitude = latitude;
                        cityObj.longitude = longitude;
                        cities.add(cityObj);
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException exc) {
                        DebugLog.loge(exc);
                    }
                }
                // Inserted in one batch, which may be empty.
                ApplicationModules.getInstants().insertLocalCities(context, cities);
            }
            e.onNext(true);
        } catch (Exception ex) {
            DebugLog.loge(ex);
            e.onError(ex);
        }
        e.onComplete();
    }

    /**
     * Success handler for saveGeoPlace; ignores the emitted true.
     */
    private static void onPlaceSaved(Object o) {
    }
}
