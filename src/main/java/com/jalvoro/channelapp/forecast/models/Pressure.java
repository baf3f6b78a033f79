/*
 * Pressure units, each carrying a short label string equal to its constant name.
 */
package com.jalvoro.channelapp.forecast.models;

import android.content.Context;

import com.jalvoro.channelapp.forecast.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum Pressure {
  mmHg("mmHg"), inHg("inHg"), hPa("hPa"), mbar("mbar");

  protected String value;

  public String getValue() {
    return value;
  }

  Pressure(String value) {
    this.value = value;
  }

  /**
   * Formats each unit through WeatherUtils.formatPressure in declaration order, so list index i
   * matches values()[i], for example index 2 is hPa.
   */
  public static List<String> getList(Context context) {
    List<String> result = new ArrayList<>();
    for (Pressure unit : Pressure.values()) {
      result.add(WeatherUtils.formatPressure(context, unit));
    }
    return result;
  }
}
