/*
 * Tests the transparent 5x3 widget end to end under Robolectric. Each test saves places, sometimes
 * caches a forecast parsed from the local server, then creates a widget and reads the views
 * Robolectric inflated for it by id. Taps are replayed by looking up the PendingIntent the widget
 * registered, with FLAG_NO_CREATE, and passing its saved intent to a new provider's onReceive. The
 * daily list is read through the factory that WidgetDailyService hands out. setUp registers
 * providerInfo, and stopServer shuts down any server a test started.
 */
package com.jalvoro.channelapp.forecast.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.jalvoro.channelapp.forecast.TestSupport.forecastFromServer;
import static com.jalvoro.channelapp.forecast.TestSupport.runOnWorkerThread;
import static com.jalvoro.channelapp.forecast.TestSupport.savePlace;
import static com.jalvoro.channelapp.forecast.TestSupport.startServer;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.database.ApplicationModules;
import com.jalvoro.channelapp.forecast.models.weather.DataDay;
import com.jalvoro.channelapp.forecast.models.weather.WeatherEntity;
import com.jalvoro.channelapp.forecast.service.WidgetService;
import com.jalvoro.channelapp.forecast.util.DateHelper;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.widget_guide.AppWidgetSettingActivity;
import com.jalvoro.channelapp.forecast.widgets.hourly.WidgetDailyService;
import com.jalvoro.channelapp.forecast.widgets.transparent.WidgetTransparentProvider_5x3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Method;
import java.util.List;
import java.util.TimeZone;

import apiserver.ApiServer;

/**
 * The transparent 5x3 widget under Robolectric's AppWidgetManager, with the replacement server of
 * stubs/apiserver on the port of R.string.api_base_url.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    private Application app;
    private ShadowAppWidgetManager widgets;
    /**
     * Set only by tests that need network replies; stays null in the others.
     */
    private ApiServer server;
    private AppWidgetProviderInfo providerInfo;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow is what provides createWidget and getViewFor; plain AppWidgetManager calls on
        // it only record state.
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Robolectric lists no provider on its own; WeatherUtils.updateWidgets redraws the listed ones.
        providerInfo = new AppWidgetProviderInfo();
        providerInfo.provider = new ComponentName(app, WidgetTransparentProvider_5x3.class);
        widgets.addInstalledProvider(providerInfo);
    }

    @After
    public void stopServer() {
        // JUnit 4 builds a new test instance per test method, so a server from one test never
        // leaks into the next; the null check covers tests that never start one.
        if (server != null) {
            server.stop();
        }
    }

    private String text(int widgetId, int viewId) {
        // Throws ClassCastException if viewId is not a TextView, and NullPointerException if the
        // layout has no such id.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private static int backgroundAlpha(ShadowAppWidgetManager manager, int widgetId) {
        ImageView background = manager.getViewFor(widgetId).findViewById(R.id.iv_background_widget);
        // getPixel returns ARGB, and the unsigned shift keeps only the top byte, e.g. 0x80FFFFFF
        // gives 128, where a signed shift would give -128. Only the top-left pixel is read, so
        // this stands for the whole background only if the bitmap is uniform.
        return ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0) >>> 24;
    }

    private static void idleMainLooper() {
        // Runs the tasks posted to the main looper, so broadcasts and handlers triggered by a
        // click or onReceive have finished before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateShowsTheSavedPlaceTemperatureFromTheReplacement() throws Exception {
        // Kept in the field so @After stops it even when an assertion below fails.
        server = startServer(app);
        savePlace(app, "Paris, France", 48.8566, 2.3522);

        // Robolectric's createWidget instantiates the provider, calls its onUpdate with the new id
        // and inflates the layout, so the first draw happens here.
        int widgetId = widgets.createWidget(WidgetTransparentProvider_5x3.class, R.layout.view_widget_transparent_5x3);

        // Nothing cached yet: the place shows with placeholders, and the widget queues a refresh.
        assertEquals("Paris, France", text(widgetId, R.id.tv_address_name));
        assertEquals("--", text(widgetId, R.id.tv_temp));

        // Robolectric's JobScheduler keeps no work, so the queued refresh runs here, with the
        // extras the widget sends.
        Intent work = new Intent(app, WidgetService.class);
        work.putExtra("com.jalvoro.channelapp.forecastWIDGET_REFRESH", "com.jalvoro.channelapp.forecastWIDGET_REFRESH");
        work.putExtra("ADDRESS_ID", "Paris, France");
        runWidgetService(work);

        // The expectation rounds twice: the raw Fahrenheit, e.g. 68.37, is rounded to 68 before
        // conversion, and the converted value is rounded again. Converting 68.37 directly could
        // round to a different whole degree.
        double fahrenheit = currentTemperatureFromServer(48.8566, 2.3522);
        assertEquals(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(fahrenheit)))),
                text(widgetId, R.id.tv_temp));
    }

    @Test
    public void theDateHeaderGivesThePlacesWeekdayAndDate() throws Exception {
        server = startServer(app);
        savePlace(app, "Auckland, New Zealand", -36.8485, 174.7633);
        WeatherEntity weather = WeatherUtils.parseWeatherEntity(forecastFromServer(-36.8485, 174.7633));
        // The forecast is cached before createWidget, so the first draw already has data and no
        // refresh has to run.
        ApplicationModules.getInstants().saveWeatherData(app, "Auckland, New Zealand", weather);
        // The device is a whole day behind the place (UTC-12 against UTC+12 or +13).
        TimeZone deviceZone = TimeZone.getDefault();
        // POSIX-style zone ids invert the sign, so Etc/GMT+12 is UTC-12. The expected text is
        // formatted in the forecast's zone, so a widget that used the device zone would show the
        // previous day.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        try {
            int widgetId = widgets.createWidget(WidgetTransparentProvider_5x3.class, R.layout.view_widget_transparent_5x3);
            long now = System.currentTimeMillis();
            assertEquals(WeatherUtils.formatTime(now, weather.getTimezone(), "EEE") + ", "
                    + DateHelper.formatDateInTimeZone(app, now, weather.getTimezone()), text(widgetId, R.id.tv_widget_date));
        } finally {
            // Restores the JVM-wide default in finally, so later tests in the same run don't
            // inherit UTC-12.
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void nextPlaceTapShowsTheNextPlace() {
        savePlace(app, "Paris, France", 48.8566, 2.3522);
        savePlace(app, "Hanoi, Vietnam", 21.0278, 105.8342);
        int widgetId = widgets.createWidget(WidgetTransparentProvider_5x3.class, R.layout.view_widget_transparent_5x3);
        assertEquals("Paris, France", text(widgetId, R.id.tv_address_name));

        // The tap's PendingIntent, as the widget bound it to iv_next_widget.
        Intent tap = new Intent(app, WidgetTransparentProvider_5x3.class);
        // The widget id is part of the action, so each widget gets its own PendingIntent.
        // FLAG_NO_CREATE returns null unless an equal one, by action, component and request code
        // 0, was already registered, so the assertNotNull proves the widget bound it.
        tap.setAction("com.jalvoro.channelapp.forecastWIDGET_NEXT" + widgetId);
        PendingIntent bound = PendingIntent.getBroadcast(app, 0, tap, PendingIntent.FLAG_NO_CREATE);
        assertNotNull(bound);
        // No broadcast is really sent, so the saved intent goes straight to a provider instance. A
        // fresh one is enough because nothing is read from the instance created by createWidget.
        new WidgetTransparentProvider_5x3().onReceive(app, shadowOf(bound).getSavedIntent());
        idleMainLooper();

        // The tap advances from the first saved place to the second.
        assertEquals("Hanoi, Vietnam", text(widgetId, R.id.tv_address_name));
    }

    @Test
    public void dailyNextTapPagesTheDailyListOntoTheLastDay() throws Exception {
        server = startServer(app);
        savePlace(app, "Paris, France", 48.8566, 2.3522);
        WeatherEntity weather = WeatherUtils.parseWeatherEntity(forecastFromServer(48.8566, 2.3522));
        ApplicationModules.getInstants().saveWeatherData(app, "Paris, France", weather);
        int widgetId = widgets.createWidget(WidgetTransparentProvider_5x3.class, R.layout.view_widget_transparent_5x3);
        // The factory is obtained the same way the system would get it, but onCreate must be
        // called by hand before rows exist.
        RemoteViewsService.RemoteViewsFactory daily = dailyFactory(widgetId);
        daily.onCreate();
        List<DataDay> days = weather.getDaily().getData();
        assertEquals(dayName(days.get(0), weather), rowDay(daily, 0));

        // A row tap goes through the list's template PendingIntent to the provider.
        Intent tap = new Intent(app, WidgetTransparentProvider_5x3.class);
        // Must match the action the provider registered character for character, otherwise
        // FLAG_NO_CREATE finds nothing.
        tap.setAction("com.jalvoro.channelapp.forecast.WIDGET_DAILY_NEXT" + widgetId);
        PendingIntent template = PendingIntent.getBroadcast(app, 0, tap, PendingIntent.FLAG_NO_CREATE);
        assertNotNull(template);
        new WidgetTransparentProvider_5x3().onReceive(app, shadowOf(template).getSavedIntent());
        // The factory only re-reads its page when told, as the launcher would do after
        // notifyAppWidgetViewDataChanged.
        daily.onDataSetChanged();

        // The second page of five ends on the last forecast day.
        assertEquals(5, daily.getCount());
        // With the 8 daily entries of the local server's default reply, the first page is days 0
        // to 4 and the last page ends on the last day: indices 3 to 7, i.e. size-5 to size-1.
        assertEquals(dayName(days.get(days.size() - 5), weather), rowDay(daily, 0));
        assertEquals(dayName(days.get(days.size() - 1), weather), rowDay(daily, 4));
    }

    @Test
    public void aShortForecastFillsTheDailyRowsAndTheirTapCarriesTheShownPlace() throws Exception {
        server = startServer(app);
        savePlace(app, "Paris, France", 48.8566, 2.3522);
        savePlace(app, "Hanoi, Vietnam", 21.0278, 105.8342);
        WeatherEntity weather = WeatherUtils.parseWeatherEntity(forecastFromServer(48.8566, 2.3522));
        List<DataDay> days = weather.getDaily().getData();
        // Clearing the subList view removes days 3 onward from the list getData returned, so the
        // saved forecast holds three days.
        days.subList(3, days.size()).clear();
        ApplicationModules.getInstants().saveWeatherData(app, "Paris, France", weather);
        // Both places get the same three-day forecast, so only the place name tells the rows
        // apart.
        ApplicationModules.getInstants().saveWeatherData(app, "Hanoi, Vietnam", weather);
        int widgetId = widgets.createWidget(WidgetTransparentProvider_5x3.class, R.layout.view_widget_transparent_5x3);
        RemoteViewsService.RemoteViewsFactory daily = dailyFactory(widgetId);

        // Three days: the rows start at the first.
        daily.onCreate();
        assertEquals(dayName(days.get(0), weather), rowDay(daily, 0));
        assertEquals(dayName(days.get(2), weather), rowDay(daily, 2));

        // The widget moved on to the next place.
        WidgetHelper.setAddressPosition(app, widgetId, 1);
        daily.onDataSetChanged();
        RemoteViews row = daily.getViewAt(0);
        // The fill-in click of a row is only applied for collection children; without this flag
        // apply leaves no response tag to read.
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View rowView = row.apply(app, null).findViewById(R.id.ll_item_widget_hourly);
        // The first element of the launch options is the row's fill-in intent. Its extras are
        // merged into the list's template intent when a row is tapped.
        Intent fillIn = ((RemoteViews.RemoteResponse) rowView.getTag(com.android.internal.R.id.fillInIntent)).getLaunchOptions(rowView).first;
        assertEquals("Hanoi, Vietnam", fillIn.getStringExtra("ADDRESS_NAME"));
        assertEquals("Hanoi, Vietnam", fillIn.getStringExtra("ADDRESS_ID"));
    }

    /** The daily list's factory, as the widget's list service gives it for the widget. */
    private RemoteViewsService.RemoteViewsFactory dailyFactory(int widgetId) {
        // EXTRA_APPWIDGET_ID tells the service which widget, and so which saved place and page,
        // the factory serves.
        Intent service = new Intent(app, WidgetDailyService.class);
        service.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // create() runs the service's onCreate before onGetViewFactory is asked for a factory.
        return Robolectric.buildService(WidgetDailyService.class, service).create().get().onGetViewFactory(service);
    }

    private String rowDay(RemoteViewsService.RemoteViewsFactory factory, int position) {
        // apply inflates a real View from the RemoteViews; a null parent is fine because only a
        // child view is read.
        View row = factory.getViewAt(position).apply(app, null);
        return ((TextView) row.findViewById(R.id.tv_day_item_widget_hourly)).getText().toString();
    }

    private static String dayName(DataDay day, WeatherEntity weather) {
        // DataDay times are epoch seconds, so they are scaled to milliseconds. "EEE" gives the
        // short weekday in the forecast's zone, not the device's.
        return WeatherUtils.formatTime(day.getTime() * 1000L, weather.getTimezone(), "EEE");
    }

    @Test
    public void applyOnTheOpacityScreenChangesTheWidgetBackgroundAlpha() {
        savePlace(app, "Paris, France", 48.8566, 2.3522);
        // setup() takes the activity through create, start and resume, so its views exist for the
        // clicks below.
        AppWidgetSettingActivity activity = Robolectric.buildActivity(AppWidgetSettingActivity.class).setup().get();
        // Robolectric gives each context its own AppWidgetManager and delivers a broadcast with its
        // sender's context, so the widget is placed through the screen's one.
        ShadowAppWidgetManager screenWidgets = shadowOf(AppWidgetManager.getInstance(activity));
        // setUp registered the provider only with the application's manager. The activity's
        // manager needs it too before it can create the widget.
        screenWidgets.addInstalledProvider(providerInfo);
        int widgetId = screenWidgets.createWidget(WidgetTransparentProvider_5x3.class, R.layout.view_widget_transparent_5x3);
        int alphaBefore = backgroundAlpha(screenWidgets, widgetId);
        // The stored opacity is a fraction scaled to a byte, e.g. 0.5 gives 127.5, which rounds to
        // 128.
        assertEquals(Math.round(WidgetSettings.getOpacity(app) * 255), alphaBefore);

        activity.findViewById(R.id.rl_change_opacity).performClick();
        idleMainLooper();
        AppCompatSeekBar seekBar = activity.findViewById(R.id.seek_bar_opacity);
        // SeekBar clamps to its max, so the expectation below reads the progress back instead of
        // assuming the +40 took full effect.
        seekBar.setProgress(seekBar.getProgress() + 40);
        activity.findViewById(R.id.btn_apply).performClick();
        idleMainLooper();

        // Progress is a percentage, e.g. 90 gives 0.9 × 255 = 229.5, which rounds to 230.
        assertEquals(Math.round(seekBar.getProgress() / 100f * 255), backgroundAlpha(screenWidgets, widgetId));
    }

    /** Runs WidgetService's work (Volley replies, Rx results, the service's delayed finish). */
    private void runWidgetService(Intent work) throws Exception {
        // create() runs the service's onCreate. onHandleWork is then called directly, because
        // nothing in the test enqueues work to a scheduler.
        WidgetService service = Robolectric.buildService(WidgetService.class).create().get();
        Method onHandleWork = WidgetService.class.getDeclaredMethod("onHandleWork", Intent.class);
        // setAccessible lets the reflective call through whatever access modifier onHandleWork
        // has.
        onHandleWork.setAccessible(true);
        runOnWorkerThread(() -> {
            try {
                onHandleWork.invoke(service, work);
            } catch (Exception e) {
                // The reflective call throws checked exceptions, which the lambda cannot throw, so
                // they are rethrown unchecked and the test fails with the cause attached.
                throw new RuntimeException(e);
            }
        }, () -> true);
    }

    private double currentTemperatureFromServer(double lat, double lng) throws Exception {
        return WeatherUtils.parseWeatherEntity(forecastFromServer(lat, lng)).getCurrently().getTemperature();
    }

}
