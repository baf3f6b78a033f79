package com.jalvoro.channelapp.forecast.weather.listeners;

import com.jalvoro.channelapp.forecast.fragments.WeatherFragment;

/**
 * Holds the fragment that created it.
 */
public class FragmentHolder {

    private final WeatherFragment fragment;

    public FragmentHolder(WeatherFragment fragment) {
        this.fragment = fragment;
    }

}
