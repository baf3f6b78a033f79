/*
 * A plain public holder built with all four values at once; icon and iconActive are drawable
 * resource ids, chosen by whether this entry is the selected one.
 */
package com.jalvoro.channelapp.forecast.models.radar;

/**
 * One radar overlay choice: label, overlay constant name, and the drawables for normal and selected.
 */
public class RadarType {
    public String title;
    public String type;
    public int icon;
    public int iconActive;

    public RadarType(String title, String type, int icon, int iconActive) {
        this.title = title;
        this.type = type;
        this.icon = icon;
        this.iconActive = iconActive;
    }
}
