/*
 * Builds Volley GET requests for a URL and hands them to the application-wide request queue that
 * BaseApplication exposes, reporting the outcome only through a callback. sendRequest and
 * sendRequestWithContext report through ResultCallback with a success flag. sendRequestWithResult
 * and sendRequestWithExtra turn Volley error types into numeric codes on LockScreenCallbacks and
 * tag each result with a RequestType. Every sender decodes the body as UTF-8, turns response
 * caching off, and can cancel queued requests under the same tag before enqueueing. The three
 * senders other than sendRequestWithContext pass the body through WeatherUtils.processResponse and
 * use a five-second, no-retry policy.
 */
package com.jalvoro.channelapp.forecast.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.jalvoro.channelapp.forecast.BaseApplication;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.utility.DebugLog;

/**
 * Each sender wraps url in a GET request, queues it on the application's request queue under
 * tag, and reports back only through the given callback. There is no return value.
 */
public class HttpRequester {

    // REQUEST QUEUE

    public void sendRequest(String url, String tag, boolean cancelOldReq, ResultCallback callback) {
        StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The caller receives the processed body, not the raw one. A null result from
                // processResponse becomes an empty string before onResult, so on success callers
                // of this method never get null.
                response = WeatherUtils.processResponse(response);
                DebugLog.logd("response: " + response);
                if (callback != null) {
                    callback.onResult(true, response == null ? "" : response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    // On failure the second argument is the VolleyError object itself, not a
                    // message string, unlike sendRequestWithContext, which passes
                    // String.valueOf(error).
                    callback.onResult(false, error);
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Decodes the raw bytes as UTF-8 whatever charset the Content-Type header
                    // names, which is why parseNetworkResponse is overridden. The parsed cache
                    // headers are attached even though caching is turned off below.
                    String utf8String = new String(response.data, "UTF-8");
                    return Response.success(utf8String,
                            com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        // The timeout is five seconds, with zero retries and a zero backoff multiplier. A slow
        // server therefore produces a single TimeoutError after about five seconds instead of a
        // retried request.
        req.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5 * 1000, 0,
                0.0F));
        // With caching off, each call goes to the network, and a repeated URL is not served from
        // Volley's cache.
        req.setShouldCache(false);

        try {
            // Cancelling by tag before adding means only the newest request for that tag delivers
            // a result, because Volley calls neither listener for a cancelled request. Requests
            // with other tags are untouched.
            if (cancelOldReq) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);

            }
            // Any exception from getting the queue or adding to it is caught here, and the
            // callback is then never called.
            BaseApplication.getInstance().addToRequestQueue(req, tag);
        } catch (Exception e) {
        }
    }

    /**
     * Like sendRequest, but success goes to onSuccess with the given requestType and an empty
     * extra string, and a failure becomes a numeric code with a fixed message.
     */
    public void sendRequestWithResult(String url, String tag, boolean cancelOldReq,
                                      LockScreenCallbacks callback, RequestType requestType) {
        StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response = WeatherUtils.processResponse(response);
                DebugLog.logd("response: " + response);
                if (callback != null) {
                    // Unlike sendRequest, the processed response is passed on even when it is
                    // null.
                    callback.onSuccess(requestType, response, "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());
                // The code depends on the error type: timeout 408, no connection 201, auth failure
                // 401, server error 100, other network error 102, parse error 103. The message
                // text is the same in every case, so callers tell the cases apart by the code.
                int errorCode = 0;
                if (callback != null) {
                    if (error instanceof TimeoutError) //TimeoutError
                    {
                        errorCode = 408;
                        callback.onError(requestType, errorCode,
                                "Network Error");
                    } else if (error instanceof com.android.volley.NoConnectionError) // when something like no internet connectionError
                    {
                        errorCode = 201;
                        callback.onError(requestType, errorCode,
                                "Network Error");
                    } else if (error instanceof com.android.volley.AuthFailureError) //AuthFailureError
                    {
                        errorCode = 401;
                        callback.onError(requestType, errorCode,
                                "Network Error");
                    } else if (error instanceof ServerError) {//ServerError
                        errorCode = 100;
                        callback.onError(requestType, errorCode,
                                "Network Error");
                    } else if (error instanceof NetworkError) //NetworkError
                    {
                        // This branch only sees NetworkError instances that are not
                        // NoConnectionError, because Volley's NoConnectionError is a NetworkError
                        // subclass that is checked earlier. Swapping the two checks would report a
                        // missing connection as 102.
                        errorCode = 102;
                        callback.onError(requestType, errorCode,
                                "Network Error");
                    } else if (error instanceof ParseError) //ParseError
                    {
                        errorCode = 103;
                        callback.onError(requestType, errorCode,
                                "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String utf8String = new String(response.data, "UTF-8");
                    return Response.success(utf8String,
                            com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        // Same five-second, single-attempt policy as sendRequest.
        req.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5 * 1000, 0,
                0.0F));
        req.setShouldCache(false);
        try {
            if (cancelOldReq) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(req, tag);
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same error codes as sendRequestWithResult. The difference is that extraData is
     * handed back unchanged in onSuccess, so a caller can carry a value from the request to its
     * response.
     */
    public void sendRequestWithExtra(String url, String tag, boolean cancelOldReq,
                                     final LockScreenCallbacks callback,
                                     RequestType requestType, String extraData) {
        StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // processResponse runs twice, once for the log and once for the callback, and both
                // calls receive the same raw body.
                DebugLog.logd("response: " + WeatherUtils.processResponse(response));
                if (callback != null) {
                    callback.onSuccess(requestType,
                            WeatherUtils.processResponse(response), extraData);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());
                int errorCode = 0;
                if (callback != null) {
                    // Maps error types to codes exactly as sendRequestWithResult does, in the same
                    // order.
                    if (error instanceof TimeoutError) //TimeoutError
                    {
                        errorCode = 408;
                        callback.onError(requestType, errorCode,
                                "Network Error");
                    } else if (error instanceof com.android.volley.NoConnectionError) // when something like no internet connectionError
                    {
                        errorCode = 201;
                        callback.onError(requestType, errorCode,
                                "Network Error");
                    } else if (error instanceof com.android.volley.AuthFailureError) //AuthFailureError
                    {
                        errorCode = 401;
                        callback.onError(requestType, errorCode,
                                "Network Error");
                    } else if (error instanceof ServerError) {//ServerError
                        errorCode = 100;
                        callback.onError(requestType, errorCode,
                                "Network Error");
                    } else if (error instanceof NetworkError) //NetworkError
                    {
                        errorCode = 102;
                        callback.onError(requestType, errorCode,
                                "Network Error");
                    } else if (error instanceof ParseError) //ParseError
                    {
                        errorCode = 103;
                        callback.onError(requestType, errorCode,
                                "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String utf8String = new String(response.data, "UTF-8");
                    return Response.success(utf8String,
                            com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        req.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5 * 1000, 0,
                0.0F));
        req.setShouldCache(false);
        try {
            if (cancelOldReq) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(req, tag);
        } catch (Exception e) {
        }
    }

    /**
     * Success passes the raw UTF-8 body without processResponse, and failure passes
     * String.valueOf(error), so both outcomes deliver text to onResult.
     */
    public void sendRequestWithContext(final Context con, String url, String tag,
                                       boolean cancelOldReq, final ResultCallback callback) {
        StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callback != null) {
                    callback.onResult(true, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onResult(false,
                            String.valueOf(error));
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String utf8String = new String(response.data, "UTF-8");
                    return Response.success(utf8String,
                            com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        // There is no setRetryPolicy call here, so this request keeps StringRequest's default
        // retry policy rather than the five-second single attempt the other senders use.
        req.setShouldCache(false);
        try {
            if (cancelOldReq) {
                BaseApplication.getInstance().getRequestQueue()
                        .cancelAll(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(req, tag);
        } catch (Exception e) {
        }
    }
}
