/*
 * Success receives the body and the extra the sender passed, such as HourlyPresenter's time text;
 * failure receives a code and a message.
 */
package com.jalvoro.channelapp.forecast.network;

/**
 * Reply of a request sent through HttpRequester (despite the name, not tied to the lock screen).
 */
public interface LockScreenCallbacks {

    void onSuccess(RequestType requestType, String response, String extra);

    void onError(RequestType requestType, int errorCode, String message);
}
