/*
 * Keeps the user's saved address list as one Gson JSON array under WEATHER_LIST in its own private
 * preferences file. Each change reads the whole list, edits it and writes it back through
 * saveDataBase, which also refreshes widgets.
 */
package com.jalvoro.channelapp.forecast.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preference {

    public static final String PREFS_NAME = "com.droidteam.weather.WEATHER_APP";
    public static final String WEATHER_LIST = "WEATHER_LIST";

    /**
     * Replaces the stored list, writes it synchronously with commit, then refreshes widgets.
     */
    public static void saveDataBase(Context context, List<Address> addressList) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        Gson gson = new Gson();

        String jsonFavorites = gson.toJson(addressList);
        editor.putString(WEATHER_LIST, jsonFavorites);

        editor.commit();

        WeatherUtils.updateWidgets(context);
    }

    /**
     * Appends without checking for an address that is already saved.
     */
    public static void saveAddress(Context context, Address item) {

        List<Address> list = getAddressList(context);
        if (list == null)
            list = new ArrayList<Address>();
        list.add(item);
        saveDataBase(context, list);

        WeatherUtils.updateWidgets(context);
    }

    /**
     * The position indexes the stored list only; ApplicationModules.getAddressList puts a
     * current-location entry in front when that flag is on, shifting its positions by one. An
     * out-of-range position throws.
     */
    public static void removeDataBase(Context context, int position) {

        List<Address> list = getAddressList(context);
        if (list != null) {
            list.remove(position);
            saveDataBase(context, list);
        }

        WeatherUtils.updateWidgets(context);
    }

    /**
     * Removes only the first entry whose formatted address equals the text exactly, and still
     * rewrites the list when nothing matched.
     */
    public static void removeAddressInDB(Context context, String mAddress) {
        List<Address> list = getAddressList(context);
        if (list != null) {



            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getFormatted_address().equals(mAddress)) {
                    list.remove(i);
                    break;
                }
            }

            saveDataBase(context, list);
        }

    }

    public static ArrayList<Address> getAddressList(Context context) {
        List<Address> addressList;
        SharedPreferences settings;
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (settings.contains(WEATHER_LIST)) {
            String jsonFavorites = settings.getString(WEATHER_LIST, null);
            Gson gson = new Gson();
            Address[] favoriteItems = gson.fromJson(jsonFavorites,
                    Address[].class);

            addressList = Arrays.asList(favoriteItems);
            // Copied into an ArrayList because the list from Arrays.asList has a fixed size and
            // would reject the add and remove calls in this class.
            addressList = new ArrayList<Address>(addressList);
        } else
            return new ArrayList<Address>();

        return (ArrayList<Address>) addressList;
    }


}
