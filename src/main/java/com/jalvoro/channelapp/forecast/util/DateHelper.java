/*
 * Formats timestamps as date strings for a given zone using Joda-Time, falling back to the
 * platform's date settings when the user has not chosen a format. The int timeZone parameters are
 * offsets in milliseconds passed to DateTimeZone.forOffsetMillis; formatDateInTimeZone takes a
 * zone ID instead. Every method except formatDayAndDate catches any exception, logs it and returns
 * an empty string, so a bad pattern or an out-of-range offset yields "" rather than a crash.
 */
package com.jalvoro.channelapp.forecast.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateHelper {

    public static String formatDate(long timestamp, int timeZone, String format) {
        try {
            DateTimeFormatter f = DateTimeFormat.forPattern(format);
            // An offset of 19800000 ms gives +05:30. Offsets outside Joda's allowed range throw
            // and end in the catch below.
            DateTimeZone timeZoneInfo = DateTimeZone.forOffsetMillis(timeZone);
            return f.print(new DateTime(timestamp, timeZoneInfo));
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * Same as formatDate, but month and day names come from the app's current configuration locale
     * rather than the JVM default.
     */
    public static String formatDateWithLocale(Context context, long timestamp, int timeZone, String format) {
        try {
            DateTimeFormatter f = DateTimeFormat
                    .forPattern(format)
                    .withLocale(LocaleHelper.getCurrentLocale(context.getResources()));
            DateTimeZone timeZoneInfo = DateTimeZone.forOffsetMillis(timeZone);
            return f.print(new DateTime(timestamp, timeZoneInfo));
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    public static String formatDateWithSettings(Context context, long timestamp, int timeZone) {
        try {
            DateTimeZone timeZoneInfo = DateTimeZone.forOffsetMillis(timeZone);
            DateTime dateTime = new DateTime(timestamp, timeZoneInfo);
            // A saved DATE_FORMAT preference wins unless it is empty or equals SYSTEM_DATE_FORMAT
            // in any letter case. It is read as a Joda pattern.
            String savedDateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
            if (!savedDateFormat.isEmpty() && !savedDateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                return DateTimeFormat.forPattern(savedDateFormat)
                        .withLocale(LocaleHelper.getCurrentLocale(context.getResources()))
                        .print(dateTime);
            }

            // Otherwise the system date-format setting is used as a SimpleDateFormat pattern, and
            // when that setting is empty the platform's medium date format applies. The two
            // branches therefore read pattern syntax from different libraries.
            String strDateFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
            java.text.DateFormat dateFormat = TextUtils.isEmpty(strDateFormat) ?
                    DateFormat.getMediumDateFormat(context.getApplicationContext()) :
                    new SimpleDateFormat(strDateFormat, LocaleHelper.getCurrentLocale(context.getResources()));
            // The date is the one in timeZoneInfo, as in the saved-format branch above.
            dateFormat.setTimeZone(timeZoneInfo.toTimeZone());
            // trim drops any leading or trailing whitespace from the formatted text.
            return dateFormat.format(dateTime.getMillis()).trim();
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    public static String formatDateInTimeZone(Context context, long timestamp, String timeZone) {
        try {
            // The zone comes from an ID such as Europe/Paris. java.util.TimeZone maps an unknown
            // ID to GMT instead of failing, so a bad ID formats the date in GMT.
            DateTimeZone timeZoneInfo = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZone));
            DateTime dateTime = new DateTime(timestamp, timeZoneInfo);

            // From here on, the method follows the same saved-format-then-system-format order as
            // formatDateWithSettings.
            String savedDateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
            if (!savedDateFormat.isEmpty() && !savedDateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                return DateTimeFormat.forPattern(savedDateFormat)
                        .withLocale(LocaleHelper.getCurrentLocale(context.getResources()))
                        .print(dateTime);
            }

            String strDateFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
            java.text.DateFormat dateFormat = TextUtils.isEmpty(strDateFormat) ?
                    DateFormat.getMediumDateFormat(context.getApplicationContext()) :
                    new SimpleDateFormat(strDateFormat, LocaleHelper.getCurrentLocale(context.getResources()));
            // The date is the one in timeZoneInfo, as in the saved-format branch above.
            dateFormat.setTimeZone(timeZoneInfo.toTimeZone());
            return dateFormat.format(dateTime.getMillis()).trim();
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * Builds today's date in the given offset and prefixes the short weekday unless the formatted
     * date already starts with it. With day Mon and date Jan 5, 2015 the result is Mon, Jan 5,
     * 2015; a date that already starts with Mon is returned as is.
     */
    public static String formatDayAndDate(Context context, int timeZoneOffset) {
        StringBuilder sb = new StringBuilder();
        String dayOfWeek = formatDateWithLocale(context, System.currentTimeMillis(), timeZoneOffset, "EEE");
        String fullDateTime = formatDateWithSettings(context, System.currentTimeMillis(), timeZoneOffset);
        if (!fullDateTime.startsWith(dayOfWeek)) {
            sb.append(dayOfWeek);
            sb.append(", ");
        }
        sb.append(fullDateTime);
        return sb.toString().trim();
    }

    /**
     * Same as formatDateWithLocale, applied to the current time.
     */
    public static String formatNowWithLocale(Context context, int timeZone, String format) {
        try {
            DateTimeFormatter f = DateTimeFormat
                    .forPattern(format)
                    .withLocale(LocaleHelper.getCurrentLocale(context.getResources()));
            DateTimeZone timeZoneInfo = DateTimeZone.forOffsetMillis(timeZone);
            return f.print(new DateTime(System.currentTimeMillis(), timeZoneInfo));
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * Same as formatDate, applied to the current time. Names use the JVM default locale, which
     * LocaleHelper.createLocaleContext also sets.
     */
    public static String formatNowWithOffset(int timeZone, String format) {
        try {
            DateTimeFormatter f = DateTimeFormat.forPattern(format);
            DateTimeZone timeZoneInfo = DateTimeZone.forOffsetMillis(timeZone);
            return f.print(new DateTime(System.currentTimeMillis(), timeZoneInfo));
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

}
