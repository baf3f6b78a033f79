/*
 * Reaches the home screen through MainActivity's static getter rather than a passed reference, so
 * it can be called from anywhere; when the getter returns null, nothing happens.
 */
package com.jalvoro.channelapp.forecast.fragments;

import com.jalvoro.channelapp.forecast.MainActivity;

/**
 * Shows a picture as the home screen's background while a full-screen list fragment has nothing
 * to show (MainActivity.setHomeBackgroundRes; leaving the fragment restores the background).
 */
public class BackgroundImageHelper {

    public static void showBackground(int drawableRes) {
        MainActivity activity = MainActivity.getMainInstance();
        if (activity != null) {
            activity.setHomeBackgroundRes(drawableRes);
        }
    }
}
