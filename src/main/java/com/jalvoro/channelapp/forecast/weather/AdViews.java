/*
 * Holds one static banner that outlives any single radar screen.
 */
package com.jalvoro.channelapp.forecast.weather;

import com.google.android.gms.ads.AdView;

/**
 * The radar screen's banner, kept across screen instances.
 */
public class AdViews {
    public static AdView radarBannerAdView;
}
