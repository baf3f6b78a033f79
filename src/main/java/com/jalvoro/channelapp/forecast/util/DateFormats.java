/*
 * SimpleDateFormat patterns the date format setting can choose from, besides following the system
 * format.
 */
package com.jalvoro.channelapp.forecast.util;

/**
 * Date patterns offered for the DATE_FORMAT setting, next to the system format.
 */
public interface DateFormats {
    String[] formats = {"dd/MM/yyyy", "MM/dd/yyyy", "yyyy-MM-dd", "dd MMM yyyy", "MMM dd, yyyy", "EEE, dd MMM yyyy"};
}
