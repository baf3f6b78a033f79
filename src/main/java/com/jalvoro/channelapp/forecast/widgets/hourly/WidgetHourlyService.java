/*
 * Hands the widget system a new hourly-list factory for each request.
 */
package com.jalvoro.channelapp.forecast.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.jalvoro.channelapp.forecast.widgets.transparent.HourlyWidgetFactory;

/**
 * Fills a widget's hourly list.
 */
public class WidgetHourlyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The factory takes the widget id from the intent, and gets the application context rather
        // than the service.
        return new HourlyWidgetFactory(getApplicationContext(), intent);
    }
}
