/*
 * A started service that keeps LockScreenReceiver registered for the screen broadcasts while it is
 * alive. On every start it may add a full-screen overlay holding the WeatherPagerAdapter pages.
 * showLockScreen draws the cached weather of the first saved place at once and asks
 * HourlyPresenter for fresh data when the cache is old. The service itself is the
 * LockScreenCallbacks, so onSuccess stores the result and rebuilds the pages. hideLockScreen,
 * reached from onUnlock, the page toggles and onDestroy, releases the adapter before removing the
 * window.
 */
package com.jalvoro.channelapp.forecast.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.adapter.WeatherPagerAdapter;
import com.jalvoro.channelapp.forecast.database.ApplicationModules;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.jalvoro.channelapp.forecast.models.weather.WeatherEntity;
import com.jalvoro.channelapp.forecast.network.HourlyPresenter;
import com.jalvoro.channelapp.forecast.network.LockScreenCallbacks;
import com.jalvoro.channelapp.forecast.network.RequestType;
import com.jalvoro.channelapp.forecast.receiver.LockScreenReceiver;
import com.jalvoro.channelapp.forecast.util.NotificationPermissionChecker;
import com.jalvoro.channelapp.forecast.util.StoreIntentHelper;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.weather.indicator.CirclePageIndicatorLockScreen;
import com.jalvoro.channelapp.forecast.weather.listeners.LoadListener;
import com.jalvoro.channelapp.forecast.weather.listeners.OnViewToggleListener;
import com.utility.DebugLog;

import java.util.List;

/**
 * The weather lock screen. While it runs, a LockScreenReceiver is registered for the screen
 * broadcasts, and that receiver starts this service again after its audio focus check. A start
 * that comes while the screen is off or the keyguard is locked puts the two pages of
 * WeatherPagerAdapter, for the first saved place, in a window over everything else. Unlocking
 * removes the window again.
 */
public class ServiceLockScreen extends Service implements OnViewToggleListener,
        WeatherPagerAdapter.PagerAdapterListener, LoadListener, LockScreenCallbacks {

    /**
     * One instance, registered in onCreate and unregistered in onDestroy; being final, both calls
     * reach the same object.
     */
    private final LockScreenReceiver lockScreenReceiver = new LockScreenReceiver();
    private WindowManager windowManager;
    /**
     * Not null exactly while the window is added; showLockScreen and hideLockScreen use it as
     * their guard.
     */
    private View lockView;
    private ViewPager pager;
    private CirclePageIndicatorLockScreen indicator;
    private WeatherPagerAdapter adapter;
    /**
     * The place and weather that the pages show; set in showLockScreen and replaced by onSuccess.
     */
    private Address address;
    private WeatherEntity weather;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Screen broadcasts reach only receivers registered in code.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered once per service instance; onDestroy balances it.
        registerReceiver(lockScreenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // LockScreenReceiver uses startForegroundService from API 26, which needs this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A service started with startForegroundService has to call startForeground soon or
            // the system stops it. Reusing one id on every start updates the same notification.
            startForeground(1123, buildNotification());
        }
        // A start from the settings toggles comes while the phone is in use and shows nothing.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // A start while the screen is off, or while the keyguard is locked, builds the window so
        // it is there when the screen comes on. A screen that is on and unlocked gets nothing.
        if (!WeatherUtils.isScreenOn(this) || keyguardManager.isKeyguardLocked()) {
            showLockScreen();
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The window and the adapter's receivers are released before the screen receiver and
        // before the service goes away.
        hideLockScreen();
        unregisterReceiver(lockScreenReceiver);
        super.onDestroy();
    }

    private Notification buildNotification() {
        // Creating a channel that already exists changes nothing, so this runs on every start.
        // IMPORTANCE_MIN keeps the notification quiet and out of the status bar.
        NotificationChannel channel = new NotificationChannel("weather_lock_screen",
                getString(R.string.lock_screen_channel), NotificationManager.IMPORTANCE_MIN);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        return new Notification.Builder(this, "weather_lock_screen")
                .setSmallIcon(R.drawable.ic_lock_home)
                .setContentTitle(getString(R.string.lock_screen_channel))
                .build();
    }

    /**
     * Shown once until unlocked. The cached weather is drawn at once; when it is missing or older
     * than 15 minutes it is requested, and the pages are built again when it arrives.
     */
    private void showLockScreen() {
        // One window until hideLockScreen clears lockView; repeated screen-off starts stop here.
        if (lockView != null) {
            return;
        }
        List<Address> addressList = ApplicationModules.getAddressList(this);
        // Without a saved place no window is added.
        if (addressList.isEmpty()) {
            return;
        }
        address = addressList.get(0);
        // Null when this place has no cached weather yet; the adapter is built with it anyway, and
        // onSuccess rebuilds it.
        weather = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(address));

        lockView = LayoutInflater.from(this).inflate(R.layout.lock_screen_window, null);
        pager = lockView.findViewById(R.id.vp_lock_screen);
        indicator = lockView.findViewById(R.id.indicator_lock_screen);
        // Covers the whole screen. FLAG_LAYOUT_IN_SCREEN and FLAG_FULLSCREEN also take the status
        // bar area. Without FLAG_NOT_FOCUSABLE, this window takes the touches and keys.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        // Added before setupPager, so the pages are built inside a pager that is already attached.
        windowManager.addView(lockView, params);
        setupPager();

        // 900000 ms is 15 minutes; a copy updated 20 minutes ago gives 1,200,000 > 900,000 and is
        // requested again. A request also needs the place's coordinates.
        if ((weather == null || System.currentTimeMillis() - weather.getUpdatedTime() > 900000L)
                && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            // The service is the callback, so the answer arrives in onSuccess or onError below.
            new HourlyPresenter(this).requestWeather(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng(), -1);
        }
    }

    private void setupPager() {
        // The earlier adapter is released first, so its receivers do not outlive it when onSuccess
        // rebuilds the pages.
        releaseAdapter();
        // The service fills all three of its listener roles, so toggles, unlock and load events
        // come back here.
        adapter = new WeatherPagerAdapter(this, weather, address.getFormatted_address(), this, this, this,
                new NotificationPermissionChecker(this), pager);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
    }

    /**
     * Dropping the adapter from the pager runs its destroyItem, which leaves the update
     * registries; the minute-tick receiver has to be removed by hand.
     */
    private void releaseAdapter() {
        if (adapter != null) {
            // Detaching the adapter makes the pager run destroyItem on its pages.
            pager.setAdapter(null);
            adapter.unregisterTimeTickReceiver();
            // Cleared so a second call, from hide after a rebuild, does nothing.
            adapter = null;
        }
    }

    private void hideLockScreen() {
        if (lockView == null) {
            return;
        }
        // The adapter is released while its pager is still in the window, before the window is
        // removed.
        releaseAdapter();
        windowManager.removeView(lockView);
        lockView = null;
    }

    /**
     * Called by the pages on unlock and when the lock screen is switched off in its settings.
     */
    @Override
    public void onUnlock() {
        // Announces the unlock with this action to any receiver in the app that listens for it,
        // before the window goes.
        sendBroadcast(new Intent("com.jalvoro.channelapp.forecast.weather.unlock"));
        hideLockScreen();
    }

    @Override
    public void onUnlockBarTouched() {
    }

    @Override
    public void onHourListTouched() {
    }

    /**
     * Camera, share and rate open another screen, so the lock screen is unlocked for it. The
     * settings button shows its own dialog.
     */
    @Override
    public void onViewToggled(View view, boolean isExpanded) {
        // Only expanding a control acts; collapsing it does nothing.
        if (!isExpanded) {
            return;
        }
        int id = view.getId();
        if (id == R.id.iv_camera_lock) {
            try {
                // NEW_TASK is needed to start an activity from a service. With no camera app, the
                // error is logged and the lock screen is still unlocked below.
                startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                DebugLog.loge(e);
            }
        } else if (id == R.id.iv_share_details_lock) {
            StoreIntentHelper.shareApp(this);
        } else if (id == R.id.iv_rate_details_lock) {
            StoreIntentHelper.openStoreListing(this);
        } else {
            // Any other view neither opens a screen nor unlocks.
            return;
        }
        // The overlay sits above every other window, so it must go for the opened screen to be
        // seen.
        onUnlock();
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extra) {
        WeatherEntity result = WeatherUtils.parseWeatherEntity(response);
        if (result == null) {
            // An unreadable body leaves the cached pages as they are.
            return;
        }
        weather = result;
        // Stamped so the next showLockScreen counts this copy as fresh for 15 minutes.
        weather.setUpdatedTime(System.currentTimeMillis());
        weather.setAddressFormatted(address.getFormatted_address());
        ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getAddressId(address), weather);
        // The answer can arrive after the window is gone; then it is only saved.
        if (lockView != null) {
            setupPager();
        }
    }

    /**
     * The cached weather, if any, stays on the pages.
     */
    @Override
    public void onError(RequestType requestType, int errorCode, String message) {
        // message may be null; it is only logged.
        DebugLog.loge(message);
    }
}
