/*
 * Two country code lists; US, BS, BZ and KY appear in both.
 */
package com.jalvoro.channelapp.forecast.util;

public interface CountryCodes {
    String[] FAHRENHEIT_COUNTRY_CODES = {"BS", "BZ", "KY", "PW", "US"};
    String[] IMPERIAL_COUNTRY_CODES = {"GB","US", "WS", "BS", "BZ", "VG", "VI", "KY", "DM", "DO", "GD", "MM"};
}
