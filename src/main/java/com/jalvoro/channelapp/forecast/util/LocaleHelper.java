/*
 * Stores the user's chosen language under languageKey and builds a Context whose resources use the
 * matching Locale. applyLocale saves and applies a new choice, applySavedLocale reapplies the
 * stored one, and both also make the locale the JVM default.
 */
package com.jalvoro.channelapp.forecast.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.utility.SharedPreference;

import java.util.Locale;

/**
 * This is a helper class to manipulate application language.
 */
public class LocaleHelper {
    public static String languageKey = "com.jalvoro.channelapp.forecastLANGUAGE_SELECTED";

    public static Context applySavedLocale(Context context) {
        String pref = getSavedLanguage(context);
        return createLocaleContext(context, pref);
    }

    public static Context applyLocale(Context context, String pref) {
        saveLanguage(context, pref);
        return createLocaleContext(context, pref);
    }

    /**
     * With nothing saved, the result is the current default language plus -COUNTRY when a country
     * is set, for example en-US, or just en.
     */
    public static String getSavedLanguage(Context context) {
        return (SharedPreference.getString(context,
                languageKey, (Locale.getDefault().getLanguage() + (TextUtils.isEmpty(Locale.getDefault().getCountry()) ? "" : "-" + Locale.getDefault().getCountry()))
        ));
    }

    @SuppressLint("ApplySharedPref")
    private static void saveLanguage(Context context, String pref) {
        SharedPreference.setString(context, languageKey, pref);
    }

    private static Context createLocaleContext(Context context, String pref) {
        Locale locale;
        // Maps the stored tag: auto takes the system locale, zh and zh-rCN give simplified
        // Chinese, and zh-rTW gives traditional Chinese. Anything else is split on hyphens, so
        // pt-BR becomes language pt with country BR, and parts after the second are ignored.
        if (pref.equals("auto"))
            locale = Resources.getSystem().getConfiguration().locale;
        else if (pref.equals("zh-rCN") || pref.equals("zh"))
            locale = Locale.SIMPLIFIED_CHINESE;
        else if (pref.equals("zh-rTW"))
            locale = Locale.TRADITIONAL_CHINESE;
        else {

            String[] langCountry = pref.split("-");
            if (langCountry.length > 1)
                locale = new Locale(langCountry[0], langCountry[1]);
            else
                locale = new Locale(langCountry[0]);
        }

        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        // From API 17 the locale goes into a new configuration context, which the caller must use.
        // Older versions update the shared Resources in place and return the same context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            context = context.createConfigurationContext(config);
        } else {
            config.locale = locale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }

        return context;
    }

    public static Locale getCurrentLocale(Resources resources) {
        Configuration config = resources.getConfiguration();
        Locale sysLocale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = config.getLocales().get(0);
        } else {
            sysLocale = config.locale;
        }
        return sysLocale;
    }
}
