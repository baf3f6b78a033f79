/*
 * Lets the user choose the temperature scale, clock format, date format and the units for wind
 * speed, pressure and precipitation, and stores them when Done is pressed. loadPreferences copies
 * the stored values into the fields and labels, both when the view is built and again on every
 * resume. The toggles and the picker dialogs change only those fields and their labels, so nothing
 * is stored until saveSettings runs. saveSettings writes each value, calls the matching notifier
 * and refreshes widgets. It also restarts the ongoing notification if the temperature or clock
 * choice changed, then closes through the activity's back handling.
 */
package com.jalvoro.channelapp.forecast.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.util.DateFormats;
import com.jalvoro.channelapp.forecast.util.NotificationAlarms;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.models.Precipitation;
import com.jalvoro.channelapp.forecast.models.Pressure;
import com.jalvoro.channelapp.forecast.models.WindSpeed;
import com.jalvoro.channelapp.forecast.weather.WeatherConstants;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The unit settings dialog fragment.
 *
 */
public class UnitSettingsDialog extends DialogFragment implements View.OnClickListener {
  private View rootView;

  private ToggleButton temperatureToggle;
  /**
   * The host activity, taken in onCreate; bindViews and loadPreferences use it, so both need
   * onCreate to have run first.
   */
  private Context context;
  /**
   * Pending choices: these fields hold the user's edits and are written to storage only by
   * saveSettings.
   */
  boolean fahrenheit = false;
  boolean time12h = false;
  private ToggleButton timeFormatToggle;
  private TextView dateFormatView;
  private TextView distanceFormatView;
  private TextView pressureFormatView;
  private TextView precipitationFormatView;
  /**
   * Empty or "SYSTEM_DATE_FORMAT" both mean the system format; any other value is a pattern from
   * DateFormats.formats.
   */
  String dateFormat = "";
  String windSpeedUnit = "";
  String pressureUnit = "";
  String precipitationUnit = "";

  /**
   * Picker labels, built on the first opening of each picker and reused after that.
   */
  private List<String> windSpeedUnits;
  private List<String> pressureUnits;
  private List<String> precipitationUnits;


  /**
   * Instantiates a new Unit settings dialog.
   */
  public static UnitSettingsDialog newInstance() {
    UnitSettingsDialog fragment = new UnitSettingsDialog();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Taken before super.onCreate so it is already set when any later callback runs.
    context = getActivity();
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // bindViews must come first, because loadPreferences writes into the views it finds.
    rootView = inflater.inflate(R.layout.dialog_unit_settings, container, false);
    bindViews();
    loadPreferences();
    // Removes the dialog's title bar; window features have to be requested before the dialog's
    // content is set, which happens after this view is returned.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    return rootView;
  }

  private void bindViews() {
    temperatureToggle = rootView.findViewById(R.id.tg_temperature);
    timeFormatToggle = rootView.findViewById(R.id.tg_time_format);
    dateFormatView = rootView.findViewById(R.id.tv_date_format);
    pressureFormatView = rootView.findViewById(R.id.tv_pressure_format);
    precipitationFormatView = rootView.findViewById(R.id.tv_precipitation_format);
    distanceFormatView = rootView.findViewById(R.id.tv_distance_format);
    TextView precipitationTitle = rootView.findViewById(R.id.tv_precipitation);

    View distanceFormatContainer = rootView.findViewById(R.id.rl_distance_format);
    View pressureFormatContainer = rootView.findViewById(R.id.rl_pressure_format);
    View precipitationFormatContainer = rootView.findViewById(R.id.rl_precipitation_format);
    View dateFormatContainer = rootView.findViewById(R.id.rl_date_format);

    View btn_done = rootView.findViewById(R.id.btn_done);
    dateFormatContainer.setOnClickListener(this);
    distanceFormatContainer.setOnClickListener(this);
    pressureFormatContainer.setOnClickListener(this);
    precipitationFormatContainer.setOnClickListener(this);
    btn_done.setOnClickListener(this);

    // Toggle changes only update the pending fields; they also fire when loadPreferences calls
    // setChecked, which writes back the same value.
    temperatureToggle.setOnCheckedChangeListener((compoundButton, checked) ->
        onFahrenheitChecked(compoundButton, checked));

    timeFormatToggle.setOnCheckedChangeListener((compoundButton, checked) ->
        onTimeFormatChecked(compoundButton, checked));

    // Reuses the precipitation details label as the row title with every colon removed.
    precipitationTitle.setText(
        context.getString(R.string.details_weather_precipitation).replaceAll(":", ""));
  }

  private void onFahrenheitChecked(CompoundButton compoundButton, boolean checked) {
    fahrenheit = checked;
  }

  private void onTimeFormatChecked(CompoundButton compoundButton, boolean checked) {
    time12h = checked;
  }


  private void loadPreferences() {
    // These two are stored as the strings "true" or "false"; Boolean.parseBoolean turns a missing
    // or any other value into false.
    time12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

    fahrenheit = Boolean.parseBoolean(
        PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));

    // When nothing has been saved the defaults are no date format, Kmh, mbar and mm.
    dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");

    windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT",
        WindSpeed.Kmh.toString());
    pressureUnit =
        SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
    precipitationUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT",
        Precipitation.mm.toString());


    timeFormatToggle.setChecked(time12h);
    temperatureToggle.setChecked(fahrenheit);

    // Empty or the system marker shows the "system" label; any other pattern is shown as today's
    // date rendered with it.
    dateFormatView.setText(dateFormat.isEmpty() || dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")
        ? context.getString(R.string.lbl_system)
        : UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));

    // valueOf throws IllegalArgumentException if a stored string is not the name of an enum
    // constant.
    distanceFormatView
        .setText(WeatherUtils.formatWindSpeed(context, WindSpeed.valueOf(windSpeedUnit)));
    pressureFormatView
        .setText(WeatherUtils.formatPressure(context, Pressure.valueOf(pressureUnit)));
    precipitationFormatView
        .setText(WeatherUtils.formatPrecipitation(context, Precipitation.valueOf(precipitationUnit)));
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Copies the current window attributes, then makes the dialog full width, as tall as its
    // content and centred.
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.copyFrom(getDialog().getWindow().getAttributes());
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    params.gravity = Gravity.CENTER;
    getDialog().getWindow().setAttributes(params);

    // Reloading here resets the fields from storage, so choices made but not yet saved are
    // replaced whenever the dialog resumes.
    loadPreferences();
  }

  /**
   * Order matters: the restart check compares the pending values with the stored ones, so it must
   * run before the writes below.
   */
  private void saveSettings() {

    // Restart the ongoing notification when the temperature or time format changed
    if (!(String.valueOf(fahrenheit).equals(String.valueOf(WeatherUtils.isFahrenheit(context)))
        && String.valueOf(time12h).equals(String.valueOf(WeatherUtils.is12HourFormat(context))))
        && WeatherUtils.isOngoingNotificationEnabled(context)) {
      // Reached when fahrenheit or time12h differs from its stored value and the ongoing
      // notification is enabled; switching only to the 12-hour clock is enough.
      NotificationAlarms.startOngoingNotification(getActivity());
    }

    // Each value is written to storage before its notifier is called.
    PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE",
        String.valueOf(fahrenheit), getActivity());
    WeatherUtils.updateWidgets(getContext());
    WeatherConstants.temperatureUnitNotifier.notifyListeners();

    PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H",
        String.valueOf(time12h), getActivity());
    WeatherUtils.updateWidgets(getContext());
    // The date-time notifier is called twice: once here for the clock format, then again after the
    // date format is stored.
    WeatherConstants.dateTimeNotifier.notifyTimeFormatChanged();

    SharedPreference.setString(getActivity(), "DATE_FORMAT", dateFormat);
    WeatherConstants.dateTimeNotifier.notifyListeners();

    SharedPreference.setString(getActivity(), "WIND_SPEED_UNIT", windSpeedUnit);
    WeatherConstants.windSpeedUnitNotifier.notifyListeners();

    SharedPreference.setString(getActivity(), "PRESSURE_UNIT", pressureUnit);
    WeatherConstants.pressureUnitNotifier.notifyListeners();

    SharedPreference.setString(getActivity(), "PRECIPITATION_UNIT", precipitationUnit);
    WeatherConstants.precipitationUnitNotifier.notifyListeners();

    // Closes through the host activity's back handling rather than by dismissing the dialog
    // directly.
    getActivity().onBackPressed();
  }


  /**
   * Renders today's date with the device's date-format setting; when that setting is null or empty
   * it falls back to the locale's medium date format. The result only labels the first picker
   * entry.
   */
  private String getSystemDateFormat() {
    String format = android.provider.Settings.System
        .getString(getContext().getContentResolver(), android.provider.Settings.System.DATE_FORMAT);

    java.text.DateFormat systemDateFormat;
    if (TextUtils.isEmpty(format)) {
      systemDateFormat = DateFormat.getMediumDateFormat(getContext().getApplicationContext());
    } else {
      systemDateFormat = new SimpleDateFormat(format);
    }
    return systemDateFormat.format(System.currentTimeMillis()).trim();
  }

  private void showDateFormatDialog() {
    List<String> formats = new ArrayList<>();
    // Entry 0 is the system choice, so each DateFormats pattern sits one position after its array
    // index.
    formats.add(getSystemDateFormat() + " (" + getContext().getString(R.string.lbl_system) + ")");
    for (int i = 0; i < DateFormats.formats.length; i++) {
      formats.add(UtilsLib.getDateTime(System.currentTimeMillis(), DateFormats.formats[i]) + " ("
          + DateFormats.formats[i] + ")");
    }

    // A saved format equal to formats[2] preselects row 3; an empty value, the system marker or an
    // unknown pattern leaves row 0.
    int selectedIndex = 0;
    for (int i = 0; i < DateFormats.formats.length; i++) {
      if (this.dateFormat.equals(DateFormats.formats[i])) {
        selectedIndex = i + 1;
      }
    }

    new MaterialDialog.Builder(getActivity()).title(R.string.lbl_choose_date_format).items(formats)
        .itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, which, text) -> onDateFormatSelected(dialog, itemView,
            which, text)).negativeText(R.string.button_cancel).build().show();

  }

  private boolean onDateFormatSelected(MaterialDialog dialog, View itemView,
                                       int which, CharSequence text) {
    // Maps the row back: row 0 stores the system marker, and row k stores formats[k-1].
    if (which == 0) {
      dateFormat = "SYSTEM_DATE_FORMAT";
      dateFormatView.setText(getContext().getString(R.string.lbl_system));
    } else {
      dateFormat = DateFormats.formats[which - 1];
      dateFormatView.setText(UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
    }
    return true;
  }

  private void showWindSpeedDialog() {

    if (null == windSpeedUnits) {
      windSpeedUnits = WindSpeed.getList(context);
    }

    // Preselects the saved unit's position in WindSpeed.values(); an unmatched value leaves row 0.
    int selectedIndex = 0;
    for (int i = 0; i < WindSpeed.values().length; i++) {
      if (windSpeedUnit.equals(WindSpeed.values()[i].toString())) {
        selectedIndex = i;
      }
    }

    new MaterialDialog.Builder(getActivity()).title(R.string.lbl_choose_wind_speed_unit).items(windSpeedUnits)
        .itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, which, text) -> onWindSpeedSelected(dialog, itemView,
            which, text)).negativeText(R.string.button_cancel).build().show();

  }

  private boolean onWindSpeedSelected(MaterialDialog dialog, View itemView,
                                      int which, CharSequence text) {
    // Rows map to units in the fixed order Mph, Kmh, Ms, Knot, Fts; any other row leaves the unit
    // unchanged.
    if (which == 0) {
      windSpeedUnit = WindSpeed.Mph.toString();
      distanceFormatView.setText(WeatherUtils.formatWindSpeed(context, WindSpeed.Mph));
    } else if (which == 1) {
      windSpeedUnit = WindSpeed.Kmh.toString();
      distanceFormatView.setText(WeatherUtils.formatWindSpeed(context, WindSpeed.Kmh));
    } else if (which == 2) {
      windSpeedUnit = WindSpeed.Ms.toString();
      distanceFormatView.setText(WeatherUtils.formatWindSpeed(context, WindSpeed.Ms));
    } else if (which == 3) {
      windSpeedUnit = WindSpeed.Knot.toString();
      distanceFormatView.setText(WeatherUtils.formatWindSpeed(context, WindSpeed.Knot));
    } else if (which == 4) {
      windSpeedUnit = WindSpeed.Fts.toString();
      distanceFormatView.setText(WeatherUtils.formatWindSpeed(context, WindSpeed.Fts));
    }

    return true;
  }

  private void showPressureDialog() {

    if (pressureUnits == null) {
      pressureUnits = Pressure.getList(context);
    }

    // Preselects the saved unit's position in Pressure.values(); an unmatched value leaves row 0.
    int selectedIndex = 0;
    for (int i = 0; i < Pressure.values().length; i++) {
      if (pressureUnit.equals(Pressure.values()[i].toString())) {
        selectedIndex = i;
      }
    }

    new MaterialDialog.Builder(getActivity()).title(R.string.lbl_choose_pressure_unit).items(pressureUnits)
        .itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, which, text) -> onPressureSelected(dialog, itemView,
            which, text)).negativeText(R.string.button_cancel).build().show();

  }

  private boolean onPressureSelected(MaterialDialog dialog, View itemView,
                                     int which, CharSequence text) {
    // Rows map to units in the fixed order mmHg, inHg, hPa, mbar; any other row changes nothing.
    if (which == 0) {
      pressureUnit = Pressure.mmHg.toString();
      pressureFormatView.setText(WeatherUtils.formatPressure(context, Pressure.mmHg));
    } else if (which == 1) {
      pressureUnit = Pressure.inHg.toString();
      pressureFormatView.setText(WeatherUtils.formatPressure(context, Pressure.inHg));
    } else if (which == 2) {
      pressureUnit = Pressure.hPa.toString();
      pressureFormatView.setText(WeatherUtils.formatPressure(context, Pressure.hPa));
    } else if (which == 3) {
      pressureUnit = Pressure.mbar.toString();
      pressureFormatView.setText(WeatherUtils.formatPressure(context, Pressure.mbar));
    }
    return true;
  }


  private void showPrecipitationDialog() {
    if (precipitationUnits == null) {
      precipitationUnits = Precipitation.getList(context);
    }

    // Preselects the saved unit's position in Precipitation.values(); an unmatched value leaves
    // row 0.
    int selectedIndex = 0;
    for (int i = 0; i < Precipitation.values().length; i++) {
      if (precipitationUnit.equals(Precipitation.values()[i].toString())) {
        selectedIndex = i;
      }
    }

    new MaterialDialog.Builder(getActivity()).title(R.string.lbl_choose_precipitation_unit).items(precipitationUnits)
        .itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, which, text) -> onPrecipitationSelected(dialog,
            itemView, which, text)).negativeText(R.string.button_cancel).build().show();
  }

  private boolean onPrecipitationSelected(MaterialDialog dialog, View itemView,
                                          int which, CharSequence text) {
    // Row 0 is mm and row 1 is in; any other row changes nothing.
    if (which == 0) {
      precipitationUnit = Precipitation.mm.toString();
      precipitationFormatView.setText(WeatherUtils.formatPrecipitation(context, Precipitation.mm));
    } else if (which == 1) {
      precipitationUnit = Precipitation.in.toString();
      precipitationFormatView.setText(WeatherUtils.formatPrecipitation(context, Precipitation.in));
    }
    return true;
  }

  @Override
  public void onClick(View view) {
    // Done saves and closes; each settings row opens its own picker; any other id is ignored.
    switch (view.getId()) {
      case R.id.btn_done:
        saveSettings();
        break;
      case R.id.rl_date_format:
        showDateFormatDialog();
        break;
      case R.id.rl_distance_format:
        showWindSpeedDialog();
        break;
      case R.id.rl_pressure_format:
        showPressureDialog();
        break;
      case R.id.rl_precipitation_format:
        showPrecipitationDialog();
        break;
      default:
        break;
    }
  }
}
