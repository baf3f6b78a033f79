// Replacement for com.utility.DataUtils, a class of the app maker's own library that can't be had here.
// Written from the app's one call: parse a JSON text into an object of the given class with Gson.
package com.utility;

import com.google.gson.Gson;

public class DataUtils {

    public static <T> T parserObject(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
