/*
 * Callback through which the radar-type list reports a tapped type.
 */
package com.jalvoro.channelapp.forecast.activities.radar.dropmenu;

import com.jalvoro.channelapp.forecast.models.radar.RadarType;

public interface RadarTypeSelectionListener {
    void onRadarTypeSelected(RadarType radarType);
}
