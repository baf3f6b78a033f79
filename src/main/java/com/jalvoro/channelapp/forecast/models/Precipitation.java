/*
 * Precipitation units, each carrying a short label string.
 */
package com.jalvoro.channelapp.forecast.models;

import android.content.Context;

import com.jalvoro.channelapp.forecast.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum Precipitation {
  mm("mm"), in("in");

  protected String value;

  public String getValue() {
    return value;
  }

  Precipitation(String value) {
    this.value = value;
  }

  /**
   * Builds display strings in declaration order through WeatherUtils.formatPrecipitation, so entry
   * 0 is mm and entry 1 is in, matching values() indexes.
   */
  public static List<String> getList(Context context) {
    List<String> result = new ArrayList<>();
    for (Precipitation unit : Precipitation.values()) {
      result.add(WeatherUtils.formatPrecipitation(context, unit));
    }
    return result;
  }
}
