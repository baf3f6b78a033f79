/*
 * Callback for an overlay type selection, implemented by RadarActivity.
 */
package com.jalvoro.channelapp.forecast.activities.radar;

import com.jalvoro.channelapp.forecast.models.radar.RadarType;

public interface RadarTypeListener {
  void onRadarTypeSelected(RadarType radarType);
}
