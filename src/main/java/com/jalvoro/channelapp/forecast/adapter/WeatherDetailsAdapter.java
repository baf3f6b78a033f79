/*
 * Binds one weather forecast list, either hourly or daily, into rows of a ListView and opens a
 * detail dialog for a row on tap. The constructor fixes forecastType, and getCount, getItem,
 * getView and showDetails all use it to choose the hourly list of DataHour or the daily list of
 * DataDay. getView inflates a row once, caches its widgets in a ViewHolder tag, then fills them
 * from the item. Units come from the fahrenheit flag and from the PRECIPITATION_UNIT and
 * PRESSURE_UNIT preferences. After binding, scheduleVisibilityUpdate posts a check that reveals
 * the details section only if one of its fields has text.
 */
package com.jalvoro.channelapp.forecast.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.fragments.WeatherDetailDialog;
import com.jalvoro.channelapp.forecast.models.Precipitation;
import com.jalvoro.channelapp.forecast.models.Pressure;
import com.jalvoro.channelapp.forecast.models.weather.DataDay;
import com.jalvoro.channelapp.forecast.models.weather.DataHour;
import com.jalvoro.channelapp.forecast.util.DateHelper;
import com.jalvoro.channelapp.forecast.util.LocaleHelper;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.weather.WeatherConstants;
import com.utility.SharedPreference;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Rows are rebuilt on every getView call from the current list contents and preferences, so a
 * changed unit preference shows on rows bound after the change.
 */
public class WeatherDetailsAdapter extends BaseAdapter {
    /**
     * The caller's list reference is kept, not copied, so elements must be DataHour objects
     * because getView and showDetails cast them.
     */
    private ArrayList<Object> hourlyItems;
    /**
     * Elements must be DataDay objects, and they are read by the same index scheme as the hourly
     * list when forecastType is the day tag.
     */
    private ArrayList<Object> dailyItems;
    /**
     * Compared against getItemViewType, which returns 0, so rows never take the branch guarded by
     * this value.
     */
    private static final int TYPE_ITEM = 1;
    private Context context;
    /**
     * Offset handed to DateHelper for the time column and to the detail dialog, and combined there
     * with epoch milliseconds.
     */
    private int timeZoneOffset = 0;
    /**
     * Zone name used by formatDayLabel for daily date labels and forwarded to the detail dialog.
     */
    private String timeZone = "";
    /**
     * When true, temperatures print as delivered; when false, each one goes through
     * fahrenheitToCelsius before rounding.
     */
    private boolean fahrenheit;
    /**
     * Matched against WeatherConstants.hourFragmentTag and dayFragmentTag, so it selects the data
     * list and which binding branch runs.
     */
    private String forecastType;
    /**
     * Numeric text parsed with Double.parseDouble for hourly rows; the default "0" lets hourly
     * rows bind before setMoonPhase is called.
     */
    private String moonPhase = "0";
    /**
     * Created lazily on the first tap and then reused for each later row tap.
     */
    private WeatherDetailDialog detailsFragment;
    /**
     * Chooses the "HH:mm" or "hh:mm a" pattern for the hourly time column; daily rows do not read
     * it.
     */
    private boolean use12HourClock;

    public WeatherDetailsAdapter(Context context, ArrayList<Object> listHour, ArrayList<Object> listDay,
                                 String timeZone, int timeZoneOffset, String forecastType,
                                 boolean fahrenheit, boolean use12HourClock) {
        this.context = context;
        hourlyItems = listHour;
        dailyItems = listDay;
        this.timeZoneOffset = timeZoneOffset;
        this.timeZone = timeZone;
        this.forecastType = forecastType;
        this.fahrenheit = fahrenheit;
        this.use12HourClock = use12HourClock;
    }

    /**
     * Only hourly rows and the detail dialog read this value; daily rows use each DataDay's own
     * moon phase instead.
     */
    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    @Override
    public int getCount() {
        // A forecastType matching neither tag falls through to the hourly list size here.
        if (forecastType.equals(WeatherConstants.dayFragmentTag))
            return dailyItems.size();
        return hourlyItems.size();
    }

    @Override
    public Object getItem(int i) {
        if (forecastType.equals(WeatherConstants.dayFragmentTag))
            return dailyItems.get(i);
        else
            return hourlyItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id, so ids are unique only within the current list and
        // shift if items are inserted.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for every position, so getView inflates or reuses the full detail layout for
        // each row.
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (getItemViewType(i) == TYPE_ITEM) {

            if (convertView == null) {
                holder = new ViewHolder();
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Executes only when getItemViewType returns TYPE_ITEM, and it does not inflate a view
            // or set a tag.
            holder.itemBackground.setBackgroundDrawable(null);
        } else {
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflating with attachToRoot false lets the ListView add the row itself while the
                // parent still supplies the layout params.
                LayoutInflater mInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.item_list_details_wethear,
                        parent, false);

                holder.timeHour = (TextView) convertView
                        .findViewById(R.id.tvTimeHour);
                holder.dateText = (TextView) convertView
                        .findViewById(R.id.tvDateHourly);
                holder.humidity = (TextView) convertView
                        .findViewById(R.id.tvHumidity);
                holder.chanceOfRain = (TextView) convertView
                        .findViewById(R.id.tv_chance_of_rain);
                holder.precipitation = (TextView) convertView
                        .findViewById(R.id.tvPrecipitation);
                holder.windSpeed = (TextView) convertView
                        .findViewById(R.id.tvWidSpeed);
                holder.windChill = (TextView) convertView
                        .findViewById(R.id.tvWillChill);
                holder.dewPoint = (TextView) convertView
                        .findViewById(R.id.tvDewPoint);
                holder.cloudCover = (TextView) convertView
                        .findViewById(R.id.tvCloudCover);
                holder.ozone = (TextView) convertView
                        .findViewById(R.id.tv_ozone);
                holder.pressure = (TextView) convertView
                        .findViewById(R.id.tvPressure);

                holder.weatherIcon = (ImageView) convertView
                        .findViewById(R.id.ivWeather);

                holder.temperature = (TextView) convertView
                        .findViewById(R.id.tvTemperature);
                holder.minTemperature = (TextView) convertView
                        .findViewById(R.id.tvMinTemperature);
                holder.maxTemperature = (TextView) convertView
                        .findViewById(R.id.tvMaxTemperature);

                holder.windDirection = (TextView) convertView
                        .findViewById(R.id.tvWindDrect);
                holder.day = convertView.findViewById(R.id.tvDay);
                holder.summary = convertView.findViewById(R.id.tv_summary_item);
                holder.temperatureUnit = convertView.findViewById(R.id.tvTypeTemperature);
                holder.temperatureLayout = convertView.findViewById(R.id.llTemperature);
                holder.minMaxTemperatureLayout = convertView.findViewById(R.id.llMinMaxTemperature);
                holder.uvIndex = convertView.findViewById(R.id.tv_uv_index);
                holder.moonPhases = convertView.findViewById(R.id.tv_moon_phases);
                holder.backgroundImage = convertView.findViewById(R.id.img_background);
                holder.blurImage = convertView.findViewById(R.id.img_blur);
                holder.detailsLayout = convertView.findViewById(R.id.ll_detail_weather_item);
                holder.detailsButton = convertView.findViewById(R.id.tv_detail_weather_item);
                // Storing the holder as the tag lets recycled rows skip every findViewById lookup
                // above.
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            // Recycled rows keep the visibility they had before, so these three widgets are reset
            // before this row's data is applied.
            holder.blurImage.setVisibility(View.GONE);
            holder.detailsLayout.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.VISIBLE);
            // Kept as the icon when forecastType matches neither tag, since neither binding branch
            // then replaces it.
            int iconDrawable = R.drawable.ic_cloudy_max;
            // Prints up to three decimals with at least one integer digit, so 0.0042 becomes
            // "0.004" and 2.5 stays "2.5".
            DecimalFormat fmt = new DecimalFormat("#0.###");
            // Re-registered on every bind so a recycled row's listener captures this row's
            // position rather than an earlier one.
            holder.detailsButton.setOnClickListener(view -> showDetails(i, view));

            // Each builder starts as its label plus a space, and the trim at the end drops that
            // space if nothing else gets appended.
            StringBuilder windDirection = new StringBuilder(context.getString(R.string.details_weather_wind_direct) + " ");
            StringBuilder chanceOfRain = new StringBuilder(context.getString(R.string.lbl_rain_probability) + " ");
            // This local builder shadows the moonPhase field, which is why the hourly branch reads
            // the field as this.moonPhase.
            StringBuilder moonPhase = new StringBuilder(context.getString(R.string.lbl_moon_phases) + " ");

            // The summary text is only shown for English and Vietnamese
            if (LocaleHelper.getCurrentLocale(context.getResources()).getLanguage().startsWith("en") ||
                    LocaleHelper.getCurrentLocale(context.getResources()).getLanguage().startsWith("vi")) {
                holder.summary.setVisibility(View.VISIBLE);
            } else {
                holder.summary.setVisibility(View.GONE);
            }

            if (forecastType.equals(WeatherConstants.hourFragmentTag)) {
                DataHour hour = (DataHour) hourlyItems.get(i);
                holder.day.setVisibility(View.GONE);
                holder.temperatureLayout.setVisibility(View.VISIBLE);
                holder.minMaxTemperatureLayout.setVisibility(View.GONE);

                // The text reads as label, the precipitation type in parentheses, then the
                // percentage, such as "(type) 25%" after the label.
                chanceOfRain.append("(").append(WeatherUtils.getPrecipTypeName(context, hour.getPrecipType())).append(")");
                try {
                    // A null probability becomes "0"; text that fails to parse lands in the catch
                    // and shows 0 as well.
                    String precipProbabilityString = hour.getPrecipProbability() == null ? "0" : hour.getPrecipProbability();

                    // The fraction becomes a whole percent by truncation, so "0.25" gives 25 and
                    // "0.999" gives 99.
                    int precipProbability = (int) (Float.parseFloat(precipProbabilityString) * 100);

                    chanceOfRain.append(" ").append(precipProbability);
                } catch (NumberFormatException e) {
                    chanceOfRain.append(" 0");
                }
                chanceOfRain.append("%");

                holder.summary.setText(WeatherUtils.getSummaryText(hour.getSummary(), context));

                // Source values are Fahrenheit: they are shown as-is in that mode and passed
                // through fahrenheitToCelsius otherwise. Math.round rounds half up, so 71.5 shows 72 and
                // -0.5 shows 0.
                if (fahrenheit) {
                    holder.dewPoint.setText(String.valueOf(Math.round(hour.getDewPoint())));
                    holder.temperature.setText(String.valueOf(Math
                            .round(hour.getTemperature())));
                    holder.temperatureUnit.setText("F");
                    holder.windChill.setText(String.valueOf(Math.round(hour.getApparentTemperature())));
                } else {
                    holder.dewPoint.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getDewPoint()))));
                    holder.temperature.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()))));
                    holder.temperatureUnit.setText("C");
                    holder.windChill.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getApparentTemperature()))));
                }

                // Defaults to millimetres when no preference is stored, and intensity is assumed
                // to be in inches because it is converted for the millimetre case.
                String precipitationUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());
                if (precipitationUnit.equals(Precipitation.mm.toString())) {
                    holder.precipitation.setText(fmt.format(WeatherUtils.inchToMm(hour.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm));
                } else {
                    holder.precipitation.setText(fmt.format(hour.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
                }

                String windSpeedText = context.getString(R.string.details_weather_wind_speed) + " " + WeatherUtils.formatWindSpeed(context, hour.getWindSpeed());
                holder.windSpeed.setText(windSpeedText);

                // Checked in the order mmHg, inHg, hPa; any other or unknown stored value,
                // including the default, falls to the mbar branch.
                String pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
                if (pressureUnit.equals(Pressure.mmHg.toString())) {
                    holder.pressure.setText(String.valueOf((Math
                            .round(WeatherUtils.toMmHg(hour.getPressure())))) + " " + context.getString(R.string.unit_mmHg));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                    holder.pressure.setText(String.valueOf((Math
                            .round(WeatherUtils.toInHg(hour.getPressure())))) + " " + context.getString(R.string.unit_inHg));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                    holder.pressure.setText(String.valueOf((Math
                            .round(hour.getPressure()))) + " " + context.getString(R.string.unit_hPa));
                } else {
                    // Both hPa and mbar show the raw rounded value; only the unit label differs.
                    holder.pressure.setText(String.valueOf((Math
                            .round(hour.getPressure()))) + " " + context.getString(R.string.unit_mbar));
                }

                // The number shown is truncated while the level text is computed from the
                // unrounded value, so 6.8 displays as "6" with the level for 6.8.
                int uv = (int) hour.getUvIndex();
                String uvIndexText = WeatherUtils.getUvIndexLevel(context, hour.getUvIndex());
                holder.uvIndex.setText(uv + " (" + uvIndexText + ")");
                if (!use12HourClock) {

                    // Time values are epoch seconds, and the long literal 1000L keeps the
                    // millisecond product in long arithmetic.
                    holder.timeHour.setText(DateHelper.formatDateWithLocale(context, hour.getTime() * 1000L, timeZoneOffset, "HH:mm"));
                } else {

                    holder.timeHour.setText(DateHelper.formatDateWithLocale(context, hour.getTime() * 1000L, timeZoneOffset, "hh:mm a"));
                }
                // Called without the zone offset, unlike the time column above.
                holder.dateText.setText(WeatherUtils.formatDateText(context, hour.getTime() * 1000L));
                // Cloud cover and humidity are fractions scaled to whole percent, so 0.456 shows
                // "46 %".
                holder.cloudCover.setText(Math.round(hour.getCloudCover() * 100.0) + " %");
                holder.humidity.setText(Math.round(hour.getHumidity() * 100.0) + " %");
                holder.ozone.setText(hour.getOzone() + " " + context.getString(R.string.unit_dobson));

                iconDrawable = WeatherUtils.getSummaryIcon(hour.getSummary(), hour.getIcon(), true);
                windDirection.append(WeatherUtils.getWindDirection(hour.getWindBearing(), context));
                // Every hourly row shows the same moon phase, taken from the adapter field and not
                // from the hour item.
                moonPhase.append(WeatherUtils.getMoonPhaseName(Double.parseDouble(this.moonPhase), context));
            }
            // Matches only the day tag, so for any one adapter at most one of the two branches
            // runs.
            if (forecastType.equals(WeatherConstants.dayFragmentTag)) {
                DataDay day = (DataDay) dailyItems.get(i);
                holder.day.setVisibility(View.VISIBLE);
                // Daily rows replace the single temperature with the min/max pair, so the hourly
                // temperature block is hidden.
                holder.temperatureLayout.setVisibility(View.GONE);
                holder.minMaxTemperatureLayout.setVisibility(View.VISIBLE);

                chanceOfRain.append("(").append(WeatherUtils.getPrecipTypeName(context, day.getPrecipType())).append(")");
                try {
                    String precipProbabilityString = day.getPrecipProbability() == null ? "0" : day.getPrecipProbability();

                    int precipProbability = (int) (Float.parseFloat(precipProbabilityString) * 100);

                    chanceOfRain.append(" ").append(precipProbability);
                } catch (NumberFormatException e) {
                    chanceOfRain.append(" 0");
                }
                chanceOfRain.append("%");

                holder.summary.setText(WeatherUtils.getSummaryText(day.getSummary(), context));

                if (fahrenheit) {

                    // The wind chill column shows the day's maximum apparent temperature.
                    holder.windChill.setText(String.valueOf((Math
                            .round(day.getApparentTemperatureMax()))));
                    holder.dewPoint.setText(String.valueOf(Math.round(day.getDewPoint())));
                    holder.maxTemperature
                            .setText(String.valueOf((Math.round(day.getTemperatureMax()))));

                    holder.minTemperature
                            .setText(String.valueOf((Math.round(day.getTemperatureMin()))));

                } else {

                    holder.windChill.setText(String.valueOf((Math
                            .round(WeatherUtils.fahrenheitToCelsius(day.getApparentTemperatureMax())))));
                    holder.dewPoint.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getDewPoint()))));
                    holder.maxTemperature
                            .setText(String.valueOf((Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())))));

                    holder.minTemperature
                            .setText(String.valueOf((Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())))));
                }

                String precipitationUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());
                if (precipitationUnit.equals(Precipitation.mm.toString())) {
                    holder.precipitation.setText(fmt.format(WeatherUtils.inchToMm(day.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm));
                } else {
                    holder.precipitation.setText(fmt.format(day.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
                }

                String windSpeedText = context.getString(R.string.details_weather_wind_speed) + " " + WeatherUtils.formatWindSpeed(context, day.getWindSpeed());
                holder.windSpeed.setText(windSpeedText);

                String pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
                if (pressureUnit.equals(Pressure.mmHg.toString())) {
                    holder.pressure.setText(String.valueOf((Math
                            .round(WeatherUtils.toMmHg(day.getPressure())))) + " " + context.getString(R.string.unit_mmHg));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                    holder.pressure.setText(String.valueOf((Math.round(WeatherUtils.toInHg(day.getPressure())))) + " " + context.getString(R.string.unit_inHg));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                    holder.pressure.setText(String.valueOf((Math
                            .round(day.getPressure()))) + " " + context.getString(R.string.unit_hPa));
                } else {
                    holder.pressure.setText(String.valueOf((Math
                            .round(day.getPressure()))) + " " + context.getString(R.string.unit_mbar));
                }

                int uv = (int) day.getUvIndex();
                String uvIndexText = WeatherUtils.getUvIndexLevel(context, day.getUvIndex());
                holder.uvIndex.setText(uv + " (" + uvIndexText + ")");
                holder.cloudCover.setText(Math.round(day.getCloudCover() * 100.0) + " %");


                // formatDayLabel works on epoch seconds with the zone name, while the time column
                // below converts to milliseconds and uses the numeric offset.
                String date = WeatherUtils.formatDayLabel(day.getTime(), timeZone, context);

                // The day label is cleared, so recycled rows show no leftover text even though the
                // view is visible.
                holder.day.setText("");

                holder.dateText.setText(date);
                holder.timeHour.setText(DateHelper.formatDateWithSettings(context, day.getTime() * 1000L, timeZoneOffset));
                holder.humidity.setText(Math.round(day.getHumidity() * 100.0) + " %");
                holder.temperature.setVisibility(View.GONE);
                holder.ozone.setText(day.getOzone() + " " + context.getString(R.string.unit_dobson));

                iconDrawable = WeatherUtils.getSummaryIcon(day.getSummary(), day.getIcon(), true);
                windDirection.append(WeatherUtils.getWindDirection(day.getWindBearing(), context));
                // Uses the day's own moon phase string, so each daily row can differ.
                moonPhase.append(WeatherUtils.getMoonPhaseName(Double.parseDouble(day.getMoonPhase()), context));
            }

            // Shared output for both branches: whichever branch ran has filled these locals,
            // otherwise defaults remain.
            holder.weatherIcon.setImageResource(iconDrawable);
            holder.windDirection.setText(windDirection.toString().trim());
            holder.chanceOfRain.setText(chanceOfRain.toString().trim());
            holder.moonPhases.setText(moonPhase.toString().trim());
        }
        // Runs after all setText calls so the posted check sees this row's final texts.
        scheduleVisibilityUpdate(holder);

        return convertView;
    }

    /**
     * Inner class holding widget references for one inflated row, reached through the row view's
     * tag.
     */
    public class ViewHolder {
        TextView timeHour, humidity, temperature,
                windSpeed, windDirection, pressure, cloudCover,
                maxTemperature, minTemperature, chanceOfRain, precipitation,
                windChill, dateText, day, dewPoint, summary, temperatureUnit, uvIndex, moonPhases, ozone;
        ImageView weatherIcon;
        ViewGroup itemBackground;
        View detailsLayout;
        View detailsButton;
        LinearLayout temperatureLayout;
        LinearLayout minMaxTemperatureLayout;
        ImageView backgroundImage;
        View blurImage;
    }

    /**
     * Exactly one of the two data arguments is non-null for a known forecastType; both stay null
     * for any other value.
     */
    private void showDetails(int i, final View view) {

        if (detailsFragment == null) {
            detailsFragment = new WeatherDetailDialog();
        }

        DataHour hourData = null;
        DataDay dayData = null;
        if (forecastType.equals(WeatherConstants.hourFragmentTag)) {
            hourData = (DataHour) hourlyItems.get(i);
        } else {
            if (forecastType.equals(WeatherConstants.dayFragmentTag)) {
                dayData = (DataDay) dailyItems.get(i);
            }
        }

        // Passes the adapter's moon phase field, the same value hourly rows display.
        detailsFragment.showForecastItemDialog(context, dayData, hourData, timeZoneOffset, timeZone, moonPhase);

    }

    public void scheduleVisibilityUpdate(ViewHolder holder) {
        // A null holder returns early so no visibility check is posted.
        if (holder == null) {
            return;
        }
        // Hidden synchronously first so a recycled row never briefly shows the previous row's
        // details section.
        holder.detailsLayout.setVisibility(View.GONE);

        // Handler() binds to the calling thread's Looper, which here is the UI thread that runs
        // getView.
        Handler handler = new Handler();
        // Posting defers the check until after the current getView call has returned, so it runs
        // once the row has been bound.
        handler.post(() -> updateDetailVisibility(holder));
    }

    // Shows the details row once any of the detail fields has text
    private static void updateDetailVisibility(ViewHolder holder) {
        // The details layout becomes visible when hasText reports true for at least one of
        // these fields. Otherwise it stays GONE from scheduleVisibilityUpdate.
        if (WeatherUtils.hasText(holder.humidity) || WeatherUtils.hasText(holder.chanceOfRain)
                || WeatherUtils.hasText(holder.precipitation)
                || WeatherUtils.hasText(holder.windSpeed)
                || WeatherUtils.hasText(holder.windChill)
                || WeatherUtils.hasText(holder.dewPoint)
                || WeatherUtils.hasText(holder.cloudCover)
                || WeatherUtils.hasText(holder.pressure)
                || WeatherUtils.hasText(holder.ozone)
                || WeatherUtils.hasText(holder.summary)
                || WeatherUtils.hasText(holder.uvIndex)
                || WeatherUtils.hasText(holder.moonPhases)
                || WeatherUtils.hasText(holder.windDirection)) {
            // Nothing sets it back to GONE here; scheduleVisibilityUpdate does that at the start
            // of each bind.
            holder.detailsLayout.setVisibility(View.VISIBLE);
        }

    }

}
