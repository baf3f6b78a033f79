package com.jalvoro.channelapp.forecast.fragments;

import a.a.g_2;
import a.a.h_2;
import a.a.i_2;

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

    private boolean hideRate;
    private NavigationListener listener;
    private View rlGetFullVersion;
    private ToggleButton toggleLockScreen;
    private ToggleButton toggleDailyNotification;
    private ToggleButton toggleOngoingNotification;
    private ToggleButton toggleDailyWeatherNews;
    private ToggleButton toggleDarkBackground;
    // Skips the next lock screen toggle callback when the state is changed from code
    private boolean suppressLockSwitch = false;

    Unbinder unbinder;
    private MaterialDialog dialog;
    private NotificationPermissionChecker notificationChecker;

    @BindView(R.id.ll_auto_start_manager)
    LinearLayout llAutoStartManager;
    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rlAutoStartManager;
    private View rootView;

    public static NavigationMenuRadar newInstance(boolean hideRate) {
        Bundle bundle = new Bundle();
        // The key must match the one read back in a(Bundle).
        bundle.putBoolean("hideRate", hideRate);
        NavigationMenuRadar frm = new NavigationMenuRadar();
        frm.g(bundle);
        return frm;
    }

    public void setNavigationListener(NavigationListener listener) {
        this.listener = listener;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Without arguments hideRate stays false and the rate row stays visible.
        if (i() != null) {
            hideRate = i().getBoolean("hideRate");
        }
        notificationChecker = new NotificationPermissionChecker(m());
        d(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        setupViews();
        try {
            // Registered here for every view creation, and unregistered in y().
            m().registerReceiver(unlockReceiver,
                    new IntentFilter("com.jalvoro.channelapp.forecast.weather.unlock"));
        } catch (Exception e) {
            // do nothing
        }
        return rootView;
    }

    @Override
    public void w() {
        super.w();
        // These setChecked calls run after setupViews has attached the listeners, so any value
        // that differs from the current toggle state runs the matching toggle handler.
        toggleDailyNotification.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", m())));
        toggleOngoingNotification.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING",m()));
        toggleLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN",m()));
        toggleDailyWeatherNews.setChecked(DailyNewsPreference.isEnabled(m()));
        toggleDarkBackground.setChecked(SharedPreference.getBoolean(k(), "KEY_DARK_BACKGROUND_ENABLE", false));
    }

    public void setupViews() {
        TextView tvVersion = (TextView) rootView.findViewById(R.id.tv_version);
        try {
            PackageInfo pInfo = m().getPackageManager().getPackageInfo(m().getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersion.setText(n().getString(R.string.app_version) + " " + version);
        } catch (Exception e) {
            //do nothing
        }
        LinearLayout llNavigation = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = (LinearLayout) rootView.findViewById(R.id.llHome);
        LinearLayout llShare = (LinearLayout) rootView.findViewById(R.id.llShare);
        LinearLayout llRate = (LinearLayout) rootView.findViewById(R.id.llRate);
        LinearLayout llMoreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = (LinearLayout) rootView.findViewById(R.id.llLocation);
        LinearLayout llGetFullVersion = (LinearLayout) rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llWeatherRadar = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llUnitSettings = (LinearLayout) rootView.findViewById(R.id.ll_unit_settings);
        LinearLayout llReportProblem = (LinearLayout) rootView.findViewById(R.id.ll_report_problem);
        LinearLayout llWidget = (LinearLayout) rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout llLanguageSetting = (LinearLayout) rootView.findViewById(R.id.ll_languages_settings);
        View ivAutoStartDescription = rootView.findViewById(R.id.iv_auto_start_description);
        rlAutoStartManager.setVisibility(View.GONE);
        if (hideRate) llRate.setVisibility(View.GONE);

        rlGetFullVersion = rootView.findViewById(R.id.rl_get_full_version);
        toggleLockScreen = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        toggleDailyNotification = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        toggleOngoingNotification = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);
        toggleDailyWeatherNews = (ToggleButton) rootView.findViewById(R.id.tg_daily_weather_news);
        toggleDarkBackground = (ToggleButton) rootView.findViewById(R.id.tg_dark_background);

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

        llWeatherRadar.setVisibility(View.GONE);
        rootView.findViewById(R.id.rl_dark_background).setVisibility(View.GONE);

        // A missing or unreadable KEY_SETTINGS falls back to a default Settings.
        Settings data = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new TypeToken<Settings>() {}.getType(), m());
        if (data == null) {
            data = new Settings();
        }

        boolean isRemember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", m()));
        // With notifications blocked the daily toggle cannot be tapped, and the ongoing toggle
        // starts unchecked unless the branch below overrides it.
        if (notificationChecker.isNotificationEnabled()) {
            toggleDailyNotification.setClickable(true);
            toggleOngoingNotification.setChecked(true);
        } else {
            toggleDailyNotification.setClickable(false);
            toggleOngoingNotification.setChecked(false);
        }

        if (isRemember) {
            toggleDailyNotification.setChecked(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", m()));
            toggleOngoingNotification.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING",m())));
            toggleLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN",m()));
        } else {
            toggleDailyNotification.setChecked(data.isDailyNotification);
            toggleOngoingNotification.setChecked(data.isOngoingNotification);
            toggleLockScreen.setChecked(data.isLockScreen);
        }

        // Listeners are attached only after the initial setChecked calls above, so restoring saved
        // state here never starts services, shows dialogs or writes preferences.
        toggleLockScreen.setOnCheckedChangeListener(this::onLockScreenToggled);
        toggleDailyNotification.setOnCheckedChangeListener(this::onDailyNotificationToggled);
        toggleOngoingNotification.setOnCheckedChangeListener(this::onOngoingNotificationToggled);
        toggleDailyWeatherNews.setOnCheckedChangeListener(this::onDailyNewsToggled);
        toggleDarkBackground.setOnCheckedChangeListener(this::onDarkBackgroundToggled);

        hideAdsIfNeeded();
    }

    private void onLockScreenToggled(CompoundButton buttonView, boolean isChecked) {
        // The flag is one-shot and only this listener clears it. CompoundButton calls the listener
        // only when the checked state really changes, so a setChecked that leaves the state as it
        // was leaves the flag set for the next toggle.
        if (suppressLockSwitch) {
            suppressLockSwitch = false;
            return;
        }
        if (!isChecked) {
            // Unchecking does not save anything here. The dialog's turn-off button stores false
            // and stops the service, and its keep button puts the toggle back.
            showLockScreenOffDialog();
        } else if (WeatherUtils.hasOverlayPermission(m())) {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, m());
            startLockScreenService();
        } else {
            // Without overlay permission nothing is saved or started here, although the toggle now
            // shows checked.
            WeatherUtils.requestOverlayPermission(m());
        }
    }

    private void onDailyNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        // If notifications are blocked the toggle still changes, but no alarm is set and no
        // preference is written.
        if (notificationChecker.isNotificationEnabled()) {
            if (isChecked) {
                NotificationAlarms.enableDailyNotification(m());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", m());
            } else {
                NotificationAlarms.disableDailyNotification(m());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", m());
            }
        } else {
            Toast.makeText(m(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    private void onOngoingNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        if (notificationChecker.isNotificationEnabled()) {
            if (isChecked) {
                // Scheduled only when missing, so turning the toggle on repeatedly does not add
                // duplicate jobs.
                if (!WeatherUtils.isOngoingJobScheduled(k())) {
                    OngoingNotificationJob.scheduleOngoingNotification();
                }
                NotificationAlarms.startOngoingNotification(m());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, m());
            } else {
                NotificationAlarms.stopOngoingNotification(m());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, m());
            }
        } else {
            Toast.makeText(m(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    private void onDailyNewsToggled(CompoundButton buttonView, boolean isChecked) {
        // The isEnabled checks make this handler do nothing when the toggle is only mirroring
        // stored state. Unchecking shows the dialog, which re-checks the toggle while the
        // preference is still true (no-op). Confirming clears the preference before unchecking
        // (no-op again).
        if (isChecked) {
            if (!DailyNewsPreference.isEnabled(m())) {
                DailyNewsPreference.setEnabled(m(), true);
                if (!RuntimePermissions.checkOverlayPermission(m())) {
                    showOverlayPermissionDialog();
                }
            }
        } else {
            if (DailyNewsPreference.isEnabled(m())) {
                showTurnOffNewsDialog();
            }
        }
    }

    private void onDarkBackgroundToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            SharedPreference.setBoolean(k(), "KEY_DARK_BACKGROUND_ENABLE", true);
            // Both branches post the same event, so receivers have to read
            // KEY_DARK_BACKGROUND_ENABLE to learn the new value.
            EventBus.a().c(Event.DARK_BACKGROUND_ENABLE);
        } else {
            SharedPreference.setBoolean(k(), "KEY_DARK_BACKGROUND_ENABLE", false);
            EventBus.a().c(Event.DARK_BACKGROUND_ENABLE);
        }
        WeatherUtils.notifySettingsChanged(k());
    }

    public void showOverlayPermissionDialog() {
        // Shown only while daily news is on and overlay permission is still missing.
        if (DailyNewsPreference.isEnabled(m()) && !WeatherUtils.hasOverlayPermission(m())) {
            // Stops a second permission dialog from stacking on one that is already showing.
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            dialog = new MaterialDialog.Builder(m())
                    .a(R.string.lbl_today_weather_news)
                    .b(R.string.lbl_description_today_weather_news_permission)
                    .d(R.string.button_cancel)
                    .c(R.string.lbl_grant)
                    .a(this::onOverlayPermissionConfirmed)
                    .b();
            dialog.show();
        }
    }

    private void onOverlayPermissionConfirmed(MaterialDialog materialDialog, DialogAction dialogAction) {
        RuntimePermissions.requestOverlayPermission(m());
    }

    public void showTurnOffNewsDialog() {
        // Put the toggle back to on while the user decides. The preference is still enabled, so
        // onDailyNewsToggled ignores this change.
        toggleDailyWeatherNews.setChecked(true);
        new MaterialDialog.Builder(m())
                .a(R.string.lbl_daily_weather_news)
                .b(R.string.lbl_confirm_turn_off_weather_news)
                .d(R.string.txt_turn_off)
                .b(this::onTurnOffNewsConfirmed)
                .c(R.string.txt_keep)
                .b().show();
    }

    private void onTurnOffNewsConfirmed(MaterialDialog materialDialog, DialogAction dialogAction) {
        DailyNewsPreference.setEnabled(m(), false);
        // The preference is cleared first so the listener sees it disabled and does not reopen the
        // dialog.
        toggleDailyWeatherNews.setChecked(false);
    }

    public void hideAdsIfNeeded() {
        // With FULL_VERSION set, the get-full-version row is hidden.
        if (FeatureFlags.FULL_VERSION) {
            rlGetFullVersion.setVisibility(View.GONE);
        }
    }

    private void startLockScreenService() {
        Toast.makeText(m(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent service = new Intent(m(), ServiceLockScreen.class);
        m().startService(service);
    }

    private void showLockScreenOffDialog() {
        new MaterialDialog.Builder(m())
                .a(false)
                .b(R.string.txt_off_lock_screen)
                .c(R.string.txt_turn_off)
                .a(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        m().stopService(new Intent(m(), ServiceLockScreen.class));
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, m());
                    }
                })
                .d(R.string.txt_keep)
                .b(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // Raise the flag before re-checking so onLockScreenToggled does not act on
                        // this change.
                        suppressLockSwitch = true;
                        toggleLockScreen.setChecked(true);
                    }
                })
                .b()
                .show();
    }

    private void notifyNavigationListener(NavigationAction action) {
        // With no listener set, navigation clicks are dropped.
        if (listener != null)
            listener.onNavigation(action);
    }

    private void showUnitSettingsDialog() {
        FragmentTransaction ft = m().f().a();
        Fragment prev = m().f().a("dialog");
        if (prev != null) {
            ft.a(prev);
        }
        // The same "dialog" tag is used for the lookup above and when showing UnitSettingsDialog.
        ft.a("dialog");
        // UnitSettingsDialog is shown 500 ms after the click.
        new Handler().postDelayed(() -> showUnitDialog(ft), 500);
    }

    private static void showUnitDialog(FragmentTransaction ft) {
        UnitSettingsDialog dialog = UnitSettingsDialog.newInstance();
        dialog.a(ft, "dialog");
    }

    private void showLanguageDialog(String country) {
        String[] languageListSplit = k().getResources().getStringArray(R.array.key_language_support);
        List<String> listLenguage = new ArrayList<>();
        String languageSelected = k().getString(R.string.lbl_auto);
        String loadLanguageKey = WeatherUtils.getLanguageForCountry(k(), country);
        boolean isFoundCurrentLanguage = false;
        for (String language : languageListSplit) {
            // A key with a region part is split into language and country, e.g. "pt-BR" gives new
            // Locale("pt", "BR").
            String[] languageSplit = language.split("-");
            Locale locale;
            if (languageSplit.length > 1) {
                locale = new Locale(languageSplit[0], languageSplit[1]);
            } else {
                locale = new Locale(language);
            }
            if (language.equalsIgnoreCase(LocaleHelper.getLanguage(k()))) {
                languageSelected = locale.getDisplayName(locale);
            }
            // English is left out of the sorted part because it is always inserted near the top
            // below.
            if (!language.equalsIgnoreCase("en")) {
                if (language.equalsIgnoreCase(loadLanguageKey)) {
                    isFoundCurrentLanguage = true;
                }
                listLenguage.add(WeatherUtils.formatLanguageName(locale.getDisplayName(locale)));
            }
        }

        // Final order: index 0 is Auto, index 1 is English, then the country's language if it is
        // supported, then the rest sorted. Example with keys en, fr, de and country language fr:
        // Auto, English, fr, de, fr. The country's language therefore also stays in its sorted
        // place.
        Collections.sort(listLenguage);

        if (!loadLanguageKey.equalsIgnoreCase("en") && isFoundCurrentLanguage) {
            Locale locale = new Locale(loadLanguageKey);
            listLenguage.add(0, WeatherUtils.formatLanguageName(locale.getDisplayName(locale)));
        }

        listLenguage.add(0, WeatherUtils.formatLanguageName(new Locale("en").getDisplayName(new Locale("en"))));
        listLenguage.add(0, WeatherUtils.formatLanguageName(k().getString(R.string.lbl_auto)));

        // The comparison ignores case. If no entry matches the current language, Auto at index 0
        // is preselected.
        int position = 0;
        for (int i = 0; i < listLenguage.size(); i++) {
            String value = listLenguage.get(i);
            if (value.equalsIgnoreCase(languageSelected)) {
                position = i;
                break;
            }
        }

        LocaleHelper.getLanguage(k());
        int currentPostion = position;
        new MaterialDialog.Builder(k())
                .a(R.string.lbl_select_language)
                .a(listLenguage)
                .a(position, this::acceptSingleChoice)
                .c(R.string.Done)
                .a((materialDialog, dialogAction) -> {
                    // Nothing is saved unless the selection moved from the preselected index.
                    if (materialDialog.h() != currentPostion) {
                        if (materialDialog.h() == 0) {
                            LocaleHelper.setLanguage(k(), "auto");
                            showRestartDialog();
                            return;
                        }
                        // The chosen name is mapped back to a key by matching each supported
                        // locale's own display name, ignoring case. If none matches, nothing is
                        // saved and no restart happens.
                        String languageData = listLenguage.get(materialDialog.h());
                        for (String language : languageListSplit) {
                            String[] languageSplit = language.split("-");
                            Locale locale;
                            if (languageSplit.length > 1) {
                                locale = new Locale(languageSplit[0], languageSplit[1]);
                            } else {
                                locale = new Locale(language);
                            }
                            if (languageData.equalsIgnoreCase(locale.getDisplayName(locale))) {
                                LocaleHelper.setLanguage(k(), language);
                                showRestartDialog();
                                break;
                            }
                        }
                    }
                }).c();
    }

    /**
     * Returning true lets the radio selection change. The chosen index is read when Done is
     * pressed.
     */
    private static boolean acceptSingleChoice(MaterialDialog materialDialog, View itemView, int position, CharSequence text) {
        return true;
    }

    private void showRestartDialog() {
        MaterialDialog loading = new MaterialDialog.Builder(k())
                .b(R.string.msg_restart_to_change_config)
                .a(false)
                .b(false)
                .c();
        // The notice stays up for 3000 ms before the app restarts.
        new Handler().postDelayed(() -> restartApp(loading), 3000);
    }

    private void restartApp(MaterialDialog loading) {
        loading.dismiss();

        // The ongoing notification is posted again only when its toggle is on.
        if (toggleOngoingNotification.isChecked())
            NotificationAlarms.startOngoingNotification(k());

        WeatherUtils.notifySettingsChanged(k());

        Intent mStartActivity = new Intent(k(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK starts MainActivity in a fresh task, replacing every
        // activity in the old one.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        k().startActivity(mStartActivity);
    }

    @SuppressLint("CheckResult")
    void requestLanguageList() {
        // SIM/network country first, then the country looked up by IP; "US" if neither gives one
        g_2.a(fetchSimCountry(), fetchCountryByIp())
                .a(s -> !TextUtils.isEmpty(s))
                .b("US")
                .b(a.a.i.a_2.b())
                .a(a.a.a.b.a_2.a())
                .a(this::onCountryResolved, this::onCountryError);
    }

    private void onCountryResolved(String country) {
        showLanguageDialog(country);
    }

    private void onCountryError(Throwable throwable) {
        // Any lookup error still opens the dialog, using "US" as the country.
        showLanguageDialog("US");
    }

    public g_2<String> fetchCountryByIp() {
        return g_2.a((i_2<String>) this::emitCountryByIp);
    }

    private void emitCountryByIp(h_2 observableEmitter) {
        try {
            String countryCodeByIp = SharedPreference.getString(k(), "KEY_COUNTRY_CODE_BY_IP", "");
            // A cached code is emitted as stored. Only a fresh response is lowercased.
            if (!countryCodeByIp.isEmpty()) {
                observableEmitter.a(countryCodeByIp);
            } else {
                try {
                    HttpClient httpClient = new HttpClient();
                    String urlLocation = "http://gsp1.apple.com/pep/gcc";
                    String response = httpClient.get(urlLocation);
                    if (response != null && !response.isEmpty()) {
                        // Only a non-empty response is cached, so an empty reply is fetched again
                        // next time.
                        SharedPreference.setString(k(), "KEY_COUNTRY_CODE_BY_IP", response);
                    }
                    // A null response throws here and the inner catch absorbs it, so nothing is
                    // emitted before completion.
                    observableEmitter.a(response.toLowerCase());
                } catch (Exception e) {
                    // do nothing
                }
            }
        } catch (Exception e) {
            observableEmitter.a("");
        }
        observableEmitter.I_();
    }

    private g_2<String> fetchSimCountry() {
        return g_2.a((i_2<String>) this::emitSimCountry);
    }

    private void emitSimCountry(h_2 observableEmitter) {
        try {
            String networkCountryIso;
            TelephonyManager tm = (TelephonyManager) k().getSystemService(Context.TELEPHONY_SERVICE);
            String simCountryIso = tm.getSimCountryIso();
            // Only two-letter ISO 3166 codes are accepted, e.g. "US" becomes "us". Locale.US keeps
            // the lowercasing independent of the device locale.
            if (simCountryIso != null && simCountryIso.length() == 2) {
                observableEmitter.a(simCountryIso.toLowerCase(Locale.US));
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                networkCountryIso = tm.getNetworkCountryIso();
                if (networkCountryIso != null && networkCountryIso.length() == 2) {
                    observableEmitter.a(networkCountryIso.toLowerCase(Locale.US));

                }
            }
        } catch (Exception e) {
            // An empty string emitted on failure is dropped by the isEmpty filter in
            // requestLanguageList.
            observableEmitter.a("");
        }
        // Completion is signalled even when no code was emitted, so an unusable SIM or network
        // value produces nothing rather than an error.
        observableEmitter.I_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1102) {
            if (!WeatherUtils.hasOverlayPermission(m())) {
                UtilsLib.showToast(m(), m().getString(R.string.lbl_alert_overlay_permission_denied));
                // Uncheck without running the lock-screen handler, which would otherwise open the
                // turn-off dialog.
                suppressLockSwitch = true;
                toggleLockScreen.setChecked(false);
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, m());
                startLockScreenService();
            }
        }
    }

    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Raise the flag so resyncing the toggle from the stored preference does not run the
            // lock-screen handler.
            suppressLockSwitch = true;
            toggleLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
            toggleDailyNotification.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
        }
    };

    @Override
    public void y() {
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered. The catch absorbs that.
            m().unregisterReceiver(unlockReceiver);
        } catch (Exception e) {
            // do nothing
        }
        super.y();
    }

    /**
     * Actions that leave the menu notify the listener with null, so implementations must accept a
     * null action. The auto-start help icon does not notify at all.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llHome:
                notifyNavigationListener(NavigationAction.HOME);
                break;
            case R.id.llShare:
                notifyNavigationListener(null);
                StoreIntentHelper.shareApp(m());
                break;
            case R.id.llRate:
                notifyNavigationListener(null);
                StoreIntentHelper.openStoreListing(m());
                break;
            case R.id.llLocation:
                notifyNavigationListener(NavigationAction.MANAGER_LOCATION);
                break;
            case R.id.ll_get_full_version:
                notifyNavigationListener(null);
                StoreIntentHelper.openDeveloperSite(m());
                break;
            case R.id.llWeatherRadar:
                notifyNavigationListener(NavigationAction.WEATHER_FORECAST);
                break;
            case R.id.llMoreApp:
                notifyNavigationListener(null);
                StoreIntentHelper.openStoreWithSuffix(m());
                break;
            case R.id.ll_report_problem:
                notifyNavigationListener(null);
                StoreIntentHelper.sendFeedbackEmail(k());
                break;
            case R.id.ll_unit_settings:
                notifyNavigationListener(null);
                showUnitSettingsDialog();
                break;
            case R.id.ll_weather_widgets:
                notifyNavigationListener(null);
                startActivity(new Intent(k(), AppWidgetsGuideActivity.class));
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
    public void g() {
        super.g();
        unbinder.unbind();
    }

    @OnClick(R.id.rl_auto_start_manager)
    public void onViewClicked() {
        ActionHelper.openAutoStartManager(k(), null);
    }

    private void showAutoStartDialog() {
        new MaterialDialog.Builder(k())
                .b(R.string.lbl_enable_auto_start_content)
                .c(R.string.lbl_ok_got_it).b().show();
    }

    public interface NavigationListener {
        void onNavigation(NavigationAction action);
    }
}
