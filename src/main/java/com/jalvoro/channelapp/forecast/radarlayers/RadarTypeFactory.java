/*
 * Builds the list of eleven radar layer choices, each a RadarType with a localised label, a
 * RadarLayer constant name as its key, and an inactive and an active icon. The list is rebuilt on
 * every call in RadarLayer declaration order, and it needs a non-null context to resolve the
 * strings. Unlike OverlayLayers, nothing here maps a key to a map page name or a unit.
 */
package com.jalvoro.channelapp.forecast.radarlayers;

import android.content.Context;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

public class RadarTypeFactory {

    public static List<RadarType> createRadarTypes(Context context) {
        List<RadarType> types = new ArrayList<>();
        types.add(new RadarType(context.getString(R.string.lbl_temperature), RadarLayer.TEMPERATURE.toString(), R.drawable.ic_temperature_radar, R.drawable.ic_temperature_radar_active));
        types.add(new RadarType(context.getString(R.string.lbl_fell_live), RadarLayer.APPARENT_TEMPERATURE.toString(), R.drawable.ic_fell_like, R.drawable.ic_fell_like_active));
        // RADAR and PRECIPITATION_RATE share the rain icons and differ only by label and key.
        types.add(new RadarType(context.getString(R.string.lbl_radar), RadarLayer.RADAR.toString(), R.drawable.ic_rain, R.drawable.ic_rain_active));
        types.add(new RadarType(context.getString(R.string.lbl_forecast), RadarLayer.PRECIPITATION_RATE.toString(), R.drawable.ic_rain, R.drawable.ic_rain_active));
        types.add(new RadarType(context.getString(R.string.lbl_wind_speed), RadarLayer.WIND_SPEED.toString(), R.drawable.ic_wind, R.drawable.ic_wind_active));
        types.add(new RadarType(context.getString(R.string.lbl_wind_gust), RadarLayer.WIND_GUST.toString(), R.drawable.ic_wind_gusts, R.drawable.ic_wind_gusts_active));
        types.add(new RadarType(context.getString(R.string.lbl_dew_point), RadarLayer.DEW_POINT.toString(), R.drawable.ic_swell, R.drawable.ic_swell_active));
        types.add(new RadarType(context.getString(R.string.lbl_index_uv), RadarLayer.UV_INDEX.toString(), R.drawable.ic_uv_index, R.drawable.ic_uv_index_active));
        types.add(new RadarType(context.getString(R.string.lbl_msl_pressure), RadarLayer.SEA_LEVEL_PRESSURE.toString(), R.drawable.ic_perssure, R.drawable.ic_perssure_active));
        // Colons are stripped from the ozone label only, so "Ozone:" becomes "Ozone".
        types.add(new RadarType(context.getString(R.string.lbl_ozone).replaceAll("\\:", ""), RadarLayer.OZONE.toString(), R.drawable.ic_ozone, R.drawable.ic_ozone_active));
        types.add(new RadarType(context.getString(R.string.lbl_emoji), RadarLayer.EMOJI.toString(), R.drawable.ic_low_cloud, R.drawable.ic_low_cloud_active));
        return types;
    }

    /**
     * Package-private, so code outside this package sees these keys only as strings such as
     * "UV_INDEX".
     */
    enum RadarLayer {
        TEMPERATURE, APPARENT_TEMPERATURE, RADAR, PRECIPITATION_RATE, WIND_SPEED, WIND_GUST, DEW_POINT, UV_INDEX, SEA_LEVEL_PRESSURE, OZONE, EMOJI
    }
}
