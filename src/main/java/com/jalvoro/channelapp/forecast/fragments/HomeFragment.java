/*
 * Shows the weather page for one saved location inside MainActivity. The page is either an ad page
 * or current conditions, hourly and daily lists with charts, and an embedded radar map. setAddress
 * draws the cached WeatherEntity from ApplicationModules or calls loadWeather, which asks
 * HourlyPresenter; onSuccess parses the reply, caches it and hands it to updateUI, which fills
 * every view and rebuilds the adapters and charts. The pageLoading, pageLoaded and paused flags
 * drive the radar WebView across updateRadar, the WebView callbacks, onResume and onDestroyView.
 * onCreateView, through initViews, must bind the views before any data arrives.
 */
package com.jalvoro.channelapp.forecast.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.jalvoro.channelapp.forecast.MainActivity;
import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.adapter.BarChartAdapter;
import com.jalvoro.channelapp.forecast.adapter.DailyForecastAdapter;
import com.jalvoro.channelapp.forecast.adapter.HourlyAdapter;
import com.jalvoro.channelapp.forecast.custom.ChartValueFormatter;
import com.jalvoro.channelapp.forecast.database.ApplicationModules;
import com.jalvoro.channelapp.forecast.database.Preference;
import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.models.BarChartItem;
import com.jalvoro.channelapp.forecast.models.Precipitation;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.jalvoro.channelapp.forecast.models.weather.Currently;
import com.jalvoro.channelapp.forecast.models.weather.DataDay;
import com.jalvoro.channelapp.forecast.models.weather.DataHour;
import com.jalvoro.channelapp.forecast.models.weather.WeatherEntity;
import com.jalvoro.channelapp.forecast.network.HourlyPresenter;
import com.jalvoro.channelapp.forecast.network.RequestType;
import com.jalvoro.channelapp.forecast.util.AdsHelper;
import com.jalvoro.channelapp.forecast.util.DateHelper;
import com.jalvoro.channelapp.forecast.util.NotificationAlarms;
import com.jalvoro.channelapp.forecast.util.ScreenUtils;
import com.jalvoro.channelapp.forecast.util.StoreIntentHelper;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.radarlayers.OverlayLayers;
import com.jalvoro.channelapp.forecast.weather.WeatherConstants;
import com.jalvoro.channelapp.forecast.weather.listeners.Marker;
import com.jalvoro.channelapp.forecast.weather.listeners.OnViewItemListener;
import com.jalvoro.channelapp.forecast.weather.listeners.OnViewToggleListener;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Nearly all state is either a view bound once in initViews or weather data that each updateUI
 * replaces as a whole. The unit and format callbacks redraw from that stored data without making a
 * new request.
 */
public class HomeFragment extends WeatherFragment
        implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        OnViewItemListener,
        OnViewToggleListener,
        Marker {

    /**
     * Static, so every instance shares it and the last onCreate decides it. The starting 70 is
     * overwritten by 50 or 65 once onCreate runs. setupHourlyAdapter uses it as the per-item dp
     * width in 12-hour mode.
     */
    public static int hourItemWidthDp = 70;
    private View rootView;

    /**
     * The Address is stored under "Address", which onCreateView reads back; the load flag is
     * stored under "Load".
     */
    public static HomeFragment newInstance(Address address, boolean load) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("Load", load);
        args.putSerializable("Address", address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A width above 1080 from ScreenUtils gives narrower 50dp hour items. Anything else,
        // including a missing activity, gives 65dp.
        if (getActivity() != null && ScreenUtils.getScreenWidth(getActivity()) > 1080) {
            hourItemWidthDp = 50;
        } else {
            hourItemWidthDp = 65;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        try {
            // Any failure here, such as getContext() being null or not a MainActivity, leaves rated
            // false. It must be read before initViews, which applies it through setRated.
            rated = ((MainActivity) Objects.requireNonNull(getContext())).networkUnavailable;
        } catch (Exception e) {
        }
        // initViews runs before the address is read, so during it address is still the empty
        // default Address.
        initViews();

        // The lock label shows when the saved list is null or holds three or fewer entries, and is
        // hidden from four entries up. For example, four saved addresses give GONE.
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            mainActivity.getLockTextView().setVisibility(View.GONE);
        } else {
            mainActivity.getLockTextView().setVisibility(View.VISIBLE);
        }
        // Java assertions are off by default, so a fragment created without newInstance fails with
        // a NullPointerException on the next line instead.
        assert getArguments() != null;
        address = (Address) getArguments().getSerializable("Address");
        // The presenter is given this fragment as its callback, so weather results come back
        // through onSuccess, onError and onErrorResponse.
        weatherPresenter = new HourlyPresenter(this);
        // A new view starts with no radar load in progress, so updateRadar is free to start one.
        pageLoading = false;
        return rootView;
    }

    /**
     * Switches the page to another address; the views must already be bound by onCreateView.
     * saveWeather decides whether updateUI also stores the entity in preferences under a fixed
     * key.
     */
    public void setAddress(Address address, boolean saveWeather) {
        this.address = address;
        saveAddedWeather = saveWeather;
        // address must be non-null here, because isAdView is read on it before anything else.
        boolean isAdView = this.address.isAdView();

        assert mainActivity != null;
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            mainActivity.getLockTextView().setVisibility(View.GONE);
        } else {
            mainActivity.getLockTextView().setVisibility(View.VISIBLE);
        }

        // Only a current-location entry with a null or empty name gets the localized "current
        // location" title; other unnamed addresses keep their empty title.
        if ((this.address.getFormatted_address() == null || this.address.getFormatted_address().isEmpty())
                && this.address.isCurrentAddress) {
            this.address.setFormatted_address(getString(R.string.txt_current_location));
        }
        mainActivity.setTitleText(this.address.getFormatted_address());
        // Ad pages hide the weather layout, scroll the ad list to the top and use a fixed
        // background key; no weather is loaded for them.
        if (isAdView) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
            mainActivity.updateBackground("ADD_LOCATION_BACKGROUND");
        } else {
            weatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);
            if (this.address != null && this.address.getGeometry() != null) {
                // The cache is keyed by getAddressId, the same key onSuccess saves under, so a
                // fresh download replaces this entry.
                WeatherEntity weatherData = ApplicationModules.getInstants()
                        .getWeatherData(getContext(), ApplicationModules.getAddressId(this.address));
                if (weatherData != null) {
                    // The background follows the cached icon at once, before any request finishes.
                    mainActivity.updateBackground(weatherData.getCurrently().getIcon());
                    // cached data older than 30 minutes is refreshed
                    if (System.currentTimeMillis() - weatherData.getUpdatedTime()
                            > 1800000L) {
                        // For example, data saved 40 minutes ago triggers a request here; that age
                        // is past the 15-minute reuse limit in loadWeather as well, so a network
                        // call is made.
                        loadWeather();
                    }
                    // The cached data is drawn even when a refresh was just started, so the user
                    // sees the older values until onSuccess replaces them.
                    updateUI(weatherData);
                } else {
                    // Without a cache entry nothing is drawn until the request succeeds.
                    loadWeather();
                }
            }
        }
    }

    /**
     * Ad pages get two ad views attached to their containers and are scrolled to the top; weather
     * pages only get the bottom banner.
     */
    public void showAdLayout() {
        if (address.isAdView()) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            AdsHelper.attachAdView(nativeHomePage, WeatherConstants.pageBannerAdView);
            AdsHelper.attachAdView(adsTwo, WeatherConstants.bannerAdView);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
        } else {
            AdsHelper.attachAdView(adViewBottom, WeatherConstants.bannerAdView);
        }
    }

    private boolean rated = false;

    /**
     * While rateButton is still null (before initViews), the call is ignored and the field keeps
     * its old value. After binding, true hides the button and false shows it.
     */
    public void setRated(boolean rated) {
        if (rateButton != null) {
            this.rated = rated;
        } else {
            return;
        }
        if (rated) {
            rateButton.setVisibility(View.GONE);
        } else {
            rateButton.setVisibility(View.VISIBLE);
        }
    }

    //=========================NetWork========================
    private volatile boolean pageLoaded;
    /**
     * Created lazily by cancelRadarTask, and used only to remove radarRunnable.
     */
    private Handler handler;
    private LinearLayout nativeAdView, adViewBottom;
    private LinearLayout nativeHomePage;
    private LinearLayout adsTwo;
    private LinearLayout clickLocation;

    /**
     * Returns at once when getContext() is null. Data younger than 15 minutes is reused without a
     * request. setAddress calls this only when the cache is older than 30 minutes, so the short
     * path is mainly reached from onRefresh.
     */
    private void loadWeather() {
        // getContext() is null once the fragment is detached, so a late refresh does nothing.
        if (getContext() == null) return;

        // Without coordinates no request is made and no spinner or dialog state is changed.
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double longitude = address.getGeometry().getLocation().getLng();
            double latitude = address.getGeometry().getLocation().getLat();

            DebugLog.logd("\nlatitude, longitude: " + latitude + "," + longitude);
            try {
                // Any exception from here on is swallowed by the empty catch, so a failed lookup
                // shows no message.
                WeatherEntity weatherData = ApplicationModules.getInstants()
                        .getWeatherData(getContext(), ApplicationModules.getAddressId(address));

                if (weatherData != null) {
                    long updatedTime = System.currentTimeMillis() - weatherData.getUpdatedTime();
                    // data younger than 15 minutes is used from the database
                    if (updatedTime < 900000L) {
                        DebugLog.logd("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherData.getUpdatedTime(),
                                "dd-MM-yyyy HH:mm:ss"));
                        // Cached data is drawn only when nothing is shown yet, so a quick second
                        // refresh leaves the current screen as it is.
                        if (this.weatherEntity == null) {
                            updateUI(weatherData);
                        }
                        // The spinner that onRefresh turned on has to be stopped here, because no
                        // callback will arrive.
                        swipeRefresh.setRefreshing(false);
                        mainActivity.setHeaderClickable(true);
                        return;
                    }
                }

                if (WeatherUtils.isNetworkAvailable(getContext())) {
                    WeatherUtils.showLoadingDialog(getContext(), getContext().getString(R.string.alert_loading_data));
                    // The request runs asynchronously. The loading dialog and spinner are cleared
                    // in onSuccess or onError, which also call setLoading(false) on the presenter.
                    weatherPresenter.requestWeather(latitude, longitude, 0L);
                } else {
                    // Network not found
                    mainActivity.updateBackground("DEFAULT_BACKGROUND");
                    // Without network the spinner is stopped and a toast shown, and the screen
                    // keeps whatever data it already had.
                    swipeRefresh.setRefreshing(false);
                    UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                }
            } catch (Exception e) {
            }

        }
    }

    @Override
    public void onRefresh() {
        // The spinner is set explicitly so that a refresh started from code looks the same as a
        // pull.
        swipeRefresh.setRefreshing(true);
        loadWeather();
        // The header is made clickable again right away, whether or not a request is still
        // running.
        mainActivity.setHeaderClickable(true);
    }

    private RecyclerView hourRecycler, dayRecycler, dailyChartRecycler;

    private RelativeLayout adsLayout;
    private LinearLayout weatherLayout;

    private LinearLayout nativeAdViewBottom;
    private LinearLayout currentlyDetailLayout;
    private LinearLayout weatherDetailLayout;
    private WeatherDetailDialog detailDialog;
    private SwipeRefreshLayout swipeRefresh;
    private ScrollView weatherScroll;
    private ScrollView adsScroll;

    private ImageView moonPhaseIcon;
    private ImageView weatherIcon;
    private ImageView precipTypeIcon;
    private ImageView shareButton;
    private ImageView rateButton;
    private ImageView radarAddressButton;
    private ImageView fakeRadarMap;

    private TextView dateText;
    private TextView hourText;
    private TextView hourTypeText;
    private TextView temperatureText;
    private TextView temperatureUnitText;
    private TextView maxTemperatureText;
    private TextView minTemperatureText;
    private TextView rainProbabilityText;
    private TextView windText;
    private TextView summaryText;

    private TextView humidityText;
    private TextView precipitationText;
    private TextView apparentTemperatureText;
    private TextView sunriseText;
    private TextView dewPointText;
    private TextView cloudCoverText;
    private TextView uvIndexText;
    private TextView pressureText;
    private TextView sunsetText;
    private TextView detailCurrentlyText;
    private TextView detailWeatherText;
    private TextView chanceOfRainText;
    private TextView moonPhasesText;

    private TextView radarOverlayText;

    private WebView radarWebView;
    private ProgressBar radarProgress;

    private LineChart hourlyChart;

    private View radarContainer;

    /**
     * Starts as an empty Address so that calls before onCreateView can read it. It is replaced
     * from the arguments in onCreateView and later by setAddress.
     */
    private Address address = new Address();
    /**
     * Stays null until the first updateUI. updateRadar, updateDailyChart, emitHourlyTemps and
     * onViewItemSelected treat null as "no data yet".
     */
    private WeatherEntity weatherEntity;
    /**
     * Empty placeholders that updateUI overwrites. The unit-change callbacks read them, so they
     * work, on default values, even before data arrives.
     */
    private Currently currently = new Currently();
    private DataDay dailyToday = new DataDay();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private ArrayList<DataDay> dailyData = new ArrayList<>();
    /**
     * Stays null until the first updateUI, and onTimeFormatChanged uses that to skip redrawing.
     */
    private String timezone;
    /**
     * Set in onDestroyView and cleared in onResume. loadRadarPage runs two seconds after it is
     * posted and checks this flag, so a view destroyed in the meantime does not start a load.
     */
    private volatile boolean paused = false;
    /**
     * True from onPageStarted until onPageFinished or onRadarError. Together with pageLoaded it
     * stops updateRadar from starting a second load.
     */
    private volatile boolean pageLoading = false;

    private HourlyAdapter hourlyAdapter;
    private DailyForecastAdapter dayAdapter;
    private HourlyPresenter weatherPresenter;
    private boolean saveAddedWeather;
    /**
     * The location's UTC offset in milliseconds. DateHelper and the adapters use it to show local
     * times.
     */
    private int timeOffset = 0;

    /**
     * Binds every view from rootView and sets their first visibility and listeners. It needs
     * rootView inflated and mainActivity available, and ends by applying the rated value read just
     * before it was called.
     */
    public void initViews() {

        radarContainer = rootView.findViewById(R.id.fl_container_radar);
        clickLocation = rootView.findViewById(R.id.ll_click_location);
        // Tapping the location row opens the location search in MainActivity.
        clickLocation.setOnClickListener(this::onClickLocation);

        nativeHomePage = rootView.findViewById(R.id.ll_native_home_page);

        adsTwo = rootView.findViewById(R.id.ll_ads_two);

        nativeAdView = rootView.findViewById(R.id.ll_native_adview);
        adViewBottom = rootView.findViewById(R.id.ll_AdView_Botton);

        nativeAdViewBottom = rootView.findViewById(R.id.ll_native_adview_bottom);

        weatherLayout = rootView.findViewById(R.id.ll_home_weather);
        adsLayout = rootView.findViewById(R.id.ll_adsview);

        weatherLayout.setVisibility(View.VISIBLE);

        radarWebView = rootView.findViewById(R.id.web_radar_address);
        fakeRadarMap = rootView.findViewById(R.id.iv_fake_radar_map);
        radarProgress = rootView.findViewById(R.id.progress_bar_radar);
        radarAddressButton = rootView.findViewById(R.id.btn_radar_address);
        hourlyChart = rootView.findViewById(R.id.line_chart_hourly);
        dailyChartRecycler = rootView.findViewById(R.id.rvChartDaily);
        radarOverlayText = rootView.findViewById(R.id.tv_overlay_web_radar);

        currentlyDetailLayout = rootView.findViewById(R.id.ll_detail_currently);
        weatherDetailLayout = rootView.findViewById(R.id.ll_detail_weather_detail);

        weatherLayout.setVisibility(View.VISIBLE);
        // The "detail" links start hidden or shown here; updateUI re-decides both once the text
        // has been laid out.
        currentlyDetailLayout.setVisibility(View.GONE);
        weatherDetailLayout.setVisibility(View.VISIBLE);

        detailCurrentlyText = rootView.findViewById(R.id.tv_detail_currently);
        detailWeatherText = rootView.findViewById(R.id.tv_detail_weather_detail);
        chanceOfRainText = rootView.findViewById(R.id.tv_chance_of_rain);

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.red_strip);

        weatherScroll = rootView.findViewById(R.id.scrollWeather);
        adsScroll = rootView.findViewById(R.id.scroll_page_ads);

        assert mainActivity != null;
        hourTypeText = rootView.findViewById(R.id.tvHourType);
        dateText = rootView.findViewById(R.id.tvDate);
        hourText = rootView.findViewById(R.id.tvHour);

        temperatureText = rootView.findViewById(R.id.tvTemperature);
        temperatureUnitText = rootView.findViewById(R.id.tvTypeTemperature);
        maxTemperatureText = rootView.findViewById(R.id.tvMaxTemperature);
        minTemperatureText = rootView.findViewById(R.id.tvMinTemperature);

        windText = rootView.findViewById(R.id.tvWind);
        rainProbabilityText = rootView.findViewById(R.id.tv_rain_probability);
        summaryText = rootView.findViewById(R.id.tvSummary);
        precipTypeIcon = rootView.findViewById(R.id.ivPrecipType);
        rateButton = rootView.findViewById(R.id.iv_rate_home);
        shareButton = rootView.findViewById(R.id.iv_share_home);

        humidityText = rootView.findViewById(R.id.tvHumidity);
        precipitationText = rootView.findViewById(R.id.tvPrecipitation);
        apparentTemperatureText = rootView.findViewById(R.id.tvWillHome);
        sunriseText = rootView.findViewById(R.id.tvSunrise);
        dewPointText = rootView.findViewById(R.id.tvDewPoint);
        cloudCoverText = rootView.findViewById(R.id.tvCloudCover);
        uvIndexText = rootView.findViewById(R.id.tv_uv_index);
        pressureText = rootView.findViewById(R.id.tvPressure);
        sunsetText = rootView.findViewById(R.id.tvSunset);
        weatherIcon = rootView.findViewById(R.id.ivWeatherHome);

        moonPhasesText = rootView.findViewById(R.id.tv_moon_phases);
        moonPhaseIcon = rootView.findViewById(R.id.iv_moon_phases);

        dayRecycler = rootView.findViewById(R.id.rvDay);
        hourRecycler = rootView.findViewById(R.id.rvHour);
        TextView moreHourView = rootView.findViewById(R.id.llMoreHour);
        TextView moreDayView = rootView.findViewById(R.id.llMoreDay);

        // The ad containers start hidden; showAdLayout fills and shows the ones a page needs.
        nativeAdView.setVisibility(View.GONE);
        nativeAdViewBottom.setVisibility(View.GONE);
        adViewBottom.setVisibility(View.GONE);
        radarProgress.setVisibility(View.GONE);
        // A transparent background keeps the map area from showing a white block before the page
        // draws.
        radarWebView.setBackgroundColor(Color.TRANSPARENT);

        // Besides the fixed string check, the radar section is hidden on devices below Lollipop or
        // when WeatherUtils reports radar as disabled; updateRadar checks the same conditions.
        if ("com.jalvoro.channelapp.forecast".startsWith("com.weather.forecast.hourlyweather")
                || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP
                || WeatherUtils.isRadarDisabled()) {
            radarContainer.setVisibility(View.GONE);
        }

        moreHourView.setOnClickListener(this);
        moreDayView.setOnClickListener(this);
        hourRecycler.setOnClickListener(this);
        dayRecycler.setOnClickListener(this);
        radarAddressButton.setOnClickListener(this);
        radarOverlayText.setOnClickListener(this);
        detailCurrentlyText.setOnClickListener(this);
        detailWeatherText.setOnClickListener(this);

        // setupCharts resets both scroll views after layout. Its updateRadar call returns early at
        // this point, because weatherEntity is still null.
        setupCharts();
        // Lets pull-to-refresh work only when the weather page is scrolled to the very top.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(this::onWeatherScrolled);

        shareButton.setOnClickListener(this::onShareClick);
        rateButton.setOnClickListener(this::onRateClick);

        // rateButton now exists, so setRated stores the value and shows or hides the button.
        setRated(rated);
    }

    private void onClickLocation(View view) {
        mainActivity.openLocationSearch();
    }

    private void onWeatherScrolled() {
        // At scroll position 0 a downward pull refreshes; anywhere else the swipe layout is
        // disabled so scrolling up does not start a refresh.
        if (weatherScroll.getScrollY() == 0) {
            swipeRefresh.setEnabled(true);
        } else {
            swipeRefresh.setEnabled(false);
        }
    }

    private void onShareClick(View view) {
        StoreIntentHelper.shareApp(getActivity());
    }

    private void onRateClick(View view) {
        StoreIntentHelper.openStoreListing(getContext());
    }

    /**
     * 12-hour labels are wider, so the chart gets 16dp side margins in that mode and 7dp in
     * 24-hour mode. The chart's parent must be a LinearLayout for the cast to hold.
     */
    public void updateChartMargins() {
        LinearLayout.LayoutParams hourlyParams = (LinearLayout.LayoutParams) hourlyChart.getLayoutParams();
        if (is12HourFormat()) {
            hourlyParams.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
            hourlyParams.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
        } else {
            hourlyParams.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
            hourlyParams.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
        }
        hourlyChart.setLayoutParams(hourlyParams);
    }

    //Network
    @Override
    public void onSuccess(RequestType type, String response, String extra) {
        // Handles a finished request. A weather reply is parsed, stamped, drawn, cached, passed to
        // the notification and widgets, and then the radar is started if needed. Other request
        // types only reach super.onSuccess.
        Log.e(getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        WeatherUtils.hideLoadingDialog();
        // The spinner is stopped before the type is checked, so replies of any type end a
        // pull-to-refresh.
        swipeRefresh.setRefreshing(false);
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            // The presenter is told the request is over.
            weatherPresenter.setLoading(false);

            WeatherEntity weatherEntity = WeatherUtils.parseWeatherEntity(response);
            // A reply that does not parse leaves the screen and cache unchanged; only the spinner
            // and header state are reset.
            if (weatherEntity != null) {
                weatherEntity.setAddressFormatted(address.getFormatted_address());
                // This timestamp is what the 15-minute and 30-minute age checks in loadWeather and
                // setAddress compare against.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                // The page is redrawn before saving, so the display does not wait on the cache
                // write.
                updateUI(weatherEntity);

                if (address != null) {
                    ApplicationModules.getInstants()
                            .saveWeatherData(context, ApplicationModules.getAddressId(address), weatherEntity);

                    // The ongoing notification restarts for the current location. It also restarts
                    // for the first saved address when that setting is on, matched by formatted
                    // address string.
                    if (WeatherUtils.isOngoingNotificationEnabled(context)) {
                        if (address.isCurrentAddress) {
                            NotificationAlarms.startOngoingNotification(context);
                        } else {
                            List<Address> addressList = ApplicationModules.getAddressList(context);
                            boolean notifyFirstLocation = WeatherUtils.isNotifyFirstLocation(context);
                            if (notifyFirstLocation && !WeatherUtils.isEmpty(addressList)) {
                                if (address.getFormatted_address().equals(addressList.get(0).getFormatted_address())) {
                                    NotificationAlarms.startOngoingNotification(context);
                                }
                            }
                        }
                    }
                }
                // Widgets are refreshed after the new data has been saved.
                WeatherUtils.updateWidgets(getContext());
            }
            swipeRefresh.setRefreshing(false);
            mainActivity.setHeaderClickable(true);

            // The first successful load starts the radar when no page is loaded or loading.
            if (!pageLoaded && !pageLoading) {
                updateRadar();
            }
        }
        super.onSuccess(type, response, extra);
    }


    //=============================UI==========================
    public void setupCharts() {
        // setupCharts does nothing until initViews has bound weatherScroll. The scroll resets are
        // posted so they run after the layout has measured its content.
        if (weatherScroll != null) {
            weatherScroll.post(this::scrollToTop);
            adsScroll.post(this::scrollAdsTop);
            updateRadar();
        }
    }

    public void scrollToTop() {
        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
    }

    private void scrollAdsTop() {
        adsScroll.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Draws a whole WeatherEntity: it works out the time offset, fills every text and icon,
     * rebuilds both lists and charts, and sets the background and radar. The entity must carry
     * currently data, daily data with at least one day, and hourly data, or the calls below throw.
     */
    @SuppressLint("DefaultLocale")
    private void updateUI(WeatherEntity weatherEntity) {
        if (weatherEntity == null) return;
        DebugLog.logd("updateUI");
        // It is stored first, so the callbacks reached from here (charts, radar, dialogs) see the
        // new entity.
        this.weatherEntity = weatherEntity;

        // For example, an offset of "5.5" hours gives 5.5 × 3600000 = 19800000 ms. An unparsable
        // value keeps the previous timeOffset.
        try {
            // offset is given in hours
            timeOffset = (int) (Float.parseFloat(weatherEntity.getOffset())
                    * 60.0F * 60.0F * 1000.0F);
        } catch (NumberFormatException e) {
        }

        // When set, the entity is also stored in preferences under "KEY_ADD_DATABASE_WEATHER".
        if (saveAddedWeather) {
            PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER", getContext());
        }

        // While daylight time is in effect, the zone's raw offset plus its DST savings replaces
        // the parsed offset. The current location uses the device's default zone; other locations
        // use the zone named in the reply.
        if (address.isCurrentAddress) {
            // get offset for current location
            int finalOffset;
            int rawOffset = TimeZone.getDefault().getRawOffset();
            // For example, a raw offset of 3600000 plus 3600000 DST savings gives 7200000 ms.
            // Outside daylight time the offset parsed from the reply is kept.
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                finalOffset = TimeZone.getDefault().getDSTSavings();
                finalOffset = finalOffset + rawOffset;
                if (timeOffset != finalOffset) {
                    timeOffset = finalOffset;
                }
            }
        } else {
            // get offset for locations
            TimeZone curTimezone = TimeZone.getTimeZone(weatherEntity.getTimezone());
            int finalOffset;

            // TimeZone.getTimeZone returns GMT for an unknown ID, whose raw offset is 0 and which
            // has no daylight time, so the parsed offset then stays.
            int rawOffset = curTimezone.getRawOffset();
            if (curTimezone.inDaylightTime(Calendar.getInstance().getTime())) {
                finalOffset = curTimezone.getDSTSavings();
                finalOffset = finalOffset + rawOffset;
                if (timeOffset != finalOffset) {
                    timeOffset = finalOffset;
                }
            }
        }


        this.currently = weatherEntity.getCurrently();
        this.timezone = weatherEntity.getTimezone();
        // The icon comes from the icon code, but any summary containing "Humid" switches it to the
        // humidity drawable. The same id is used for the precipitation icon further down.
        int imageId = WeatherUtils.getIconResource(this.currently.getIcon());

        if (this.currently.getSummary().contains("Humid")) {
            imageId = R.drawable.humidity;
        }
        dateText.setText(DateHelper.formatDayAndDate(getContext(), timeOffset));
        // API times are in seconds, hence × 1000 before formatting with the location offset.
        hourText.setText(
                DateHelper.formatDateWithLocale(getContext(),
                        this.currently.getTime() * 1000L, timeOffset, "HH:mm"));
        summaryText.setText(WeatherUtils.getSummaryText(this.currently.getSummary(), getContext()));

        hourlyData = weatherEntity.getHourly().getData();
        dailyData = weatherEntity.getDaily().getData();
        // dailyData.get(0) is treated as today; an empty daily list throws here.
        dailyToday = dailyData.get(0);


        if (!is12HourFormat()) {
            sunriseText.setText(DateHelper.formatDateWithLocale(getContext(), weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L,
                    timeOffset, "HH:mm"));
            sunsetText.setText(DateHelper.formatDateWithLocale(getContext(), weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L,
                    timeOffset, "HH:mm"));
        } else {
            // In 12-hour mode the dots are removed from the formatted string, so a marker written
            // like "a.m." becomes "am".
            sunriseText.setText(DateHelper.formatDateWithLocale(getContext(), weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L,
                    timeOffset, "hh:mm a")
                    .replaceAll("\\.", ""));
            sunsetText.setText(DateHelper.formatDateWithLocale(getContext(), weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L,
                    timeOffset, "hh:mm a")
                    .replaceAll("\\.", ""));

        }

        // setHourLabels writes the current clock time into hourText, replacing the observation
        // time set just above.
        setHourLabels();
        // Temperatures arrive in Fahrenheit and are converted only when Celsius is chosen.
        if (isFahrenheit()) {
            temperatureText.setText(String.format("%d", Math.round(this.currently.getTemperature())));
            minTemperatureText.setText(String.format("%d", Math.round(this.dailyToday.getTemperatureMin())));
            maxTemperatureText.setText(String.format("%d", Math.round(this.dailyToday.getTemperatureMax())));
            temperatureUnitText.setText("F");
        } else {
            // Celsius values from 1 to 9 get a leading zero. For example, 5 shows as "05", while
            // 0, 10 and -3 show as "0", "10" and "-3". Fahrenheit is never padded.
            if ((Math.round(WeatherUtils.fahrenheitToCelsius(this.currently.getTemperature())) < 10)
                    & (Math.round(WeatherUtils.fahrenheitToCelsius(this.currently.getTemperature())) > 0)) {
                temperatureText.setText(String.format("0%d", Math.round(WeatherUtils.fahrenheitToCelsius(this.currently.getTemperature()))));
            } else {
                temperatureText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(this.currently.getTemperature()))));
            }
            minTemperatureText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(this.dailyToday.getTemperatureMin()))));
            maxTemperatureText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(this.dailyToday.getTemperatureMax()))));
            temperatureUnitText.setText("C");
        }

        weatherIcon.setImageResource(imageId);
        // Cloud cover and humidity come as fractions. For example, 0.63 gives "63%".
        cloudCoverText.setText(String.format("%d%%", Math.round(this.currently.getCloudCover() * 100.0)));
        humidityText.setText(String.format("%d%%", Math.round(this.currently.getHumidity() * 100.0)));

        // The moon phase is stored as text and parsed here; a value that does not parse throws
        // NumberFormatException.
        moonPhasesText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), getContext()));
        moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

        // The cast drops the fraction, so a UV index of 5.8 shows as "5" next to the level text
        // for 5.8.
        int uvValue = (int) this.currently.getUvIndex();
        String uvDescription = WeatherUtils.getUvIndexLevel(getContext(), this.currently.getUvIndex());
        uvIndexText.setText(uvValue + " (" + uvDescription + ")");

        // Builds a label such as "(Rain) 50%" from the type name and the probability fraction 0.5.
        // A null probability counts as 0, and text that does not parse falls back to 0 in the
        // catch.
        StringBuilder chanceOfRain = new StringBuilder();
        chanceOfRain.append("(");
        chanceOfRain.append(WeatherUtils.getPrecipTypeName(getContext(), this.currently.getPrecipType()));
        chanceOfRain.append(")");

        try {
            chanceOfRain.append(" ");
            chanceOfRain.append((int) (Float.parseFloat(this.currently.getPrecipProbability() == null ? "0"
                    : this.currently.getPrecipProbability()) * 100.0F));

        } catch (NumberFormatException e) {
            chanceOfRain.append(" 0");
        }
        chanceOfRain.append("%");
        // The same label goes into both the detail grid and the header row.
        chanceOfRainText.setText(chanceOfRain.toString().trim());
        rainProbabilityText.setText(chanceOfRain.toString().trim());

        // The pattern prints at least one integer digit and up to six decimals, with trailing
        // zeros dropped. For example, 3.0 prints "3" and 2.25 prints "2.25".
        DecimalFormat df = new DecimalFormat("#0.######");

        if (isFahrenheit()) {
            dewPointText.setText(String.format("%d", Math.round(this.currently.getDewPoint())));
            apparentTemperatureText.setText(String.format("%d", Math.round(this.currently.getApparentTemperature())));
        } else {
            dewPointText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(this.currently.getDewPoint()))));
            apparentTemperatureText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(this.currently.getApparentTemperature()))));
        }

        updateWindSpeed();

        // The unit setting defaults to millimetres. Intensity arrives in inches and is converted
        // only for the mm display.
        String precipUnit = SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString());

        if (precipUnit.equals(Precipitation.mm.toString())) {
            precipitationText.setText(df.format(WeatherUtils.inchToMm(this.currently.getPrecipIntensity())) + " " + getContext().getString(R.string.unit_mm));
        } else {
            precipitationText.setText(String.format("%s %s", df.format(this.currently.getPrecipIntensity()), getContext().getString(R.string.unit_in)));
        }

        pressureText.setText(WeatherUtils.formatPressure(getContext(), this.currently.getPressure()));

        // Both adapters are rebuilt from the fields set above. The daily one also rebuilds the bar
        // chart, and the hourly one starts the hourly chart load.
        setupHourlyAdapter();
        setupDailyAdapter();


        precipTypeIcon.setImageResource(imageId);

        mainActivity.updateBackground(currently.getIcon());
        weatherScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollUpdatedListener);
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(scrollUpdatedListener);
        // Now that weatherEntity is set, this can start the radar page.
        updateRadar();

        // Posting to summaryText runs the truncation check after layout, when the text views have
        // been measured.
        summaryText.post(this::updateCurrentlyVisibility);
        // The grid link is hidden first and re-shown after the layout pass if any value does not
        // fit.
        postWeatherDetailCheck();
    }

    // One instance, so each updateUI replaces its earlier registration instead of adding another.
    private final ViewTreeObserver.OnScrollChangedListener scrollUpdatedListener = this::onScrollUpdated;

    /**
     * Does the same top-of-page check as onWeatherScrolled.
     */
    private void onScrollUpdated() {
        if (weatherScroll.getScrollY() == 0) {
            swipeRefresh.setEnabled(true);
        } else {
            swipeRefresh.setEnabled(false);
        }
    }

    private void updateCurrentlyVisibility() {
        // The "detail" link under the header shows only when the summary, wind or rain line is cut
        // off.
        if (!WeatherUtils.isTextTruncated(summaryText)
                && !WeatherUtils.isTextTruncated(windText)
                && !WeatherUtils.isTextTruncated(rainProbabilityText)) {
            currentlyDetailLayout.setVisibility(View.GONE);
        } else {
            currentlyDetailLayout.setVisibility(View.VISIBLE);
        }
    }

    private void postWeatherDetailCheck() {
        weatherDetailLayout.setVisibility(View.GONE);
        // The check is posted to the main thread so it runs after the layout pass.
        new Handler().post(this::checkWeatherDetailVisibility);
    }

    private void checkWeatherDetailVisibility() {
        // Any single truncated value in the grid is enough to show the "detail" link, which opens
        // the full values in a dialog.
        if (WeatherUtils.isTextTruncated(humidityText)
                || WeatherUtils.isTextTruncated(chanceOfRainText)
                || WeatherUtils.isTextTruncated(moonPhasesText)
                || WeatherUtils.isTextTruncated(precipitationText)
                || WeatherUtils.isTextTruncated(apparentTemperatureText)
                || WeatherUtils.isTextTruncated(sunriseText)
                || WeatherUtils.isTextTruncated(dewPointText)
                || WeatherUtils.isTextTruncated(cloudCoverText)
                || WeatherUtils.isTextTruncated(uvIndexText)
                || WeatherUtils.isTextTruncated(pressureText)
                || WeatherUtils.isTextTruncated(sunsetText)) {
            weatherDetailLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateWindSpeed() {
        // Also called from onWindSpeedUnitChanged; WeatherUtils formats the speed in the chosen
        // unit and adds a localized compass direction.
        if (this.currently == null) return;
        windText.setText(WeatherUtils.formatWindSpeed(getContext(), currently.getWindSpeed()) + " " + WeatherUtils.getWindDirection(currently.getWindBearing(), getContext()));
    }

    /**
     * Decides what the radar does. With nothing loaded or loading, it schedules loadRadarPage;
     * with a page loaded, it shows and resumes the WebView; while a load is in progress, it keeps
     * the WebView hidden.
     */
    public void updateRadar() {

        if (WeatherUtils.isRadarDisabled()) return;

        // Ad pages and old Android versions never load the radar.
        if ("com.jalvoro.channelapp.forecast".startsWith("com.weather.forecast.hourlyweather")
                || address.isAdView()
                || WeatherUtils.isRadarDisabled()
                || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (!pageLoaded && !pageLoading) {
            // With no connection, or no data to take coordinates from, the progress bar is hidden
            // and no load is scheduled. The next successful onSuccess calls this again.
            if (!UtilsLib.isNetworkConnect(getContext()) || weatherEntity == null) {
                radarProgress.setVisibility(View.GONE);
                return;
            }
            // The load starts two seconds later, and loadRadarPage returns at once if the view was
            // destroyed (paused) in the meantime.
            new Handler().postDelayed(this::loadRadarPage, 2000L);
        } else {
            if (pageLoaded) {
                radarWebView.setVisibility(View.VISIBLE);
                // The WebView is resumed because onDestroyView or the system may have paused its
                // timers.
                radarWebView.onResume();
            } else {
                // ẩn webview
                radarWebView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the radar page at the entity's coordinates and wires up the callbacks that keep
     * pageLoading and pageLoaded current. Any exception during setup, such as unparsable
     * coordinates, is printed and the load is abandoned.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadRadarPage() {

        try {
            if (paused) return;

            // Coordinates come from the weather reply as strings, not from the Address.
            double latitude = Double.parseDouble(weatherEntity.getLatitude());
            double longitude = Double.parseDouble(weatherEntity.getLongitude());

            // The radar page needs JavaScript; OverlayLayers also drives it through the WebView
            // afterwards.
            radarWebView.getSettings().setJavaScriptEnabled(true);
            radarWebView.getSettings().setAppCacheEnabled(true);

            radarWebView.loadUrl("https://radar.example/en/radar-mobile?lat=" + latitude + "&lng=" + longitude);

            // A JavaScript timeout is handled like a load error, so the map is hidden and a later
            // updateRadar can try again.
            radarWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsTimeout() {
                    onRadarError();
                    return super.onJsTimeout();
                }
            });

            radarWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if (radarProgress != null) {
                        radarProgress.setVisibility(View.VISIBLE);
                    }
                    // From here on updateRadar keeps the WebView hidden and does not start a
                    // second load.
                    pageLoading = true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Once loaded, updateRadar only shows and resumes the existing page.
                    pageLoaded = true;
                    pageLoading = false;
                    if (radarProgress != null) {
                        radarProgress.setVisibility(View.GONE);

                    }

                    if (radarWebView != null) {
                        radarWebView.setVisibility(View.VISIBLE);
                    }


                    // If the connection dropped during the load, the page stays hidden even though
                    // it is marked loaded.
                    if (!UtilsLib.isNetworkConnect(getContext())) {
                        // ẩn webview
                        if (radarWebView != null) {
                            radarWebView.setVisibility(View.GONE);
                        }
                    }

                    // The default overlay layer is applied 2.5 seconds after load and again one
                    // second later, giving the page's scripts time to set up.
                    new Handler().postDelayed(this::applyDefaultLayer, 2500L);
                }

                private void applyDefaultLayer() {
                    OverlayLayers.changeLayer(context, radarWebView, OverlayLayers.defaultLayer);
                    new Handler().postDelayed(this::reapplyDefaultLayer, 1000L);
                }

                private void reapplyDefaultLayer() {
                    OverlayLayers.changeLayer(context, radarWebView, OverlayLayers.defaultLayer);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Any resource error, not only one for the main page, resets both flags and
                    // hides the map.
                    onRadarError();
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    onRadarError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // A failure while resuming is ignored; the page load has already been issued.
            radarWebView.onResume();
        } catch (Exception e) {
        }
    }

    /**
     * Clearing both flags lets the next updateRadar schedule a new load.
     */
    private void onRadarError() {
        try {
            DebugLog.loge("");
            radarWebView.setVisibility(View.GONE);
            radarProgress.setVisibility(View.GONE);
            pageLoading = false;
            pageLoaded = false;
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Called from onDestroyView to stop and destroy the radar WebView and reset the flags. Ad
     * pages never started a radar, so they are skipped.
     */
    private void releaseRadar() {
        try {
            if (address.isAdView()) return;
            DebugLog.loge("\naddress: " + address.getFormatted_address());
            pageLoaded = false;
            pageLoading = false;

            if (radarWebView != null) {
                radarWebView.stopLoading();
                // A destroyed WebView cannot be used again; the next view creation binds a new one
                // in initViews.
                radarWebView.destroy();
            }


            if (radarProgress != null) {
                radarProgress.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When run, it shows the static map picture in place of the radar. If a load started but never
     * finished, it clears the WebView and marks it as not loading.
     */
    private Runnable radarRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                fakeRadarMap.setVisibility(View.VISIBLE);
                radarProgress.setVisibility(View.GONE);

                if (!pageLoaded && pageLoading) {
                    if (radarWebView != null) {
                        pageLoading = false;
                        clearWebView(radarWebView);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Removes any pending radarRunnable from this handler, creating the handler on first use.
     */
    private void cancelRadarTask() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(radarRunnable);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (!WeatherUtils.isRadarDisabled()) {
            // When radar is enabled, the WebView is cleared and destroyed as the fragment
            // detaches.
            clearWebView(radarWebView);
        }
    }

    /**
     * Stops loading, clears the history, child views and cache (including files on disk), then
     * destroys the WebView; after this the view cannot be used.
     */
    private void clearWebView(WebView webView) {
        if (webView != null) {
            webView.loadUrl("");
            webView.stopLoading();
            webView.setTag(null);
            webView.clearHistory();
            webView.removeAllViews();
            webView.clearCache(true);
            webView.destroy();
        }
    }

    /**
     * Builds one bar per day from its low and high, in the display unit. All bars share a scale of
     * min, max and progressMax, so they line up in the horizontal chart.
     */
    public void updateDailyChart() {
        if (weatherEntity == null || weatherEntity.getDaily() == null
                || weatherEntity.getDaily().getData().isEmpty()) {
            return;
        }

        ArrayList<BarChartItem> values = new ArrayList<>();
        double minValue, maxValue;
        int max = 0, min = 0;
        int dayIndex = 0;
        int dayRange = 0;

        for (DataDay day : weatherEntity.getDaily().getData()) {
            maxValue = day.getTemperatureMax();
            minValue = day.getTemperatureMin();

            if (!isFahrenheit()) {
                maxValue = WeatherUtils.fahrenheitToCelsius(maxValue);
                minValue = WeatherUtils.fahrenheitToCelsius(minValue);
            }
            long maxInt = Math.round(maxValue);
            long minInt = Math.round(minValue);

            // calculate the temp for first bar
            if (dayIndex == 0) {
                // The first day's high seeds both the running min and max.
                min = (int) maxInt;
                max = min;
            }
            // Each bar's length is the day's spread. For example, a high of 25 and a low of 17
            // give 8.
            int range = (int) Math.abs(maxInt - minInt);

            if (dayRange < range) {
                dayRange = range;
            }

            // min and max track the lowest and highest daily high, not the lows.
            if (max < maxInt) {
                max = (int) maxInt;
            }
            if (min > maxInt) {
                min = (int) maxInt;
            }

            values.add(new BarChartItem(range, (int) minInt, (int) maxInt));
            dayIndex++;
        }

        // For example, daily highs of 20, 25 and 18 give min 18, max 25 and progressMax |25 − 18|
        // + 2 = 9.
        int progressMax = Math.abs(max - min) + 2;

        // The shared values are copied into every item after the loop, because they are known only
        // once all days are seen.
        for (int i = 0; i < values.size(); i++) {
            values.get(i).progressMax = progressMax;
            values.get(i).min = min;
            values.get(i).max = max;
        }

        setDailyChartData(values);
    }

    /**
     * A new adapter and layout manager are created on each call, replacing the previous chart.
     */
    public void setDailyChartData(ArrayList<BarChartItem> values) {
        BarChartAdapter adapter = new BarChartAdapter(getContext(), values);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL,
                false);
        dailyChartRecycler.setLayoutManager(layoutManager);
        dailyChartRecycler.setItemAnimator(new DefaultItemAnimator());
        dailyChartRecycler.setAdapter(adapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android N and later the list gets a minimum width of 56dp per day, based on
            // dailyData rather than the list that was passed in.
            dailyChartRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
        }
    }

    /**
     * The temperature list is built on an IO thread, and the chart is drawn on the main thread
     * when it arrives.
     */
    public void loadHourlyChart() {
        createHourlyObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(createHourlySubscriber());
    }

    /**
     * Sorts a copy so the caller's order is untouched. The axis top is the highest value plus 2
     * and the bottom is the lowest minus 5; for example, temperatures from 12 to 20 give an axis
     * from 7 to 22. An empty list leaves the axis unchanged.
     */
    private void setChartAxisRange(ArrayList<Integer> values, com.github.mikephil.charting.components.YAxis yAxis) {
        ArrayList<Integer> temps = new ArrayList<>(values);
        Collections.sort(temps);
        if (!temps.isEmpty()) {
            int min = temps.get(temps.size() - 1);
            min = min + 2;
            float axisMaximum = min;
            min = temps.get(0) - 5;
            float axisMinimum = min;
            yAxis.setAxisMaximum(axisMaximum);
            yAxis.setAxisMinimum(axisMinimum);
        }
    }

    public void setupHourlyChart(ArrayList<Integer> values) {
        // Nothing is drawn for an empty list, which emitHourlyTemps sends when there is no hourly
        // data.
        if (hourlyChart == null || values.isEmpty()) return;
        updateChartMargins();
        hourlyChart.getDescription().setEnabled(false);

        hourlyChart.setDragEnabled(false);
        hourlyChart.setScaleEnabled(false);
        hourlyChart.setPinchZoom(false);
        // The chart is display-only: touch, drag and zoom are off so it does not steal horizontal
        // scrolling from the hourly list above it.
        hourlyChart.setTouchEnabled(false);
        hourlyChart.setDrawGridBackground(false);
        hourlyChart.setDragDecelerationEnabled(false);
        setHourlyChartData(values);
        hourlyChart.getLegend().setEnabled(false);
        com.github.mikephil.charting.components.XAxis xl = hourlyChart.getXAxis();
        xl.setDrawGridLines(false);
        xl.setDrawAxisLine(false);
        xl.setAxisLineColor(Color.TRANSPARENT);
        hourlyChart.getXAxis().setEnabled(false);
    }

    /**
     * Fits the Y axis to the values and then fills the chart, reusing its first dataset when one
     * exists. In either case the line uses the list index as X, so point i sits under hourly item
     * i.
     */
    public void setHourlyChartData(ArrayList<Integer> values) {

        com.github.mikephil.charting.components.YAxis yAxis = hourlyChart.getAxisLeft();
        setChartAxisRange(values, yAxis);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawAxisLine(false);
        yAxis.setEnabled(false);
        hourlyChart.getAxisRight().setEnabled(false);

        ArrayList<com.github.mikephil.charting.data.Entry> yVals1 = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            yVals1.add(new com.github.mikephil.charting.data.Entry(i, values.get(i), null));
        }

        // An existing dataset only has its values replaced, so the styling set in the other branch
        // is kept across updates.
        if (hourlyChart.getData() != null &&
                hourlyChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) hourlyChart.getData()
                    .getDataSetByIndex(0);
            set1.setValues(yVals1);
            hourlyChart.getData().notifyDataChanged();
            hourlyChart.notifyDataSetChanged();
        } else {
            LineDataSet set1;

            set1 = new LineDataSet(yVals1, "");

            set1.setDrawCircles(false);
            set1.setDrawFilled(true);

            set1.setColor(Color.parseColor("#e6424d"));
            set1.setLineWidth(2f);
            set1.setValueTextSize(14f);

            set1.setValueTextColor(Color.WHITE);
            set1.setValueFormatter(new ChartValueFormatter(getContext()));

            // From API 18 the area under the line is filled with a drawable; older versions use
            // plain white.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                set1.setFillDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.fade_white));

            } else {
                set1.setFillColor(Color.WHITE);
            }

            ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(dataSets);
            data.setHighlightEnabled(false);
            hourlyChart.setData(data);
        }
        hourlyChart.invalidate();

    }

    public Observable<ArrayList<Integer>> createHourlyObservable() {
        return Observable.create(this::emitHourlyTemps);
    }

    /**
     * Runs on the IO scheduler and reads weatherEntity as it is at that moment. It rounds each
     * hourly temperature, converting to Celsius when needed, and emits the list even when it is
     * empty.
     */
    private void emitHourlyTemps(ObservableEmitter emitter) {

        int hourTemp;
        ArrayList<Integer> temps = new ArrayList<>();

        if (weatherEntity != null && !weatherEntity.getHourly().getData().isEmpty()) {
            for (DataHour hour : weatherEntity.getHourly().getData()) {

                hourTemp = (int) Math.round(hour.getTemperature());
                if (!isFahrenheit()) {
                    hourTemp = (int) Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()));
                }
                temps.add(hourTemp);
            }
        }
        // Nothing is emitted once the subscriber has disposed.
        if (!emitter.isDisposed()) {
            emitter.onNext(temps);
            emitter.onComplete();
        }
    }

    public io.reactivex.Observer<ArrayList<Integer>> createHourlySubscriber() {

        return new io.reactivex.Observer<ArrayList<Integer>>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(ArrayList<Integer> values) {
                // This is delivered on the main thread because loadHourlyChart uses
                // observeOn(mainThread), which setupHourlyChart requires because it touches views.
                showHourlyChart(values);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            public void showHourlyChart(ArrayList<Integer> values) {
                setupHourlyChart(values);
            }
        };
    }


    /**
     * Rebuilds the hourly list with the current unit and time format, then reloads the chart. Any
     * failure is logged and the list is left as it was.
     */
    public void setupHourlyAdapter() {
        try {
            hourlyAdapter = new HourlyAdapter(getContext(), hourlyData, timeOffset, isFahrenheit(), is12HourFormat(), this, this);

            LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            hourRecycler.setLayoutManager(manager);
            hourRecycler.setItemAnimator(new DefaultItemAnimator());
            hourRecycler.setAdapter(hourlyAdapter);
            loadHourlyChart();
            // On Android N and later the list gets a minimum width of the item count times the
            // per-item dp. For example, 48 items at 65dp in 12-hour mode make 3120dp; 24-hour mode
            // uses a fixed 50dp per item.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (is12HourFormat()) {
                    hourRecycler.setMinimumWidth(hourlyAdapter.getItemCount() * UtilsLib.convertDPtoPixel(getContext(), hourItemWidthDp));
                } else {
                    hourRecycler.setMinimumWidth(hourlyAdapter.getItemCount() * UtilsLib.convertDPtoPixel(getContext(), 50));
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Rebuilds the daily list and its bar chart; a failure in either is logged without rethrowing.
     */
    public void setupDailyAdapter() {
        try {
            dayAdapter = new DailyForecastAdapter(getContext(), dailyData, timezone, this);
            LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            dayRecycler.setLayoutManager(manager);
            dayRecycler.setItemAnimator(new DefaultItemAnimator());
            dayRecycler.setAdapter(dayAdapter);
            updateDailyChart();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dayRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    /**
     * Redraws every temperature in the new unit from the stored currently and dailyToday. It
     * rebuilds both lists and charts and, if the radar page has loaded, switches its metric to
     * temperature.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        if (isFahrenheit()) {
            apparentTemperatureText.setText("" + Math.round(this.currently.getApparentTemperature()));
            temperatureText.setText("" + Math.round(currently.getTemperature()));

            minTemperatureText.setText("" + Math.round(this.dailyToday.getTemperatureMin()));
            maxTemperatureText.setText("" + Math.round(dailyToday.getTemperatureMax()));
            temperatureUnitText.setText("F");

            dewPointText.setText("" + Math.round(this.currently.getDewPoint()));
        } else {
            dewPointText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(this.currently.getDewPoint())));
            apparentTemperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(this.currently.getApparentTemperature())));

            minTemperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(this.dailyToday.getTemperatureMin())));
            maxTemperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(dailyToday.getTemperatureMax())));
            temperatureUnitText.setText("C");

            // Uses the same leading-zero rule as updateUI: for example, 7 becomes "07".
            if ((Math.round(WeatherUtils.fahrenheitToCelsius(this.currently.getTemperature())) < 10)
                    & (Math.round(WeatherUtils.fahrenheitToCelsius(this.currently.getTemperature())) > 0)) {
                temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            } else {
                temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            }
        }

        setupHourlyAdapter();
        setupDailyAdapter();
        if (radarWebView != null && pageLoaded) {
            OverlayLayers.changeMetric(context, radarWebView, OverlayLayers.OverlayType.TEMPERATURE.toString());
        }

    }

    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        updateWindSpeed();
        // The radar's metric is switched only once its page has loaded; otherwise OverlayLayers
        // would have no page to act on.
        if (radarWebView != null && pageLoaded) {
            OverlayLayers.changeMetric(context, radarWebView, OverlayLayers.OverlayType.WIND.toString());
        }
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // A null timezone means no data has been drawn yet, so there is nothing to reformat.
        if (timezone == null) return;

        if (!is12HourFormat()) {
            sunriseText.setText(DateHelper.formatDateWithLocale(getContext(),
                    weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "HH:mm"));
            sunsetText.setText(DateHelper.formatDateWithLocale(getContext(),
                    weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "HH:mm"));
        } else {
            // Unlike updateUI, this path keeps any dots in the AM/PM marker.
            sunriseText.setText(DateHelper.formatDateWithLocale(getContext(),
                    weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "hh:mm a"));
            sunsetText.setText(DateHelper.formatDateWithLocale(getContext(),
                    weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "hh:mm a"));
        }

        // The header clock and the hourly list follow the new format; the daily list is left as it
        // is.
        setHourLabels();
        setupHourlyAdapter();
    }

    @Override
    public void onDateTimeChanged() {
        super.onDateTimeChanged();
        // The date label is recomputed from the current date and the stored offset.
        dateText.setText(DateHelper.formatDayAndDate(getContext(), timeOffset));
    }

    @Override
    public void onPrecipitationUnitChanged() {
        super.onPrecipitationUnitChanged();
        DecimalFormat df = new DecimalFormat("#0.######");
        // Uses the same unit rule and number pattern as updateUI, so switching units does not
        // change how the value is rounded.
        String precipUnit = SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString());

        if (precipUnit.equals(Precipitation.mm.toString())) {
            precipitationText.setText(df.format(WeatherUtils.inchToMm(this.currently.getPrecipIntensity())) + " " + getContext().getString(R.string.unit_mm));
        } else {
            precipitationText.setText(String.format("%s %s", df.format(this.currently.getPrecipIntensity()), getContext().getString(R.string.unit_in)));
        }
    }

    @Override
    public void onPressureUnitChanged() {
        super.onPressureUnitChanged();
        pressureText.setText(WeatherUtils.formatPressure(getContext(), this.currently.getPressure()));
    }


    //NetWork
    @Override
    public void onError(RequestType type, int status, String message) {
        // The dialog and spinner are cleared for every request type; only weather requests also
        // reset the presenter, header and background.
        WeatherUtils.hideLoadingDialog();
        swipeRefresh.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            weatherPresenter.setLoading(false);
            mainActivity.setHeaderClickable(true);
            // Status -101 keeps the current background; any other status switches to the default
            // one.
            if (status != -101) {
                mainActivity.updateBackground("DEFAULT_BACKGROUND");
            }
            swipeRefresh.setRefreshing(false);

            // message must not be null here; an empty one shows no toast.
            if (!message.isEmpty()) {
                showToast(message);
            }
        }
        super.onError(type, status, message);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Volley failures reset the background and stop the spinner without touching presenter
        // state.
        mainActivity.updateBackground("DEFAULT_BACKGROUND");
        swipeRefresh.setRefreshing(false);
    }


    @Override
    public void onClick(View view) {
        // Each "more" link opens its full forecast screen with the stored lists, timezone, offset
        // and name. The detail links open dialogs, and the radar controls open the radar screen.
        switch (view.getId()) {
            case R.id.llMoreDay:
                // The daily screen opens only when hourly data is non-empty, which is how this
                // method tells that data has loaded.
                if(hourlyData.size()!=0){
                    mainActivity.forecastFragment = new DailyForecastFragment();
                    Bundle arguments = new Bundle();
                    arguments.putSerializable("KEY_DAY", dailyData);
                    arguments.putString("KEY_TIMEZONE", timezone);
                    arguments.putInt("KEY_OFFSET", timeOffset);
                    arguments.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.forecastFragment.setArguments(arguments);
                    // The navigation drawer stays locked closed while the pushed forecast screen
                    // is showing.
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.forecastFragment, true);
                }
                break;
            case R.id.llMoreHour:
                if(hourlyData.size()!=0){
                    mainActivity.weatherFragment = new HourlyForecastFragment2();
                    Bundle arguments = new Bundle();
                    arguments.putSerializable("KEY_HOURLY", hourlyData);
                    arguments.putSerializable("KEY_DAY", dailyData);
                    arguments.putString("KEY_TIMEZONE", timezone);
                    arguments.putInt("KEY_OFFSET", timeOffset);
                    arguments.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.weatherFragment.setArguments(arguments);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.weatherFragment, true);
                }
                break;
            case R.id.tv_detail_currently:
            {
                // One dialog helper is created lazily and reused by both detail links.
                if (detailDialog == null) {
                    detailDialog = new WeatherDetailDialog();
                }
                detailDialog.showCurrentlyDialog(getContext(), currently, timeOffset, dailyToday);
            }
            break;
            case R.id.tv_detail_weather_detail: {
                if (detailDialog == null) {
                    detailDialog = new WeatherDetailDialog();
                }
                detailDialog.showWeatherDetailDialog(getContext(), weatherEntity, currently, timeOffset);
            }
            break;
            case R.id.tv_overlay_web_radar:
            case R.id.btn_radar_address:{
                // The radar screen opens only when getContext() is a MainActivity.
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing paused lets a delayed loadRadarPage run again. updateRadar then either resumes
        // the loaded page or schedules a new load.
        paused = false;
        if (radarWebView != null) {
            updateRadar();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting paused before releasing means a loadRadarPage still waiting on its two-second
        // delay returns at once.
        paused = true;
        if (!WeatherUtils.isRadarDisabled()) {
            cancelRadarTask();
            releaseRadar();
        }
    }


    /**
     * Tapping a hourly or daily section opens its full forecast screen, like the "more" links but
     * without checking for data first.
     */
    @Override
    public void onViewToggled(View view, boolean isExpanded) {
        switch (view.getId()) {
            case R.id.ll_hour:
                mainActivity.weatherFragment = new HourlyForecastFragment2();
                Bundle arguments = new Bundle();
                arguments.putSerializable("KEY_HOURLY", hourlyData);
                arguments.putSerializable("KEY_DAY", dailyData);
                arguments.putString("KEY_TIMEZONE", timezone);
                arguments.putInt("KEY_OFFSET", timeOffset);
                arguments.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.weatherFragment.setArguments(arguments);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.weatherFragment, true);
                break;
            case R.id.ll_day:
                mainActivity.forecastFragment = new DailyForecastFragment();
                Bundle arguments1 = new Bundle();
                arguments1.putSerializable("KEY_DAY", dailyData);
                arguments1.putString("KEY_TIMEZONE", timezone);
                arguments1.putInt("KEY_OFFSET", timeOffset);
                arguments1.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.forecastFragment.setArguments(arguments1);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.forecastFragment, true);

                break;
        }

    }

    @Override
    public void onViewItemSelected(View view, int position, boolean isExpanded) {
        switch (view.getId()) {
            case R.id.tv_day_of_week:
                try {
                    if (weatherEntity != null) {
                        String addressName = this.address.getFormatted_address();
                        double latitude = this.address.getGeometry().getLocation().getLat();
                        double longitude = this.address.getGeometry().getLocation().getLng();

                        long timestamp = weatherEntity.getDaily().getData().get(position).getTime();
                        mainActivity.detailFragment = HourlyForecastFragment.newInstance(addressName, timezone, latitude, longitude, timestamp);
                        mainActivity.detailFragment.setDayData(weatherEntity.getDaily().getData().get(position));
                        mainActivity.detailFragment.setCurrentAddress(this.address.isCurrentAddress);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        mainActivity.showFragment(mainActivity.detailFragment, true);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Shows the current time at the location's offset. In 24-hour mode the marker view is emptied;
     * in 12-hour mode the hour and the AM/PM marker go into separate views.
     */
    public void setHourLabels() {
        try {
            if (!is12HourFormat()) {
                hourText.setText(DateHelper.formatNowWithLocale(getContext(), timeOffset, "HH:mm"));
                hourTypeText.setText("");
            } else {
                hourText.setText(DateHelper.formatNowWithLocale(getContext(), timeOffset, "hh:mm"));
                hourTypeText.setText(DateHelper.formatNowWithLocale(getContext(), timeOffset, "a"));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
