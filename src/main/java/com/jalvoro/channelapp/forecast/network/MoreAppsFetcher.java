/*
 * Acts as its own ResultCallback: fetch sends the request with the app's package name, and each
 * reply is reduced to one string for Callback.
 */
package com.jalvoro.channelapp.forecast.network;

import android.content.Context;

import com.android.volley.VolleyError;

/**
 * Fetches the store link suffix of the "more apps" page; a failure gives "".
 */
public class MoreAppsFetcher implements ResultCallback {

    public interface Callback {
        void onFetched(String result);
    }

    private final Context context;
    private final Callback callback;

    public MoreAppsFetcher(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void fetch() {
        new HttpRequester().sendRequest(UrlBuilder.buildMoreAppsUrl(context.getPackageName()),
                "MORE_APPS", true, this);
    }

    @Override
    public void onResult(boolean success, String response) {
        // trim drops surrounding whitespace such as a trailing newline.
        callback.onFetched(response.trim());
    }

    @Override
    public void onResult(boolean success, VolleyError error) {
        // A failure is reported as "", so callers handle both outcomes on one path.
        callback.onFetched("");
    }
}
