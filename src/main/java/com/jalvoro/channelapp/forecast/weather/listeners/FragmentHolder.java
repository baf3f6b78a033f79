/*
 * The constructor ignores its argument, and the class has no fields or methods.
 */
package com.jalvoro.channelapp.forecast.weather.listeners;

import com.jalvoro.channelapp.forecast.fragments.WeatherFragment;

/**
 * Made by WeatherFragment; nothing reads the fragment back from it.
 */
public class FragmentHolder {

    public FragmentHolder(WeatherFragment fragment) {
    }
}
