/*
 * Builds the navigation drawer's menu and settings. Each row tap is either passed to a
 * NavigationListener or handled here. Five toggles control the lock screen service, daily and
 * ongoing notifications, daily weather news and the dark background, and each choice is saved in
 * preferences. setupViews sets the toggle states before attaching the change listeners; onResume
 * sets them again, and a broadcast receiver registered in onCreateView brings them back in step.
 * The suppressLockSwitch flag is shared by the lock screen listener, its off dialog,
 * onActivityResult and the receiver, so that changes made from code skip the user path. Choosing a
 * language first resolves a country code on a background thread (SIM or network, then an IP
 * lookup), then lists languages and restarts MainActivity after a change.
 */
package com.jalvoro.channelapp.forecast.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.jalvoro.channelapp.forecast.FeatureFlags;
import com.jalvoro.channelapp.forecast.MainActivity;
import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.job.OngoingNotificationJob;
import com.jalvoro.channelapp.forecast.network.HttpClient;
import com.jalvoro.channelapp.forecast.news.DailyNewsPreference;
import com.jalvoro.channelapp.forecast.util.ActionHelper;
import com.jalvoro.channelapp.forecast.util.LocaleHelper;
import com.jalvoro.channelapp.forecast.util.Navigation.NavigationAction;
import com.jalvoro.channelapp.forecast.util.NotificationAlarms;
import com.jalvoro.channelapp.forecast.util.NotificationPermissionChecker;
import com.jalvoro.channelapp.forecast.util.StoreIntentHelper;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.models.Event;
import com.jalvoro.channelapp.forecast.models.Settings;
import com.jalvoro.channelapp.forecast.service.ServiceLockScreen;
import com.jalvoro.channelapp.forecast.widget_guide.AppWidgetsGuideActivity;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class NavigationMenuRadar extends WeatherFragment implements View.OnClickListener {

    /**
     * Read from the fragment arguments in onCreate; when true, setupViews hides the rate row.
     */
    private boolean hideRate;
    /**
     * Optional; notifyNavigationListener does nothing while it is null.
     */
    private NavigationListener listener;
    private View rlGetFullVersion;
    /**
     * These toggles are looked up in setupViews and stay null until onCreateView has run, so
     * onResume and the unlock receiver depend on that order.
     */
    private ToggleButton toggleLockScreen;
    private ToggleButton toggleDailyNotification;
    private ToggleButton toggleOngoingNotification;
    private ToggleButton toggleDailyWeatherNews;
    private ToggleButton toggleDarkBackground;
    // Skips the next lock screen toggle callback when the state is changed from code
    private boolean suppressLockSwitch = false;

    Unbinder unbinder;
    /**
     * Holds only the overlay permission dialog, so showOverlayPermissionDialog can tell whether
     * one is already on screen.
     */
    private MaterialDialog dialog;
    /**
     * Created in onCreate, before onCreateView runs setupViews, which queries it.
     */
    private NotificationPermissionChecker notificationChecker;

    /**
     * Bound by ButterKnife in onCreateView and released in onDestroyView.
     */
    @BindView(R.id.ll_auto_start_manager)
    LinearLayout llAutoStartManager;
    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rlAutoStartManager;
    private View rootView;

    /**
     * The hideRate flag travels in the arguments Bundle, which the framework keeps when it
     * recreates the fragment.
     */
    public static NavigationMenuRadar newInstance(boolean hideRate) {
        Bundle bundle = new Bundle();
        // The key must match the one read back in onCreate.
        bundle.putBoolean("hideRate", hideRate);
        NavigationMenuRadar fragment = new NavigationMenuRadar();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setNavigationListener(NavigationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as with the plain constructor, hideRate stays false.
        if (getArguments() != null) {
            hideRate = getArguments().getBoolean("hideRate");
        }
        notificationChecker = new NotificationPermissionChecker(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);
        // Binding must come before setupViews, because setupViews hides the bound
        // rlAutoStartManager.
        unbinder = ButterKnife.bind(this, rootView);
        setupViews();
        // A failed registration is swallowed, and the toggles then get no unlock resyncs.
        try {
            // Registered here for every view creation, and unregistered in onDestroy().
            getActivity().registerReceiver(unlockReceiver,
                    new IntentFilter("com.jalvoro.channelapp.forecast.weather.unlock"));
        } catch (Exception e) {
            // do nothing
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after setupViews has attached the listeners, so any toggle whose stored
        // state differs from what is shown also runs its handler here. The daily notification
        // value is stored as a string, and Boolean.parseBoolean reads anything other than "true"
        // (ignoring case) as false.
        toggleDailyNotification.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        toggleOngoingNotification.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING",getActivity()));
        toggleLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN",getActivity()));
        toggleDailyWeatherNews.setChecked(DailyNewsPreference.isEnabled(getActivity()));
        toggleDarkBackground.setChecked(SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false));
    }

    /**
     * Looks up the views, sends row clicks to onClick and sets the toggles from stored state. The
     * change listeners are attached only after that, so the setChecked calls here start no
     * service, schedule nothing and open no dialog.
     */
    public void setupViews() {
        TextView tvVersion = rootView.findViewById(R.id.tv_version);
        // If the package lookup fails, the version text keeps its layout value.
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersion.setText(getResources().getString(R.string.app_version) + " " + version);
        } catch (Exception e) {
            //do nothing
        }
        LinearLayout llNavigation = rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = rootView.findViewById(R.id.llHome);
        LinearLayout llShare = rootView.findViewById(R.id.llShare);
        LinearLayout llRate = rootView.findViewById(R.id.llRate);
        LinearLayout llMoreApp = rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = rootView.findViewById(R.id.llLocation);
        LinearLayout llGetFullVersion = rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llWeatherRadar = rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llUnitSettings = rootView.findViewById(R.id.ll_unit_settings);
        LinearLayout llReportProblem = rootView.findViewById(R.id.ll_report_problem);
        LinearLayout llWidget = rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout llLanguageSetting = rootView.findViewById(R.id.ll_languages_settings);
        View ivAutoStartDescription = rootView.findViewById(R.id.iv_auto_start_description);
        // The auto-start row is hidden on every setup.
        rlAutoStartManager.setVisibility(View.GONE);
        if (hideRate) llRate.setVisibility(View.GONE);

        rlGetFullVersion = rootView.findViewById(R.id.rl_get_full_version);
        toggleLockScreen = rootView.findViewById(R.id.tg_lock_screen);
        toggleDailyNotification = rootView.findViewById(R.id.tg_alarm);
        toggleOngoingNotification = rootView.findViewById(R.id.tg_notifi_ongoing);
        toggleDailyWeatherNews = rootView.findViewById(R.id.tg_daily_weather_news);
        toggleDarkBackground = rootView.findViewById(R.id.tg_dark_background);

        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llGetFullVersion.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        llUnitSettings.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        llWidget.setOnClickListener(this);
        llLanguageSetting.setOnClickListener(this);
        ivAutoStartDescription.setOnClickListener(this);

        // Hidden on every setup, as is the dark background row, so neither the radar case in
        // onClick nor the dark background toggle can be reached by a tap here.
        llWeatherRadar.setVisibility(View.GONE);
        rootView.findViewById(R.id.rl_dark_background).setVisibility(View.GONE);

        // Falls back to a default Settings when nothing is stored under KEY_SETTINGS.
        Settings data = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new TypeToken<Settings>() {}.getType(), getActivity());
        if (data == null) {
            data = new Settings();
        }

        boolean isRemember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));
        // Without notification permission the daily toggle ignores taps. The ongoing state set in
        // either branch is replaced by the branch that follows.
        if (notificationChecker.isNotificationAllowed()) {
            toggleDailyNotification.setClickable(true);
            toggleOngoingNotification.setChecked(true);
        } else {
            toggleDailyNotification.setClickable(false);
            toggleOngoingNotification.setChecked(false);
        }

        // KEY_REMEMBER picks the source: the separate preference keys when it is "true", otherwise
        // the Settings object read above.
        if (isRemember) {
            toggleDailyNotification.setChecked(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", getActivity()));
            toggleOngoingNotification.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING",getActivity())));
            toggleLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN",getActivity()));
        } else {
            toggleDailyNotification.setChecked(data.isDailyNotification);
            toggleOngoingNotification.setChecked(data.isOngoingNotification);
            toggleLockScreen.setChecked(data.isLockScreen);
        }

        // From here on every setChecked runs these handlers, including the calls in onResume and
        // in the receiver.
        toggleLockScreen.setOnCheckedChangeListener(this::onLockScreenToggled);
        toggleDailyNotification.setOnCheckedChangeListener(this::onDailyNotificationToggled);
        toggleOngoingNotification.setOnCheckedChangeListener(this::onOngoingNotificationToggled);
        toggleDailyWeatherNews.setOnCheckedChangeListener(this::onDailyNewsToggled);
        toggleDarkBackground.setOnCheckedChangeListener(this::onDarkBackgroundToggled);

        hideAdsIfNeeded();
    }

    private void onLockScreenToggled(CompoundButton buttonView, boolean isChecked) {
        // The flag is one-shot; this listener and the unlock receiver clear it. CompoundButton
        // calls the listener only when the checked state really changes, so a setChecked that
        // leaves the state as it was leaves the flag set for the next toggle.
        if (suppressLockSwitch) {
            suppressLockSwitch = false;
            return;
        }
        // Unchecking never turns the lock screen off directly: the dialog decides, and its Keep
        // button checks the toggle again under the flag.
        if (!isChecked) {
            showLockScreenOffDialog();
        } else if (WeatherUtils.canDrawOverlays(getActivity())) {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
            startLockScreenService();
        } else {
            WeatherUtils.requestOverlayPermission(getActivity());
        }
    }

    /**
     * Acts only with notification permission. Otherwise it just shows a toast; nothing is
     * scheduled or saved, though the toggle stays as tapped.
     */
    private void onDailyNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        if (notificationChecker.isNotificationAllowed()) {
            if (isChecked) {
                NotificationAlarms.scheduleDailyNotifications(getActivity());
                // Stored as a string, to match the Boolean.parseBoolean reads in onResume and in
                // the receiver.
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
            } else {
                NotificationAlarms.cancelDailyNotifications(getActivity());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
            }
        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    private void onOngoingNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        if (notificationChecker.isNotificationAllowed()) {
            if (isChecked) {
                // The ongoing job is scheduled only when WeatherUtils reports it as not yet
                // enabled, but the notification itself is started on every check.
                if (!WeatherUtils.isOngoingNotificationEnabled(getContext())) {
                    OngoingNotificationJob.scheduleOngoingNotification();
                }
                NotificationAlarms.startOngoingNotification(getActivity());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
            } else {
                NotificationAlarms.clearOngoingNotification(getActivity());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
            }
        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    private void onDailyNewsToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The isEnabled check turns re-entry from setChecked(true) into a no-op. Only a real
            // off-to-on change saves the preference and may ask for overlay permission.
            if (!DailyNewsPreference.isEnabled(getActivity())) {
                DailyNewsPreference.setEnabled(getActivity(), true);
                if (!RuntimePermissions.checkOverlayPermission(getActivity())) {
                    showOverlayPermissionDialog();
                }
            }
        } else {
            // Trace for an uncheck while news is enabled: showTurnOffNewsDialog checks the toggle
            // again, which re-enters this method with true. The preference is still on, so nothing
            // more happens.
            if (DailyNewsPreference.isEnabled(getActivity())) {
                showTurnOffNewsDialog();
            }
        }
    }

    /**
     * The preference is saved before posting, so subscribers that read KEY_DARK_BACKGROUND_ENABLE
     * see the new value. The same event is posted for both states.
     */
    private void onDarkBackgroundToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", true);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        } else {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        }
        // Widgets are refreshed after either change.
        WeatherUtils.updateWidgets(getContext());
    }

    public void showOverlayPermissionDialog() {
        // Shown only while daily news is on and overlays are not allowed. If one is already
        // visible, no second one is stacked on top.
        if (DailyNewsPreference.isEnabled(getActivity()) && !WeatherUtils.canDrawOverlays(getActivity())) {
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.lbl_today_weather_news)
                    .content(R.string.lbl_description_today_weather_news_permission)
                    .negativeText(R.string.button_cancel)
                    .positiveText(R.string.lbl_grant)
                    .onPositive(this::onOverlayPermissionConfirmed)
                    .build();
            dialog.show();
        }
    }

    private void onOverlayPermissionConfirmed(MaterialDialog materialDialog, DialogAction dialogAction) {
        // Cancel only closes the dialog; daily news stays enabled without overlay permission.
        RuntimePermissions.requestOverlayPermission(getActivity());
    }

    public void showTurnOffNewsDialog() {
        // Checks the toggle again so it stays on while the user decides; Keep closes the dialog
        // with nothing else to do.
        toggleDailyWeatherNews.setChecked(true);
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off)
                .onNegative(this::onTurnOffNewsConfirmed)
                .positiveText(R.string.txt_keep)
                .build().show();
    }

    private void onTurnOffNewsConfirmed(MaterialDialog materialDialog, DialogAction dialogAction) {
        // Clearing the preference before unchecking means the re-entry into onDailyNewsToggled
        // sees news already off and does not reopen this dialog.
        DailyNewsPreference.setEnabled(getActivity(), false);
        toggleDailyWeatherNews.setChecked(false);
    }

    /**
     * Needs rlGetFullVersion, which setupViews assigns before calling this method.
     */
    public void hideAdsIfNeeded() {
        // With debugMode set, the get-full-version row is hidden.
        if (FeatureFlags.debugMode) {
            rlGetFullVersion.setVisibility(View.GONE);
        }
    }

    private void startLockScreenService() {
        Toast.makeText(getActivity(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        // Started on each enable and on each granted overlay result.
        Intent service = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(service);
    }

    private void showLockScreenOffDialog() {
        // Not cancelable, so the user must choose. The toggle already shows off, and only Turn off
        // makes that true.
        new MaterialDialog.Builder(getActivity())
                .cancelable(false)
                .content(R.string.txt_off_lock_screen)
                .positiveText(R.string.txt_turn_off)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // Turn off stops the service and saves false, so the toggle and the
                        // preference agree.
                        getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                    }
                })
                .negativeText(R.string.txt_keep)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // With the flag set, the off-to-on change from setChecked returns early in
                        // onLockScreenToggled instead of showing the enable toast and starting the
                        // service again.
                        suppressLockSwitch = true;
                        toggleLockScreen.setChecked(true);
                    }
                })
                .build()
                .show();
    }

    /**
     * Rows handled by this fragment pass null, so a listener must accept a null action.
     */
    private void notifyNavigationListener(NavigationAction action) {
        if (listener != null)
            listener.onNavigation(action);
    }

    private void showUnitSettingsDialog() {
        // Removes any earlier fragment tagged "dialog" and puts the transaction on the back stack.
        // The dialog is shown with that transaction 500 ms later, posted to a Handler on the
        // current thread's looper.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack("dialog");
        new Handler().postDelayed(() -> showUnitDialog(ft), 500);
    }

    /**
     * Static, so the posted lambda holds only the transaction and not the fragment.
     */
    private static void showUnitDialog(FragmentTransaction ft) {
        UnitSettingsDialog dialog = UnitSettingsDialog.newInstance();
        dialog.show(ft, "dialog");
    }

    private void showLanguageDialog(String country) {
        String[] languageListSplit = getContext().getResources().getStringArray(R.array.key_language_support);
        List<String> languageList = new ArrayList<>();
        String languageSelected = getContext().getString(R.string.lbl_auto);
        String suggestedLanguage = WeatherUtils.getSuggestedLanguage(getContext(), country);
        boolean isFoundCurrentLanguage = false;
        for (String language : languageListSplit) {
            // An entry such as "pt-BR" splits into a language and a country; one without a dash,
            // such as "fr", becomes a language-only Locale.
            String[] languageSplit = language.split("-");
            Locale locale;
            if (languageSplit.length > 1) {
                locale = new Locale(languageSplit[0], languageSplit[1]);
            } else {
                locale = new Locale(language);
            }
            // The saved language becomes the preselected label, written in its own language; with
            // no match it stays the localized Auto label.
            if (language.equalsIgnoreCase(LocaleHelper.getSavedLanguage(getContext()))) {
                languageSelected = locale.getDisplayName(locale);
            }
            // English is left out here and pinned near the top below. The suggested language
            // counts only when it is one of the array entries.
            if (!language.equalsIgnoreCase("en")) {
                if (language.equalsIgnoreCase(suggestedLanguage)) {
                    isFoundCurrentLanguage = true;
                }
                languageList.add(WeatherUtils.capitalize(locale.getDisplayName(locale)));
            }
        }

        Collections.sort(languageList);

        // Final order: Auto, English, the suggested language if found, then the rest sorted.
        // Example with entries en, de, fr and suggested fr: Auto, English, fr, de, fr, so the
        // suggested language appears twice.
        if (!suggestedLanguage.equalsIgnoreCase("en") && isFoundCurrentLanguage) {
            Locale locale = new Locale(suggestedLanguage);
            languageList.add(0, WeatherUtils.capitalize(locale.getDisplayName(locale)));
        }

        languageList.add(0, WeatherUtils.capitalize(new Locale("en").getDisplayName(new Locale("en"))));
        languageList.add(0, WeatherUtils.capitalize(getContext().getString(R.string.lbl_auto)));

        // The first label matching the selection, ignoring case, is preselected, so a selected
        // suggested language lands on its pinned copy. Index 0 (Auto) is the fallback.
        int position = 0;
        for (int i = 0; i < languageList.size(); i++) {
            String value = languageList.get(i);
            if (value.equalsIgnoreCase(languageSelected)) {
                position = i;
                break;
            }
        }

        LocaleHelper.getSavedLanguage(getContext());
        // An effectively final copy for the lambda; pressing Done on the same index changes
        // nothing.
        int currentPosition = position;
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_select_language)
                .items(languageList)
                .itemsCallbackSingleChoice(position, NavigationMenuRadar::acceptSingleChoice)
                .positiveText(R.string.Done)
                .onPositive((materialDialog, dialogAction) -> {
                    if (materialDialog.getSelectedIndex() != currentPosition) {
                        // Index 0 is always the Auto label, inserted last above.
                        if (materialDialog.getSelectedIndex() == 0) {
                            LocaleHelper.applyLocale(getContext(), "auto");
                            showRestartDialog();
                            return;
                        }
                        // Maps the chosen label back to its array entry by comparing display
                        // names, ignoring case. The first match wins, so both copies of a
                        // suggested language give the same code. A label with no matching entry
                        // applies nothing and shows no restart dialog.
                        String languageData = languageList.get(materialDialog.getSelectedIndex());
                        for (String language : languageListSplit) {
                            String[] languageSplit = language.split("-");
                            Locale locale;
                            if (languageSplit.length > 1) {
                                locale = new Locale(languageSplit[0], languageSplit[1]);
                            } else {
                                locale = new Locale(language);
                            }
                            if (languageData.equalsIgnoreCase(locale.getDisplayName(locale))) {
                                LocaleHelper.applyLocale(getContext(), language);
                                showRestartDialog();
                                break;
                            }
                        }
                    }
                }).show();
    }

    /**
     * Returning true lets each tapped item become the selection; the choice takes effect only when
     * Done is pressed.
     */
    private static boolean acceptSingleChoice(MaterialDialog materialDialog, View itemView, int position, CharSequence text) {
        return true;
    }

    private void showRestartDialog() {
        // The message cannot be dismissed and stays up for 3000 ms before restartApp runs.
        MaterialDialog loading = new MaterialDialog.Builder(getContext())
                .content(R.string.msg_restart_to_change_config)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
        new Handler().postDelayed(() -> restartApp(loading), 3000);
    }

    private void restartApp(MaterialDialog loading) {
        loading.dismiss();

        // After the locale has been applied, the ongoing notification and the widgets are rebuilt
        // before the restart.
        if (toggleOngoingNotification.isChecked())
            NotificationAlarms.startOngoingNotification(getContext());

        WeatherUtils.updateWidgets(getContext());

        Intent restartIntent = new Intent(getContext(), MainActivity.class);
        // NEW_TASK with CLEAR_TASK finishes the activities in the existing task and starts
        // MainActivity in a fresh one.
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getContext().startActivity(restartIntent);
    }

    @SuppressLint("CheckResult")
    void requestLanguageList() {
        // SIM/network country first, then the country looked up by IP; "US" if neither gives one
        Observable.concat(fetchSimCountry(), fetchCountryByIp())
                .filter(s -> !TextUtils.isEmpty(s))
                .first("US")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onCountryResolved, this::onCountryError);
    }

    /**
     * The country reaches this method in mixed case: lowercased from the SIM or a fresh lookup, as
     * stored when cached, and "US" by default.
     */
    private void onCountryResolved(String country) {
        showLanguageDialog(country);
    }

    /**
     * Any error in the chain still opens the dialog, with "US" as the country.
     */
    private void onCountryError(Throwable throwable) {
        showLanguageDialog("US");
    }

    public Observable<String> fetchCountryByIp() {
        return Observable.create((ObservableOnSubscribe<String>) this::emitCountryByIp);
    }

    private void emitCountryByIp(ObservableEmitter observableEmitter) {
        try {
            // A cached code under KEY_COUNTRY_CODE_BY_IP skips the network and is emitted as
            // stored, without lowercasing.
            String countryCodeByIp = SharedPreference.getString(getContext(), "KEY_COUNTRY_CODE_BY_IP", "");
            if (!countryCodeByIp.isEmpty()) {
                observableEmitter.onNext(countryCodeByIp);
            } else {
                try {
                    // A blocking GET, run on the io thread chosen in requestLanguageList. A
                    // non-empty response is cached, then emitted lowercased. Any exception in this
                    // block is swallowed, so nothing is emitted and first() falls back to "US".
                    HttpClient httpClient = new HttpClient();
                    String urlLocation = "http://gsp1.apple.com/pep/gcc";
                    String response = httpClient.get(urlLocation);
                    if (response != null && !response.isEmpty()) {
                        SharedPreference.setString(getContext(), "KEY_COUNTRY_CODE_BY_IP", response);
                    }
                    observableEmitter.onNext(response.toLowerCase());
                } catch (Exception e) {
                    // do nothing
                }
            }
        } catch (Exception e) {
            // An empty string from here is dropped by the filter in requestLanguageList.
            observableEmitter.onNext("");
        }
        // Always completes, so concat and first() can finish even when nothing was emitted.
        observableEmitter.onComplete();
    }

    private Observable<String> fetchSimCountry() {
        return Observable.create((ObservableOnSubscribe<String>) this::emitSimCountry);
    }

    private void emitSimCountry(ObservableEmitter observableEmitter) {
        try {
            String networkCountryIso;
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String simCountryIso = tm.getSimCountryIso();
            // Only two-letter codes count. The SIM country comes first, and the network country is
            // tried only on non-CDMA phones. If neither qualifies, this source completes empty and
            // concat moves on to the IP lookup.
            if (simCountryIso != null && simCountryIso.length() == 2) {
                observableEmitter.onNext(simCountryIso.toLowerCase(Locale.US));
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                networkCountryIso = tm.getNetworkCountryIso();
                if (networkCountryIso != null && networkCountryIso.length() == 2) {
                    observableEmitter.onNext(networkCountryIso.toLowerCase(Locale.US));

                }
            }
        } catch (Exception e) {
            // Failures here, such as a missing telephony service, emit an empty string, which the
            // filter drops.
            observableEmitter.onNext("");
        }
        observableEmitter.onComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If permission is denied, the flag makes the on-to-off change return early in
        // onLockScreenToggled instead of opening the turn-off dialog. If granted, the preference
        // is saved and the service started, the two steps the toggle handler skipped while
        // permission was missing.
        if (requestCode == 1102) {
            if (!WeatherUtils.canDrawOverlays(getActivity())) {
                UtilsLib.showToast(getActivity(), getActivity().getString(R.string.lbl_alert_overlay_permission_denied));
                suppressLockSwitch = true;
                toggleLockScreen.setChecked(false);
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                startLockScreenService();
            }
        }
    }

    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Raised so that a changed lock screen state is shown without the dialog or the
            // service start in onLockScreenToggled.
            suppressLockSwitch = true;
            toggleLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
            // Lowered again in case the state did not change and the handler never consumed it.
            suppressLockSwitch = false;
            // No flag guards this call: if the state changes, onDailyNotificationToggled runs and
            // schedules or cancels again, saving the same value.
            toggleDailyNotification.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
        }
    };

    @Override
    public void onDestroy() {
        // Matches the registration in onCreateView. An unregister failure, such as when
        // registration itself had failed, is swallowed.
        try {
            getActivity().unregisterReceiver(unlockReceiver);
        } catch (Exception e) {
            // do nothing
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Rows whose action is carried out here pass null to the listener before acting; the
        // auto-start icon does not notify the listener at all.
        switch (v.getId()) {
            case R.id.llHome:
                notifyNavigationListener(NavigationAction.HOME);
                break;
            case R.id.llShare:
                notifyNavigationListener(null);
                StoreIntentHelper.shareApp(getActivity());
                break;
            case R.id.llRate:
                notifyNavigationListener(null);
                StoreIntentHelper.openStoreListing(getActivity());
                break;
            case R.id.llLocation:
                notifyNavigationListener(NavigationAction.MANAGER_LOCATION);
                break;
            case R.id.ll_get_full_version:
                notifyNavigationListener(null);
                StoreIntentHelper.openDeveloperSite(getActivity());
                break;
            case R.id.llWeatherRadar:
                notifyNavigationListener(NavigationAction.WEATHER_FORECAST);
                break;
            case R.id.llMoreApp:
                notifyNavigationListener(null);
                StoreIntentHelper.openStoreWithSuffix(getActivity());
                break;
            case R.id.ll_report_problem:
                notifyNavigationListener(null);
                StoreIntentHelper.sendFeedbackEmail(getContext());
                break;
            case R.id.ll_unit_settings:
                notifyNavigationListener(null);
                showUnitSettingsDialog();
                break;
            case R.id.ll_weather_widgets:
                notifyNavigationListener(null);
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;
            case R.id.ll_languages_settings:
                notifyNavigationListener(null);
                requestLanguageList();
                break;
            case R.id.iv_auto_start_description:
                showAutoStartDialog();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife-bound views; onCreateView binds them again if the view is
        // recreated.
        unbinder.unbind();
    }

    /**
     * Bound to rl_auto_start_manager, which setupViews hides.
     */
    @OnClick(R.id.rl_auto_start_manager)
    public void onViewClicked() {
        ActionHelper.showAutoStartDialog(getContext(), null);
    }

    /**
     * Information only: a single button and no callback.
     */
    private void showAutoStartDialog() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it).build().show();
    }

    /**
     * Implemented by the host. It receives a NavigationAction for screen changes and null for rows
     * this fragment handles itself.
     */
    public interface NavigationListener {
        void onNavigation(NavigationAction action);
    }
}
