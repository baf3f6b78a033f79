/*
 * Saves and reads one int position under the "POSITION" key through PreferenceHelper. Instances
 * hold no state, so every instance reads and writes the same stored value.
 */
package com.jalvoro.channelapp.forecast.models;

import android.content.Context;

import com.jalvoro.channelapp.forecast.database.PreferenceHelper;

public class LocationPrefereceHelper {

    public LocationPrefereceHelper() {}

    public void setLocationPosition(int position, Context context) {
        PreferenceHelper.saveIntSPR("POSITION", position, context);
    }

    /**
     * The result when nothing was saved is whatever PreferenceHelper.getIntSPR returns for a
     * missing key.
     */
    public int getLocationPosition(Context context) {
        return PreferenceHelper.getIntSPR("POSITION", context);
    }
}
