/*
 * Sits between HttpRequester and the caller's callback to track whether a lookup is pending:
 * requestCurrentLocation raises the flag, and either reply lowers it before passing the reply on
 * unchanged.
 */
package com.jalvoro.channelapp.forecast.network;

import android.content.Context;

/**
 * Looks up the current location from the device's IP address. The reply reaches the callback as
 * RequestType.CURRENT_LOCATION_IP with the JSON body.
 */
public class LocationLoader implements LockScreenCallbacks {

    private final LockScreenCallbacks callback;
    private boolean requesting = false;

    public LocationLoader(LockScreenCallbacks callback) {
        this.callback = callback;
    }

    public boolean isRequesting() {
        return requesting;
    }

    public void requestCurrentLocation(Context context) {
        requesting = true;
        new HttpRequester().sendRequestWithResult(UrlBuilder.buildIpLocationUrl(),
                "CURRENT_LOCATION_IP", true, this, RequestType.CURRENT_LOCATION_IP);
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extra) {
        // Lowered before forwarding, so the callback can start a new lookup and see the right
        // state.
        requesting = false;
        callback.onSuccess(requestType, response, extra);
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String message) {
        requesting = false;
        callback.onError(requestType, errorCode, message);
    }
}
