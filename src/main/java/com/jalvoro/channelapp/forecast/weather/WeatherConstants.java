/*
 * Static state that lives for the whole process and is shared by the screens: ad views and their
 * switch, the forecast list tags and counter, and one notifier per setting. Calling a notifier's
 * notifyListeners calls the named method on each listener registered with it. timeTickHandler
 * sends every minute tick to dateTimeNotifier, so date observers get both format changes and ticks
 * through onDateTimeChanged.
 */
package com.jalvoro.channelapp.forecast.weather;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jalvoro.channelapp.forecast.weather.events.Notifier;
import com.jalvoro.channelapp.forecast.weather.events.cancel.CancelListener;
import com.jalvoro.channelapp.forecast.weather.events.data.DataListener;
import com.jalvoro.channelapp.forecast.weather.events.lifecycle.LifecycleNotifier;
import com.jalvoro.channelapp.forecast.weather.events.refresh.RefreshListener;
import com.jalvoro.channelapp.forecast.weather.events.update.UpdateListener;

/**
 * State shared by the screens: the ad views, the notifiers that tell open screens about a
 * changed unit or format, and the tags of the two forecast lists.
 */
public class WeatherConstants {

    /**
     * Implemented below by timeTickHandler, whose onTimeTick runs
     * dateTimeNotifier.notifyListeners.
     */
    public interface TimeTickHandler {
        void onTimeTick();
    }

    public static AdView bannerAdView;
    public static AdView exitBannerAdView;
    public static AdView pageBannerAdView;
    public static InterstitialAd giftInterstitialAd;
    public static boolean adsEnabled = true;

    public static String supportEmail = "feedback@studio.example";

    // Counts the forecast lists opened.
    public static int forecastListsOpened = 0;

    /**
     * Distinct constant tags for the day and hour lists, so code that tags a list and code that
     * looks it up must use the same constant.
     */
    public static final String dayFragmentTag = "DAY_FRAGMENT";
    public static final String hourFragmentTag = "HOUR_FRAGMENT";

    // Temperature unit changed.
    public static final Notifier<CancelListener> temperatureUnitNotifier = new Notifier<>(CancelListener::onTemperatureUnitChanged);
    // Wind speed unit changed.
    public static final Notifier<RefreshListener> windSpeedUnitNotifier = new Notifier<>(RefreshListener::onWindSpeedUnitChanged);
    // Pressure unit changed.
    public static final Notifier<UpdateListener> pressureUnitNotifier = new Notifier<>(UpdateListener::onPressureUnitChanged);
    // Precipitation unit changed.
    public static final Notifier<DataListener> precipitationUnitNotifier = new Notifier<>(DataListener::onPrecipitationUnitChanged);
    // Date format or 12/24-hour format changed.
    public static final LifecycleNotifier dateTimeNotifier = new LifecycleNotifier();

    // A new minute can bring a new date, so open screens redraw dates and clocks.
    public static final TimeTickHandler timeTickHandler = dateTimeNotifier::notifyListeners;
}
