/*
 * Keeps the app's saved data as JSON strings in shared preferences: the address list (through
 * Preference and PreferenceHelper), two bundled city lists, a history of search results, and
 * weather data per address and per day. saveAddressSearched writes three maps that
 * searchAddressHaveBeenSearchedInLocal reads back: ADDRESS_SEARCHED maps a coordinate key to a
 * result, and the other two map normalized text to that coordinate key. searchLocal runs on an io
 * thread, merges matches from that history, the famous cities and the local cities in that order,
 * and hands the list to a listener on the main thread. Hourly weather is keyed by day and address,
 * and clearOldDataOfHourlyWeather prunes the days that have passed.
 */
package com.jalvoro.channelapp.forecast.database;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.models.FamousCity;
import com.jalvoro.channelapp.forecast.models.LocalCity;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.jalvoro.channelapp.forecast.models.location.Geometry;
import com.jalvoro.channelapp.forecast.models.location.Location;
import com.jalvoro.channelapp.forecast.models.search.SearchAddress;
import com.jalvoro.channelapp.forecast.models.search.SearchAddressEntity;
import com.jalvoro.channelapp.forecast.models.weather.WeatherEntity;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.utility.DataUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationModules {
    /**
     * Shared instance, created on the first getInstants call.
     */
    private static ApplicationModules applicationModules;


    /**
     * Creates the instance lazily on first call and returns that same object on every later call.
     */
    public static ApplicationModules getInstants() {
        if (applicationModules == null) {
            applicationModules = new ApplicationModules();
        }

        return applicationModules;
    }

    /**
     * Returns "CURRENT_ADDRESS" for the current-location entry, otherwise the trimmed formatted
     * address, so the id does not depend on coordinates; a null address throws inside the try and
     * yields "".
     */
    public static String getAddressId(Address address) {
        try {
            StringBuilder id = new StringBuilder();

            if (address.isCurrentAddress) {
                id.append("CURRENT_ADDRESS");
            } else {
                id.append(address.getFormatted_address());
            }

            return id.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * When the KEY_CURRENT_LOCATION flag is set, the current-location entry is always first, even
     * when nothing is stored for it: a placeholder labelled with the localized "current location"
     * text and no geometry takes its place. Saved addresses follow in stored order. Any exception
     * gives an empty list, never null.
     */
    public static List<Address> getAddressList(Context context) {
        try {
            List<Address> mListAddress = new ArrayList<>();

            if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
                Address currentAddress = getCurrentAddress(context);
                // A stored address without geometry has no coordinates to fetch weather for, so it
                // is replaced by the placeholder as well.
                if (currentAddress == null || currentAddress.getGeometry() == null) {
                    currentAddress = new Address();
                    currentAddress.setFormatted_address(context.getString(R.string.txt_current_location));
                    currentAddress.isCurrentAddress = true;
                }

                mListAddress.add(currentAddress);
            }

            mListAddress.addAll(Preference.getAddressList(context));

            DebugLog.logd("mListAddress: " + mListAddress.size());

            return mListAddress;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Returns the first entry whose formatted address equals the given text exactly, or the
     * current-location entry when the text is the literal "CURRENT_ADDRESS"; returns null on null
     * input or no match.
     */
    public static Address getAddressByName(Context context, String mFormattedAddress) {
        if (context == null || mFormattedAddress == null)
            return null;

        List<Address> mListAddress = getAddressList(context);
        if (mListAddress == null || mListAddress.isEmpty()) {
            return null;
        }

        for (Address item : mListAddress) {
            try {
                if (item != null && item.getFormatted_address().equals(mFormattedAddress)) {
                    return item;
                }

                if (item != null && item.isCurrentAddress) {
                    if (mFormattedAddress.equals("CURRENT_ADDRESS")) {
                        return item;
                    }
                }
            } catch (Exception ex) {
                // An item that throws, for example one with a null formatted address, is skipped
                // and the search goes on.
                ex.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Unlike getAddressList, the "CURRENT_ADDRESS" case (any letter case) returns the stored
     * object directly, so it is null when no current address has been saved rather than a
     * placeholder.
     */
    public static Address getAddressById(Context context, String mFormattedAddress) {
        if (context == null || mFormattedAddress == null)
            return null;

        List<Address> mListAddress = getAddressList(context);


        if (mFormattedAddress.equalsIgnoreCase("CURRENT_ADDRESS")) {
            return getCurrentAddress(context);
        }

        if (mListAddress == null || mListAddress.isEmpty()) {
            return null;
        }

        for (Address item : mListAddress) {
            if (item.getFormatted_address().equals(mFormattedAddress)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Reads the Address that PreferenceHelper stores under KEY_OBJECT_ADDRESS. It returns null
     * when nothing is stored or when reading fails.
     */
    public static Address getCurrentAddress(Context context) {
        try {
            Type type = new TypeToken<Address>() {
            }.getType();
            Address itemAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, context);

            if (itemAddress != null) {
                // Marking the loaded object lets getAddressId and getAddressByName treat it as the
                // current-location entry.
                itemAddress.isCurrentAddress = true;
            }

            return itemAddress;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }


    /**
     * Each city list is stored whole as one Gson JSON array under its key; an insert replaces the
     * previous list and never merges with it.
     */
    private static final String LOCAL_CITIES = "LOCAL_CITIES_DATA";
    private static final String FAMOUS_CITIES = "FAMOUS_CITIES_DATA";

    public void insertLocalCities(Context context, List<LocalCity> cities) {
        if (context != null && cities != null) {

            String json = new Gson().toJson(cities);

            SharedPreference.setString(context, LOCAL_CITIES, json);
        }
    }

    public void insertFamousCity(Context context, List<FamousCity> cities) {
        if (context != null && cities != null) {
            String json = new Gson().toJson(cities);
            DebugLog.logd("cities: " + cities.size());
            SharedPreference.setString(context, FAMOUS_CITIES, json);
        }
    }

    /**
     * Returns an empty list when the context is null, nothing is stored, or the JSON is malformed.
     */
    public List<LocalCity> getLocalCities(Context context) {
        List<LocalCity> mList = new ArrayList<>();

        if (context == null)
            return mList;

        try {
            String local_cities = SharedPreference.getString(context, LOCAL_CITIES, "");

            if (local_cities.isEmpty())
                return mList;

            Type type = new TypeToken<List<LocalCity>>() {}.getType();

            return new Gson().fromJson(local_cities, type);
        } catch (JsonSyntaxException e) {
        }

        return mList;
    }

    public List<FamousCity> getFamousCities(Context context) {
        List<FamousCity> mList = new ArrayList<>();

        if (context == null)
            return mList;

        try {
            String famous_cities = SharedPreference.getString(context, FAMOUS_CITIES, "");

            if (famous_cities.isEmpty())
                return mList;

            Type type = new TypeToken<List<FamousCity>>() {}.getType();
            return new Gson().fromJson(famous_cities, type);
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return mList;
    }


    /**
     * Results come in a fixed order: search history first, then famous cities, then local cities.
     * Duplicates across these sources are not removed. The listener gets an empty list on failure,
     * so callers only see onSuccess.
     */
    @SuppressLint("CheckResult")
    public void searchLocal(final Context context, final String query, final SearchLocalListener listener) {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                List<Address> mListAddress = new ArrayList<>();

                /* search in saved data */
                searchAddressHaveBeenSearchedInLocal(context, query, mListAddress);

                List<FamousCity> mFamousCities = getFamousCities(context);
                List<LocalCity> mListLocalCities = getLocalCities(context);

                for (int i = 0; i < mFamousCities.size(); i++) {
                    // The query is normalized with WeatherUtils.normalizeText so it matches the
                    // form the stored search_name values are compared in.
                    if (isMatch(mFamousCities.get(i).search_name, WeatherUtils.normalizeText(query))) {
                        Address itemAddress = new Address();

                        Location location = new Location(mFamousCities.get(i).latitude, mFamousCities.get(i).longitude);
                        itemAddress.setFormatted_address(mFamousCities.get(i).address_name);
                        itemAddress.setGeometry(new Geometry(location));

                        mListAddress.add(itemAddress);
                    }
                }

                for (int i = 0; i < mListLocalCities.size(); i++) {
                    if (isMatch(mListLocalCities.get(i).search_name, WeatherUtils.normalizeText(query))) {
                        Address itemAddress = new Address();

                        Location location = new Location(mListLocalCities.get(i).latitude, mListLocalCities.get(i).longitude);
                        itemAddress.setFormatted_address(mListLocalCities.get(i).address_name);
                        itemAddress.setGeometry(new Geometry(location));

                        mListAddress.add(itemAddress);
                    }
                }

                // The whole list is emitted at once; a failure before this point emits nothing and
                // goes to the error branch.
                emitter.onNext(mListAddress);

            } catch (Exception e) {
                DebugLog.loge(e);

                emitter.onError(e);
            }
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (listener != null) {
                        List<Address> mList = (List<Address>) o;
                        listener.onSuccess(query, mList);
                    }
                }, throwable -> {
                    if (listener != null) listener.onSuccess(query, new ArrayList<>());
                });
    }

    /**
     * Appends to mListAddress the saved results whose normalized address name or original search
     * key matches the query word-prefix style. The HashSet holds coordinate keys, so a place
     * matched by both its name and a search term is added once. The order of these results is not
     * defined.
     */
    private void searchAddressHaveBeenSearchedInLocal(Context context, String query, List<Address> mListAddress) {
        try {
            JSONObject rootJson = getAddressSearched(context);

            HashSet<String> hashSet = new HashSet<>();

            String mapAddressName = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
            String mapKeySearch = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");

            JSONObject mapNameObject = new JSONObject(mapAddressName);
            JSONObject mapKeyObject = new JSONObject(mapKeySearch);


            Iterator<String> iteratorName = mapNameObject.keys();

            while (iteratorName.hasNext()) {
                String key = iteratorName.next();

                if (isMatch(key, WeatherUtils.normalizeText(query))) {
                    hashSet.add(mapNameObject.getString(key));
                }
            }

            Iterator<String> iteratorKeySearch = mapKeyObject.keys();

            while (iteratorKeySearch.hasNext()) {
                String key = iteratorKeySearch.next();
                if (isMatch(key, WeatherUtils.normalizeText(query))) {
                    hashSet.add(mapKeyObject.getString(key));
                }
            }

            DebugLog.loge("hashSet: " + hashSet);

            for (String key : hashSet) {
                try {
                    Type type = new TypeToken<SearchAddressEntity>() {
                    }.getType();

                    // A coordinate key with no entry in ADDRESS_SEARCHED makes getJSONObject
                    // throw; only that key is skipped.
                    SearchAddressEntity itemAddressSearched = new Gson().fromJson(String.valueOf(rootJson.getJSONObject(key)), type);
                    Address itemAddress = new Address();

                    Location location = new Location(itemAddressSearched.latitude, itemAddressSearched.longitude);
                    itemAddress.setFormatted_address(itemAddressSearched.address_name);
                    itemAddress.setGeometry(new Geometry(location));

                    mListAddress.add(itemAddress);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Matches when the query starts any space-separated word of the text, ignoring case. Example:
     * the text "ha noi" becomes " ha noi", which contains " noi", so "noi" matches, but " oi" is
     * not found, so "oi" does not. An empty or blank query becomes " ", which every text contains.
     */
    private boolean isMatch(String text, String query) {
        return (" " + text.toLowerCase()).contains(" " + query.toLowerCase().trim());
    }

    private static final String ADDRESS_SEARCHED = "ADDRESS_SEARCHED";
    private static final String ADDRESS_NAME_SEARCH = "ADDRESS_NAME_SEARCH";
    private static final String ADDRESS_KEY_SEARCH = "ADDRESS_KEY_SEARCH";

    /**
     * Returns null for null input, otherwise a cold Observable: nothing is written until a caller
     * subscribes. All three maps are read, updated in memory and written back together.
     */
    public Observable saveAddressSearched(final Context context, final SearchAddress searchAddress) {

        if (context == null || searchAddress == null)
            return null;

        return Observable.create((ObservableOnSubscribe<Object>) e -> {

            try {
                if (searchAddress.results != null) {

                    String searched = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
                    String mapAddressName = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
                    String mapKeySearch = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");

                    JSONObject rootData = new JSONObject(searched);
                    JSONObject nameObject = new JSONObject(mapAddressName);
                    JSONObject keyObject = new JSONObject(mapKeySearch);

                    String jsonObject;
                    StringBuilder keyId;

                    for (int index = 0; index < searchAddress.results.size(); index++) {

                        jsonObject = new Gson().toJson(searchAddress.results.get(index));

                        keyId = new StringBuilder();
                        // Builds the coordinate key from latitude, "ll" and longitude, for example
                        // 21.02 and 105.84 give "21.02ll105.84", so a later result at the same
                        // coordinates overwrites the earlier one.
                        keyId.append(searchAddress.results.get(index).latitude)
                                .append("ll")
                                .append(searchAddress.results.get(index).longitude);

                        rootData.put(keyId.toString().trim(), new JSONObject(jsonObject));
                        nameObject.put(WeatherUtils.normalizeText(searchAddress.results.get(index).address_name), keyId.toString().trim());
                        // The search-key map holds one coordinate key per normalized search term,
                        // so after the loop it holds the key of this search's last result.
                        keyObject.put(WeatherUtils.normalizeText(searchAddress.key), keyId.toString().trim());
                    }

                    DebugLog.logd("rootData: " + rootData);
                    DebugLog.logd("mapAddressName: " + nameObject);
                    DebugLog.logd("mapKeySearch: " + keyObject);

                    SharedPreference.setString(context, ADDRESS_SEARCHED, rootData.toString());
                    SharedPreference.setString(context, ADDRESS_NAME_SEARCH, nameObject.toString());
                    SharedPreference.setString(context, ADDRESS_KEY_SEARCH, keyObject.toString());
                }
                // Emits true even when results is null and nothing was written.
                e.onNext(true);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.onError(ex);
            }

            e.onComplete();
        });

    }

    /**
     * Returns an empty JSONObject when the context is null or the stored text cannot be parsed.
     */
    private JSONObject getAddressSearched(final Context context) {
        try {

            if (context != null) {
                String searched = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
                return new JSONObject(searched);
            }
        } catch (Exception ignore) {
        }

        return new JSONObject();
    }

    /* Weather data is stored by address id */
    public static final String WEATHER_DATA = "com.jalvoro.channelapp.forecastWEATHER_DATA";
    /**
     * Holds one JSON object for all days, keyed "timeByDay_addressId", which
     * clearOldDataOfHourlyWeather prunes.
     */
    private static final String HOURLY_WEATHER_DATA_BY_TIME = "com.jalvoro.channelapp.forecastHOURLY_WEATHER_DATA_BY_TIME";

    /**
     * The whole map is read, parsed and rewritten on every save, hence the OutOfMemoryError catch.
     * An existing entry for the same id is replaced.
     */
    public void saveWeatherData(Context context, String addressId, WeatherEntity entity) {
        if (context != null && entity != null) {
            try {
                JSONObject rootJson = new JSONObject(SharedPreference.getString(context, WEATHER_DATA, "{}"));

                DebugLog.loge("saveWeatherData: " + addressId);
                // Stamps the save time before serializing, so the stored copy carries it.
                entity.setUpdatedTime(System.currentTimeMillis());

                // The entity is stored as a JSON string value, not as a nested object;
                // getWeatherData reads it back through String.valueOf.
                rootJson.put(addressId, new Gson().toJson(entity));

                SharedPreference.setString(context, WEATHER_DATA, rootJson.toString());
            } catch (Exception ex) {
                DebugLog.loge(ex);
            } catch (OutOfMemoryError ex) {
                DebugLog.loge(ex);
            }

        }
    }

    /**
     * Returns null when the context is null, the id has no entry, or reading or parsing fails.
     */
    public WeatherEntity getWeatherData(final Context context, String addressId) {
        WeatherEntity weatherEntity = null;
        try {
            if (context == null)
                return null;

            JSONObject rootJson = new JSONObject(SharedPreference.getString(context, WEATHER_DATA, "{}"));

            if (rootJson.has(addressId)) {
                DebugLog.logd("Exist data for: " + addressId);
                weatherEntity = DataUtils.parserObject(String.valueOf(rootJson.get(addressId)), WeatherEntity.class);

            }


        } catch (Exception ex) {
            DebugLog.loge(ex);
        } catch (OutOfMemoryError ex) {
            DebugLog.loge(ex);
        }

        return weatherEntity;
    }

    /**
     * Builds the key from timeByDay's string form, for example 1700000000 and "CURRENT_ADDRESS"
     * give "1700000000_CURRENT_ADDRESS". For clearOldDataOfHourlyWeather to keep the entry,
     * timeByDay must print as a whole number of seconds.
     */
    public void saveHourlyWeatherData(Context context, Object timeByDay, String addressId, WeatherEntity entity) {
        if (context != null && entity != null) {
            try {
                JSONObject rootJson = new JSONObject(SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}"));

                String keyName = timeByDay + "_" + addressId;

                DebugLog.logd("saveWeatherData: " + keyName);


                String jsonAsString = new Gson().toJson(entity);

                // Stored as a nested object, which the getJSONObject call in
                // clearOldDataOfHourlyWeather requires.
                rootJson.put(keyName, new JSONObject(jsonAsString));

                SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, rootJson.toString());
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
        }
    }

    /**
     * Returns null when the context is null, the key is missing, or anything fails.
     */
    public WeatherEntity getHourlyWeatherData(final Context context, Object timeByDay, String addressId) {
        WeatherEntity weatherEntity = null;
        try {
            if (context == null)
                return null;

            JSONObject rootJson = new JSONObject(SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}"));


            /* check exits data for the address ...*/
            String keyName = timeByDay + "_" + addressId;
            if (rootJson.has(keyName)) {
                DebugLog.logd("Exist data for: " + keyName);
                Type type = new TypeToken<WeatherEntity>() {
                }.getType();
                weatherEntity = new Gson().fromJson(String.valueOf(rootJson.get(keyName)), type);
            }


        } catch (Exception ignore) {
        }

        return weatherEntity;
    }

    /**
     * Rebuilds the hourly map on an io thread, keeping only entries whose day is not before
     * WeatherUtils.getCurrentTime(); the outcome is only logged.
     */
    @SuppressLint("CheckResult")
    public void clearOldDataOfHourlyWeather(Context context) {
        Observable.create((ObservableOnSubscribe<Object>) e -> {

            try {
                JSONObject rootJson = new JSONObject(SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}"));
                JSONObject finalJSON = new JSONObject();

                Iterator iterator = rootJson.keys();

                String keyName;
                long currentTime = WeatherUtils.getCurrentTime();
                while (iterator.hasNext()) {

                    try {
                        keyName = iterator.next().toString();

                        // The text before the first underscore is read as seconds and multiplied
                        // by 1000 to compare in milliseconds, for example "1700000000_X" becomes
                        // 1700000000000.
                        long timeByDay = Long.parseLong(keyName.split("\\_")[0]) * 1000;

                        if (timeByDay >= currentTime) {
                            finalJSON.put(keyName, rootJson.getJSONObject(keyName));
                        } else {
                            DebugLog.loge("Remove old data: " + keyName);
                        }
                    } catch (Exception ex) {
                        // A key whose prefix is not a number, or whose value is not a JSON object,
                        // is left out of finalJSON and so is deleted.
                        ex.printStackTrace();
                    }
                }

                // Writing the new object replaces the old map entirely.
                SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, finalJSON.toString());
                e.onNext(true);
            } catch (Exception ex) {
                DebugLog.loge(ex);
                e.onError(ex);
            }

            e.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    DebugLog.loge("success: " + o);

                }, throwable -> {
                    DebugLog.loge(throwable.getMessage());
                });
    }


    /**
     * Called on the main thread with the original query, also on failure, with an empty list.
     */
    public interface SearchLocalListener {
        void onSuccess(String query, List<Address> mListAddress);
    }
}
