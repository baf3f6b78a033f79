/*
 * Translates overlay type strings, which are the OverlayType constant names, into what the web map
 * page and the selector UI need. getOverlayTypes builds the selectable overlay list and getLabel
 * gives one label. changeLayer runs a script in a WebView that switches the page's overlay, then
 * calls changeMetric, which runs a second script setting that overlay's unit from getUnit. Both
 * scripts name the overlay through getLayerName, so they address the same overlay. Unit settings
 * are read from SharedPreference on every call, so a changed setting takes effect the next time
 * changeMetric runs.
 */
package com.jalvoro.channelapp.forecast.radarlayers;

import android.content.Context;
import android.webkit.WebView;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.models.Precipitation;
import com.jalvoro.channelapp.forecast.models.Pressure;
import com.jalvoro.channelapp.forecast.models.WindSpeed;
import com.jalvoro.channelapp.forecast.models.radar.RadarType;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class OverlayLayers {

    /**
     * Holds "WIND", because an enum's toString returns the constant name, which is the same form
     * of type string every method here compares against.
     */
    public static String defaultLayer = OverlayType.WIND.toString();

    /**
     * Maps an overlay type name to the overlay name used by the map page.
     * Unknown names fall back to "temp".
     */
    public static String getLayerName(String type) {
        // A null type gives an empty name, unlike an unrecognised type, which gets "temp" below.
        if (type == null) return "";

        // Matching is against the enum names: for example "pressure" matches PRESSURE ignoring
        // case and yields "pressure", while HUMIDITY yields "rh".
        if (type.equals(OverlayType.WIND.toString())) return "wind";
        else if (type.equalsIgnoreCase(OverlayType.RAIN_SNOW.toString())) return "rain";
        else if (type.equalsIgnoreCase(OverlayType.TEMPERATURE.toString()))
            return "temp";
        else if (type.equalsIgnoreCase(OverlayType.CLOUDS.toString()))
            return "clouds";
        else if (type.equalsIgnoreCase(OverlayType.HUMIDITY.toString()))
            return "rh";
        else if (type.equalsIgnoreCase(OverlayType.PRESSURE.toString()))
            return "pressure";
        else if (type.equalsIgnoreCase(OverlayType.WAVES.toString()))
            return "waves";
        else if (type.equalsIgnoreCase(OverlayType.CURRENTS.toString()))
            return "currents";
        return "temp";
    }

    // Unit for the overlay, taken from the user's unit settings; empty when the overlay has none
    private static String getUnit(Context context, String type) {
        // Returns "" for null input and for types with no unit branch, such as HUMIDITY, and
        // changeMetric takes "" to mean there is no unit to set.
        if (context == null || type == null) return "";
        if (type.equalsIgnoreCase(OverlayType.TEMPERATURE.toString())) {
            if (WeatherUtils.isFahrenheit(context))
                return "\u00b0F";
            else
                return "\u00b0C";
        } else if (type.equalsIgnoreCase(OverlayType.WIND.toString()) || type.equalsIgnoreCase(OverlayType.CURRENTS.toString())) {
            // WIND and CURRENTS share the wind speed setting, and a stored value matching neither
            // Mph nor Ms, including the Kmh default, yields "km/h".
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString()))
                return "mph";
            else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Ms.toString()))
                return "m/s";
            else
                return "km/h";
        } else if (type.equalsIgnoreCase(OverlayType.PRESSURE.toString())) {
            // Each test re-reads the preference. The default is mmHg, so with nothing stored the
            // second test matches, and "hPa" results only from a stored value that matches none of
            // inHg, mmHg or mbar.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString()).equalsIgnoreCase(Pressure.inHg.toString()))
                return "inHg";
            else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString()).equalsIgnoreCase(Pressure.mmHg.toString()))
                return "mmHg";
            else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString()).equalsIgnoreCase(Pressure.mbar.toString()))
                return "mbar";
            else
                return "hPa";
        } else if (type.equalsIgnoreCase(OverlayType.CLOUDS.toString())) {
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString()))
                return "in";
            else
                return "mm";
        } else if (type.equalsIgnoreCase(OverlayType.RAIN_SNOW.toString())) {
            // Precipitation has its own setting, and only a value equal to in, ignoring case,
            // gives inches.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equalsIgnoreCase(Precipitation.in.toString()))
                return "in";
            else
                return "mm";
        } else if (type.equalsIgnoreCase(OverlayType.WAVES.toString())) {
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString()))
                return "ft";
            else
                return "m";
        } else
            return "";
    }

    /**
     * Entries follow the OverlayType declaration order, and each pairs a label, the type key used
     * by getLayerName and getUnit, and an inactive and an active icon. replaceAll strips every
     * colon from the wind and humidity strings, so "Wind:" becomes "Wind". Unlike getLabel, this
     * method needs a non-null context.
     */
    public static List<RadarType> getOverlayTypes(Context context) {
        List<RadarType> types = new ArrayList<>();
        types.add(new RadarType(context.getString(R.string.wind).replaceAll("\\:", ""), OverlayType.WIND.toString(), R.drawable.ic_wind, R.drawable.ic_wind_active));
        types.add(new RadarType(context.getString(R.string.lbl_rain_snow), OverlayType.RAIN_SNOW.toString(), R.drawable.ic_rain, R.drawable.ic_rain_active));
        types.add(new RadarType(context.getString(R.string.settings_temperature), OverlayType.TEMPERATURE.toString(), R.drawable.ic_temperature_radar, R.drawable.ic_temperature_radar_active));
        types.add(new RadarType(context.getString(R.string.lbl_clouds), OverlayType.CLOUDS.toString(), R.drawable.ic_clouds_radar, R.drawable.ic_clouds_radar_active));
        types.add(new RadarType(context.getString(R.string.details_weather_humidity).replaceAll("\\:", ""), OverlayType.HUMIDITY.toString(), R.drawable.ic_humidity, R.drawable.ic_humidity_active));
        types.add(new RadarType(context.getString(R.string.lbl_pressure), OverlayType.PRESSURE.toString(), R.drawable.ic_perssure, R.drawable.ic_perssure_active));
        types.add(new RadarType(context.getString(R.string.lbl_waves), OverlayType.WAVES.toString(), R.drawable.ic_waves, R.drawable.ic_waves_active));
        types.add(new RadarType(context.getString(R.string.lbl_currents), OverlayType.CURRENTS.toString(), R.drawable.ic_currents, R.drawable.ic_currents_active));
        return types;
    }

    /**
     * Returns the same label text that getOverlayTypes uses for each type, and an unknown type
     * gives "" rather than a default label.
     */
    public static String getLabel(Context context, String type) {
        if (context == null || type == null) return "";
        else if (type.equals(OverlayType.WIND.toString()))
            return context.getString(R.string.wind).replaceAll("\\:", "");
        else if (type.equalsIgnoreCase(OverlayType.RAIN_SNOW.toString()))
            return context.getString(R.string.lbl_rain_snow);
        else if (type.equalsIgnoreCase(OverlayType.TEMPERATURE.toString()))
            return context.getString(R.string.settings_temperature);
        else if (type.equalsIgnoreCase(OverlayType.CLOUDS.toString()))
            return context.getString(R.string.lbl_clouds);
        else if (type.equalsIgnoreCase(OverlayType.HUMIDITY.toString()))
            return context.getString(R.string.details_weather_humidity).replaceAll("\\:", "");
        else if (type.equalsIgnoreCase(OverlayType.PRESSURE.toString()))
            return context.getString(R.string.lbl_pressure);
        else if (type.equalsIgnoreCase(OverlayType.WAVES.toString()))
            return context.getString(R.string.lbl_waves);
        else if (type.equalsIgnoreCase(OverlayType.CURRENTS.toString()))
            return context.getString(R.string.lbl_currents);
        return "";
    }

    // Switches the overlay in the map page via JavaScript, then applies its unit
    public static void changeLayer(Context context, WebView webView, String type) {
        if (context == null || webView == null || type == null) return;
        // Only getLayerName's fixed names enter the script, never the raw type string; for WIND
        // the URL becomes javascript:W.store.set('overlay', 'wind').
        String overlayScript = "W.store.set(\'overlay\', \'" + getLayerName(type) + "\')";
        webView.loadUrl("javascript:" + overlayScript);
        DebugLog.logd("changeLayer\n" + overlayScript);
        // The unit is applied after the switch, so the newly selected overlay receives the user's
        // unit.
        changeMetric(context, webView, type);
    }

    public static void changeMetric(Context context, WebView webView, String type) {
        if (context == null || webView == null || type == null) return;
        String unit = getUnit(context, type);
        // Nothing is sent when the overlay has no unit, as with HUMIDITY.
        if (unit.isEmpty()) return;
        // Example: type PRESSURE with PRESSURE_UNIT stored as Pressure.inHg's string builds
        // W.overlays.pressure.setMetric('inHg').
        String metricScript = "W.overlays." + getLayerName(type) + ".setMetric('" + unit + "')";
        webView.loadUrl("javascript:" + metricScript);
        DebugLog.logd("changeMetric:\n" + metricScript);
    }

    /**
     * The constant names are the type strings passed to every method here and held in
     * defaultLayer, so renaming a constant changes those keys.
     */
    public enum OverlayType {
        WIND, RAIN_SNOW, TEMPERATURE, CLOUDS, HUMIDITY, PRESSURE, WAVES, CURRENTS
    }
}
