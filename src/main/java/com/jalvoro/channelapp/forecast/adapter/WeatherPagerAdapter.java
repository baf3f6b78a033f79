/*
 * Drives a two-page lock-screen weather pager that runs from a Service. Page 0 is a banner with a
 * clock, the current temperature, an hourly strip, an unlock bar and settings and camera buttons.
 * Page 1 is a details page with humidity, pressure, precipitation, sun times, moon phase and
 * hourly and daily lists. The constructor registers the adapter with three notifiers and a
 * minute-tick receiver. destroyItem undoes only the notifiers, so the owner must also call
 * unregisterTimeTickReceiver. User actions go to OnViewToggleListener and LoadListener, and the
 * settings dialog writes preferences and can stop the lock service.
 */
package com.jalvoro.channelapp.forecast.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.models.Precipitation;
import com.jalvoro.channelapp.forecast.models.Pressure;
import com.jalvoro.channelapp.forecast.models.weather.Currently;
import com.jalvoro.channelapp.forecast.models.weather.DataDay;
import com.jalvoro.channelapp.forecast.models.weather.DataHour;
import com.jalvoro.channelapp.forecast.models.weather.WeatherEntity;
import com.jalvoro.channelapp.forecast.service.ServiceLockScreen;
import com.jalvoro.channelapp.forecast.util.DateHelper;
import com.jalvoro.channelapp.forecast.util.NotificationAlarms;
import com.jalvoro.channelapp.forecast.util.NotificationPermissionChecker;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.weather.WeatherConstants;
import com.jalvoro.channelapp.forecast.weather.listeners.LoadListener;
import com.jalvoro.channelapp.forecast.weather.listeners.Marker;
import com.jalvoro.channelapp.forecast.weather.listeners.OnViewToggleListener;
import com.jalvoro.channelapp.forecast.weather.events.refresh.RefreshListener;
import com.jalvoro.channelapp.forecast.weather.events.cancel.CancelListener;
import com.jalvoro.channelapp.forecast.weather.events.lifecycle.LifecycleObserver;
import com.jalvoro.channelapp.forecast.weather.customview.UnlockBar;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Each page is bound once, in instantiateItem, from the weather snapshot passed to the
 * constructor. The notifier callbacks come from the implemented interfaces, but only
 * onDateTimeChanged does any work.
 */
public class WeatherPagerAdapter extends PagerAdapter implements Marker, RefreshListener, CancelListener,
        LifecycleObserver {

    public interface PagerAdapterListener {

    }

    /**
     * Holds the view references for one page; instantiateItem makes one instance per page. The
     * banner fills only its banner fields and the details page only its details fields, so the
     * other fields stay null.
     */
    private class PageViews {
        LinearLayout leftAdLayout, adTopLayout, adBannerLayout, adBottomLayout;
        ImageView settingButton, cameraButton, weatherIcon, precipIcon, moonPhasesIcon, thumbnailView,shareButton,rateButton;
        TextView addressView, dayView, hourView, summaryView, unitView, maxTemperatureView, minTemperatureView,chanceOfRain,humidity,precipitation,
                temperatureView, windSpeedView,nameView,maxTemperatureDetails,minTemperatureDetails,unitDetails,temperatureDetails,apparentTemperature,
        sunrise,sunset,dewPoint,cloudCover,pressure,uvIndex,moonPhases,windDetails,windSpeedDetails, periodView,summaryDetails;
        RecyclerView hourlyList, dailyList, hourRecycler;
        UnlockBar unlockBar;

        /**
         * Built on the first settings click and reused for later clicks on the same page.
         */
        private Dialog settingsDialog;
    }

    private Context context;
    private PagerAdapterListener listener;
    private LoadListener loadListener;
    /**
     * The location's UTC offset in milliseconds, passed to HourAdapter and to the sunrise and
     * sunset formatting. It stays 0 when weather is null or the offset text does not parse.
     */
    private int timeOffset = 0;
    private String address;
    private ViewPager pager;
    private WeatherEntity weather;
    /**
     * Copies of the banner's clock views, kept so the minute tick can update them through
     * onDateTimeChanged.
     */
    private TextView  hourView,periodView;
    private OnViewToggleListener viewToggleListener;
    private NotificationPermissionChecker permissionChecker;
    /**
     * The page roots and holders stay null until instantiateItem runs for that position, which is
     * why setAddress and hideRateButton check them first.
     */
    View bannerView;
    PageViews bannerViews;
    PageViews homeViews;
    View homeView;
    /**
     * The context must be a Service. Both the receiver registration and the settings dialog's
     * overlay window rely on it.
     */
    public WeatherPagerAdapter(Service context, WeatherEntity weather, String address, OnViewToggleListener viewToggleListener, PagerAdapterListener listener, LoadListener loadListener, NotificationPermissionChecker permissionChecker, ViewPager pager) {
        this.context = context;
        this.weather = weather;
        this.viewToggleListener = viewToggleListener;
        this.listener = listener;

        this.loadListener = loadListener;

        this.address = address;

        // These registrations last until destroyItem unregisters them.
        WeatherConstants.dateTimeNotifier.register(this);
        WeatherConstants.temperatureUnitNotifier.register(this);
        WeatherConstants.windSpeedUnitNotifier.register(this);

        this.permissionChecker = permissionChecker;
        this.pager = pager;

        // ACTION_TIME_TICK arrives once a minute, and only to receivers registered at runtime like
        // this one. This receiver stays registered until unregisterTimeTickReceiver is called.
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        if (weather != null) {
            try {
                // The offset is given in hours; convert it to milliseconds
                timeOffset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
            }
        }
    }

      /**
       * The owner calls this when it is done with the adapter. unregisterReceiver throws if the
       * receiver is not registered, for example on a second call, and that exception is caught and
       * printed here.
       */
      public void unregisterTimeTickReceiver() {
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0:
                assert layoutInflater != null;
                // Inflated with no parent and then added by hand. The returned view is the key
                // object that isViewFromObject compares against.
                bannerView = layoutInflater.inflate(R.layout.fragment_lock_screen_banner, null);
                container.addView(bannerView, 0);
                bannerViews = new PageViews();
                bindBanner(bannerView, bannerViews);
                return bannerView;
            case 1:
                assert layoutInflater != null;
                homeView = layoutInflater.inflate(R.layout.fragment_lock_screen_home, null);
                // Index 1 places the details page after the banner in the container's child list.
                container.addView(homeView, 1);
                homeViews = new PageViews();
                bindDetails(homeView, homeViews);
                return homeView;
            // getCount is 2, so the pager asks only for positions 0 and 1.
            default:
                return null;
        }
    }

    /**
     * Stores the address for later binds and pushes it into any page already shown. A view is
     * looked up here when binding did not set it, for example when bindDetails skipped everything
     * because weather was null. Failures are logged rather than thrown.
     */
    public void setAddress(String address) {
        this.address = address;
        try {
            DebugLog.loge(address);
            if (bannerViews != null) {
                if (bannerViews.addressView == null) {
                    bannerViews.addressView = bannerView.findViewById(R.id.tv_address_lock);
                }
                bannerViews.addressView.setText(address);
            }
            if(homeViews!=null){
                if (homeViews.nameView == null) {
                    homeViews.nameView = homeView.findViewById(R.id.tv_name_lock);
                }
                homeViews.nameView.setText(address);
            }
        }catch (Exception e){
            DebugLog.loge(e);
        }
    }

    /**
     * rateButton is null when bindDetails had no weather to bind. The resulting exception is
     * caught and logged, so the call then has no effect.
     */
    public void hideRateButton(){
        try {
            if(homeViews!=null){
                homeViews.rateButton.setVisibility(View.GONE);
            }
        }catch (Exception e){
            DebugLog.loge(e);
        }
    }

    /**
     * Does nothing when weather is null, leaving the inflated layout unfilled. Preferences are
     * stored as strings, and parseBoolean treats null or any text other than "true" as false.
     * Celsius and 24-hour time are therefore the defaults.
     */
    @SuppressLint({"DefaultLocale", "ClickableViewAccessibility"})
    private void bindDetails(View view, PageViews viewHolder) {
        if (weather != null) {
            boolean fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean use12Hour = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
            // A summary containing "Humid" overrides the icon mapped from the icon code. The same
            // icon is then used for both the weather image and the precipitation image.
            int icon = WeatherUtils.getIconResource(weather.getCurrently().getIcon());
            if(weather.getCurrently().getSummary().contains("Humid")){
                icon = R.drawable.humidity;
            }

            viewHolder.adBannerLayout = view.findViewById(R.id.ll_ads_banner_lock_screen);
            viewHolder.adTopLayout = view.findViewById(R.id.ll_native_adview_lock_top);
            viewHolder.adBottomLayout = view.findViewById(R.id.ll_native_adview_lock_botton);
            viewHolder.temperatureDetails = view.findViewById(R.id.tv_temperature_lock_details);
            viewHolder.unitDetails=view.findViewById(R.id.tv_type_temperature_details);
            viewHolder.maxTemperatureDetails = view.findViewById(R.id.tv_temperature_max_lock_details);
            viewHolder.minTemperatureDetails = view.findViewById(R.id.tv_temperature_min_lock_details);
            viewHolder.windDetails = view.findViewById(R.id.tv_wind_details);
            viewHolder.windSpeedDetails = view.findViewById(R.id.tv_wind_speed_details);
            viewHolder.summaryDetails = view.findViewById(R.id.tv_summary_details);
            viewHolder.precipIcon = view.findViewById(R.id.iv_precip_type_lock_details);
            viewHolder.dailyList = view.findViewById(R.id.rv_day_lock_details);
            viewHolder.hourlyList = view.findViewById(R.id.rv_hour_lock_details);
            viewHolder.nameView=view.findViewById(R.id.tv_name_lock);
            viewHolder.humidity = view.findViewById(R.id.tvHumidity);
            viewHolder.precipitation = view.findViewById(R.id.tvPrecipitation);
            viewHolder.apparentTemperature = view.findViewById(R.id.tvWillHome);
            viewHolder.sunrise = view.findViewById(R.id.tvSunrise);
            viewHolder.dewPoint = view.findViewById(R.id.tvDewPoint);
            viewHolder.cloudCover = view.findViewById(R.id.tvCloudCover);
            viewHolder.pressure = view.findViewById(R.id.tvPressure);
            viewHolder.sunset = view.findViewById(R.id.tvSunset);
            viewHolder.chanceOfRain = view.findViewById(R.id.tv_chance_of_rain);
            viewHolder.uvIndex = view.findViewById(R.id.tv_uv_index);
            viewHolder.moonPhases = view.findViewById(R.id.tv_moon_phases);
            viewHolder.moonPhasesIcon = view.findViewById(R.id.iv_moon_phases);
            viewHolder.weatherIcon = view.findViewById(R.id.ivWeatherHome);
            viewHolder.shareButton=view.findViewById(R.id.iv_share_details_lock);
            viewHolder.rateButton=view.findViewById(R.id.iv_rate_details_lock);

            // The rate button is hidden when there is no network. hideRateButton can hide it later
            // as well.
            if (!UtilsLib.isNetworkConnect(context)) {
                         viewHolder.rateButton.setVisibility(View.GONE);
            }

            Currently currently = weather.getCurrently();

            ArrayList<DataDay> dailyData = weather.getDaily().getData();

            ArrayList<DataHour> hourlyData = weather.getHourly().getData();

            // The daily list must hold at least one entry. Its first entry supplies today's min
            // and max, sun times and moon phase.
            DataDay today = weather.getDaily().getData().get(0);

            String timezone = weather.getTimezone();
            viewHolder.nameView.setText(address);
            viewHolder.nameView.setSelected(true);
            viewHolder.shareButton.setOnClickListener(this::onShareClick);
            viewHolder.rateButton.setOnClickListener(this::onRateClick);
            // Cloud cover and humidity are fractions. Example: 0.43 × 100 = 43, shown as "43 %".
            viewHolder.cloudCover.setText(String.format("%s %%", String.valueOf(Math.round(currently.getCloudCover() * 100.0))));
            viewHolder.precipIcon.setImageResource(icon);
            viewHolder.weatherIcon.setImageResource(icon);
            viewHolder.humidity.setText( String.format("%s %%", String.valueOf(Math.round(currently.getHumidity() * 100.0))));
            viewHolder.summaryDetails.setText(WeatherUtils.getSummaryText(currently.getSummary(), context));
            viewHolder.windDetails.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), context));
            viewHolder.uvIndex.setText(WeatherUtils.getUvIndexLevel(context,currently.getUvIndex()));
            // The moon phase arrives as text and is parsed to a double for both the name and the
            // icon lookup.
            viewHolder.moonPhases.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase()), context));
            viewHolder.moonPhasesIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));

            // Builds text like "(name) 40%" from a probability of "0.4". A null probability counts
            // as 0 and unparsable text shows 0. The int cast truncates, so "0.555" gives 55. trim
            // removes only outer spaces.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("(");
            stringBuilder.append(WeatherUtils.getPrecipTypeName(context,currently.getPrecipType()));
            stringBuilder.append(")");
            try {
                stringBuilder.append(" ");
                float chanceOfRain = Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability());
                stringBuilder.append((int)(chanceOfRain * 100));
            } catch (NumberFormatException e) {
                stringBuilder.append(" 0");
            }
            stringBuilder.append("%");
            viewHolder.chanceOfRain.setText(stringBuilder.toString().trim());

            // Sun times are epoch seconds, multiplied by 1000 to get milliseconds and formatted
            // with the location offset. The pattern follows the 12-hour preference, for example
            // "06:42" or "06:42 AM".
            if (!use12Hour) {
                viewHolder.sunrise.setText(DateHelper.formatDate(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "HH:mm"));
                viewHolder.sunset.setText(DateHelper.formatDate(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "HH:mm"));
            } else {
                viewHolder.sunrise.setText(DateHelper.formatDate(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "hh:mm a"));
                viewHolder.sunset.setText(DateHelper.formatDate(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "hh:mm a"));
            }

            // The raw pressure is shown unconverted as mbar or hPa, which share the same scale.
            // Only mmHg and inHg are converted. Results are rounded to whole numbers, so an inHg
            // reading near 29.9 shows as 30. Any unknown stored unit falls through to mbar.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                viewHolder.pressure.setText(String.valueOf(Math.round(WeatherUtils.toMmHg(currently.getPressure()))) +" "+ context.getString(R.string.unit_mmHg));

            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                viewHolder.pressure.setText(String.valueOf(Math.round(WeatherUtils.toInHg(currently.getPressure()))) +" "+ context.getString(R.string.unit_inHg));

            } else if (SharedPreference.getString(context,  "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                viewHolder.pressure.setText(String.valueOf(Math.round( currently.getPressure())) +" "+  context.getString(R.string.unit_hPa));

            } else {
                viewHolder.pressure.setText(String.valueOf(Math.round(currently.getPressure())) +" "+ context.getString(R.string.unit_mbar));
            }

            // The pattern keeps up to six decimals and drops trailing zeros, so 0.12 shows "0.12"
            // and 0 shows "0". Precipitation intensity is treated as inches and converted only
            // when the unit preference is mm, which is the default.
            DecimalFormat formatter = new DecimalFormat("#0.######");
            viewHolder.windSpeedDetails.setText(WeatherUtils.formatWindSpeed(context,currently.getWindSpeed()));
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                viewHolder.precipitation.setText(formatter.format(WeatherUtils.inchToMm(currently.getPrecipIntensity())) +" "+  context.getString(R.string.unit_mm));
            } else {
                viewHolder.precipitation.setText(String.format("%s %s", formatter.format(currently.getPrecipIntensity()), context.getString(R.string.unit_in)));
            }

            // Weather temperatures are Fahrenheit, shown as-is or converted to Celsius by
            // WeatherUtils. Only the Celsius branch pads single digits. Example: 41°F gives 5°C,
            // shown "05", while 0, negatives and values of 10 or more are unpadded.
            if (fahrenheit) {
                viewHolder.apparentTemperature.setText(String.format("%d", Math.round(currently.getApparentTemperature())));
                viewHolder.unitDetails.setText("f");
                viewHolder.temperatureDetails.setText(String.format("%d", Math.round(currently.getTemperature())));
                viewHolder.minTemperatureDetails.setText(String.format("%d", Math.round(today.getTemperatureMin())));
                viewHolder.maxTemperatureDetails.setText(String.format("%d", Math.round(today.getTemperatureMax())));
                viewHolder.dewPoint.setText(String.valueOf(Math.round( currently.getDewPoint())));
            } else {
                viewHolder.apparentTemperature.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));
                viewHolder.unitDetails.setText("c");
                // Single-digit positive temperatures get a leading zero
                if ((Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 )& (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) ){
                    viewHolder.temperatureDetails.setText(String.format("0%d", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
                } else {
                    viewHolder.temperatureDetails.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
                }
                viewHolder.minTemperatureDetails.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin()))));
                viewHolder.maxTemperatureDetails.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax()))));
                viewHolder.dewPoint.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
            }

            // The hourly list gets the location offset and both display preferences, and it is
            // given this adapter as one of its collaborators.
            HourAdapter hourAdapter = new HourAdapter(context, hourlyData, timeOffset, fahrenheit, use12Hour, null, WeatherPagerAdapter.this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            viewHolder.hourlyList.setLayoutManager(linearLayoutManager);
            viewHolder.hourlyList.setItemAnimator(new DefaultItemAnimator());
            viewHolder.hourlyList.setAdapter(hourAdapter);
            hourAdapter.notifyDataSetChanged();

            // The daily list gets the timezone name instead of the millisecond offset. Nested
            // scrolling is off so it scrolls with its parent page.
            DayAdapter dayAdapter = new DayAdapter(context, dailyData, timezone, fahrenheit, null, null);
            LinearLayoutManager linearLayoutManagerDaily = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            viewHolder.dailyList.setLayoutManager(linearLayoutManagerDaily);
            viewHolder.dailyList.setItemAnimator(new DefaultItemAnimator());
            viewHolder.dailyList.setNestedScrollingEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                viewHolder.dailyList.setMinimumHeight(600);
            }
            viewHolder.dailyList.setAdapter(dayAdapter);
            dayAdapter.notifyDataSetChanged();

            // Reports the touch to loadListener, then hands the event to the list itself.
            viewHolder.hourlyList.setOnTouchListener((view1, motionEvent) -> onDetailsTouch(viewHolder,view1,motionEvent));
        }
    }
    /**
     * The share and rate buttons only report the tapped view with true. The listener tells them
     * apart by the view it receives.
     */
    private void onShareClick(View view) {
        viewToggleListener.onViewToggled(view, true);
    }

    private void onRateClick(View view) {
        viewToggleListener.onViewToggled(view, true);
    }

    /**
     * Calling the list's onTouchEvent directly and returning its result marks the event consumed
     * when the list handles it. That keeps normal dispatch from delivering the event a second
     * time.
     */
    private boolean onDetailsTouch(PageViews viewHolder, View view, MotionEvent motionEvent) {
        if (loadListener != null) {
            loadListener.onHourListTouched();
        }
        return viewHolder.hourlyList.onTouchEvent(motionEvent);
    }

    /**
     * Click and touch handlers are attached before the weather check, so unlocking and settings
     * work even without data. Any exception leaves the rest of the banner unbound and is logged.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindBanner(View view, PageViews viewHolder) {
        // A failure on any step below skips the remaining steps for the banner.
        try {
            boolean fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean use12Hour = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            viewHolder.leftAdLayout = view.findViewById(R.id.ll_native_lock_left);
            viewHolder.summaryView = view.findViewById(R.id.tv_summary_lock);
            viewHolder.unitView = view.findViewById(R.id.tv_type_temperate_lock);
            viewHolder.hourView = view.findViewById(R.id.tv_time_hour_lock);
            viewHolder.periodView = view.findViewById(R.id.tv_type_time_lock_home);
            viewHolder.dayView = view.findViewById(R.id.tv_time_day_lock);
            viewHolder.temperatureView = view.findViewById(R.id.tv_temperature_lock);
            viewHolder.maxTemperatureView = view.findViewById(R.id.tv_temperature_max_lock);
            viewHolder.minTemperatureView = view.findViewById(R.id.tv_temperature_min_lock);
            viewHolder.windSpeedView= view.findViewById(R.id.tv_wind_speed);
            viewHolder.thumbnailView = view.findViewById(R.id.iv_thumbnail_weather);
            viewHolder.hourRecycler = view.findViewById(R.id.rv_hour_weather);
            viewHolder.settingButton = view.findViewById(R.id.iv_setting_lock);
            viewHolder.cameraButton = view.findViewById(R.id.iv_camera_lock);
            viewHolder.addressView = view.findViewById(R.id.tv_address_lock);
            viewHolder.unlockBar = view.findViewById(R.id.iv_unlock);

            int icon;

            // These fields are what onDateTimeChanged updates. If a second banner is bound, they
            // are overwritten with the newer views.
            hourView = viewHolder.hourView;
            periodView = viewHolder.periodView;

            // The bar is reset before listeners are attached, so a reused layout starts from its
            // initial position.
            viewHolder.unlockBar.reset();
            viewHolder.unlockBar.setOnUnlockListener(this::onUnlock);
            // onUnlockTouch returns false, so the bar's own touch handling still runs after
            // loadListener is told.
            viewHolder.unlockBar.setOnTouchListener((view1, motionEvent) -> onUnlockTouch(view1, motionEvent));
            viewHolder.settingButton.setOnClickListener(v -> onSettingsClick(viewHolder,v));
            viewHolder.cameraButton.setOnClickListener(this::onCameraClick);
            viewHolder.hourRecycler.setOnTouchListener((v, event) -> onHourTouch(viewHolder, v, event));

            if (weather != null) {
                Currently currently = weather.getCurrently();

                DataDay today = weather.getDaily().getData().get(0);

                icon = WeatherUtils.getIconResource(currently.getIcon());
                if(currently.getSummary().contains("Humid")){
                    icon = R.drawable.humidity;
                }

                viewHolder.unlockBar.setContentDescription("Gif");

                viewHolder.addressView.setText(address);
                // The day text and the clock use device time, while the hourly list and sun times
                // use the location offset.
                viewHolder.dayView.setText(WeatherUtils.formatDateText(context,System.currentTimeMillis()));
                viewHolder.summaryView.setText(WeatherUtils.getSummaryText(currently.getSummary(), context));
                viewHolder.thumbnailView.setImageResource(icon);
                // Fills the clock at once instead of leaving it blank until the next minute tick.
                onDateTimeChanged();
                viewHolder.windSpeedView.setText(WeatherUtils.formatWindSpeed(context,currently.getWindSpeed()));

                if (fahrenheit) {
                    // The banner shows the same values as the details page without formatting
                    // calls. Concatenating with "" turns the rounded long into text.
                    viewHolder.temperatureView.setText("" + Math.round(currently.getTemperature()));
                    viewHolder.minTemperatureView.setText(String.valueOf(Math.round(today.getTemperatureMin())));
                    viewHolder.maxTemperatureView.setText(String.valueOf(Math.round(today.getTemperatureMax())));
                    viewHolder.unitView.setText("f");
                } else {
                    viewHolder.unitView.setText("c");
                    // Single-digit positive temperatures get a leading zero
                    if ((Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 )& (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) ){
                        viewHolder.temperatureView.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                    } else {
                        viewHolder.temperatureView.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                    }
                    viewHolder.minTemperatureView.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin()))));
                    viewHolder.maxTemperatureView.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax()))));
                }

                // Set up the same way as the details page's hourly list, with its own adapter
                // instance.
                ArrayList<DataHour> hourlyData = weather.getHourly().getData();
                HourAdapter hourAdapter = new HourAdapter(context, hourlyData, timeOffset, fahrenheit, use12Hour, null, WeatherPagerAdapter.this);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

                viewHolder.hourRecycler.setLayoutManager(linearLayoutManager);
                viewHolder.hourRecycler.setItemAnimator(new DefaultItemAnimator());
                viewHolder.hourRecycler.setAdapter(hourAdapter);
                hourAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Completing the unlock gesture reports through onUnlock on the load listener.
     */
    private void onUnlock() {
        // loadListener may be null, so each callback checks it first.
        if (loadListener != null) {
            loadListener.onUnlock();
        }
    }

    /**
     * Returning false leaves the event unconsumed, so UnlockBar's drag handling still receives it.
     */
    private boolean onUnlockTouch(View view, MotionEvent motionEvent) {
        if (loadListener != null) {
            loadListener.onUnlockBarTouched();
        }
        return false;
    }

    /**
     * The view toggle is reported as true before the dialog opens. onSettingsDone reports false
     * when it closes.
     */
    private void onSettingsClick(PageViews viewHolder, View view) {
        viewToggleListener.onViewToggled(view, true);
        showSettingsDialog(viewHolder, view);
    }

    /**
     * The camera button only reports the tapped view. Any camera action happens in the listener.
     */
    private void onCameraClick(View view) {
        viewToggleListener.onViewToggled(view, true);
    }

    /**
     * Same forwarding pattern as onDetailsTouch, for the banner's hourly strip.
     */
    private boolean onHourTouch(PageViews viewHolder, View view, MotionEvent motionEvent) {
        if (loadListener != null) {
            loadListener.onHourListTouched();
        }
        return viewHolder.hourRecycler.onTouchEvent(motionEvent);
    }

    /**
     * The dialog is built once per page holder. Because the context is a Service, there is no
     * activity window, so the window is given an overlay type: TYPE_APPLICATION_OVERLAY from
     * Android 8.0 and TYPE_SYSTEM_ALERT before it. Either type needs the draw-over-other-apps
     * permission.
     */
    private void showSettingsDialog(PageViews viewHolder, View view) {
        if (viewHolder.settingsDialog == null) {
            viewHolder.settingsDialog = new Dialog(context);
            Objects.requireNonNull(viewHolder.settingsDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert inflater != null;
            View mView = inflater.inflate(R.layout.dialog_lock_screen_settings, null);
            // requestFeature must come before setContentView, or Android throws.
            viewHolder.settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                viewHolder.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                viewHolder.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            viewHolder.settingsDialog.setContentView(mView);
            viewHolder.settingsDialog.setCancelable(true);
            WeatherUtils.resizeView(context, mView, 90, -1);
        }
        // Each showing reloads the toggles from the stored preferences, so choices left unsaved on
        // the last open are discarded.
        ToggleButton lockScreen = viewHolder.settingsDialog.findViewById(R.id.tg_lock_screen_menu);
        ToggleButton notification = viewHolder.settingsDialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView done = viewHolder.settingsDialog.findViewById(R.id.tvDoneLock);
        // The daily-notification flag is stored as a string, while the lock-screen flag is stored
        // as a boolean.
        notification.setChecked(Boolean.parseBoolean( PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION",context)));
        lockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN",context));
        // Without notification permission the toggle shows its stored state but cannot be changed.
        if (permissionChecker.isNotificationAllowed()) {
            notification.setClickable(true);
        } else {
            notification.setClickable(false);
        }
        done.setOnClickListener(v -> onSettingsDone(viewHolder, lockScreen, notification, v));
        viewHolder.settingsDialog.show();
    }

    /**
     * Reports the toggle as false, dismisses the dialog and sends the unlock broadcast before
     * applying any choice. Without permission the notification preference is left untouched and a
     * toast is shown. Only switching the lock screen off is saved. That path also stops the lock
     * service and reports onUnlock.
     */
    private void onSettingsDone(PageViews viewHolder, ToggleButton lockScreen, ToggleButton notification, View v) {
        viewToggleListener.onViewToggled(v, false);
        viewHolder.settingsDialog.dismiss();
        sendUnlockBroadcast();
        if (permissionChecker.isNotificationAllowed()) {
            if (notification.isChecked()) {
                // Scheduling and the stored flag change together, so the flag matches the alarms
                // that were set or cancelled.
                NotificationAlarms.scheduleDailyNotifications(context);
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION","true",context);
            } else {
                NotificationAlarms.cancelDailyNotifications(context);
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION","false",context);
            }
        } else {
            Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
        if(!lockScreen.isChecked()){
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN",false,context);
            stopLockService();
            loadListener.onUnlock();
        }
    }

    private void stopLockService() {
        // An explicit intent for ServiceLockScreen. Stopping a service that is not running has no
        // effect.
        Intent service = new Intent(context, ServiceLockScreen.class);
        context.stopService(service);
    }

    private void sendUnlockBroadcast() {
        // A broadcast with the app's unlock action and no extras.
        context.sendBroadcast(new Intent("com.jalvoro.channelapp.forecast.weather.unlock"));
    }

    /**
     * Removes only the given page, but unregisters the whole adapter from all three notifiers.
     * Destroying either page stops notifier callbacks for both. The time-tick receiver stays
     * registered.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

        WeatherConstants.dateTimeNotifier.unregister(this);
        WeatherConstants.temperatureUnitNotifier.unregister(this);
        WeatherConstants.windSpeedUnitNotifier.unregister(this);
    }

    /**
     * Field initializers run before the constructor body, so this receiver exists by the time the
     * constructor registers it.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WeatherPagerAdapter.this.onDateTimeChanged();
        }
    };

    /**
     * Called by the minute tick, by bindBanner and by dateTimeNotifier. It does nothing until a
     * banner has been bound. The 12-hour preference is read on every call, so a format change
     * shows at the next tick. Example: 24-hour gives "14:05" with an empty period, and 12-hour
     * gives "02:05" and "PM".
     */
    @Override
    public void onDateTimeChanged() {
        if (hourView != null && periodView != null) {
            try {
                if(!Boolean.parseBoolean( PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H",context))){
                    hourView.setText(UtilsLib.getDateTime(System.currentTimeMillis(),"HH:mm"));
                    periodView.setText("");
                }  else {
                    String hours = UtilsLib.getDateTime(System.currentTimeMillis(),"hh:mm");
                    String period = UtilsLib.getDateTime(System.currentTimeMillis(),"a");
                    hourView.setText(hours);
                    periodView.setText(period);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * No work is done on resume. The clock catches up at the next minute tick.
     */
    @Override
    public void onLifecycleResume() {
    }

    @Override
    public void onTimeFormatChanged() {
    }

    /**
     * instantiateItem returns the page's root view, so identity is the match.
     */
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Fixed at two pages: the banner and the details page.
     */
    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Unit changes do not rebind pages already shown. New units appear only when a page is bound
     * again.
     */
    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    public void onWindSpeedUnitChanged() {

    }
}
