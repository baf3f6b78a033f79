/*
 * Runs the app's navigation drawer. It binds the drawer rows and the feature toggles to stored
 * preferences, and sends each row click to the host or to a helper. The host must be a
 * MainActivity that implements NavigationDrawerCallbacks. onAttach keeps the host as the callback
 * target. onCreate registers the unlock receiver and EventBus, and onDestroy removes both.
 * onCreateView builds the views through setupViews and gives itself to the host as the lock
 * listener. The host's setupDrawer call fills the static drawer fields that closeDrawer and
 * selectItem read. The language row detects a country from the SIM, then by IP, shows a language
 * picker and restarts the app after a change.
 */
package com.jalvoro.channelapp.forecast.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalvoro.channelapp.forecast.FeatureFlags;
import com.jalvoro.channelapp.forecast.MainActivity;
import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.job.OngoingNotificationJob;
import com.jalvoro.channelapp.forecast.models.Event;
import com.jalvoro.channelapp.forecast.network.HttpClient;
import com.jalvoro.channelapp.forecast.news.DailyNewsPreference;
import com.jalvoro.channelapp.forecast.service.ServiceLockScreen;
import com.jalvoro.channelapp.forecast.util.ActionHelper;
import com.jalvoro.channelapp.forecast.util.LocaleHelper;
import com.jalvoro.channelapp.forecast.util.NotificationAlarms;
import com.jalvoro.channelapp.forecast.util.NotificationPermissionChecker;
import com.jalvoro.channelapp.forecast.util.StoreIntentHelper;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.weather.listeners.OnResultListener;
import com.jalvoro.channelapp.forecast.widget_guide.AppWidgetsGuideActivity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
 */
public class NavigationDrawerFragment extends WeatherFragment implements View.OnClickListener, OnResultListener {

    /**
     * Tracks whether the user has opened the drawer manually.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Bundle key for selectedPosition, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private static android.support.v7.app.ActionBarDrawerToggle mDrawerToggle;

    /**
     * Static and shared by every instance. setupDrawer fills these, and onDestroy clears them only
     * when they still belong to this fragment's activity.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerView;

    /**
     * Loaded in onCreate from default preferences. Set to true and saved the first time the drawer
     * is opened.
     */
    private boolean drawerLearned;

    public NavigationDrawerFragment() {
    }

    /**
     * Assigned in onCreate by casting the host. onCreateView, onDestroy and several handlers use
     * it, so it must be set before the view is built.
     */
    private MainActivity mainActivity;

    private View rootView;
    /**
     * The ButterKnife bindings are null until onCreateView binds them, which is why the visibility
     * helpers below check for null.
     */
    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rlAutoStartManager;
    @BindView(R.id.ll_auto_start_manager)
    LinearLayout llAutoStartManager;

    /**
     * Each toggle mirrors one stored preference. setupViews looks them up, and onResume re-syncs
     * them.
     */
    private ToggleButton lockToggle;
    private ToggleButton alarmToggle;
    private ToggleButton ongoingToggle;
    private ToggleButton newsToggle;
    private ToggleButton darkToggle;
    private View fullVersionView;
    private LinearLayout rateLayout;
    Unbinder unbinder;
    /**
     * Saved in onSaveInstanceState and restored in onCreate under STATE_SELECTED_POSITION.
     */
    private int selectedPosition = 1;
    /**
     * Stays true for one second after setupViews, while the ongoing-notification toggle ignores
     * changes, such as the re-sync in onResume.
     */
    private boolean setupInProgress = true;

    /**
     * Called without a null check whenever the lock screen is turned on or off, so
     * setResultListener must be called before the lock toggle is used.
     */
    private OnResultListener resultListener;

    /**
     * Keeps the source string of the last onResult call.
     */
    private String lockSource;
    private NotificationPermissionChecker permissionChecker;

    public void setResultListener(OnResultListener onResultListener) {
        this.resultListener = onResultListener;
    }

    // When set, the next lock screen toggle callback is skipped.
    private boolean ignoreChange = false;

    /**
     * Handles the unlock broadcast registered in onCreate. It re-reads the lock-screen and
     * daily-notification preferences into their toggles. The lock toggle is set with ignoreChange
     * raised, so a state change does not open the turn-off dialog or restart the service.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ignoreChange = true;
            lockToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", getActivity())));
            // Cleared as in onResume, in case the toggle did not change and never consumed it.
            ignoreChange = false;
            alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        }
    };

    /**
     * Re-syncs all five toggles from storage when the fragment becomes visible again, for example
     * after returning from a permission screen. CompoundButton calls its listener only when the
     * checked state actually changes. So a changed daily or news value does run its handler, while
     * a lock change is skipped through ignoreChange.
     */
    @Override
    public void onResume() {
        super.onResume();
        ignoreChange = true;
        alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        newsToggle.setChecked(DailyNewsPreference.isEnabled(getContext()));
        darkToggle.setChecked(SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false));
        ignoreChange = false;
    }

    /**
     * Reads the drawer-learned flag and any saved position before the view exists. It also creates
     * the permission checker that setupViews and the toggle handlers need.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionChecker = new NotificationPermissionChecker(getContext());
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
        // The host must be a MainActivity. The receiver and event registrations here are undone in
        // onDestroy().
        mainActivity = (MainActivity) getActivity();
        mainActivity.registerReceiver(unlockReceiver, new IntentFilter("com.jalvoro.channelapp.forecast.weather.unlock"));
        setHasOptionsMenu(true);
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        mainActivity.unregisterReceiver(unlockReceiver);
        EventBus.getDefault().unregister(this);
        // The static drawer fields go with the activity that set them, unless a newer one has
        // already set its own.
        if (drawerView != null && drawerView.getContext() == mainActivity) {
            drawerLayout = null;
            drawerView = null;
            mDrawerToggle = null;
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread through EventBus. It refreshes the news toggle when another part of
     * the app changes the news setting. The null check covers events that arrive before setupViews
     * has run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event == Event.WEATHER_NEWS_STATUS_CHANGED && newsToggle != null) {
            newsToggle.setChecked(DailyNewsPreference.isEnabled(getContext()));
        }
    }

    /**
     * Looks up the drawer rows and toggles, sets their first states and then attaches listeners.
     * The order matters: the first setChecked calls happen before any listener exists, so they
     * change no stored settings.
     */
    @SuppressLint("ObsoleteSdkInt")
    public void setupViews() {
        TextView tvAppVersion = rootView.findViewById(R.id.tv_version);
        // A failed version lookup is ignored and leaves the version label unset.
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = pInfo.versionName;
            tvAppVersion.setText(getResources().getString(R.string.app_version) + " " + version);
        } catch (Exception e) {
        }
        LinearLayout navi = rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = rootView.findViewById(R.id.llHome);
        LinearLayout llShare = rootView.findViewById(R.id.llShare);
        LinearLayout llReportAProblem = rootView.findViewById(R.id.ll_report_problem);
        LinearLayout llmoreApp = rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = rootView.findViewById(R.id.llLocation);
        LinearLayout llfullVersion = rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llWeatherRadar = rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llWeatherWidgets = rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout llUnitSettings = rootView.findViewById(R.id.ll_unit_settings);
        LinearLayout llLanguagesSettings = rootView.findViewById(R.id.ll_languages_settings);
        rateLayout = rootView.findViewById(R.id.llRate);
        View rlDarkBackground = rootView.findViewById(R.id.rl_dark_background);
        // The dark-background row and the auto-start warning start hidden. showAutoStartManager
        // can reveal the warning later.
        rlDarkBackground.setVisibility(View.GONE);
        rlAutoStartManager.setVisibility(View.GONE);
        fullVersionView = rootView.findViewById(R.id.rl_get_full_version);
        lockToggle = rootView.findViewById(R.id.tg_lock_screen);
        alarmToggle = rootView.findViewById(R.id.tg_alarm);
        ongoingToggle = rootView.findViewById(R.id.tg_notifi_ongoing);
        newsToggle = rootView.findViewById(R.id.tg_daily_weather_news);
        darkToggle = rootView.findViewById(R.id.tg_dark_background);

        // The radar row is hidden below API 21, but its click listener is still attached.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            llWeatherRadar.setVisibility(View.GONE);
        }

        llLocation.setOnClickListener(this);
        navi.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llReportAProblem.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        llmoreApp.setOnClickListener(this);
        llfullVersion.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        llWeatherWidgets.setOnClickListener(this);
        llUnitSettings.setOnClickListener(this);
        llLanguagesSettings.setOnClickListener(this);
        rootView.findViewById(R.id.iv_auto_start_description).setOnClickListener(this);

        // Sets the daily toggle's clickability from the notification permission. The ongoing state
        // set here is then overwritten from the preference two lines below.
        if (permissionChecker.isNotificationAllowed()) {
            alarmToggle.setClickable(true);
            ongoingToggle.setChecked(true);
        } else {
            alarmToggle.setClickable(false);
            ongoingToggle.setChecked(false);
        }
        alarmToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", getActivity()));
        ongoingToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", getActivity())));
        lockToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));

        // The listeners are attached only after every toggle has its stored state.
        lockToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onLockScreenToggled(buttonView, isChecked));

        alarmToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onDailyNotificationToggled(buttonView, isChecked));

        ongoingToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onOngoingToggled(buttonView, isChecked));

        newsToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onNewsToggled(buttonView, isChecked));

        darkToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onDarkBackgroundToggled(buttonView, isChecked));
        updateFullVersionVisibility();

        // Ends the one-second window in which onOngoingToggled returns early.
        new Handler().postDelayed(() -> markSetupDone(), 1000);
    }

    /**
     * Turning the toggle off always asks for confirmation first. Turning it on saves the
     * preference, informs the result listener and starts the service, but only if overlay drawing
     * is allowed. Otherwise it requests the permission and raises ignoreChange. That way, when
     * onResume later resets the toggle from the still-false preference, the turn-off dialog does
     * not open.
     */
    private void onLockScreenToggled(CompoundButton buttonView, boolean isChecked) {
        if (ignoreChange) {
            ignoreChange = false;
            return;
        }
        if (!isChecked) {
            showLockScreenOffDialog();
        } else if (WeatherUtils.canDrawOverlays(getActivity())) {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
            resultListener.onResult(true, "LOCK_SETTINGS");
            startLockScreenService();
        } else {
            ignoreChange = true;
            WeatherUtils.requestOverlayPermission(getActivity());
        }
        ((MainActivity) getContext()).updateAutoStartWarning();
    }

    /**
     * Without notification permission, the change is not saved and only a toast is shown, so the
     * toggle can differ from the stored value until onResume re-syncs it.
     */
    private void onDailyNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        if (permissionChecker.isNotificationAllowed()) {
            if (isChecked) {
                NotificationAlarms.scheduleDailyNotifications(getContext());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
            } else {
                NotificationAlarms.cancelDailyNotifications(getContext());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
            }
            ((MainActivity) getContext()).updateAutoStartWarning();
        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * setupInProgress suppresses changes during the first second after setup. After that, checking
     * the toggle schedules the ongoing job only when WeatherUtils reports the feature off. It then
     * starts the notification and saves true. Unchecking clears the notification and saves false.
     */
    private void onOngoingToggled(CompoundButton buttonView, boolean isChecked) {
        if (setupInProgress) {
            return;
        }
        if (permissionChecker.isNotificationAllowed()) {
            if (isChecked) {
                if (!WeatherUtils.isOngoingNotificationEnabled(getContext())) {
                    OngoingNotificationJob.scheduleOngoingNotification();
                }
                NotificationAlarms.startOngoingNotification(getContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
            } else {
                NotificationAlarms.clearOngoingNotification(getContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
            }
            ((MainActivity) getContext()).updateAutoStartWarning();
        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checking enables news and asks the host for permission, but only if news was off. Unchecking
     * while news is on either turns it off at once, when the host's openSettingsFlag is set and
     * then cleared, or opens a confirmation dialog. The isEnabled checks stop the re-entrant
     * setChecked calls from repeating this work.
     */
    private void onNewsToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (!DailyNewsPreference.isEnabled(getContext())) {
                DailyNewsPreference.setEnabled(getContext(), true);
                ((MainActivity) getContext()).showNewsPermissionDialog(false);
            }
        } else {
            if (DailyNewsPreference.isEnabled(getContext())) {
                if (((MainActivity) getContext()).openSettingsFlag) {
                    DailyNewsPreference.setEnabled(getContext(), false);
                    newsToggle.setChecked(false);
                    ((MainActivity) getContext()).openSettingsFlag = false;
                } else showNewsTurnOffDialog();
            }
        }
    }

    /**
     * Stores the new state and posts the same event for both states, so the preference holds the
     * actual value. Home-screen widgets are then refreshed.
     */
    private void onDarkBackgroundToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", true);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        } else {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        }
        WeatherUtils.updateWidgets(getContext());
    }


    private void markSetupDone() {
        setupInProgress = false;
    }

    /**
     * Can be called before the view exists, in which case it does nothing.
     */
    public void showAutoStartManager() {
        if (rlAutoStartManager != null)
            rlAutoStartManager.setVisibility(View.VISIBLE);
    }

    public void hideAutoStartWarning() {
        if (rlAutoStartManager != null)
            rlAutoStartManager.setVisibility(View.GONE);
    }

    /**
     * This only ever hides the warning. If any of the four background features is on, it just logs
     * and leaves the visibility as it is.
     */
    public void updateAutoStartVisibility() {
        if (WeatherUtils.isOngoingNotificationEnabled(getContext())
                || WeatherUtils.isLockScreenEnabled(getContext())
                || WeatherUtils.isDailyNotificationEnabled(getContext())
                || DailyNewsPreference.isEnabled(getContext())) {
            DebugLog.loge("RETURN when has at less one background running function have enabled");
        } else {
            if (rlAutoStartManager != null) {
                rlAutoStartManager.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing before setupViews has assigned rateLayout.
     */
    public void setRateHidden(boolean isHide) {
        if (rateLayout != null) {
            if (isHide) {
                rateLayout.setVisibility(View.GONE);
            } else {
                rateLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Re-checks the toggle first, so it stays on unless the user confirms. That setChecked(true)
     * calls onNewsToggled, which does nothing because news is still enabled. Turn Off disables
     * news before unchecking, so the second callback also does nothing. Keep simply closes the
     * dialog.
     */
    public void showNewsTurnOffDialog() {
        newsToggle.setChecked(true);
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getContext())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off).onNegative(
                (materialDialog, dialogAction) -> {
                    DailyNewsPreference.setEnabled(getContext(), false);
                    newsToggle.setChecked(false);
                })
                .positiveText(R.string.txt_keep)
                .build()
                .show();
    }

    /**
     * The full-version row is hidden only when FeatureFlags.debugMode is set; otherwise it is left
     * as inflated.
     */
    public void updateFullVersionVisibility() {
        if (FeatureFlags.debugMode) {
            fullVersionView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a confirmation toast and starts ServiceLockScreen. It is called only after the
     * preference is saved and overlay permission is confirmed.
     */
    private void startLockScreenService() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent serviceIntent = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(serviceIntent);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one button. Turn Off stops the
     * service, saves false and informs the result listener.
     */
    private void showLockScreenOffDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getContext().getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent serviceIntent = new Intent(getActivity(), ServiceLockScreen.class);
                getActivity().stopService(serviceIntent);
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                resultListener.onResult(false, "LOCK_SETTINGS");
                ((MainActivity) getContext()).updateAutoStartWarning();
            }
        });
        builder.setNegativeButton(getContext().getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The toggle is already unchecked at this point. Setting it back with ignoreChange
                // raised stops the enable path, with its service start and toast, from running
                // again.
                ignoreChange = true;
                lockToggle.setChecked(true);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Removes any fragment already tagged "dialog" and adds the transaction to the back stack. The
     * dialog is shown on that transaction 500 ms later.
     */
    private void showUnitSettingsDialog() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        android.support.v4.app.Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);

        new Handler().postDelayed(() -> showDialogFragment(transaction), 500);
    }

    private static void showDialogFragment(FragmentTransaction transaction) {
        UnitSettingsDialog.newInstance().show(transaction, "dialog");
    }

    /**
     * Builds the picker list in this order: Auto, English, the suggested language (when it is
     * supported and is not English), then every other supported language except English, sorted by
     * display name. For example, with supported keys en, fr and de and a suggestion of fr, the
     * list is Auto, English, French, then the sorted German and French entries. French appears
     * twice, and the first match wins for the initial selection.
     */
    private void showLanguageDialog(String countryCode) {
        String[] supportLocales = getContext().getResources().getStringArray(R.array.key_language_support);
        List<String> languageDisplay = new ArrayList<>();
        boolean isSystemSupport = false;
        // Defaults to Auto and is replaced when a supported key equals the saved language, so with
        // no saved match, Auto (index 0) is preselected.
        String languageSelected = getContext().getString(R.string.lbl_auto);
        String suggestion = WeatherUtils.getSuggestedLanguage(getContext(), countryCode);
        for (String key : supportLocales) {
            Locale locale;
            // Keys with a hyphen, such as pt-BR, become a language and region locale. Other keys
            // become a language-only locale.
            String[] uniqKey = key.split("-");
            if (uniqKey.length > 1) {
                locale = new Locale(uniqKey[0], uniqKey[1]);
            } else {
                locale = new Locale(key);
            }

            if (key.equalsIgnoreCase(LocaleHelper.getSavedLanguage(getContext()))) {
                languageSelected = locale.getDisplayName(locale);
            }


            // English is left out here because it is always inserted at index 1 below.
            if (!key.equalsIgnoreCase("en")) {
                if (key.equalsIgnoreCase(suggestion)) {
                    isSystemSupport = true;
                }
                languageDisplay.add(WeatherUtils.capitalize(locale.getDisplayName(locale)));
            }

        }
        Collections.sort(languageDisplay);

        // A supported suggested language is also listed at the top
        if (!suggestion.equalsIgnoreCase("en")) {
            if (isSystemSupport) {
                languageDisplay.add(0, WeatherUtils.capitalize(new Locale(suggestion).getDisplayName(new Locale(suggestion))));
            }
        }

        // Inserted at index 0 after the suggestion, which pushes the suggestion to index 2 and
        // leaves English at 1 and Auto at 0.
        languageDisplay.add(0, WeatherUtils.capitalize(new Locale("en").getDisplayName(new Locale("en"))));
        languageDisplay.add(0, WeatherUtils.capitalize(getContext().getString(R.string.lbl_auto)));
        // Compares without case because the list entries are capitalized and languageSelected is
        // not.
        int initSelection = 0;
        for (int i = 0; i < languageDisplay.size(); i++) {
            if (languageDisplay.get(i).equalsIgnoreCase(languageSelected)) {
                initSelection = i;
                break;
            }
        }
        LocaleHelper.getSavedLanguage(getContext());
        int finalInitSelection = initSelection;
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getContext())
                .title(R.string.lbl_select_language)
                .items(languageDisplay)
                .itemsCallbackSingleChoice(initSelection, NavigationDrawerFragment::allowSelection)
                .positiveText(R.string.Done)
                .onPositive((materialDialog, dialogAction) -> {
                    // Choosing the entry already selected does nothing. Index 0 applies "auto".
                    // Any other entry is matched back to its key by comparing display names
                    // without case. If no key matches, nothing is applied and no restart happens.
                    if (materialDialog.getSelectedIndex() != finalInitSelection) {
                        if (materialDialog.getSelectedIndex() == 0) {
                            LocaleHelper.applyLocale(getContext(), "auto");
                            showRestartDialog();
                            return;
                        }
                        String languageDisplaySelect = languageDisplay.get(materialDialog.getSelectedIndex());
                        for (String key : supportLocales) {
                            Locale locale;
                            String[] uniqKey = key.split("-");
                            if (uniqKey.length > 1) {
                                locale = new Locale(uniqKey[0], uniqKey[1]);
                            } else {
                                locale = new Locale(key);
                            }
                            if (languageDisplaySelect.equalsIgnoreCase(locale.getDisplayName(locale))) {
                                LocaleHelper.applyLocale(getContext(), key);
                                showRestartDialog();
                                break;
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Shows a dialog that cannot be dismissed and restarts the app three seconds later, once the
     * new locale is saved.
     */
    private void showRestartDialog() {
        com.afollestad.materialdialogs.MaterialDialog forceStopDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(getContext())
                .content(R.string.msg_restart_to_change_config)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();

        new Handler().postDelayed(() -> restartApp(forceStopDialog), 3000);
    }

    /**
     * Before relaunching, it restarts the ongoing notification if its toggle is on and refreshes
     * widgets. Launching MainActivity with NEW_TASK and CLEAR_TASK replaces the current task.
     */
    private void restartApp(com.afollestad.materialdialogs.MaterialDialog dialog) {
        dialog.dismiss();

        if (ongoingToggle.isChecked()) {
            NotificationAlarms.startOngoingNotification(getContext());
        }
        WeatherUtils.updateWidgets(getContext());
        Intent i = new Intent(getContext(), MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getContext().startActivity(i);
    }

    /**
     * The SIM source is tried first. concat subscribes to the IP source only after the SIM source
     * completes without a non-empty value, because first() stops at the first value that passes
     * the filter. If neither source gives a value, "US" is used, and an error also falls back to
     * "US". The lookups run on the io scheduler and the dialog opens on the main thread.
     */
    @SuppressLint("CheckResult")
    void detectCountryAndShowLanguages() {
        Observable.concat(countryFromSim(), countryByIp())
                .filter(s -> isNotEmpty(s))
                .first("US")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(s -> onCountryDetected(s), e -> onCountryError(e));
    }

    private static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    private void onCountryDetected(String s) {
        showLanguageDialog(s);
    }

    private void onCountryError(Throwable e) {
        showLanguageDialog("US");
    }

    /**
     * A cached code is emitted as stored. Otherwise the code is fetched over HTTP, cached when
     * non-empty, and emitted in lower case. If the request throws, nothing is emitted before
     * completion. An empty string from the outer catch is dropped by the filter.
     */
    public Observable<String> countryByIp() {
        return Observable.create((ObservableOnSubscribe<String>) emitter -> fetchCountryByIp(emitter));
    }

    private void fetchCountryByIp(ObservableEmitter emitter) {
        try {
            String countryCached = SharedPreference.getString(getContext(), "KEY_COUNTRY_CODE_BY_IP", "");
            if (!countryCached.isEmpty()) {
                emitter.onNext(countryCached);
            } else {
                try {
                    HttpClient client = new HttpClient();
                    // Blocking network call. It runs only off the main thread through
                    // subscribeOn(io).
                    String countryCode = client.get("http://gsp1.apple.com/pep/gcc");
                    if (countryCode != null && !countryCode.isEmpty()) {
                        SharedPreference.setString(getContext(), "KEY_COUNTRY_CODE_BY_IP", countryCode);
                    }
                    emitter.onNext(countryCode.toLowerCase());
                } catch (Exception e) {
                }
            }
        } catch (Exception e1) {
            emitter.onNext("");
        }
        emitter.onComplete();
    }

    /**
     * Emits the SIM country ISO when it has exactly two characters. Otherwise, on non-CDMA phones
     * only, it emits the network country ISO under the same two-character rule. Both values are
     * lower-cased with Locale.US. If neither qualifies, the source completes without a value.
     */
    private Observable<String> countryFromSim() {
        return Observable.create((ObservableOnSubscribe<String>) emitter -> emitSimCountry(emitter));
    }

    private void emitSimCountry(ObservableEmitter emitter) {
        try {
            String countryId;
            final TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            countryId = tm.getSimCountryIso();
            if (countryId != null && countryId.length() == 2) {
                emitter.onNext(countryId.toLowerCase(Locale.US));
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                countryId = tm.getNetworkCountryIso();
                if (countryId != null && countryId.length() == 2) {
                    emitter.onNext(countryId.toLowerCase(Locale.US));
                }
            }
        } catch (Exception e) {
            emitter.onNext("");
        }
        emitter.onComplete();
    }

    /**
     * Accepts every selection, so the dialog's selected index always follows the user's tap.
     */
    private static boolean allowSelection(com.afollestad.materialdialogs.MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
        return true;
    }

    /**
     * Does nothing until setupDrawer has set the static drawer fields.
     */
    private void closeDrawer() {
        if (drawerLayout != null) drawerLayout.closeDrawer(drawerView);
    }

    /**
     * Most rows close the drawer before acting. The auto-start info icon opens its explanation
     * dialog without closing the drawer.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llHome:
                selectItem(1, true);
                closeDrawer();
                break;
            case R.id.ll_report_problem:
                closeDrawer();
                StoreIntentHelper.sendFeedbackEmail(getContext());
                break;
            case R.id.llShare:
                closeDrawer();
                StoreIntentHelper.shareApp(getActivity());
                break;
            case R.id.llRate:
                closeDrawer();
                StoreIntentHelper.openStoreListing(getContext());
                break;
            case R.id.llMoreApp:
                closeDrawer();
                StoreIntentHelper.openStoreAfterFetch(getContext());
                break;
            case R.id.llLocation:
                closeDrawer();
                // Locks the drawer closed before switching to position 0. This line uses
                // drawerLayout without a null check, unlike closeDrawer.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            case R.id.ll_get_full_version:
                closeDrawer();
                StoreIntentHelper.openDeveloperSite(getContext());
                break;
            case R.id.llWeatherRadar:
                closeDrawer();
                if (getContext() instanceof MainActivity)
                    ((MainActivity) getContext()).openRadar();
                break;
            case R.id.ll_weather_widgets:
                closeDrawer();
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;
            case R.id.ll_unit_settings:
                closeDrawer();
                showUnitSettingsDialog();
                break;
            case R.id.iv_auto_start_description:
                showAutoStartDescription();
                break;
            case R.id.ll_languages_settings:
                closeDrawer();
                detectCountryAndShowLanguages();
                break;
        }
    }

    private void showAutoStartDescription() {
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getContext())
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it)
                .build().show();
    }

    /**
     * Called by the host once it has a DrawerLayout and Toolbar. It stores the layout and the
     * fragment's container view in the static fields and creates the drawer toggle. The first time
     * the drawer opens, it records the learned flag in memory and in default preferences. On every
     * open or close while the fragment is added, it invalidates the options menu.
     */
    public void setupDrawer(int fragmentId, DrawerLayout drawerLayout, Toolbar drawerToolbar) {
        drawerView = getActivity().findViewById(fragmentId);
        NavigationDrawerFragment.drawerLayout = drawerLayout;

        mDrawerToggle = new android.support.v7.app.ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                drawerLayout,           /* DrawerLayout object */
                drawerToolbar,
                com.jalvoro.channelapp.forecast.R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                com.jalvoro.channelapp.forecast.R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                if (!drawerLearned) {
                    drawerLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity())
                            .edit()
                            .putBoolean(PREF_USER_LEARNED_DRAWER, true)
                            .apply();
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }
        };
        // Posted so it runs after the layout pass. It turns off the toggle's drawer indicator and
        // syncs the toggle's state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mDrawerToggle.syncState();
            }
        });
    }

    /**
     * Fails fast with a clear message if the host does not implement NavigationDrawerCallbacks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    /**
     * Binds ButterKnife before setupViews, because setupViews hides the bound auto-start row. It
     * then gives this fragment to the host as the lock listener, so the host can report lock
     * changes through onResult.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        setHasOptionsMenu(true);
        setupViews();
        // mainActivity is assigned in onCreate and must already be set here.
        mainActivity.setLockListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The drawer toggle gets the first chance to handle a menu item. mDrawerToggle is static and
     * exists only after setupDrawer has run.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Records the position so it survives recreation through onSaveInstanceState. It closes the
     * drawer only when asked and notifies the host only while attached, since onDetach clears
     * mCallbacks.
     */
    public void selectItem(int position, boolean closeDrawer) {
        selectedPosition = position;
        if (drawerLayout != null && closeDrawer) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }


    /**
     * Lock state reported by the host. The toggle is updated with ignoreChange raised, so the
     * change does not start the service or open the turn-off dialog.
     */
    @Override
    public void onResult(boolean statusToggle, String source) {
        ignoreChange = true;
        lockToggle.setChecked(statusToggle);
        ignoreChange = false;
        lockSource = source;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * ButterKnife click on the auto-start row. It opens the auto-start dialog with the host's
     * listener, and requireNonNull throws if the fragment is not attached.
     */
    @OnClick(R.id.rl_auto_start_manager)
    public void onViewClicked() {
        ActionHelper.showAutoStartDialog(getContext(), ((MainActivity) Objects.requireNonNull(getContext())).autoStartDialogListener);
    }
}
