package com.jalvoro.channelapp.forecast.radarlayers;

import android.content.Context;

import com.jalvoro.channelapp.forecast.models.radar.RadarType;

import java.util.List;

public class RadarTypeSelector {

    // Chooses between the web map overlay list and the older radar layer list
    public static boolean useOverlayLayers = true;

    /**
     * The flag is read on every call, so changing it affects only lists built afterwards.
     */
    public static List<RadarType> getRadarTypes(Context context) {
        if (useOverlayLayers)
            return OverlayLayers.getOverlayTypes(context);
        else
            return RadarTypeFactory.createRadarTypes(context);
    }
}
