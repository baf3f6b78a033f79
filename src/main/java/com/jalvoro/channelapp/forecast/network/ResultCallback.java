/*
 * The two overloads differ only in the second argument: a String carries a reply body, a
 * VolleyError a failure.
 */
package com.jalvoro.channelapp.forecast.network;

import com.android.volley.VolleyError;

/**
 * Reply of HttpRequester.sendRequest and sendRequestWithContext.
 */
public interface ResultCallback {

    void onResult(boolean success, String response);

    void onResult(boolean success, VolleyError error);
}
