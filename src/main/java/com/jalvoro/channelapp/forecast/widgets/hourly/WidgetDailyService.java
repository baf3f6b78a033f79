/*
 * Hands the widget system a new daily-list factory for each request.
 */
package com.jalvoro.channelapp.forecast.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.jalvoro.channelapp.forecast.widgets.transparent.DailyWidgetFactory;

/**
 * Fills a widget's daily list.
 */
public class WidgetDailyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The factory takes the widget id from the intent, and gets the application context rather
        // than the service.
        return new DailyWidgetFactory(getApplicationContext(), intent);
    }
}
