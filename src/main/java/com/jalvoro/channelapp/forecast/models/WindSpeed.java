/*
 * Wind speed units, each carrying a label equal to its constant name.
 */
package com.jalvoro.channelapp.forecast.models;

import android.content.Context;

import com.jalvoro.channelapp.forecast.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum WindSpeed {
  /**
   * Since each label equals the constant name, getValue and toString give the same text, as in
   * Kmh.
   */
  Mph("Mph"), Kmh("Kmh"), Ms("Ms"), Knot("Knot"), Fts("Fts");

  protected String value;

  public String getValue() {
    return value;
  }

  WindSpeed(String value) {
    this.value = value;
  }

  /**
   * Formats each unit with WeatherUtils.formatWindSpeed in declaration order, so index 1 is Kmh
   * and index 4 is Fts.
   */
  public static List<String> getList(Context context) {
    List<String> result = new ArrayList<>();
    for (WindSpeed ws : WindSpeed.values()) {
      result.add(WeatherUtils.formatWindSpeed(context, ws));
    }
    return result;
  }
}
