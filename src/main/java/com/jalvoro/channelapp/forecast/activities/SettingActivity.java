/*
 * First-run settings screen that collects the temperature unit, time format, lock screen,
 * notification and wind speed choices into one Settings object and saves them when Done is tapped.
 * If a remembered flag is already stored, it goes straight to MainActivity without showing the
 * form. While the form is shown, it guesses defaults from the device's time and date formats and
 * from a country code obtained by an IP location request. Done writes each choice to preferences,
 * turns the daily and ongoing notification alarms on or off, refreshes widgets and opens
 * MainActivity. Some alarm request codes are shared between the schedule and cancel methods, so
 * those codes must stay in step.
 */
package com.jalvoro.channelapp.forecast.activities;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jalvoro.channelapp.forecast.MainActivity;
import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.network.HttpClient;
import com.jalvoro.channelapp.forecast.network.LocationLoader;
import com.jalvoro.channelapp.forecast.network.RequestType;
import com.jalvoro.channelapp.forecast.news.DailyNewsPreference;
import com.jalvoro.channelapp.forecast.util.CountryCodes;
import com.jalvoro.channelapp.forecast.util.DateFormats;
import com.jalvoro.channelapp.forecast.util.NotificationPermissionChecker;
import com.jalvoro.channelapp.forecast.util.StoreIntentHelper;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.models.LocationNetwork;
import com.jalvoro.channelapp.forecast.models.Settings;
import com.jalvoro.channelapp.forecast.job.OngoingNotificationJob;
import com.jalvoro.channelapp.forecast.models.WindSpeed;
import com.jalvoro.channelapp.forecast.service.AlarmService;
import com.jalvoro.channelapp.forecast.receiver.AlarmOngoingNotification;
import com.jalvoro.channelapp.forecast.weather.WeatherConstants;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class SettingActivity extends BaseActivity {

    private TextView windSpeedView;
    private View windSpeedLayout;
    private ToggleButton lockToggle, temperatureToggle, timeFormatToggle;

    /**
     * Holds the current toggle states until Done saves them. The toggle listeners and the
     * auto-detection code both write into it.
     */
    private Settings settings = new Settings();
    private NotificationPermissionChecker notificationChecker;
    /**
     * Becomes true once an IP location reply with a country code arrives. After that, onResume
     * stops asking for the location.
     */
    private boolean countryCodeRead = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher start that lands on top of a running task is dropped, so the existing task is
        // shown instead of a second settings screen.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
            return;
        }
        setContentView(R.layout.activity_setting);
        StoreIntentHelper.storeLinkSuffix = "";
        // The first-install flag defaults to true, so the daily news setup runs only once and the
        // flag is then stored as false.
        if (PreferenceHelper.getBoolean(getContext(), "KEY_FIRST_APP_INSTALLED", true)) {
            DailyNewsPreference.initOnFirstInstall(getContext());
            PreferenceHelper.saveBoolean(getContext(), "KEY_FIRST_APP_INSTALLED", false);
        }
        // Started before the remembered check, so the country code is fetched even when this
        // screen redirects at once.
        loadCountryCode();
        // On a redirect none of the views below are bound, so the rest of onCreate is skipped.
        if (redirectIfRemembered()) {
            return;
        }
        notificationChecker = new NotificationPermissionChecker(getContext());
        TextView tvDone = findViewById(R.id.tvDone);

        temperatureToggle = findViewById(R.id.tgTemperature_setting);
        timeFormatToggle = findViewById(R.id.tg_format_time_setting);
        lockToggle = findViewById(R.id.tgLock_settings);
        windSpeedView = findViewById(R.id.tv_wind_speed_format);
        windSpeedLayout = findViewById(R.id.rl_wind_speed_format);

        ToggleButton tgNotification = findViewById(R.id.tgNotifi_settings);
        ToggleButton tgOngoingNotification = findViewById(R.id.tg_notifi_second_settings);

        // Runs after the toggles are bound, because detection may check timeFormatToggle. Checking
        // it also fires its listener.
        detectDefaultTimeFormat();
        detectDateFormat();

        // A stored unit name that is not a WindSpeed constant makes valueOf throw. Kmh is used
        // only when nothing is stored.
        windSpeedView.setText(WeatherUtils.formatWindSpeed(getContext(), WindSpeed.valueOf(SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()))));

        assert temperatureToggle != null;

        temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isTemperatureF = isChecked;
            }
        });

        assert timeFormatToggle != null;
        timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isTimeFormat12 = isChecked;
            }
        });
        lockToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the toggle on requests the overlay permission when it is missing.
                // onActivityResult unchecks it again for request code 1102 if the permission is
                // still absent.
                if (isChecked && !WeatherUtils.canDrawOverlays(SettingActivity.this)) {
                    WeatherUtils.requestOverlayPermission(SettingActivity.this);
                }
                settings.isLockScreen = isChecked;
            }
        });
        tgNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isDailyNotification = isChecked;
            }
        });
        tgOngoingNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isOngoingNotification = isChecked;
            }
        });
        // Without notification permission, both notification toggles are unclickable, so their
        // stored choices stay false unless set elsewhere.
        if (notificationChecker.isNotificationAllowed()) {
            tgNotification.setClickable(true);
            tgOngoingNotification.setClickable(true);
        } else {
            tgNotification.setClickable(false);
            tgOngoingNotification.setClickable(false);
        }
        windSpeedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWindSpeedDialog();
            }
        });

        assert tvDone != null;
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.animator.slidein_left, R.animator.slideout_left);
                // Each preference is written before alarms are set and widgets refresh, so those
                // steps can read the new values.
                PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, getContext());
                // Storing "true" here makes redirectIfRemembered skip this screen on later
                // launches.
                PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", BaseActivity.getInstance());
                PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", getContext());

                // These three choices are stored as the strings "true" or "false", while the
                // others use boolean setters.
                PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", settings.isTimeFormat12 + "", BaseActivity.getInstance());
                PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", settings.isTemperatureF + "", BaseActivity.getInstance());
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen, getContext());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", settings.isDailyNotification + "", getContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", settings.isOngoingNotification, getContext());
                PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getContext());
                // When permission is missing, the daily and ongoing blocks each leave their alarms
                // unchanged and each shows the same toast.
                if (notificationChecker.isNotificationAllowed()) {
                    if (settings.isDailyNotification) {
                        scheduleDailyNotifications();
                    } else {
                        cancelDailyNotifications();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }

                if (notificationChecker.isNotificationAllowed()) {
                    if (settings.isOngoingNotification) {
                        scheduleOngoingNotification();
                    } else {
                        cancelOngoingNotification();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }

                // The widgets are redrawn after the new preferences are written, so they show the
                // chosen units and formats.
                WeatherUtils.updateWidgets(getContext());

                finish();
            }
        });
    }

    @SuppressLint("CheckResult")
    public void loadCountryCode() {
        // The subscriber ignores the emitted code. The useful effect is the preference written on
        // the io thread inside fetchCountryCode.
        Observable.create(this::fetchCountryCode)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(data -> {
                });
    }

    private void fetchCountryCode(ObservableEmitter emitter) {
        try {
            HttpClient httpClient = new HttpClient();
            //run api to get country code base on ip
            String code = httpClient.get("http://gsp1.apple.com/pep/gcc");
            // Only a non-empty reply is stored. A null reply makes toLowerCase throw, so the catch
            // emits an empty string instead.
            if (code != null && !code.isEmpty()) {
                SharedPreference.setString(getContext(), "KEY_COUNTRY_CODE_BY_IP", code);
            }
            emitter.onNext(code.toLowerCase());
        } catch (Exception e) {
            emitter.onNext("");
        }
        emitter.onComplete();
    }

    public void detectDefaultTimeFormat() {
        try {
            // Formats the current time with the device's time format. A 12-hour result such as
            // "3:45 PM" contains a space, while a 24-hour one such as "15:45" does not, so it
            // leaves the toggle unchecked.
            String defaultTimeFormat = DateFormat.getTimeFormat(getApplicationContext()).format(System.currentTimeMillis()).trim();
            if (defaultTimeFormat.contains(" ")) {
                settings.isTimeFormat12 = true;
                timeFormatToggle.setChecked(true);
            }
            DebugLog.loge("defaultTimeFormat: " + defaultTimeFormat);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public void detectDateFormat() {
        try {
            String defaultFormat = android.provider.Settings.System.getString(getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
            // Uses the system date format setting when one is set, and otherwise the locale's
            // medium date format, to render today's date.
            String formatString = (TextUtils.isEmpty(defaultFormat)
                    ? DateFormat.getMediumDateFormat(getApplicationContext()) :
                    new SimpleDateFormat(defaultFormat)).format(System.currentTimeMillis()).trim();
            DebugLog.loge("currentTime: " + formatString);
            // Each known pattern formats the same moment, and the first one whose text matches is
            // saved as DATE_FORMAT. If none matches, the stored value is left unchanged.
            for (int i = 0; i < DateFormats.formats.length; i++) {
                String dateFormat = DateFormats.formats[i];
                String currentTime = UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat);
                if (currentTime.trim().equals(formatString)) {
                    SharedPreference.setString(this, "DATE_FORMAT", dateFormat);

                    DebugLog.loge("Date pattern: " + dateFormat);

                    return;
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


    private void showWindSpeedDialog() {
        List<String> units = WindSpeed.getList(getContext());
        String lastSelected = SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        // The loop keeps the last matching enum position. A stored name that matches nothing
        // preselects index 0.
        int selectedIndex = 0;
        for (int i = 0; i < WindSpeed.values().length; i++) {
            if (lastSelected.equals(WindSpeed.values()[i].toString())) {
                selectedIndex = i;
            }
        }
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getContext())
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(units)
                .itemsCallbackSingleChoice(selectedIndex, (materialDialog, view, i, charSequence) -> onWindSpeedSelected(materialDialog, view, i, charSequence))
                .negativeText(R.string.button_cancel)
                .build().show();
    }

    private boolean onWindSpeedSelected(final com.afollestad.materialdialogs.MaterialDialog dialog, android.view.View itemView, final int which, CharSequence text) {
        // The dialog index is mapped by fixed position to Mph, Kmh, Ms, Knot and Fts. Any other
        // index stores nothing, and true is returned for every index.
        if (which == 0) {
            SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
            windSpeedView.setText(WeatherUtils.formatWindSpeed(getContext(), WindSpeed.Mph));
        } else if (which == 1) {
            SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
            windSpeedView.setText(WeatherUtils.formatWindSpeed(getContext(), WindSpeed.Kmh));
        } else if (which == 2) {
            SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Ms.toString());
            windSpeedView.setText(WeatherUtils.formatWindSpeed(getContext(), WindSpeed.Ms));
        } else if (which == 3) {
            SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Knot.toString());
            windSpeedView.setText(WeatherUtils.formatWindSpeed(getContext(), WindSpeed.Knot));
        } else if (which == 4) {
            SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Fts.toString());
            windSpeedView.setText(WeatherUtils.formatWindSpeed(getContext(), WindSpeed.Fts));
        }
        return true;
    }

    public boolean redirectIfRemembered() {
        // parseBoolean gives true only for "true" in any letter case, and false for null or any
        // other value.
        boolean rememberedSettings = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", this));
        if (rememberedSettings) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A location passed in from a widget is handed on to MainActivity, together with
            // KEY_HAS_WIDGET, so the redirect keeps the widget's context.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("KEY_LOCATION_WIDGET")) {
                intent.putExtra("KEY_LOCATION_WIDGET", getIntent().getExtras().getString("KEY_LOCATION_WIDGET"));
                intent.putExtra("KEY_HAS_WIDGET", true);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        } else {
            // Only reached when no remembered settings exist, before the form is built.
            WeatherUtils.prepareFirstLaunch(getContext());
        }
        return rememberedSettings;
    }

    @Override
    public void onSuccess(RequestType requestType, String result, String url) {
        super.onSuccess(requestType, result, url);
        boolean found = false;
        // Only IP location replies that contain "country_code" are parsed. Any parse failure is
        // ignored, and countryCodeRead has already been set by then.
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
            if (result.contains("country_code")) {
                countryCodeRead = true;
                try {
                    Gson gson = new Gson();
                    JsonObject jobj = gson.fromJson(result, JsonObject.class);
                    LocationNetwork currentLocation = gson.fromJson(jobj, new TypeToken<LocationNetwork>() {
                    }.getType());
                    String countryCode = currentLocation.country_code;

                    // If the country is in the Fahrenheit list, both the Settings field and the
                    // toggle are switched to Fahrenheit. Otherwise the temperature choice is left
                    // as it is.
                    for (int i = 0; i < CountryCodes.FAHRENHEIT_COUNTRY_CODES.length; i++) {
                        if (CountryCodes.FAHRENHEIT_COUNTRY_CODES[i].equals(countryCode)) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        settings.isTemperatureF = true;
                        temperatureToggle.setChecked(true);
                    } else {
                        found = false;
                        for (int i = 0; i < CountryCodes.IMPERIAL_COUNTRY_CODES.length; i++) {
                            if (CountryCodes.IMPERIAL_COUNTRY_CODES[i].equals(countryCode)) {
                                found = true;
                                break;
                            }
                        }

                    }
                } catch (Exception e) {

                }
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume until a country is read, so a later return keeps the user's choice.
        if (!countryCodeRead) {
            // The reply arrives through onSuccess, because this activity is passed in as the
            // callback.
            new LocationLoader(this).requestCurrentLocation(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void scheduleOngoingNotification() {
        Intent intent = new Intent(getContext(), AlarmOngoingNotification.class);
        AlarmManager manager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // cancelOngoingNotification and NotificationAlarms use this intent and code 102, so both match this
        // alarm. The first run is now, then every half hour.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 102, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        // Because the first trigger time is the current moment, the broadcast fires at once and
        // then repeats.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
        // The job, as the drawer schedules it, outlives a reboot; the alarm does not.
        OngoingNotificationJob.scheduleOngoingNotification();
    }

    private void cancelOngoingNotification() {
        Intent intent = new Intent(getContext(), AlarmOngoingNotification.class);

        AlarmManager manager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // PendingIntent matching ignores extras and flags, so this rebuilt intent with the same
        // code finds the scheduled alarm. The job set by scheduleOngoingNotification is cancelled
        // as well.
        manager.cancel(PendingIntent.getBroadcast(getContext(), 102, intent,
                PendingIntent.FLAG_CANCEL_CURRENT));
        OngoingNotificationJob.cancelOngoingNotification();
    }

    private void scheduleDailyNotifications() {
        // Three separate alarms, with request codes 111, 112 and 113, at 6:00, 12:00 and 18:00.
        // cancelDailyNotifications uses the same three codes.
        scheduleAlarm(111, 6, 0, 0);
        scheduleAlarm(112, 12, 0, 0);
        scheduleAlarm(113, 18, 0, 0);

    }

    private void scheduleAlarm(int id, int hour, int minute, int second) {
        // Each alarm's intent carries its hour, and the request code keeps the three
        // PendingIntents apart. FLAG_CANCEL_CURRENT replaces an older one with the same code.
        Intent intent = new Intent(this, AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hour);
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(this, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        // The milliseconds stay at today's values. If the hour has already passed, the first
        // trigger is tomorrow, then every 24 hours (86,400,000 ms).
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // Example: at 13:30 the 12:00 slot is already past, so the first trigger moves to 12:00
        // tomorrow, while 18:00 still fires today.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        long triggerTime = calendar.getTimeInMillis();
        manager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, AlarmManager.INTERVAL_HOUR * 24, pendingIntent);
    }

    private void cancelDailyNotifications() {
        Intent intent = new Intent(this, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // The intents here lack the HOUR_OF_DAY extra, but extras are not used for matching, so
        // only the request codes and the target service decide which alarm is cancelled.
        alarmManager.cancel(PendingIntent.getService(this, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(this, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(this, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1102 is treated as the overlay permission result. If the permission is
        // still missing, unchecking the toggle also resets settings.isLockScreen through its
        // listener.
        if (requestCode == 1102) {
            if (!WeatherUtils.canDrawOverlays(this)) {
                lockToggle.setChecked(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected synchronized void finishOnce() {
        // super.finishOnce finishes only the first time, but finish() here then runs on every
        // call.
        super.finishOnce();
        finish();
    }
}
