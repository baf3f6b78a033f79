package com.jalvoro.channelapp.forecast;

/**
 * Values are parsed from fixed literals: debugMode and sandboxMode are false, showAds is
 * true.
 */
public final class FeatureFlags {
    public static final boolean debugMode = Boolean.parseBoolean("false");
    public static final boolean sandboxMode = Boolean.parseBoolean("false");
    public static final boolean showAds = Boolean.parseBoolean("true");
}
