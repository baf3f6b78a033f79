/*
 * Runs the home screen: a looping pager of saved addresses, a navigation drawer, a live or static
 * background and several ad placements. onCreate registers five receivers and an EventBus
 * subscriber, builds the views and the pager, requests the open-app interstitial and starts a
 * splash countdown. The countdown ends either in that ad, whose close runs loadLocationData, or in
 * loadLocationData directly. Location results arrive through locationReceiver and the IP lookup
 * callbacks onSuccess and onError. Each reloads addressList, moves one ad entry to its end through
 * ensureAdEntry and refreshes the pager. Back presses pass through the loading overlay, the
 * fragment back stack, the drawer, then the exit prompt or dialog.
 */
package com.jalvoro.channelapp.forecast;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jndwork.lib.ExitPrompt;
import com.jndwork.lib.LibInitializer;
import com.jalvoro.channelapp.forecast.activities.BaseActivity;
import com.jalvoro.channelapp.forecast.activities.MyLocationActivity;
import com.jalvoro.channelapp.forecast.activities.radar.RadarActivity;
import com.jalvoro.channelapp.forecast.adapter.WeatherPagerAdapter2;
import com.jalvoro.channelapp.forecast.custom.CustomViewPager;
import com.jalvoro.channelapp.forecast.database.ApplicationModules;
import com.jalvoro.channelapp.forecast.database.Preference;
import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.fragments.DailyForecastFragment;
import com.jalvoro.channelapp.forecast.fragments.HourlyForecastFragment;
import com.jalvoro.channelapp.forecast.fragments.HourlyForecastFragment2;
import com.jalvoro.channelapp.forecast.fragments.NavigationDrawerFragment;
import com.jalvoro.channelapp.forecast.models.Event;
import com.jalvoro.channelapp.forecast.models.FamousCity;
import com.jalvoro.channelapp.forecast.models.LiveBackgroundRes;
import com.jalvoro.channelapp.forecast.models.LocationNetwork;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.jalvoro.channelapp.forecast.models.location.Geometry;
import com.jalvoro.channelapp.forecast.models.location.Location;
import com.jalvoro.channelapp.forecast.network.LocationLoader;
import com.jalvoro.channelapp.forecast.network.RequestType;
import com.jalvoro.channelapp.forecast.news.NewsSettings;
import com.jalvoro.channelapp.forecast.service.LocationService;
import com.jalvoro.channelapp.forecast.service.OngoingNotificationService;
import com.jalvoro.channelapp.forecast.service.ServiceLockScreen;
import com.jalvoro.channelapp.forecast.util.ActionHelper;
import com.jalvoro.channelapp.forecast.util.AdsHelper;
import com.jalvoro.channelapp.forecast.util.CityRepository;
import com.jalvoro.channelapp.forecast.util.LocaleHelper;
import com.jalvoro.channelapp.forecast.util.NotificationAlarms;
import com.jalvoro.channelapp.forecast.util.StoreIntentHelper;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.video.VideoController;
import com.jalvoro.channelapp.forecast.weather.WeatherConstants;
import com.jalvoro.channelapp.forecast.weather.customview.LoopPageChangeListener;
import com.jalvoro.channelapp.forecast.weather.indicator.CirclePageIndicator;
import com.jalvoro.channelapp.forecast.weather.listeners.DebouncedClickListener;
import com.jalvoro.channelapp.forecast.weather.listeners.OnResultListener;
import com.jalvoro.channelapp.forecast.widget_guide.AppWidgetSettingActivity;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the permission callback, the drawer's item callback and OnResultListener, whose
 * onResult here only swaps the lock icon. Part of its state lives in static fields shared with
 * other classes: mainInstance, navigationDrawerFragment, and the ad views and flags in
 * WeatherConstants.
 */
public class MainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        NavigationDrawerFragment.NavigationDrawerCallbacks,
        OnResultListener {
    // Splash screen timer
    private static int splashDelayMs = 2000;
    /**
     * Assigned this instance in onCreate. getMainInstance returns it, and when it is still null
     * builds one with new and stores that instead.
     */
    public static MainActivity mainInstance;
    /**
     * Static so other classes can reach the drawer. It is set in initViews from the layout's
     * navigation_drawer fragment and stays null until then.
     */
    public static NavigationDrawerFragment navigationDrawerFragment;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;
    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;
    @BindView(R.id.iv_warning_auto_start_manager)
    AppCompatImageView ivWarningAutoStartManager;

    /**
     * The three fragment fields are read by refreshViews to restyle their banner areas, and
     * handleBackNavigation sets all three to null whenever it pops the back stack.
     */
    public HourlyForecastFragment2 weatherFragment;
    public DailyForecastFragment forecastFragment;
    public HourlyForecastFragment detailFragment;
    /**
     * Created lazily by startMarquee and then reused, so removeCallbacks can cancel a
     * marqueeRunnable still pending from an earlier title.
     */
    Handler delayHandler;
    private LoopPageChangeListener pageChangeListener;
    private WeatherPagerAdapter2 pagerAdapter;
    private ProgressDialog progressDialog;
    /**
     * Backing list for the pager. After each reload ensureAdEntry leaves an advertisement entry at
     * its end. reloadAddresses swaps in a new list object and rebuilds the pager, while the other
     * reload paths clear and refill this one in place.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    private AlertDialog exitDialog;
    private ImageView homeBackground;
    private CustomViewPager viewPager;
    private LinearLayout locationLayout;
    private RelativeLayout optionHomeLayout;
    private LinearLayout titleToolbarLayout;
    private ImageView locationIcon;
    private ImageView giftIcon;
    private ImageView lockHomeIcon;
    private LinearLayout lockHomeLayout;
    private TextView lockHomeText;
    /**
     * Cache of the KEY_LOCK_SCREEN preference, read again by onLockClick and updateLockIcon before
     * each use.
     */
    private boolean lockScreenOn = false;
    /**
     * Written by loadAddressesAndLocate from KEY_CURRENT_LOCATION. Several methods read that
     * preference into a local of the same name instead of using this field.
     */
    private boolean currentLocationEnabled;
    /**
     * Loaded from KEY_FIRT_SETTINGS in onCreate. loadLocationData uses it to show the GPS settings
     * dialog at most once, clearing both this field and the stored preference when it does.
     */
    private boolean firstSettings = false;
    /**
     * Set when the user taps the location icon. While it is true, a fresh location result moves
     * the pager to item 1, the first address. The low-accuracy Cancel button, a denied location
     * permission and onSuccess clear it.
     */
    private boolean locationRequested = false;
    private CirclePageIndicator pageIndicator;
    /**
     * Failure counters for the gift, main banner, page banner, exit banner and interstitial loads.
     * Each listener increments its own counter on a failed load and sets it back to zero when it
     * stops retrying. The banner listeners also reset theirs on a successful load, and the gift
     * listener resets its counter when the ad closes.
     */
    private int giftRetryCount = 0;
    private int bannerRetryCount = 0;
    private int bannerPageRetryCount = 0;
    private int exitBannerRetryCount = 0;
    private int interstitialRetryCount = 0;
    private Toolbar toolbar;
    private TextView titleText;
    private String currentTitle;
    private boolean hasWidget;
    private String widgetLocation;
    private ConnectivityManager connectivityManager;
    /**
     * Set by showNoNetworkState and cleared by clearNoNetworkState. While true,
     * handleBackNavigation skips ExitPrompt, and openRadar passes the value to RadarActivity as
     * HIDE_RATE.
     */
    public boolean networkUnavailable = false;
    private MaterialDialog newsPermissionDialog;
    private MaterialDialog proDialog;
    /**
     * Counts showInterstitialAd calls. The ad is attempted only when the count before the call is
     * 0 or a multiple of 3.
     */
    private int interstitialShowCount = 0;
    /**
     * Set by checkAppSettingsIntent when the launch intent carries OPEN_APP_SETTINGS. It makes the
     * drawer open 200 ms later and stops scheduleProVersionPrompt from queuing its check.
     */
    public boolean openSettingsFlag = false;
    /**
     * True between onStop and the next onResume. While it is true, finishSplash does not show the
     * interstitial and goes straight to loading location.
     */
    public volatile boolean stopped = false;
    // set when the system locale changes
    public volatile boolean localeChanged = false;
    /**
     * Cleared in onDestroy. onError and onSuccess check it so that a lookup finishing after
     * destruction does not touch the views.
     */
    public volatile boolean alive = true;
    // interstitial already shown
    public volatile boolean interstitialShown = false;
    /**
     * Set when finishSplash hands over to the open-app interstitial. The onAdClosed callback in
     * loadInterstitialAd consumes it, hides the loading overlay and runs loadLocationData, which
     * does not run any other way on that path.
     */
    private volatile boolean interstitialPending = false;
    /**
     * Set by handleExitRequest before the interstitial is shown. The onAdOpened callback in
     * loadInterstitialAd consumes it and opens the exit dialog.
     */
    private volatile boolean exitAdPending = false;
    private View splashView;
    /**
     * Drives the exit polling in exitCheckRunnable. That runnable sets this field to null once the
     * exit is confirmed, which is why onDestroy checks it before use.
     */
    private Handler handler = new Handler();
    private AlertDialog networkDialog;
    /**
     * Created in onCreate with this activity as its argument. requestLocationIp asks its
     * isRequesting() to avoid starting a second lookup while one is pending.
     */
    private LocationLoader locationDetector;
    /**
     * Kept as a field so onTick can cancel the countdown once the ad is ready, and so onDestroy
     * can cancel it.
     */
    private CountDownTimer splashTimer;
    private RelativeLayout videoLayout;
    private VideoController videoController;
    /**
     * Video resource from the last live-background change. applyBackgroundState and
     * openNavigationDrawer replay it when the home screen comes back.
     */
    private int videoRes = 0;
    /**
     * Holds a drawable resource id when the live background is off, set from
     * WeatherUtils.getBackgroundRes. When it is on, it holds a color value set from
     * getColorBackgroundRes. Each reader applies it as the matching kind. Zero means no condition
     * has been applied yet; applyBackgroundState then falls back to bg1.
     */
    private int backgroundRes;
    /**
     * Icon of the live background now playing. updateBackground compares against it so that the
     * same icon twice does not restart the video.
     */
    private String currentBackground = null;
    private InterstitialAd interstitialAd;

    /**
     * Told whether the lock is on or off by onLockClick, the turn-off dialog and the 1102 result.
     * It is assigned only through setLockListener.
     */
    private OnResultListener lockStateListener;

    /**
     * Receives the location service broadcast. An extra DETECT_LOCATION asks for an IP lookup
     * instead. Otherwise the saved addresses are reloaded into addressList and shown.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null
                    && intent.getExtras().containsKey("DETECT_LOCATION")) {
                requestLocationIp(true);
            } else {
                hideProgressDialog();
                List<Address> addresses = ApplicationModules.getAddressList(context);
                addressList.clear();
                addressList.addAll(addresses);
                ensureAdEntry(addressList);
                // A null adapter means setupViewPager has not produced one yet, so the pager is
                // built now; otherwise a data refresh is enough.
                if (pagerAdapter == null) {
                    setupViewPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
                // Unlike onSuccess, this branch leaves locationRequested set, so a later location
                // result can move the pager again.
                if (viewPager != null
                        && addressList.size() >= 2
                        && locationRequested) {
                    viewPager.setCurrentItem(1);
                }
                // Item 1 shows the first address, so its fragment is rebound to the new data even
                // when the page did not change.
                if (viewPager.getCurrentItem() == 1) {
                    pagerAdapter.rebindFragment(1);
                }
            }
        }
    };

    /**
     * Only records the change. onRestoreInstanceState reads the flag and restarts the task.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            localeChanged = true;
        }
    };

    /**
     * Reacts to connectivity changes registered in onCreate. Any exception, whether from the
     * availability check or from the reload, is swallowed and leaves the screen as it was.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = false;
            try {
                connected = WeatherUtils.isNetworkAvailable(MainActivity.this);
            } catch (Exception ignore) {
            }
            try {
                if (connected) {
                    // The offline state is undone before anything reloads, so pages refreshed
                    // below are built as online.
                    clearNoNetworkState();
                    if (networkDialog != null && networkDialog.isShowing()) {
                        networkDialog.dismiss();
                    }
                    boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION",
                            MainActivity.this);
                    // With current location on but no stored current address, the IP lookup fills
                    // it in. In every other case the pager is rebuilt from saved addresses through
                    // reloadAddresses.
                    if (ApplicationModules.getCurrentAddress(getContext()) == null && currentLocationEnabled) {
                        requestLocationIp(true);
                    } else {
                        reloadAddresses();
                    }
                } else {
                    // Offline: any progress dialog is closed so it does not wait on a request that
                    // cannot finish, and a long toast is shown.
                    hideProgressDialog();
                    Toast.makeText(getContext(), getContext().getString(R.string.network_not_found),
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception ignore) {
            }
        }
    };

    /**
     * Keeps the lock icon in step with KEY_LOCK_SCREEN when the unlock broadcast arrives, then
     * runs the drawer fragment's onResume again.
     */
    private BroadcastReceiver lockScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                lockHomeIcon.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockHomeIcon.setImageResource(R.drawable.ic_unlock_home);
            }
            if (navigationDrawerFragment != null) {
                navigationDrawerFragment.onResume();
            }
        }
    };

    /**
     * ACTION_TIME_TICK arrives once a minute while the receiver is registered. Each tick is
     * forwarded to WeatherConstants.timeTickHandler.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WeatherConstants.timeTickHandler.onTimeTick();
        }
    };

    /**
     * Precondition for the lock controls: onLockClick, showTurnOffLockDialog and the 1102 result
     * call lockStateListener without a null check.
     */
    public void setLockListener(OnResultListener lockStateListener) {
        this.lockStateListener = lockStateListener;
    }

    /**
     * Returns the activity stored by onCreate. When called before any onCreate has stored one, it
     * builds an instance with new, stores it and returns it.
     */
    public static MainActivity getMainInstance() {
        if (mainInstance == null) {
            mainInstance = new MainActivity();
        }
        return mainInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null to super.onCreate means state the system saved, such as fragment state, is
        // not handed back to this activity.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        ExitPrompt.language = LocaleHelper.getCurrentLocale(getResources()).getLanguage();
        // Set while this activity exists; onDestroy clears it again.
        BaseApplication.mainActivityRunning = true;
        UtilsLib.preventCrashError(MainActivity.this);
        locationDetector = new LocationLoader(this);
        firstSettings = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", MainActivity.this);
        // Each receiver registered here is unregistered in onDestroy. Adding a receiver needs both
        // places, or unregisterReceiver fails for it.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(locationReceiver,
                new IntentFilter("com.jalvoro.channelapp.forecastBROADCAST_LOCATION_SERVICE_ACTION"));
        registerReceiver(lockScreenReceiver, new IntentFilter("com.jalvoro.channelapp.forecast.weather.unlock"));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        mainInstance = this;
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // initViews loads addressList, builds the pager and finds every view. The splash and ad
        // code below depends on splashView and mProgressLoading, so it must come after.
        initViews();
        updateAutoStartWarning();
        // The open-app interstitial must be requested before startSplashTimer, whose first tick
        // ends the splash at once if interstitialAd is still null.
        new Thread(this::loadOpenAppInterstitial).run();
        startSplashTimer();
        openWidgetSettingsIfRequested();
        loadFamousCities();
        // The helper library, the three banners and the gift ad start 2 seconds after creation.
        new Handler().postDelayed(this::initLibraryAndLoadAds, 2000);
        scheduleClearOldData();

        EventBus.getDefault().register(this);
        // Offline at start: the drawer and pages are marked offline right away instead of waiting
        // for networkReceiver.
        if(!UtilsLib.isNetworkConnect(this)){
            showNoNetworkState();
        }
    }

    private void loadOpenAppInterstitial() {
        loadInterstitialAd(getString(R.string.interstitial_open_app));
    }

    private void initLibraryAndLoadAds() {
        initLibrary();
        loadAllAdsInBackground();
    }

    /**
     * Delivered on the main thread by EventBus. Events other than these four are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event == Event.DARK_BACKGROUND_ENABLE) {
            updateDarkBackground();
        } else if (event == Event.RECREATE_APP) {
            recreate();
        } else if (event == Event.OPEN_NAV_MENU) {
            openNavigationDrawer();
        } else if (event == Event.CHECK_AUTO_START_MANAGER) {
            updateAutoStartWarning();
        }
    }

    /**
     * Decides whether the auto-start warning shows on the toolbar icon, in the drawer, or nowhere.
     */
    public void updateAutoStartWarning() {
        // None of the four background features is on, so no warning is needed in either place.
        if (!WeatherUtils.isOngoingNotificationEnabled(getContext())
                && !WeatherUtils.isDailyNotificationEnabled(getContext())
                && !NewsSettings.isNewsEnabled(getContext())
                && !WeatherUtils.isLockScreenEnabled(getContext())) {
            DebugLog.loge("RETURN when do not any background running function have enabled");
            if (ivWarningAutoStartManager != null) {
                ivWarningAutoStartManager.setVisibility(View.GONE);
            }
            if (navigationDrawerFragment != null) {
                navigationDrawerFragment.hideAutoStartWarning();
            }
            return;
        }

        // Already showing on the toolbar, so it is left as it is rather than checked again.
        if (ivWarningAutoStartManager != null && ivWarningAutoStartManager.getVisibility() == View.VISIBLE) {
            return;
        }
        // When a warning is due, canShowAutoStartWarning chooses the toolbar icon; otherwise the
        // drawer entry is used.
        if (ActionHelper.shouldShowEnableAutoStart(getContext())) {
            DebugLog.loge("shouldShowEnableAutoStart");
            if (ActionHelper.canShowAutoStartWarning(getContext())) {
                ivWarningAutoStartManager.setVisibility(View.VISIBLE);
            } else if (navigationDrawerFragment != null) {
                navigationDrawerFragment.showAutoStartManager();
            }
        } else {
            ivWarningAutoStartManager.setVisibility(View.GONE);
            if (navigationDrawerFragment != null) {
                navigationDrawerFragment.hideAutoStartWarning();
            }
        }
    }


    /**
     * Runs once the splash is over. The location request happens only when online, but the lock
     * screen service, the settings intent, the pro prompt and the news dialog steps run either
     * way.
     */
    private void loadLocationData() {
        if (WeatherUtils.isNetworkAvailable(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getContext())) {
                // With GPS off on the first launch, the settings dialog appears once. The flag is
                // cleared in memory and in preferences, so later launches request updates
                // directly.
                if (!isGpsEnabled() && firstSettings) {
                    firstSettings = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    showGpsSettingsDialog();
                } else {
                    requestLocationUpdates();
                }
            } else {
                // No location permission: it is requested, and no location request is made in this
                // call.
                RuntimePermissions.requestLocationPermission(getContext());
            }
        }
        updateLockScreenService();
        // checkAppSettingsIntent must run before scheduleProVersionPrompt, because it sets
        // openSettingsFlag, which stops the pro prompt.
        checkAppSettingsIntent();
        scheduleProVersionPrompt();

        // true lets the stored count of cancelled overlay dialogs switch the news feature off.
        showNewsPermissionDialog(true);
    }


    /**
     * With interstitialAd.isLoaded() true and the activity not stopped, the ad is shown and
     * loadLocationData waits for the ad listener through interstitialPending. Otherwise location
     * loading starts now and the loading overlay is hidden. The splash view is hidden either way.
     */
    private void finishSplash() {
        if (!stopped && interstitialAd != null && interstitialAd.isLoaded()) {
            // show interstitial
            interstitialPending = true;
            interstitialAd.show();
        } else {
            loadLocationData();
            // Hiding the overlay also re-enables back handling, which ignores presses while
            // mProgressLoading is visible.
            mProgressLoading.setVisibility(View.GONE);
        }
        // On the ad path mProgressLoading stays visible until onAdClosed hides it.
        splashView.setVisibility(View.GONE);
    }

    private void startSplashTimer() {
        splashView.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.VISIBLE);

        // Normally 2000 + 5000 = 7000 ms of waiting for the ad. When FeatureFlags.debugMode is
        // set, it waits only 2000 ms.
        long totalMillis = splashDelayMs + (FeatureFlags.debugMode ? 0 : 5000);
        // Ticks every 100 ms, so a loaded ad is noticed within about one tick.
        splashTimer = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A null interstitialAd means no ad is coming, either because none was requested
                // or because retries gave up, so the splash ends on the first tick. A loaded ad
                // ends the wait only while the app is in the foreground.
                if (interstitialAd == null ||
                        (interstitialAd != null && interstitialAd.isLoaded() && BaseApplication.isForeground())) {
                    splashTimer.cancel();
                    finishSplash();
                } else {
                    // After the first 2000 ms only the splash image is hidden; the loading overlay
                    // stays until finishSplash. Example: with 7000 ms total and
                    // millisUntilFinished at 4900, the elapsed time is 2100, so the splash hides.
                    if (totalMillis - millisUntilFinished >= splashDelayMs) {
                        splashView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFinish() {
                // Time is up. finishSplash still shows an ad if one has loaded and the activity is
                // not stopped; otherwise it loads location.
                finishSplash();
            }
        };
        splashTimer.start();
    }

    /**
     * Consumes OPEN_WIDGET_SETTINGS from the launch intent, so the widget settings screen opens
     * once for that intent.
     */
    public void openWidgetSettingsIfRequested() {
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("OPEN_WIDGET_SETTINGS")) {
                startActivity(new Intent(getContext(), AppWidgetSettingActivity.class));
                getIntent().removeExtra("OPEN_WIDGET_SETTINGS");
            }
        }
    }

    /**
     * Only sets the flag; the drawer opens 200 ms later through openSettingsIfRequested. The extra
     * is not removed, so every call with this intent sees it again.
     */
    public void checkAppSettingsIntent() {
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
                openSettingsFlag = true;
            }
        }
        new Handler().postDelayed(this::openSettingsIfRequested, 200);
    }

    private void openSettingsIfRequested() {
        if (openSettingsFlag) {
            openNavigationDrawer();
        }
    }

    /**
     * Shows the interstitial before the exit dialog when one is loaded and showInterstitialAd has
     * not shown it yet. In that case the dialog opens from onAdOpened.
     */
    public void handleExitRequest() {
        if (interstitialAd != null && interstitialAd.isLoaded() && !interstitialShown) {
            exitAdPending = true;
            interstitialAd.show();
        } else {
            showExitDialog();
        }
    }

    /**
     * Stores how many times the news overlay dialog was cancelled. The count persists across
     * launches.
     */
    private void incrementOverlayCancelCount() {
        SharedPreference.setInt(this, "com.jalvoro.channelapp.forecastCOUNT_CANCEL_OVERLAY_PERMISSION",
                SharedPreference.getInt(this, "com.jalvoro.channelapp.forecastCOUNT_CANCEL_OVERLAY_PERMISSION", 0) + 1);
    }

    /**
     * Two or more cancels reach the limit.
     */
    private boolean isOverlayCancelLimitReached() {
        int count = SharedPreference.getInt(this, "com.jalvoro.channelapp.forecastCOUNT_CANCEL_OVERLAY_PERMISSION", 0);
        return count >= 2;
    }

    /**
     * With limitByCancelCount true, the stored cancel count can switch news off instead of asking
     * again. Example: after two cancels, the next call with true disables news and shows nothing,
     * while a call with false still shows the dialog.
     */
    public void showNewsPermissionDialog(boolean limitByCancelCount) {
        if (NewsSettings.isNewsEnabled(getContext())
                && !WeatherUtils.canDrawOverlays(this)) {
            // An open dialog is not shown a second time on top of itself.
            if (newsPermissionDialog != null && newsPermissionDialog.isShowing()) {
                return;
            }
            if (isOverlayCancelLimitReached() && limitByCancelCount) {
                // this feature is disabled when user select cancel too much
                NewsSettings.setNewsEnabled(getContext(), false);
                return;
            }
            newsPermissionDialog = new MaterialDialog.Builder(getContext())
                    .title(R.string.lbl_today_weather_news)
                    .content(R.string.lbl_description_today_weather_news_permission)
                    .negativeText(R.string.button_cancel)
                    .onNegative(this::onNewsDialogCancel)
                    .positiveText(R.string.lbl_grant)
                    .onPositive(this::onNewsDialogGrant)
                    .build();
            newsPermissionDialog.show();
        }
    }

    private void onNewsDialogCancel(MaterialDialog dialog, DialogAction which) {
        incrementOverlayCancelCount();
    }

    private void onNewsDialogGrant(MaterialDialog dialog, DialogAction which) {
        RuntimePermissions.requestOverlayPermission(this);
    }

    /**
     * Replaces interstitialAd with a new ad for adsId only when ads are on and the device is
     * online; otherwise the field keeps its old value. On repeated failures the retry chain runs:
     * the main id fails, the count becomes 1 and retry_1 loads; that fails, the count becomes 2
     * and retry_2 loads; that fails, the field is set to null and the count to 0.
     */
    private void loadInterstitialAd(String adsId) {
        if (FeatureFlags.showAds) {
            if (UtilsLib.isNetworkConnect(getContext())) {
                interstitialAd = AdsHelper.createInterstitialAdWithId(getContext(), adsId, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // With retries off, a failure drops the ad, which ends the splash wait on
                        // its next tick.
                        if (!WeatherUtils.isAdRetryEnabled()) {
                            interstitialAd = null;
                            return;
                        }
                        DebugLog.loge("\n" +
                                "---" +
                                "\nadsId: " + adsId
                                + "\ntryToReloadInterstitialOPA: " + interstitialRetryCount +
                                "\n---");

                        if (interstitialRetryCount < 2) {
                            interstitialRetryCount++;
                            if (interstitialRetryCount == 1) {
                                loadInterstitialAd(getString(R.string.interstitial_open_app_retry_1));
                            } else if (interstitialRetryCount == 2) {
                                loadInterstitialAd(getString(R.string.interstitial_open_app_retry_2));
                            }
                        } else {
                            interstitialAd = null;
                            interstitialRetryCount = 0;
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // exitAdPending marks an ad shown by handleExitRequest. The open-app ad
                        // leaves the flag false, so opening it does not bring up the exit dialog.
                        if (exitAdPending) {
                            exitAdPending = false;
                            showExitDialog();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // Only the open-app ad from finishSplash continues startup here. Closing
                        // an ad shown from back navigation or the exit path does nothing more.
                        if (interstitialPending) {
                            interstitialPending = false;
                            mProgressLoading.setVisibility(View.GONE);
                            loadLocationData();
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs clearOldHourlyData 3 seconds after creation, posted to the main thread's queue.
     */
    private void scheduleClearOldData() {
        new Handler().postDelayed(this::clearOldHourlyData, 3000);
    }

    private void clearOldHourlyData() {
        ApplicationModules.getInstants().clearOldDataOfHourlyWeather(getContext());
    }

    /**
     * Skipped in debug mode and when the launch asked for app settings. Otherwise the check runs
     * 500 ms later.
     */
    private void scheduleProVersionPrompt() {
        if (FeatureFlags.debugMode || openSettingsFlag) {
            return;
        }
        new Handler().postDelayed(this::checkProVersionPrompt, 500);
    }

    /**
     * Counts runs in GET_PRO_APP_VERSION until the user opts out. The dialog shows when the new
     * count is 3 or a multiple of 5. Example: the third run shows it and stores 5, so later runs
     * store 6, 7, 8, 9, and the fifth run after that reaches 10 and shows it again.
     */
    private void checkProVersionPrompt() {
        if (!SharedPreference.getBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", false)) {
            int count = SharedPreference.getInt(getContext(), "GET_PRO_APP_VERSION", 0) + 1;
            SharedPreference.setInt(getContext(), "GET_PRO_APP_VERSION", count);
            if (count > 0
                    && (count == 3 || count % 5 == 0)) {
                if (count == 3) {
                    SharedPreference.setInt(getContext(), "GET_PRO_APP_VERSION", 5);
                }
                showProVersionDialog();
            }
        }
    }

    /**
     * Built once per activity instance: any non-null proDialog, even one already dismissed, stops
     * further calls. OK and No thanks both set GET_PRO_APP_VERSION_DISABLE; Later leaves counting
     * on.
     */
    public void showProVersionDialog() {
        if (proDialog != null) {
            return;
        }
        proDialog = new MaterialDialog.Builder(MainActivity.this)
                .content(R.string.lbl_get_pro_version_title)
                .negativeText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok))
                .onPositive((MaterialDialog dialog, DialogAction which) -> {
                    SharedPreference.setBoolean(getContext(),
                            "GET_PRO_APP_VERSION_DISABLE", true);
                    StoreIntentHelper.openDeveloperSite(getContext());
                })
                .neutralText(getString(R.string.lbl_no_thanks))
                .onNeutral((MaterialDialog dialog, DialogAction which) -> {
                    SharedPreference.setBoolean(getContext(),
                            "GET_PRO_APP_VERSION_DISABLE", true);
                })
                .build();
        // Any exception from show is printed, and the dialog is not shown.
        try {
            proDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GPS on but location mode not high accuracy brings up the low accuracy dialog.
     * LocationService is started in every case, and true is always returned.
     */
    public boolean requestLocationUpdates() {
        if (!isLocationEnabled() && isGpsEnabled()) {
            showLowAccuracyDialog();
        }
        startService(new Intent(this, LocationService.class));
        return true;
    }

    public boolean isLocationEnabled() {
        // From KitKat on, only the high accuracy location mode counts as enabled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(getContext().getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                // A missing setting is printed and leaves the mode as off, so the method returns
                // false.
                e.printStackTrace();
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF
                    && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else {
            // Before KitKat, any non-empty list of allowed providers counts as enabled.
            String locationProviders = Settings.Secure.getString(getContext().getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Not cancelable, so one of the two buttons must be chosen.
     */
    private void showLowAccuracyDialog() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_alert_gps_low_accuracy_mode)
                .cancelable(false)
                .negativeText(R.string.button_cancel)
                .onNegative(this::onLowAccuracyCancel)
                .positiveText(R.string.settings)
                .onPositive(this::onLowAccuracySettings)
                .build()
                .show();
    }

    /**
     * Cancel ends a user-started locate: the pager will not jump on the next result, and the
     * progress dialog closes.
     */
    private void onLowAccuracyCancel(MaterialDialog dialog, DialogAction which) {
        locationRequested = false;
        hideProgressDialog();
    }

    /**
     * Request code 116 comes back to onActivityResult, which locates with GPS if it is now on, or
     * falls back to the IP lookup.
     */
    private void onLowAccuracySettings(MaterialDialog dialog, DialogAction which) {
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 116);
    }

    /**
     * Refreshes the current page and the banner areas of any fragments still referenced. Called on
     * resume, after back navigation and when the main banner loads.
     */
    private void refreshViews() {
        if (pagerAdapter != null
                && viewPager != null) {
            pagerAdapter.refreshFragment(viewPager.getCurrentItem());
        }
        if (forecastFragment != null) {
            forecastFragment.applyBannerStyle();
        }
        if (weatherFragment != null) {
            weatherFragment.applyBannerStyle();
        }
        if (detailFragment != null) {
            detailFragment.updateBannerVisibility();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (WeatherUtils.isLiveBackgroundEnabled()) {
            videoController.resume();
        }
        // Clears stopped and marks the app as foreground. The splash ticks and finishSplash read
        // both.
        stopped = false;
        BaseApplication.setForeground();
        updateLockIcon();
        refreshViews();

        if (pagerAdapter != null) {
            pagerAdapter.refreshPage(viewPager.getCurrentItem());
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.clearForeground();
        if (WeatherUtils.isLiveBackgroundEnabled()) {
            videoController.pause();
        }
    }

    @Override
    protected void onStop() {
        stopped = true;
        WeatherUtils.setSoftKeyboardVisible(MainActivity.this, false);

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        alive = false;

        // Mirrors the five registrations in onCreate.
        unregisterReceiver(locationReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(networkReceiver);
        unregisterReceiver(lockScreenReceiver);
        unregisterReceiver(timeTickReceiver);
        EventBus.getDefault().unregister(this);
        // The splash countdown and the exit-prompt polling would otherwise run on after destroy.
        splashTimer.cancel();
        if (handler != null) {
            handler.removeCallbacks(exitCheckRunnable);
        }

        BaseApplication.mainActivityRunning = false;
        super.onDestroy();
    }

    /**
     * If the locale changed while the activity was away, a fresh MainActivity is started on a
     * cleared task and this one finishes.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (localeChanged) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The three banners are requested in order, then the gift interstitial. Nothing loads when
     * FeatureFlags.showAds is off.
     */
    private void loadAllAdsInBackground() {
        if (FeatureFlags.showAds) {
            new Thread(this::loadBannerAdInBackground).run();
            new Thread(this::loadBannerPageAdInBackground).run();
            new Thread(this::loadExitBannerAdInBackground).run();
            loadGiftAd();
        }
    }

    private void loadBannerAdInBackground() {
        loadBannerAd(getContext().getResources().getString(R.string.banner_ads));
    }

    private void loadBannerPageAdInBackground() {
        loadBannerPageAd(getString(R.string.banner_medium_ads_page));
    }


    private void loadExitBannerAdInBackground() {
        loadExitBannerAd(getString(R.string.banner_medium_exit_dialog));
    }

    private void loadBannerAd(String adsId) {
        // Loads the main banner into WeatherConstants.bannerAdView. When a load fails, the view is
        // hidden and, if retries are enabled, it tries again.
        WeatherConstants.bannerAdView = AdsHelper.createAppBannerAd(getContext(), adsId, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (WeatherConstants.bannerAdView != null) {
                    WeatherConstants.bannerAdView.setVisibility(View.GONE);
                }
                if (!WeatherUtils.isAdRetryEnabled()) {
                    return;
                }

                DebugLog.loge("\n" +
                        "---" +
                        "\nadsId: " + adsId
                        + "\ntryToReloadBannerAds: " + bannerRetryCount +
                        "\n---");

                // Before a retry the failed view is detached from its parent, because the retry
                // stores a new view in bannerAdView. Example: ids are tried in the order
                // banner_ads, retry_1, retry_2; after the third failure the counter returns to 0
                // and no further request is made.
                if (bannerRetryCount < 2) {
                    if (WeatherConstants.bannerAdView != null
                            && WeatherConstants.bannerAdView.getParent() != null) {
                        ((ViewGroup) WeatherConstants.bannerAdView.getParent()).removeView(WeatherConstants.bannerAdView);
                    }
                    bannerRetryCount++;
                    if (bannerRetryCount == 1) {
                        loadBannerAd(getString(R.string.banner_ads_retry_1));
                    } else if (bannerRetryCount == 2) {
                        loadBannerAd(getString(R.string.banner_ads_retry_2));

                    }
                } else {
                    bannerRetryCount = 0;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // onAdLoaded resets the counter, shows the view and refreshes the screens so
                // they pick the banner up.
                bannerRetryCount = 0;
                WeatherConstants.bannerAdView.setVisibility(View.VISIBLE);
                refreshViews();
            }
        });
    }

    private void loadBannerPageAd(String adsId) {
        // Uses the same retry scheme for the page banner in pageBannerAdView, but onAdLoaded here does
        // not call refreshViews.
        WeatherConstants.pageBannerAdView = AdsHelper.createBannerAdWithId(getContext(), adsId, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                WeatherConstants.pageBannerAdView.setVisibility(View.GONE);
                if (!WeatherUtils.isAdRetryEnabled()) {
                    return;
                }
                DebugLog.loge("\n" +
                        "---" +
                        "\nadsId: " + adsId
                        + "\ntryToReloadBannerAdsPage: " + bannerPageRetryCount +
                        "\n---");
                // Same three-id chain as the main banner: the page, retry_1 and retry_2 ids, then
                // the counter resets.
                if (bannerPageRetryCount < 2) {
                    if (WeatherConstants.pageBannerAdView != null
                            && WeatherConstants.pageBannerAdView.getParent() != null) {
                        ((ViewGroup) WeatherConstants.pageBannerAdView.getParent()).removeView(WeatherConstants.pageBannerAdView);
                    }
                    bannerPageRetryCount++;
                    if (bannerPageRetryCount == 1) {
                        loadBannerPageAd(getString(R.string.banner_medium_ads_page_retry_1));
                    } else if (bannerPageRetryCount == 2) {
                        loadBannerPageAd(getString(R.string.banner_medium_ads_page_retry_2));

                    }
                } else {
                    bannerPageRetryCount = 0;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerPageRetryCount = 0;
                WeatherConstants.pageBannerAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadExitBannerAd(String adsId) {
        if (FeatureFlags.showAds) {
            // Uses the same retry scheme for the exit-dialog banner in exitBannerAdView, which
            // showExitDialog attaches to its dialog.
            WeatherConstants.exitBannerAdView = AdsHelper.createBannerAdWithId(this, adsId, new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (WeatherConstants.exitBannerAdView != null) {
                        WeatherConstants.exitBannerAdView.setVisibility(View.VISIBLE);
                    }
                    exitBannerRetryCount = 0;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (WeatherConstants.exitBannerAdView != null) {
                        WeatherConstants.exitBannerAdView.setVisibility(View.GONE);
                    }
                    if (!WeatherUtils.isAdRetryEnabled()) {
                        return;
                    }
                    DebugLog.loge("\n" +
                            "---" +
                            "\nadsId: " + adsId
                            + "\ntryToReloadBannerDialogQuitApp: " + exitBannerRetryCount +
                            "\n---");
                    // Same three-id chain for the exit dialog banner, detaching the old view
                    // before each retry.
                    if (exitBannerRetryCount < 2) {
                        if (WeatherConstants.exitBannerAdView != null
                                && WeatherConstants.exitBannerAdView.getParent() != null) {
                            ((ViewGroup) WeatherConstants.exitBannerAdView.getParent()).removeView(WeatherConstants.exitBannerAdView);
                        }
                        exitBannerRetryCount++;
                        if (exitBannerRetryCount == 1) {
                            loadExitBannerAd(getString(R.string.banner_medium_exit_dialog_retry_1));
                        } else if (exitBannerRetryCount == 2) {
                            loadExitBannerAd(getString(R.string.banner_medium_exit_dialog_retry_2));
                        }

                    } else {
                        exitBannerRetryCount = 0;
                    }
                }
            });
        }
    }


    private void loadGiftAd() {
        // The gift icon starts hidden and is shown only from the listener's onAdLoaded callback.
        giftIcon.setVisibility(View.GONE);
        if (FeatureFlags.showAds) {
            if (UtilsLib.isNetworkConnect(this)) {
                WeatherConstants.giftInterstitialAd = AdsHelper.createGiftInterstitial(getContext());
                WeatherConstants.giftInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        giftIcon.setVisibility(View.VISIBLE);
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdClosed() {
                        giftIcon.setVisibility(View.GONE);

                        giftRetryCount = 0;
                        // onAdClosed hides the icon, resets the retry count and requests the next
                        // gift ad right away.
                        WeatherConstants.giftInterstitialAd.loadAd(AdsHelper.createAdRequest(getContext()));
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        giftIcon.setVisibility(View.GONE);

                        // After a failed load up to three new requests are made, then the counter
                        // resets and loading stops.
                        if (giftRetryCount < 3) {
                            WeatherConstants.giftInterstitialAd.loadAd(AdsHelper.createAdRequest(getContext()));
                            giftRetryCount++;
                        } else {
                            giftRetryCount = 0;
                        }
                    }
                });
            }
        }
    }

    /**
     * Checks only the GPS provider, not network-based location.
     */
    public boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

    }

    /**
     * Not cancelable. Settings opens the system location screen with request 116. Cancel falls
     * back to the IP lookup for a user-started locate, or starts LocationService otherwise.
     */
    private void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 116);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (locationRequested) {
                    requestLocationIp(true);
                } else {
                    startService(new Intent(MainActivity.this, LocationService.class));
                }
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Request 1004 handles the location permission and 1010 the phone state permission; other
     * codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1004:
                boolean locationPermissionGranted = grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (locationPermissionGranted) {
                    // Granted but GPS off: the dialog decides the next step, and KEY_FIRT_SETTINGS
                    // is cleared so loadLocationData does not show it again on a later launch.
                    if (!isGpsEnabled()) {
                        showGpsSettingsDialog();
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    } else {
                        requestLocationUpdates();
                    }
                } else {
                    // Denied: the pager will not jump, and the IP lookup supplies a location
                    // instead.
                    locationRequested = false;
                    requestLocationIp(true);
                }
                break;
            case 1010:
                boolean phoneStatePermissionGranted = grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED;
                // The toast shows only when the permission was denied and the system would still
                // show a rationale, which is not the case once the user has chosen not to be asked
                // again.
                if (!phoneStatePermissionGranted &&
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
                }
                break;
        }
    }

    /**
     * Returns false when a network is connected. Otherwise it opens Wi-Fi settings with request
     * 115, which onActivityResult continues, and returns true.
     */
    public boolean openWifiSettingsIfDisconnected() {
        // Check internet connection
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            return false;
        } else {
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 115);
            return true;
        }
    }

    /**
     * Keeps ServiceLockScreen running only while KEY_LOCK_SCREEN is true.
     */
    private void updateLockScreenService() {
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
            startLockScreenService();
        } else {
            stopLockScreenService();
        }
    }

    private void startLockScreenService() {
        startService(new Intent(this, ServiceLockScreen.class));
    }

    private void stopLockScreenService() {
        stopService(new Intent(this, ServiceLockScreen.class));
    }

    /**
     * Exceptions from the library setup are printed and ignored, so ad loading still follows.
     */
    private void initLibrary() {
        try {
            LibInitializer.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any previous progress dialog is dismissed first, so at most one is open. It cannot be
     * cancelled by back or by touching outside; only hideProgressDialog closes it.
     */
    private void showProgressDialog(String message) {
        try {
            hideProgressDialog();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from initViews before the views are looked up. Fills addressList and, if online with
     * current location on but without a usable current address, starts an IP lookup with a
     * progress dialog.
     */
    private void loadAddressesAndLocate() {
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(getContext()));
        ensureAdEntry(addressList);

        // Display progress dialog if location is not available
        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (WeatherUtils.isNetworkAvailable(this)
                && currentLocationEnabled) {
            Address address = ApplicationModules.getCurrentAddress(getContext());
            // Request location data if it hasn't been stored yet
            if (address == null
                    || address.getGeometry() == null) {
                requestLocationIp(true);
            }
        } else if (!WeatherUtils.isNetworkAvailable(this)) {
            showNoNetworkDialog();
        }
    }

    private void requestLocationIp(boolean showProgress) {
        // Does nothing while a lookup is running, when offline or when current location is off.
        // The progress dialog appears only in the case that starts a request. Results arrive in
        // onSuccess or onError.
        if (locationDetector.isRequesting()) {
            //keep going with the previous request
            return;
        }
        if (WeatherUtils.isNetworkAvailable(this)) {
            if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
                DebugLog.loge("requestLocationIP");
                if (showProgress) {
                    showProgressDialog(getString(R.string.alert_detecting_data));
                }
                locationDetector.requestCurrentLocation(getContext());
            }
        }
    }

    /**
     * Not cancelable. Settings opens Wi-Fi settings only when disconnected. Stored in
     * networkDialog so networkReceiver and the 115 result can dismiss it.
     */
    private void showNoNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openWifiSettingsIfDisconnected();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);

        networkDialog = builder.create();
        networkDialog.show();
    }

    /**
     * Builds a fresh adapter over the current addressList on each call and attaches the indicator
     * and every listener again. Any exception leaves the pager as far as setup got.
     */
    private void setupViewPager() {
        try {
            pagerAdapter = new WeatherPagerAdapter2(getSupportFragmentManager(), addressList);
            viewPager.setAdapter(pagerAdapter);
            // The selected page is built only at the next layout, so it is filled after that.
            viewPager.post(() -> pagerAdapter.refreshPage(viewPager.getCurrentItem()));
            pageIndicator.setViewPager(viewPager);
            float density = getResources().getDisplayMetrics().density;
            // Indicator dots use a radius of 5 dp; on a density 2.0 screen that is 10 px.
            pageIndicator.setRadius(5 * density);
            // The delegate passed to setDelegate resumes the fragment at each selected position.
            pageChangeListener = new LoopPageChangeListener(viewPager, pagerAdapter, addressList);

            pageChangeListener.setDelegate(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (pagerAdapter != null) {
                        pagerAdapter.resumeNextFragment(position);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int position) {

                }
            });

            pageIndicator.setOnPageChangeListener(pageChangeListener);

            // Page 1 holds the first address, so it becomes the start page whenever at least one
            // address sits before the ad entry.
            if (addressList.size() >= 2) {
                viewPager.setCurrentItem(1);
            }

            // The title starts from the first entry in addressList.
            setTitleText(addressList.get(0).getFormatted_address());
            // A single entry means only the ad entry is present. Page 0 is rebound directly,
            // because setCurrentItem(1) above did not run.
            if (addressList.size() == 1) {
                pagerAdapter.rebindFragment(0);
            }

            // With the live background on, any page change resets the home background to the partly
            // cloudy color and hides the video until updateBackground sets the new condition.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (!WeatherUtils.isLiveBackgroundEnabled()) return;
                    homeBackground.setBackgroundColor(
                            ContextCompat.getColor(MainActivity.this, R.color.color_bg_partly_cloudy_day));
                    videoLayout.clearAnimation();
                    videoLayout.setVisibility(View.GONE);

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int position) {

                }
            });

        } catch (Exception ignore) {
        }
    }

    /**
     * Maps address index i to pager item i + 1. Example: a match at index 2 selects item 3. The
     * first case-insensitive match wins, and no match leaves the page unchanged.
     */
    private void selectAddressPage(String selectedAddress) {
        if (viewPager == null) {
            return;
        }
        for (int i = 0; i < addressList.size(); i++) {
            if (addressList.get(i).getFormatted_address().equalsIgnoreCase(selectedAddress)) {
                viewPager.setCurrentItem(i + 1);
                break;
            }
        }
    }

    /**
     * Builds a new list, gives it the ad entry, replaces addressList and rebuilds the pager. Then
     * it reselects the widget's address when the app was opened from a widget.
     */
    public void reloadAddresses() {
        ArrayList<Address> addressList = new ArrayList<>(ApplicationModules.getAddressList(getContext()));
        ensureAdEntry(addressList);
        this.addressList = addressList;
        setupViewPager();
        if (hasWidget) {
            selectAddressPage(widgetLocation);
        }
    }

    /**
     * Reads the widget extras before the pager is built; the widget page is selected 1 second
     * later.
     */
    private void initViews() {
        boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        loadAddressesAndLocate();
        widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
        viewPager = findViewById(R.id.pager);
        pageIndicator = findViewById(R.id.indicatorHome);

        // Delayed by 1000 ms so the pager built further down in this method exists before
        // selectAddressPage moves it.
        new Handler().postDelayed(this::selectWidgetAddress, 1000);
        splashView = findViewById(R.id.rl_splash);

        locationLayout = findViewById(R.id.llLocation);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        View drawerView = findViewById(R.id.navigation_drawer);
        optionHomeLayout = findViewById(R.id.rl_option_home);

        titleToolbarLayout = findViewById(R.id.llTitleToolbar);
        homeBackground = findViewById(R.id.ivHome);

        locationIcon = findViewById(R.id.ivLocation);
        giftIcon = findViewById(R.id.iv_gift_home);

        lockHomeIcon = findViewById(R.id.iv_lock_home);
        lockHomeLayout = findViewById(R.id.ll_lock_home);
        lockHomeText = findViewById(R.id.tv_lock_home);

        // Find our toolbar
        toolbar = findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleText = toolbar.findViewById(R.id.tvTitle);
        // Placeholder title until setupViewPager sets one from the first address.
        titleText.setText(getString(R.string.txt_advertisement));
        titleText.setSelected(true);
        // After the title view is found, which setupViewPager sets.
        setupViewPager();
        giftIcon.setVisibility(View.GONE);

        /** View Background */
        if (WeatherUtils.isLiveBackgroundEnabled()) {
            // Live background: a video controller plus the partly cloudy color until
            // updateBackground supplies the real condition.
            VideoView videoView = findViewById(R.id.videoViewHome);
            videoLayout = findViewById(R.id.rll_video);
            videoController = new VideoController(videoView, getPackageName());
            videoController.init();
            int backgroundColor = ContextCompat.getColor(this, R.color.color_bg_partly_cloudy_day);
            homeBackground.setBackgroundColor(backgroundColor);
            videoLayout.setBackgroundColor(backgroundColor);
            videoLayout.setVisibility(View.VISIBLE);
        } else {
            WeatherUtils.loadBackgroundImage(this, R.drawable.bg1, homeBackground);
        }

        ivWarningAutoStartManager.setVisibility(View.GONE);


        /*
         Set up the drawer.
         */

        navigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawerFragment.setResultListener(MainActivity.this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int deviceWidth = dm.widthPixels;
        assert drawerView != null;
        // The drawer takes 80% of the screen width. Example: a screen 1080 px wide gives 864 px.
        drawerView.getLayoutParams().width = deviceWidth * 8 / 10;

        // Show current location icon if current location is enabled
        if (currentLocationEnabled) {
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }

        splashView.setVisibility(View.VISIBLE);

        navigationDrawerFragment.setupDrawer(R.id.navigation_drawer,
                drawerLayout,
                toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // onDrawerOpened and onDrawerClosed switch the pager's clickability off and on.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerOpened(View drawerView) {

                viewPager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {

                viewPager.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }
        });

        // When the navigation icon is clicked
        toolbar.setNavigationOnClickListener(this::onNavigationIconClick);
        // Debounced. Opening locations needs the drawer closed and a network. The drawer is then
        // locked closed until the 110 result unlocks it.
        titleToolbarLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    return;
                }
                if (WeatherUtils.isNetworkAvailable(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNoNetworkDialog();
                }
            }
        });

        assert locationLayout != null;
        locationIcon.setOnClickListener(this::onLocationClick);
        giftIcon.setOnClickListener(this::onGiftClick);
        lockHomeLayout.setOnClickListener(this::onLockClick);

        updateLockIcon();

        updateDarkBackground();
    }

    private void selectWidgetAddress() {
        if (hasWidget) {
            selectAddressPage(widgetLocation);
        }
    }

    private void onNavigationIconClick(View view) {
        openNavigationDrawer();
    }

    /**
     * Marks a user-started locate and clears hasWidget, so the widget's address no longer
     * overrides the jump to the first page.
     */
    private void onLocationClick(View v) {
        hasWidget = false;
        locationRequested = true;
        if (WeatherUtils.isNetworkAvailable(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getContext())) {
                // Permission and GPS are present: show progress and start updates. With GPS off,
                // the GPS dialog decides, and its Cancel falls back to the IP lookup.
                if (isGpsEnabled()) {
                    showProgressDialog(getString(R.string.alert_detecting_data));
                    requestLocationUpdates();
                } else {
                    showGpsSettingsDialog();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getContext());
            }
        } else {
            showNoNetworkDialog();
        }
    }

    /**
     * Online, shows the gift ad or loads one. Offline, opens Wi-Fi settings.
     */
    private void onGiftClick(View v) {
        if (WeatherUtils.isNetworkAvailable(getContext())) {
            showInterstitialOrLoad();
        } else {
            openWifiSettingsIfDisconnected();
        }
    }

    private void onLockClick(View v) {
        lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
        // Sets WeatherConstants.adsEnabled to false on every tap, before either branch runs.
        WeatherConstants.adsEnabled = false;
        // Lock off: it turns on when overlays are allowed, or else the overlay permission is
        // requested. Lock on: a confirmation dialog is needed to turn it off.
        if (!lockScreenOn) {

            if (WeatherUtils.canDrawOverlays(this)) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                lockHomeIcon.setImageResource(R.drawable.ic_lock_home);
                lockStateListener.onResult(true, "LOCK_HOME");
                Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockScreenService();
                updateAutoStartWarning();
            } else {
                WeatherUtils.requestOverlayPermission(this);
            }
        } else {
            //Dialog save changes
            showTurnOffLockDialog();
        }
    }

    /**
     * Shows the dark overlay image only when KEY_DARK_BACKGROUND_ENABLE is true; the default is
     * false.
     */
    public void updateDarkBackground() {
        if (!SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }

    public TextView getLockTextView() {
        return lockHomeText;
    }

    /**
     * Passed to the auto-start dialog. Its button hides both warnings, on the toolbar and in the
     * drawer.
     */
    public MaterialDialog.SingleButtonCallback autoStartDialogListener = new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
            ivWarningAutoStartManager.setVisibility(View.GONE);
            if (navigationDrawerFragment != null) {
                navigationDrawerFragment.hideAutoStartWarning();
            }
        }
    };

    @OnClick(R.id.iv_warning_auto_start_manager)
    void showDialogAutoStartManager() {
        ActionHelper.showAutoStartDialog(getContext(), autoStartDialogListener);
    }

    /**
     * Up navigation runs the same back handling as finishOnce, then the default behaviour.
     */
    @Override
    public boolean onSupportNavigateUp() {
        handleBackNavigation();
        return super.onSupportNavigateUp();
    }

    /**
     * Not cancelable. Turn off clears KEY_LOCK_SCREEN, updates the icon and the listener, stops
     * the service and rechecks the auto-start warning; Keep changes nothing.
     */
    private void showTurnOffLockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getContext());
                lockHomeIcon.setImageResource(R.drawable.ic_unlock_home);
                lockStateListener.onResult(false, "LOCK_HOME");
                stopLockScreenService();
                updateAutoStartWarning();
            }
        });
        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void updateLockIcon() {
        lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
        if (lockScreenOn) {
            lockHomeIcon.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockHomeIcon.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    /**
     * true makes the location and title areas clickable; false blocks them.
     */
    public void setHeaderClickable(boolean enabled) {
        locationLayout.setClickable(enabled);
        titleToolbarLayout.setClickable(enabled);
    }

    public void setNavigationIcon(Drawable icon) {
        toolbar.setNavigationIcon(icon);
    }

    /**
     * currentTitle is kept so back navigation can restore the home title after a fragment screen
     * replaced it.
     */
    public void setTitleText(String titleText) {
        this.titleText.setText(titleText);
        startMarquee();
        currentTitle = titleText;
    }

    /**
     * Switches the title to a marquee that repeats without end (-1). startMarquee posts it 3
     * seconds after each title is set.
     */
    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleText.setMarqueeRepeatLimit(-1);
            titleText.setSingleLine(true);
            titleText.setFocusable(true);
        }
    };

    /**
     * A new title first shows ellipsized at the end. Any marquee pending from an earlier title is
     * cancelled, so only the latest one starts.
     */
    public void startMarquee() {
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setSingleLine(true);
        titleText.setFocusable(true);
        if (delayHandler == null) {
            delayHandler = new Handler();
        }
        delayHandler.removeCallbacks(marqueeRunnable);

        delayHandler.postDelayed(marqueeRunnable, 3000);
    }


    /**
     * Gives a fragment screen a full-screen background by hiding the pager, the location icon and
     * the home options. handleBackNavigation and openNavigationDrawer show them again.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setHomeBackgroundRes(int backgroundRes) {
        homeBackground.setBackgroundResource(backgroundRes);
        locationIcon.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        optionHomeLayout.setVisibility(View.GONE);
    }

    /**
     * false restores the home background from backgroundRes or the video; true shows the location
     * search image.
     */
    public void applyBackgroundState(boolean locationSearch) {
        if (!locationSearch) {
            if (!WeatherUtils.isLiveBackgroundEnabled()) {
                // Zero means updateBackground has not run yet, so bg1 is used.
                if (backgroundRes != 0) {
                    homeBackground.setBackgroundResource(backgroundRes);
                } else {
                    homeBackground.setBackgroundResource(R.drawable.bg1);
                }
            } else {
                videoController.playVideo(videoRes);
                videoLayout.setBackgroundColor(backgroundRes);
                homeBackground.setBackgroundColor(backgroundRes);
            }
        } else {
            homeBackground.setBackgroundResource(R.drawable.bg_search_location);
        }
    }

    /**
     * Maps a weather icon to a background. Without the live background, the mapped drawable is set
     * as the image. With it, a changed icon switches the color and the video, and
     * DEFAULT_BACKGROUND hides the video. The same icon again only shows the video layout and
     * reapplies the color, which undoes the page-change listener hiding it.
     */
    public void updateBackground(String icon) {
        if (!WeatherUtils.isLiveBackgroundEnabled()) {
            backgroundRes = WeatherUtils.getBackgroundRes(icon);
            homeBackground.setImageResource(backgroundRes);
        } else {
            LiveBackgroundRes liveBackgroundRes = WeatherUtils.getLiveBackgroundRes(icon, MainActivity.this);
            // A null mapping leaves the background as it is.
            if (liveBackgroundRes != null) {
                if (!TextUtils.equals(currentBackground, icon)) {
                    currentBackground = icon;
                    if (TextUtils.equals(icon, "DEFAULT_BACKGROUND")) {
                        backgroundRes = liveBackgroundRes.getColorBackgroundRes();
                        homeBackground.setBackgroundColor(backgroundRes);
                        videoLayout.setBackgroundColor(backgroundRes);
                        videoLayout.setVisibility(View.GONE);
                    } else {
                        backgroundRes = liveBackgroundRes.getColorBackgroundRes();
                        homeBackground.setBackgroundColor(backgroundRes);
                        videoLayout.setBackgroundColor(backgroundRes);
                        videoLayout.setVisibility(View.VISIBLE);
                        videoRes = liveBackgroundRes.getVideoBackgroundRes();
                        videoController.changeVideo(videoRes);

                    }
                } else {
                    videoLayout.setVisibility(View.VISIBLE);
                    backgroundRes = liveBackgroundRes.getColorBackgroundRes();
                    homeBackground.setBackgroundColor(backgroundRes);
                    videoLayout.setBackgroundColor(backgroundRes);
                }
            }
        }
    }

    /**
     * Handles results for requests started here: 115 Wi-Fi settings, 110 locations, 116 location
     * settings, 888 radar, and 1102 for the lock overlay permission.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (requestCode == 115) {
            Address address = ApplicationModules.getCurrentAddress(this);
            if (WeatherUtils.isNetworkAvailable(this)) {
                if (networkDialog != null
                        && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                }
                if (RuntimePermissions.checkAccessLocationPermission(getContext())
                        && currentLocationEnabled) {
                    // The GPS dialog appears again only while firstSettings is still set in
                    // memory.
                    if (!isGpsEnabled() && firstSettings) {
                        showGpsSettingsDialog();
                    }
                }
                // No usable current address: GPS updates are used when GPS location is on and
                // permitted, otherwise the IP lookup. With an address, the current page is just
                // rebound.
                if ((address == null || address.getGeometry() == null)
                        && currentLocationEnabled) {
                    if (WeatherUtils.isGpsLocationEnabled(getContext())
                            && RuntimePermissions.checkAccessLocationPermission(getContext())) {
                        requestLocationUpdates();
                    } else {
                        requestLocationIp(true);
                    }
                } else if (pagerAdapter != null) {
                    pagerAdapter.rebindFragment(viewPager.getCurrentItem());
                }
            } else {
                showNoNetworkDialog();
            }
        }

        // The location screen is gone, so the drawer is unlocked again.
        if (requestCode == 110) {
            NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        // Check to see that the Activity returned successfully
        if (resultCode == RESULT_OK && requestCode == 110) {
            updateToolbarState();

            // KEY_ADDRESS_LIST_BE_CHANGED means the saved addresses changed: reload them, rebuild
            // the pager and update the widgets.
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                refreshAddressList();
                setupViewPager();
                WeatherUtils.updateWidgets(getContext());
            }

            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                selectAddressPage(data.getStringExtra("KEY_FORMATTED_ADDRESS"));
            }
        }

        // Back from location settings: with GPS now on, locate with progress; otherwise use the IP
        // lookup.
        if (requestCode == 116) {
            if (isGpsEnabled()) {
                showProgressDialog(getString(R.string.alert_detecting_data));
                requestLocationUpdates();
            } else {
                requestLocationIp(true);
            }
        }
        // 1102 checks the overlay permission again. If granted, the lock screen turns on as in
        // onLockClick; otherwise the listener hears false.
        if (requestCode == 1102) {
            if (!WeatherUtils.canDrawOverlays(MainActivity.this)) {
                lockStateListener.onResult(false, "LOCK_HOME");
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                lockHomeIcon.setImageResource(R.drawable.ic_lock_home);
                lockStateListener.onResult(true, "LOCK_HOME");
                Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockScreenService();
                updateAutoStartWarning();
            }
            updateLockIcon();
        }
        // The radar screen returns the address to show in ADDRESS_NAME and may also flag changed
        // addresses.
        if (resultCode == RESULT_OK && requestCode == 888) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("ADDRESS_NAME")) {
                    if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                        refreshAddressList();
                        setupViewPager();
                        WeatherUtils.updateWidgets(getContext());
                    }
                    selectAddressPage(bundle.getString("ADDRESS_NAME"));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Refills addressList in place and starts an IP lookup if the first entry is the current
     * address without geometry. It also matches the location icon to KEY_CURRENT_LOCATION.
     */
    private void refreshAddressList() {
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(getContext()));
        ensureAdEntry(addressList);

        // request new location data for the new added address
        if (!addressList.isEmpty()
                && addressList.get(0).isCurrentAddress) {
            if (addressList.get(0).getGeometry() == null) {
                requestLocationIp(true);
            }
        }
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getContext())) {
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when no dialog exists. The field is cleared, so showProgressDialog starts
     * fresh.
     */
    private void hideProgressDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback used when the IP lookup fails without a stored address. It rebuilds the pager from
     * Preference's list, which may be null and is then skipped.
     */
    private void reloadFromPreference() {
        try {
            hideProgressDialog();

            addressList.clear();

            if (Preference.getAddressList(this) != null) {
                addressList.addAll(Preference.getAddressList(this));

            }
            ensureAdEntry(addressList);

            setupViewPager();

        } catch (Exception ignore) {
        }

    }

    /**
     * Any Volley error puts the screen into the offline state and closes the progress dialog.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        showNoNetworkState();
        hideProgressDialog();
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String msg) {
        super.onError(requestType, errorCode, msg);
        // Only failures of the current-location IP request are handled, and only while the
        // activity is alive.
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && alive) {
            showNoNetworkState();
            hideProgressDialog();
            Address address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                    new TypeToken<Address>() {
                    }.getType(), getContext());

            // Without a stored current address that has geometry, the pager falls back to the
            // saved addresses and the error message is toasted.
            if (address == null
                    || address.getGeometry() == null) {
                reloadFromPreference();
                UtilsLib.showToast(this, msg);
            }
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String location) {
        super.onSuccess(requestType, response, location);
        try {
            // A response without country_code, a different request type, or a destroyed activity
            // leaves the offline state on. Any exception below does the same and also closes the
            // progress dialog.
            if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && alive && response.contains("country_code")) {
                clearNoNetworkState();
                locationIcon.setVisibility(View.VISIBLE);

                LocationNetwork locationNetwork = parseLocationNetwork(response);

                // Reuses the stored current address, or creates a new one marked as current.
                Address address = ApplicationModules.getCurrentAddress(getContext());
                if (address == null) {
                    address = new Address();
                    address.isCurrentAddress = true;
                }
                try {
                    // The title becomes the city and the country joined by a comma with no space.
                    address.setFormatted_address(locationNetwork.getCity()
                            + ","
                            + locationNetwork.getCountry());
                    address.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(),
                            locationNetwork.getLongitude())));
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
                } catch (Exception e) {
                    if (address.getFormatted_address() == null
                            || address.getFormatted_address().isEmpty()) {
                        address.setFormatted_address(getString(R.string.txt_current_location));
                    }
                }

                if (WeatherUtils.isOngoingNotificationEnabled(MainActivity.this)) {
                    // Checked before the address is saved below.
                    if (ApplicationModules.getCurrentAddress(this) == null) {
                        NotificationAlarms.startOngoingNotification(this);
                    }
                }

                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", getContext());
                if (WeatherUtils.isOngoingNotificationEnabled(getContext())) {
                    // The service starts only when the first entry is a real address, not the ad
                    // entry.
                    if (!WeatherUtils.isEmpty(addressList) && !addressList.get(0).isAdView()) {
                        OngoingNotificationService.start(getContext(), new Intent());
                    }
                }
                addressList.clear();
                addressList.addAll(ApplicationModules.getAddressList(getContext()));
                ensureAdEntry(addressList);

                hideProgressDialog();
                if (pagerAdapter == null) {
                    setupViewPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }

                // select current address
                if (viewPager != null
                        && addressList.size() >= 2
                        && locationRequested) {
                    locationRequested = false;
                    viewPager.setCurrentItem(1);
                }
                if (viewPager.getCurrentItem() == 1) {
                    pagerAdapter.rebindFragment(1);
                }

                // Opened from a widget: its address takes priority over the jump above.
                if (hasWidget) {
                    selectAddressPage(widgetLocation);
                }

                // The country code from the lookup is handed to CityRepository.ensureLocalCities.
                CityRepository.ensureLocalCities(this, locationNetwork.country_code);
            } else {
                showNoNetworkState();
            }
        } catch (Exception e) {
            hideProgressDialog();
            showNoNetworkState();
        }
    }

    /**
     * Parses the text into a JsonObject first, then maps it to LocationNetwork. Any parse error is
     * printed and null is returned.
     */
    private LocationNetwork parseLocationNetwork(String response) {
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
            return gson.fromJson(jsonObject, new TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces whatever is in fragment_container. With addToBackStack true, back navigation can
     * pop it and restore the home views. Exceptions are swallowed, and the fragment is then not
     * shown.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, fragment);
            if (addToBackStack) {
                ft.addToBackStack(null);
            }
            ft.commit();
        } catch (Exception ignore) {

        }
    }

    /**
     * Called on each back-stack pop. Example: calls made with the count at 0, 3 or 6 try to show
     * the ad, while counts 1, 2, 4 and 5 skip it. A shown ad sets interstitialShown.
     */
    private void showInterstitialAd() {
        if (!FeatureFlags.showAds) {
            return;
        }

        if (interstitialShowCount == 0 || interstitialShowCount % 3 == 0) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                interstitialShown = true;
            }
        }
        interstitialShowCount++;
    }

    /**
     * Synchronized on this activity; it only runs handleBackNavigation.
     */
    @Override
    public synchronized void finishOnce() {
        handleBackNavigation();
    }

    public void handleBackNavigation() {
        try {
            // While the loading overlay is up, back does nothing, not even refreshViews.
            if (mProgressLoading != null
                    && mProgressLoading.getVisibility() == View.VISIBLE) {
                return;
            }
            // popBackStack is asynchronous, so the home views are restored below while the popped
            // fragment is still attached.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                try {
                    forecastFragment = null;
                    weatherFragment = null;
                    detailFragment = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                viewPager.setVisibility(View.VISIBLE);
                optionHomeLayout.setVisibility(View.VISIBLE);
                WeatherUtils.setSoftKeyboardVisible(MainActivity.this, false);
                showInterstitialAd();
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                /*
                 * Turn back on the background
                * */
                applyBackgroundState(false);
                /*
                 * Turn back on the title
                * */
                setTitleText(currentTitle);
                setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                updateToolbarState();

                optionHomeLayout.setVisibility(View.VISIBLE);
                // Passing false makes the location and title areas clickable again.
                setLocationLayoutsClickable(false);

            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            } else if (networkUnavailable
                    || !ExitPrompt.show(MainActivity.this, 1, WeatherConstants.supportEmail,
                    getString(R.string.app_name))) {
                // Offline, or when ExitPrompt.show returns false, the activity's own exit path
                // runs: the exit dialog, unless never-show-again is stored, in which case it
                // finishes directly.
                if (!getSharedPreferences("com.jndwork.weatherforecast.EXIT_APP_PREF", Context.MODE_PRIVATE)
                        .getBoolean("EXIT_APP_SEL", false)) {
                    handleExitRequest();
                } else {
                    finish();
                }
            } else {
                // ExitPrompt is showing its own screen, so polling waits for its confirmation.
                scheduleExit();
            }
            // Runs after every branch except the loading-overlay return.
            refreshViews();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls every 100 ms until ExitPrompt reports confirmation. Then it clears the flag, drops the
     * handler and itself, and finishes the activity.
     */
    private Runnable exitCheckRunnable = new Runnable() {

        @Override
        public void run() {
            if (ExitPrompt.isExitConfirmed()) {
                ExitPrompt.setExitConfirmed(false);
                handler.removeCallbacks(exitCheckRunnable);
                exitCheckRunnable = null;
                handler = null;
                MainActivity.this.finish();
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

    private void scheduleExit() {
        handler.postDelayed(exitCheckRunnable, 100);
    }

    /**
     * Re-enables the title area and shows the location icon only when current location is on.
     */
    private void updateToolbarState() {
        titleToolbarLayout.setEnabled(true);
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            locationIcon.setEnabled(true);
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the exit confirmation dialog.
     */
    private void showExitDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.msg_exit_app);
            LayoutInflater inflater = this.getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.dialog_exit_app, null);

            final RelativeLayout adsContainer = dialogView.findViewById(R.id.ll_ads_container_exit);
            // Reuses the banner loaded by loadExitBannerAd.
            AdsHelper.attachAdView(adsContainer, WeatherConstants.exitBannerAdView);
            CheckBox exitCheckBox = dialogView.findViewById(R.id.cb_never_show_again);
            // The checkbox writes EXIT_APP_SEL at once. While it is true, later back presses
            // finish without this dialog.
            exitCheckBox.setOnCheckedChangeListener((view, isChecked) -> {
                SharedPreferences settings = getSharedPreferences("com.jndwork.weatherforecast.EXIT_APP_PREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("EXIT_APP_SEL", isChecked);
                editor.apply();
            });

            builder.setView(dialogView);
            builder.setPositiveButton(R.string.btn_yes, (dialog, which) -> {
                exitDialog.dismiss();
                // Finishes 150 ms after the dialog is dismissed.
                scheduleFinish();
            });
            builder.setNegativeButton(R.string.btn_no, (dialog, which) -> {
                dialog.cancel();
            });

            exitDialog = builder.create();
            exitDialog.show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


    public void showInterstitialOrLoad() {
        // Shows the gift interstitial when giftInterstitialAd.isLoaded() is true, otherwise starts
        // loading one.
        if (WeatherConstants.giftInterstitialAd != null && WeatherConstants.giftInterstitialAd.isLoaded()) {
            WeatherConstants.giftInterstitialAd.show();
        } else {
            loadGiftAd();
        }
    }

    private void scheduleFinish() {
        new Handler().postDelayed(MainActivity.this::finishActivity, 150);
    }

    private void finishActivity() {
        MainActivity.this.finish();
    }

    public void openNavigationDrawer() {
        try {
            // In this branch the home pager and background are restored instead of touching the
            // drawer. While the back stack still holds more than one entry the back icon is
            // shown. The drawer is opened or closed only when this branch does not apply.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(View.VISIBLE);
                optionHomeLayout.setVisibility(View.VISIBLE);
                // Restores backgroundRes as a drawable or as a color, depending on the live
                // background setting.
                if (!WeatherUtils.isLiveBackgroundEnabled()) {
                    homeBackground.setBackgroundResource(backgroundRes);
                } else {
                    videoController.playVideo(videoRes);
                    homeBackground.setBackgroundColor(backgroundRes);
                    videoLayout.setBackgroundColor(backgroundRes);
                }
                WeatherUtils.setSoftKeyboardVisible(MainActivity.this, false);
                // The count is read before the asynchronous pop completes, so more than 1 means an
                // entry remains underneath; then only the back icon is shown.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    /**
                     * Turn back on the background
                     * */
                    applyBackgroundState(false);

                    /**
                     * Turn back on the title
                     * */

                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    updateToolbarState();
                    setTitleText(currentTitle);
                    setLocationLayoutsClickable(false);

                    optionHomeLayout.setVisibility(View.VISIBLE);
                }
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            } else {
                NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback from NavigationDrawerFragment when an item is selected.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Position 0 opens locations when online, with request 110 and the drawer locked until the
        // result. Position 1 jumps to the first address page. Other positions are ignored.
        switch (position) {
            case 0:
                if (WeatherUtils.isNetworkAvailable(this)) {
                    startActivityForResult(new Intent(this, MyLocationActivity.class),
                            110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNoNetworkDialog();
                }
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Same as drawer item 0 but without the network check.
     */
    public void openLocationSearch() {
        startActivityForResult(new Intent(this, MyLocationActivity.class),
                110);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }


    /**
     * true makes both areas unclickable; false makes them clickable.
     */
    public void setLocationLayoutsClickable(boolean unclickable) {
        if (unclickable) {
            locationLayout.setClickable(false);
            titleToolbarLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleToolbarLayout.setClickable(true);
        }
    }

    /**
     * Moves the first entry whose isAdView() is true to the end, or appends a new advertisement
     * entry when none exists. Example: [A, ad, B] becomes [A, B, ad], and [A, B] becomes [A, B,
     * newAd]. Only the first ad entry is moved. Errors are logged, and the list stays as far as
     * the change got.
     */
    private void ensureAdEntry(ArrayList<Address> addressList) {
        try {
            Address adLocation = null;
            if (addressList == null) {
                addressList = new ArrayList<>();
            }
            for (int i = 0; i < addressList.size(); i++) {
                Address location = addressList.get(i);
                if (location.isAdView()) {
                    addressList.remove(i);
                    adLocation = location;
                    break;
                }
            }
            if (adLocation != null) {
                addressList.add(adLocation);
            } else {
                addressList.add(new Address(getString(R.string.txt_advertisement), true));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Only swaps the lock icon; type is not read.
     */
    @Override
    public void onResult(boolean enable, String type) {
        if (enable) {
            lockHomeIcon.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockHomeIcon.setImageResource(R.drawable.ic_unlock_home);
        }
    }


    /**
     * Imports the famous cities on an io thread when the store is empty. The emitted value is
     * ignored, and errors are logged on the main thread.
     */
    @SuppressLint("CheckResult")
    public void loadFamousCities() {
        Observable.create(this::fetchFamousCities)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MainActivity::ignoreBoolean, MainActivity::logError);
    }

    private void fetchFamousCities(ObservableEmitter<Boolean> emitter) {
        try {
            List<FamousCity> cities = ApplicationModules.getInstants().getFamousCities(this);
            // Null or empty means nothing has been imported yet, so the asset Famous_Cities is
            // read and imported.
            if (cities == null || cities.isEmpty()) {
                CityRepository.importFamousCities(this, WeatherUtils.readAssetText(this, "Famous_Cities"));
            }
            emitter.onNext(true);
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
        }

        emitter.onComplete();
    }

    private static void ignoreBoolean(Boolean result) {
    }

    private static void logError(Throwable error) {
        DebugLog.loge(error.getMessage());
    }

    /**
     * Marks the app offline. Hides rating in the drawer and tells every page. It also changes back
     * handling and the radar's HIDE_RATE extra through networkUnavailable.
     */
    public void showNoNetworkState() {
        networkUnavailable = true;
        if (navigationDrawerFragment != null) {
            navigationDrawerFragment.setRateHidden(true);
        }

        if (pagerAdapter != null) {
            pagerAdapter.updateAllFragments(true);
        }
    }

    private void clearNoNetworkState() {
        // Undoes showNoNetworkState once the network is back or an IP lookup succeeds.
        networkUnavailable = false;
        if (navigationDrawerFragment != null) {
            navigationDrawerFragment.setRateHidden(false);
        }
        if (pagerAdapter != null) {
            pagerAdapter.updateAllFragments(false);
        }
    }
    /**
     * Needs a network and at least one saved address. The current page maps to an address index,
     * and the ad page falls back to the first address. A missing location becomes (0, 0) before
     * RadarActivity opens with request 888.
     */
    public void openRadar() {
        if(!UtilsLib.isNetworkConnect(this)){
            UtilsLib.showToast(this,getString(R.string.network_not_found));
            return;
        }
        if(WeatherUtils.isEmpty(ApplicationModules.getAddressList(this))){
            UtilsLib.showToast(this, R.string.lbl_location_not_found);
            return;
        }
        if (pagerAdapter != null) {
            try {
                int index = pagerAdapter.toAddressIndex(viewPager.getCurrentItem());
                Address address = addressList.get(index);
                if (address.isAdView() && addressList.size() >= 2) {
                    address = addressList.get(0);
                }

                if (address == null
                        || address.getGeometry() == null
                        || address.getGeometry().getLocation() == null) {
                    if (address == null) {
                        address = new Address();
                    }
                    address.setGeometry(new Geometry(new Location(0, 0)));
                }

                String addressId = ApplicationModules.getAddressId(address);
                Intent intent = new Intent(getContext(), RadarActivity.class);
                intent.putExtra("ADDRESS_ID", addressId);
                intent.putExtra("HIDE_RATE", networkUnavailable);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 888);
            } catch (Exception error) {
                DebugLog.loge(error);
            }
        }

    }

    /**
     * Binding a click listener makes both views clickable, so taps on them are consumed with no
     * action.
     */
    @OnClick({R.id.bannerPageContainer, R.id.txtPrivacy})
    void fakeClick(){

    }
}
