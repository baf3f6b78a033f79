/*
 * Static helpers shared across the app. They convert the forecast's imperial units and format them
 * in the units the user saved, and map icon codes to drawables. They also read settings, check
 * device state and permissions, handle dialogs, parse JSON, read assets and send widget refresh
 * broadcasts. Units and the date format come from SharedPreference, the on/off flags from
 * PreferenceHelper. The only state is loadingDialog, shared by showLoadingDialog and
 * hideLoadingDialog. The formatters combine a conversion with a unit label, e.g.
 * formatWindSpeed(mph) calls toKmh and then the WindSpeed overload for the label.
 */
package com.jalvoro.channelapp.forecast.util;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Layout;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.database.ApplicationModules;
import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.models.LiveBackgroundRes;
import com.jalvoro.channelapp.forecast.models.Precipitation;
import com.jalvoro.channelapp.forecast.models.Pressure;
import com.jalvoro.channelapp.forecast.models.WindSpeed;
import com.jalvoro.channelapp.forecast.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Helpers shared by the screens, services and widgets. Weather values arrive in the forecast
 * API's units (°F, mph, inches, hPa) and are converted here for display.
 */
public class WeatherUtils {

    /**
     * The one dialog opened by showLoadingDialog; being static, it keeps the context it was built
     * with until hideLoadingDialog clears it.
     */
    private static MaterialDialog loadingDialog;

    //region unit conversions

    public static double fahrenheitToCelsius(double fahrenheit) {
        // The subtraction makes the value double before × 5 / 9, so no integer division occurs;
        // 212°F gives 180 × 5 / 9 = 100.0.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double inchToMm(double inch) {
        // One inch is exactly 25.4 mm, so 0.5 in gives 12.7 mm.
        return inch * 25.4;
    }

    public static double toMmHg(double hPa) {
        // 1013.25 hPa, standard sea-level pressure, gives about 760.0 mmHg.
        return hPa * 0.750062;
    }

    public static double toInHg(double hPa) {
        // 1013.25 hPa gives about 29.92 inHg.
        return hPa * 0.0295300;
    }

    public static double toKmh(double mph) {
        // One mile is exactly 1.609344 km, so 10 mph gives about 16.09 km/h.
        return mph * 1.609344;
    }

    public static double toMs(double mph) {
        // One mph is exactly 0.44704 m/s.
        return mph * 0.44704;
    }

    public static double toKnot(double mph) {
        // One mph is about 0.868976 knots.
        return mph * 0.868976;
    }

    public static double toFts(double mph) {
        // One mph is 5280 ft per 3600 s, about 1.4667 ft/s.
        return mph * 1.466667;
    }

    //endregion

    //region formatting in the saved units

    /**
     * Wind speed in the saved WIND_SPEED_UNIT (km/h when none is saved), rounded, with its unit.
     */
    public static String formatWindSpeed(Context context, double mph) {
        // The saved text must be the name of a WindSpeed constant, since valueOf throws for any
        // other text.
        WindSpeed unit = WindSpeed.valueOf(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()));
        // A unit other than these four keeps the mph value, e.g. 10 mph with Ms gives 4.4704.
        double value = unit == WindSpeed.Kmh ? toKmh(mph) : unit == WindSpeed.Ms ? toMs(mph)
                : unit == WindSpeed.Knot ? toKnot(mph) : unit == WindSpeed.Fts ? toFts(mph) : mph;
        // Math.round gives a whole number, e.g. 16.09 becomes "16" followed by the unit's label.
        return Math.round(value) + " " + formatWindSpeed(context, unit);
    }

    /**
     * Pressure in the saved PRESSURE_UNIT (mbar when none is saved), rounded, with its unit. hPa
     * and mbar are the same number.
     */
    public static String formatPressure(Context context, double hPa) {
        // As with wind, the saved text must name a Pressure constant for valueOf.
        Pressure unit = Pressure.valueOf(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()));
        // hPa and mbar both pass the value through, e.g. 1013.4 becomes "1013 mbar".
        double value = unit == Pressure.mmHg ? toMmHg(hPa) : unit == Pressure.inHg ? toInHg(hPa) : hPa;
        return Math.round(value) + " " + formatPressure(context, unit);
    }

    /**
     * The label of a wind speed unit.
     */
    public static String formatWindSpeed(Context context, WindSpeed unit) {
        switch (unit) {
            case Kmh:
                return context.getString(R.string.distance_km);
            case Ms:
                return context.getString(R.string.distance_ms);
            case Knot:
                return context.getString(R.string.distance_knot);
            case Fts:
                return context.getString(R.string.distance_fts);
            default:
                // The one remaining unit, mph, is labelled with the mi string.
                return context.getString(R.string.distance_mi);
        }
    }

    /**
     * The label of a pressure unit.
     */
    public static String formatPressure(Context context, Pressure unit) {
        switch (unit) {
            case mmHg:
                return context.getString(R.string.unit_mmHg);
            case inHg:
                return context.getString(R.string.unit_inHg);
            case hPa:
                return context.getString(R.string.unit_hPa);
            default:
                // mbar, the default unit, falls here.
                return context.getString(R.string.unit_mbar);
        }
    }

    /**
     * The label of a precipitation unit.
     */
    public static String formatPrecipitation(Context context, Precipitation unit) {
        // Every value other than in, including null, is labelled in mm.
        if (unit == Precipitation.in) {
            return context.getString(R.string.unit_in);
        }
        return context.getString(R.string.unit_mm);
    }

    /**
     * Compass direction the wind blows from, in 16 points: 0° is N, 22.5° is NNE, 90° is E.
     */
    public static String getWindDirection(double bearing, Context context) {
        String[] directions = context.getResources().getStringArray(R.array.wu_wind_directions);
        // The bearing is first brought into 0–360 even when negative, then split into 22.5° steps.
        // For example, −45 gives −45 + 360 = 315, then 315 / 22.5 = 14. A bearing of 350 gives
        // 15.56, which rounds to 16 and wraps to 0, north. The array must hold 16 names starting
        // at N.
        int index = (int) Math.round(((bearing % 360) + 360) % 360 / 22.5) % 16;
        return directions[index];
    }

    public static String getUvIndexLevel(Context context, double uvIndex) {
        // Each bound belongs to the higher band, so 3.0 is moderate and 11.0 is extreme.
        if (uvIndex < 3) {
            return context.getString(R.string.wu_uv_low);
        } else if (uvIndex < 6) {
            return context.getString(R.string.wu_uv_moderate);
        } else if (uvIndex < 8) {
            return context.getString(R.string.wu_uv_high);
        } else if (uvIndex < 11) {
            return context.getString(R.string.wu_uv_very_high);
        }
        return context.getString(R.string.wu_uv_extreme);
    }

    /**
     * The moon phase runs from 0 (new moon) through 0.25 (first quarter), 0.5 (full) and 0.75
     * (last quarter) back to 1; each named phase covers the eighth around its point.
     */
    public static String getMoonPhaseName(double phase, Context context) {
        String[] names = context.getResources().getStringArray(R.array.wu_moon_phases);
        // The array needs eight names in the same order as moonPhaseIndex.
        return names[moonPhaseIndex(phase)];
    }

    public static int getMoonPhaseIcon(double phase) {
        // Index 0, the new moon, is the default case.
        switch (moonPhaseIndex(phase)) {
            case 1:
                return R.drawable.wu_moon_waxing_crescent;
            case 2:
                return R.drawable.wu_moon_first_quarter;
            case 3:
                return R.drawable.wu_moon_waxing_gibbous;
            case 4:
                return R.drawable.wu_moon_full;
            case 5:
                return R.drawable.wu_moon_waning_gibbous;
            case 6:
                return R.drawable.wu_moon_last_quarter;
            case 7:
                return R.drawable.wu_moon_waning_crescent;
            default:
                return R.drawable.wu_moon_new;
        }
    }

    private static int moonPhaseIndex(double phase) {
        // Scaled to eighths, rounded and wrapped. For example, 0.5 gives 4 (full), 0.0625 gives
        // 0.5, which rounds up to 1 (waxing crescent), and 0.95 gives 7.6, which rounds to 8 and
        // wraps to 0 (new).
        return (int) Math.round(phase * 8) % 8;
    }

    /**
     * Label of a precipitation type; a missing or unknown type counts as rain.
     */
    public static String getPrecipTypeName(Context context, String precipType) {
        // The constant comes first, so a null type falls through to rain without an exception.
        if ("snow".equals(precipType)) {
            return context.getString(R.string.wu_precip_snow);
        } else if ("sleet".equals(precipType)) {
            return context.getString(R.string.wu_precip_sleet);
        }
        return context.getString(R.string.wu_precip_rain);
    }

    /**
     * The forecast summary as shown; a missing one shows as "".
     */
    public static String getSummaryText(String summary, Context context) {
        return summary == null ? "" : summary;
    }

    /**
     * Formats a time in a zone given by its id, e.g. "EEE" gives "Mon".
     */
    public static String formatTime(long millis, String timeZoneId, String pattern) {
        // Names such as weekdays follow the device language. TimeZone.getTimeZone gives GMT for an
        // id it does not know.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        // DateFormat.format accepts the boxed long as a Number of milliseconds.
        return format.format(millis);
    }

    /**
     * Formats a time in the device's zone.
     */
    public static String formatTime(long millis, String pattern) {
        return formatTime(millis, TimeZone.getDefault().getID(), pattern);
    }

    /**
     * The weekday name of a day given in seconds, in the zone given by its id, e.g. "Tuesday".
     */
    public static String formatDayLabel(long seconds, String timeZoneId, Context context) {
        // Seconds become milliseconds before formatting; "EEEE" gives the full weekday name in the
        // device language.
        return formatTime(seconds * 1000L, timeZoneId, "EEEE");
    }

    /**
     * A date given in milliseconds, in the saved date format, in the device's zone.
     */
    public static String formatDateText(Context context, long millis) {
        return DateHelper.formatDateInTimeZone(context, millis, TimeZone.getDefault().getID());
    }

    /**
     * The saved DATE_FORMAT pattern, or the device's date pattern when the system format is chosen.
     */
    public static String getDateFormatPattern(Context context) {
        String savedDateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
        // A saved pattern wins unless it is empty or the SYSTEM_DATE_FORMAT marker. Then the
        // device's own setting is tried, and after that the locale's medium pattern.
        if (!savedDateFormat.isEmpty() && !savedDateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
            return savedDateFormat;
        }
        // Can be null, which TextUtils.isEmpty treats as empty.
        String systemDateFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        if (!TextUtils.isEmpty(systemDateFormat)) {
            return systemDateFormat;
        }
        // The cast to SimpleDateFormat is what gives access to the locale's pattern text.
        return ((SimpleDateFormat) DateFormat.getMediumDateFormat(context)).toPattern();
    }

    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // Only the first character changes, in the default locale, e.g. "monday" becomes "Monday";
        // the rest is kept as it is.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Lower case without accents, so "Zürich" and "zurich" match.
     */
    public static String normalizeText(String text) {
        if (text == null) {
            return "";
        }
        // NFD splits "ü" into "u" plus a combining mark, and \p{M} then removes the marks.
        // Lower-casing with Locale.US keeps an "I" from becoming a dotless ı in a Turkish device
        // locale.
        String decomposed = Normalizer.normalize(text.trim(), Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{M}", "").toLowerCase(Locale.US);
    }

    //endregion

    //region icons and backgrounds

    public static int getIconResource(String icon) {
        // A missing code and an unknown one get the same generic cloudy icon.
        if (icon == null) {
            return R.drawable.ic_cloudy_max;
        }
        switch (icon) {
            case "clear-day":
                return R.drawable.wu_ic_clear_day;
            case "clear-night":
                return R.drawable.wu_ic_clear_night;
            case "rain":
                return R.drawable.wu_ic_rain;
            case "snow":
                return R.drawable.wu_ic_snow;
            case "sleet":
                return R.drawable.wu_ic_sleet;
            case "wind":
                return R.drawable.wu_ic_wind;
            case "fog":
                return R.drawable.wu_ic_fog;
            case "cloudy":
                return R.drawable.wu_ic_cloudy;
            case "partly-cloudy-day":
                return R.drawable.wu_ic_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.wu_ic_partly_cloudy_night;
            default:
                return R.drawable.ic_cloudy_max;
        }
    }

    /**
     * With useSummary, a summary that mentions "Humid" gives the humidity icon, as on the home
     * page; otherwise the icon follows the icon code.
     */
    public static int getSummaryIcon(String summary, String icon, boolean useSummary) {
        // The check is case-sensitive, so "humid" in lower case does not match.
        if (useSummary && summary != null && summary.contains("Humid")) {
            return R.drawable.humidity;
        }
        return getIconResource(icon);
    }

    public static int getPrecipIcon(String precipType) {
        if ("snow".equals(precipType)) {
            return R.drawable.wu_precip_snow;
        } else if ("sleet".equals(precipType)) {
            return R.drawable.wu_precip_sleet;
        }
        return R.drawable.wu_precip_rain;
    }

    /**
     * Home background for an icon code. "ADD_LOCATION_BACKGROUND" is the page that asks for a
     * place; "DEFAULT_BACKGROUND" and unknown codes give the default picture.
     */
    public static int getBackgroundRes(String icon) {
        // A null code gets the default picture, as the default case does.
        if (icon == null) {
            return R.drawable.bg1;
        }
        switch (icon) {
            case "ADD_LOCATION_BACKGROUND":
                return R.drawable.bg_search_location;
            case "clear-day":
                return R.drawable.wu_bg_clear_day;
            case "clear-night":
                return R.drawable.wu_bg_clear_night;
            case "rain":
                return R.drawable.wu_bg_rain;
            case "snow":
                return R.drawable.wu_bg_snow;
            case "sleet":
                return R.drawable.wu_bg_sleet;
            case "wind":
                return R.drawable.wu_bg_wind;
            case "fog":
                return R.drawable.wu_bg_fog;
            case "cloudy":
                return R.drawable.wu_bg_cloudy;
            case "partly-cloudy-day":
                return R.drawable.wu_bg_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.wu_bg_partly_cloudy_night;
            default:
                return R.drawable.bg1;
        }
    }

    /**
     * Live (video) backgrounds are off: the app bundles no background videos.
     */
    public static boolean isLiveBackgroundEnabled() {
        return false;
    }

    /**
     * No background videos are bundled, so there is no live background for any icon code.
     */
    public static LiveBackgroundRes getLiveBackgroundRes(String icon, Context context) {
        return null;
    }

    public static void loadBackgroundImage(Context context, int drawableRes, ImageView imageView) {
        // Glide decodes the image off the main thread and sets it on the view when it is ready.
        Glide.with(context).load(drawableRes).into(imageView);
    }

    /**
     * Background shown behind the widget previews in the widget guide.
     */
    public static int getWidgetPreviewBackground() {
        return R.drawable.default_bg_widget;
    }

    //endregion

    //region settings

    public static boolean isFahrenheit(Context context) {
        // When true, the forecast's Fahrenheit values are shown as they arrive; otherwise they are
        // converted to Celsius.
        return PreferenceHelper.getBooleanSPR("KEY_FAHRENHEIT_TEMPERATURE", context);
    }

    public static boolean is12HourFormat(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_FORMAT_TIME_12H", context);
    }

    public static boolean isOngoingNotificationEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context);
    }

    public static boolean isDailyNotificationEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", context);
    }

    public static boolean isLockScreenEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
    }

    /**
     * Without the current location, notifications follow the first saved place.
     */
    public static boolean isNotifyFirstLocation(Context context) {
        // Inverted: with the current-location flag off, this returns true.
        return !PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
    }

    /**
     * No setting offers the full address, so places are named by their short form.
     */
    public static boolean isFullAddressEnabled(Context context) {
        return false;
    }

    /**
     * No setting turns widget updates off.
     */
    public static boolean isWidgetUpdateEnabled(Context context) {
        return true;
    }

    public static boolean isAdRetryEnabled() {
        return true;
    }

    public static boolean isRadarDisabled() {
        return false;
    }

    /**
     * Saves the default units (km/h, mbar, mm) on the first launch, so every screen starts from the
     * same ones. Units already saved are kept.
     */
    public static void prepareFirstLaunch(Context context) {
        // Key and default value in pairs, written through SharedPreference.
        String[][] defaults = {
                {"WIND_SPEED_UNIT", WindSpeed.Kmh.toString()},
                {"PRESSURE_UNIT", Pressure.mbar.toString()},
                {"PRECIPITATION_UNIT", Precipitation.mm.toString()}};
        for (String[] unit : defaults) {
            // Only keys with no value, or an empty one, are written, so a unit the user picked
            // survives.
            if (SharedPreference.getString(context, unit[0], "").isEmpty()) {
                SharedPreference.setString(context, unit[0], unit[1]);
            }
        }
    }

    /**
     * Language key of a country, out of the languages the app offers, e.g. "fr" for "FR" or
     * "fr"; "en" when none fits.
     */
    public static String getSuggestedLanguage(Context context, String countryCode) {
        if (countryCode != null) {
            // The supported keys are plain languages ("fr") or language-country pairs ("pt-BR").
            String[] supportLocales = context.getResources().getStringArray(R.array.key_language_support);
            // In name order, as a device lists them: en_US comes before es_US.
            Locale[] locales = Locale.getAvailableLocales();
            // Sorting by toString makes the result the same on every device. For "US", en_US is
            // met before es_US, so "en" wins when it is supported.
            Arrays.sort(locales, (a, b) -> a.toString().compareTo(b.toString()));
            for (Locale locale : locales) {
                // The code is trimmed and compared without case, so " us" matches US.
                if (locale.getCountry().equalsIgnoreCase(countryCode.trim())) {
                    for (String key : supportLocales) {
                        // A key matches the locale's language alone or its language-country form
                        // joined with "-".
                        if (key.equalsIgnoreCase(locale.getLanguage())
                                || key.equalsIgnoreCase(locale.getLanguage() + "-" + locale.getCountry())) {
                            return key;
                        }
                    }
                }
            }
        }
        // Reached for a null code, or when no locale of that country has a supported language.
        return "en";
    }

    //endregion

    //region device state and permissions

    public static boolean isNetworkAvailable(Context context) {
        return UtilsLib.isNetworkConnect(context);
    }

    public static boolean isGpsLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as GPS off.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive is true while the screen is on and ready for use; a missing service counts
        // as off.
        return pm != null && pm.isInteractive();
    }

    /**
     * Drawing over other apps is granted at install time before Android 6.
     */
    public static boolean canDrawOverlays(Context context) {
        return RuntimePermissions.checkOverlayPermission(context);
    }

    /**
     * Opens the overlay permission screen; the answer comes back to the activity as request 1102.
     */
    public static void requestOverlayPermission(Activity activity) {
        // The "package:" data opens the permission page of this app directly rather than the list
        // of all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 1102);
    }

    /**
     * Every caller passes false: the keyboard of the focused view is hidden.
     */
    public static void setSoftKeyboardVisible(Activity activity, boolean visible) {
        // Nothing focused means no window token, so nothing is hidden.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    //endregion

    //region views and dialogs

    /**
     * True when the text view cuts its text short with an ellipsis.
     */
    public static boolean isTextTruncated(TextView textView) {
        Layout layout = textView.getLayout();
        // Before the first layout pass there is no Layout, and the answer is false.
        if (layout == null || layout.getLineCount() == 0) {
            return false;
        }
        // Only the last laid-out line is checked, since that is where a maxLines limit puts the
        // ellipsis.
        return layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
    }

    /**
     * True when the text view has text.
     */
    public static boolean hasText(TextView textView) {
        return !TextUtils.isEmpty(textView.getText());
    }

    public static boolean isEmpty(Collection<?> collection) {
        // null counts as empty.
        return collection == null || collection.isEmpty();
    }

    /**
     * Sets the width of a view that has layout params to a percentage of the screen width. The one
     * caller keeps the height (heightPercent -1).
     */
    public static void resizeView(Context context, View view, int widthPercent, int heightPercent) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Multiplying before dividing keeps integer precision, e.g. 1080 × 80 / 100 = 864 px. The
        // view must already have layout params.
        params.width = context.getResources().getDisplayMetrics().widthPixels * widthPercent / 100;
        view.setLayoutParams(params);
    }

    public static void addFragment(FragmentManager fragmentManager, String tag, Fragment fragment, int containerId) {
        // replace removes whatever fragments are in the container first. The commit runs later and
        // throws if the activity state is already saved.
        fragmentManager.beginTransaction().replace(containerId, fragment, tag).commit();
    }

    public static MaterialDialog buildLoadingDialog(Context context) {
        // Built but not shown; the caller shows it. It cannot be cancelled by the back key or by
        // touching outside.
        return new MaterialDialog.Builder(context)
                .content(R.string.alert_loading_data)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    /**
     * Shows one loading dialog at a time; hideLoadingDialog closes it.
     */
    public static void showLoadingDialog(Context context, String message) {
        // Any earlier dialog is closed first, so the static field only ever tracks one.
        hideLoadingDialog();
        try {
            loadingDialog = new MaterialDialog.Builder(context)
                    .content(message)
                    .progress(true, 0)
                    .cancelable(false)
                    .show();
        } catch (Exception e) {
            // A context whose window is gone cannot show a dialog.
            DebugLog.loge(e);
        }
    }

    public static void hideLoadingDialog() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // Cleared even when dismiss failed, so the next show starts fresh.
            loadingDialog = null;
        }
    }

    //endregion

    //region data

    /**
     * A forecast response as a WeatherEntity, or null when it cannot be read.
     */
    public static WeatherEntity parseWeatherEntity(String json) {
        try {
            // Gson returns null for a null body and throws on malformed JSON; both end as null for
            // the caller.
            return new Gson().fromJson(json, WeatherEntity.class);
        } catch (Exception e) {
            DebugLog.loge(e);
            return null;
        }
    }

    /**
     * Response bodies are used as they arrive.
     */
    public static String processResponse(String response) {
        return response;
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * The text of a file in assets, or "" when it cannot be read.
     */
    public static String readAssetText(Context context, String assetName) {
        StringBuilder text = new StringBuilder();
        // try-with-resources closes the reader and the stream, also on failure.
        try (InputStream in = context.getAssets().open(assetName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, the last included, gets '\n', so "\r\n" endings come back as '\n'.
                text.append(line).append('\n');
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            // A missing asset or a decoding error gives "", never a part of the text.
            return "";
        }
        return text.toString();
    }

    /**
     * The bundled city list of a country, from the asset "Local_Cities_" plus the upper-case code.
     */
    public static String readLocalCityData(Context context, String countryCode) {
        // "us" and "US" both read "Local_Cities_US"; countryCode must not be null.
        return readAssetText(context, "Local_Cities_" + countryCode.toUpperCase(Locale.US));
    }

    /**
     * Drops the weather cached for the current location, so that its page fetches the new place.
     */
    public static void clearCachedAddress(Context context) {
        try {
            // WEATHER_DATA holds one JSON object of cached weather keyed by place; "{}" stands in
            // when nothing is stored. Only the "CURRENT_ADDRESS" entry is removed. Text that is
            // not valid JSON is logged and left unchanged.
            JSONObject rootJson = new JSONObject(SharedPreference.getString(context, ApplicationModules.WEATHER_DATA, "{}"));
            rootJson.remove("CURRENT_ADDRESS");
            SharedPreference.setString(context, ApplicationModules.WEATHER_DATA, rootJson.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    //endregion

    //region widgets, notifications and other apps

    /**
     * Redraws every home-screen widget of the app.
     */
    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // The list covers every widget provider on the device, so other apps' providers are
        // skipped.
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (!info.provider.getPackageName().equals(context.getPackageName())) {
                continue;
            }
            int[] ids = manager.getAppWidgetIds(info.provider);
            // Providers with no widget placed get no broadcast.
            if (ids.length > 0) {
                sendUpdate(context, info, ids);
            }
        }
    }

    /**
     * Redraws one widget, including its daily and hourly lists.
     */
    public static void refreshWidget(Context context, int appWidgetId) {
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
        // null for an id that no longer belongs to a placed widget.
        if (info == null) {
            return;
        }
        // The lists are told to reload before the update broadcast redraws the widget.
        updateWidgetSettings(context, appWidgetId);
        sendUpdate(context, info, new int[]{appWidgetId});
    }

    private static void sendUpdate(Context context, AppWidgetProviderInfo info, int[] ids) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Naming the provider makes the broadcast explicit, so only that provider receives it.
        intent.setComponent(info.provider);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    /**
     * Makes the widget's daily and hourly lists load their rows again, so they follow the
     * current units and formats.
     */
    public static void updateWidgetSettings(Context context, int appWidgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Each call makes the list's remote views factory reload its data for that widget.
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
    }

    public static void openCalendar(Context context) {
        Uri uri = CalendarContract.CONTENT_URI.buildUpon().appendPath("time").build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets this start from a service or widget context as well as an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // No calendar app is installed.
            DebugLog.loge(e);
        }
    }

    public static void openAlarm(Context context) {
        // Opens the list of alarms in the clock app, if one handles it.
        Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // No clock app is installed.
            DebugLog.loge(e);
        }
    }

    //endregion
}
