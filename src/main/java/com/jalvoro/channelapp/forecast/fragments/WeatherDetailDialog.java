/*
 * Builds and shows three centered, untitled dialogs of weather details: the current-conditions
 * summary, the current-conditions detail, and one daily or hourly forecast item. Each show method
 * inflates its layout on the first call and keeps that view and its child views in fields. On
 * every call it fills text and icons from the model, applying the stored unit preferences for
 * temperature, clock format, wind, pressure and precipitation, then wraps the view in a new
 * Dialog. Temperatures are treated as Fahrenheit and converted to Celsius unless the Fahrenheit
 * preference is set. Because the view trees live in fields, each instance keeps state between
 * calls, and a later call takes the shared view away from any earlier dialog.
 */
package com.jalvoro.channelapp.forecast.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.models.Precipitation;
import com.jalvoro.channelapp.forecast.models.Pressure;
import com.jalvoro.channelapp.forecast.models.WindSpeed;
import com.jalvoro.channelapp.forecast.models.weather.Currently;
import com.jalvoro.channelapp.forecast.models.weather.DataDay;
import com.jalvoro.channelapp.forecast.models.weather.DataHour;
import com.jalvoro.channelapp.forecast.models.weather.WeatherEntity;
import com.jalvoro.channelapp.forecast.util.DateHelper;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.DecimalFormat;

public class WeatherDetailDialog {

    /**
     * Cached layout for showCurrentlyDialog, inflated on its first call and reused afterwards; the
     * summary child fields below are set only once this is non-null.
     */
    private View summaryView;
    private View dialogContainer;

    /**
     * Cached layout for showWeatherDetailDialog. Of the fields bound from it, tvTemperature shows
     * the apparent temperature, not the air temperature.
     */
    private View detailView;
    private TextView humidityTv, pressureTv, uvindexTv, dewPointTv,
            cloudCoverTv, sunriseTv, sunsetTv, moonPhasesTv,
            rainTv, precipitationTv, tvTemperature;


    /**
     * Children of summaryView, looked up together when it is inflated and rewritten on each
     * showCurrentlyDialog call.
     */
    private TextView dateTv, hourTv, temperatureTv, temperatureTvType, maxTemperatureTv, rainProbability, windTv,
            minTemperatureTv, summaryTv;
    /**
     * weatherIvSummary belongs to summaryView and weatherIvDetail to detailView; each shows the
     * icon chosen from getIcon() or the humidity override.
     */
    private ImageView weatherIvSummary, weatherIvDetail;

    /**
     * Cached layout for showForecastItemDialog, shared by its daily and hourly branches, so each
     * branch must reset every visibility it relies on.
     */
    private View miniItemView;

    /**
     * Each close button lives in its own cached view and gets a new click listener on every show
     * call, pointing at the dialog created by that call.
     */
    private ImageView summaryCloseBt, detailCloseBt, moonPhasesIv;


    /**
     * Children of miniItemView. tvWillChillData2 holds the apparent temperature, which is the
     * apparent maximum for daily items.
     */
    TextView tvMinTemperature, tvMaxTemperature, tvWindDirection, tvDay;
    TextView tvSummaryItem, tvTimeHour, tvDateHourly2, tvChanceOfRain, tvHumidity, tvPrecipitationData2, tvWindSpeedData2, tvWillChillData2, tvDewPointData2, tvCloudCoverData2, tvPressureData2,
            tvUvIndex2, tvOzone2, tvTypeTemperature, tvTemperatureData2, tvMoonPhases;


    ImageView ivWeather;
    /**
     * Two alternative temperature blocks: llTemperature for a single hourly value,
     * llMinMaxTemperature for a daily range. The branches show one and hide the other.
     */
    LinearLayout llTemperature, llMinMaxTemperature;
    View ivCloseDialog;

    /**
     * Nothing is built here; every view is inflated lazily by the first show call that needs it,
     * using the Context of that call.
     */
    public WeatherDetailDialog() {

    }

    /**
     * Shows current conditions from currently, with only the min and max taken from dataDay. Once
     * the view exists, any exception in the body, such as a null dataDay or summary, is printed
     * and no dialog appears. Inflation runs outside the try, so failures there reach the caller.
     */
    public void showCurrentlyDialog(final Context mContext, final Currently currently, int timeOffset, DataDay dataDay) {
        // Inflated with a null root, so the root layout params take effect only through
        // setContentView. Later calls reuse views built with the first call's Context.
        if (summaryView == null) {
            summaryView = LayoutInflater.from(mContext).inflate(R.layout.dialog_detail_currently, null);
            dateTv = summaryView.findViewById(R.id.tvDate);
            hourTv = summaryView.findViewById(R.id.tvHour);
            temperatureTv = summaryView.findViewById(R.id.tvTemperature);
            temperatureTvType = summaryView.findViewById(R.id.tvTypeTemperature);
            maxTemperatureTv = summaryView.findViewById(R.id.tvMaxTemperature);
            minTemperatureTv = summaryView.findViewById(R.id.tvMinTemperature);
            rainProbability = summaryView.findViewById(R.id.tv_rain_probability);
            windTv = summaryView.findViewById(R.id.tvWind);
            summaryTv = summaryView.findViewById(R.id.tvSummary);
            weatherIvSummary = summaryView.findViewById(R.id.iv_summary);
            summaryCloseBt = summaryView.findViewById(R.id.iv_close_dialog);
            dialogContainer = summaryView.findViewById(R.id.rl_dialog_container);
        }
        try {
            // The cached view may still sit inside the content frame of an earlier dialog. A View
            // that has a parent cannot be given to setContentView again, because that throws
            // IllegalStateException. Emptying the old parent detaches it, which also leaves any
            // earlier dialog still on screen empty.
            if (summaryView.getParent() != null) {
                ((ViewGroup) summaryView.getParent()).removeAllViews();
            }

            int iconIdSum = WeatherUtils.getIconResource(currently.getIcon());
            // The match is case-sensitive and runs on the untranslated summary, before
            // getSummaryText. Any summary containing "Humid" gets the humidity icon instead of
            // the one mapped from getIcon(). A null summary throws here, and the outer catch then
            // keeps the dialog from showing.
            if (currently.getSummary().contains("Humid")) {
                iconIdSum = R.drawable.humidity;
            }
            weatherIvSummary.setImageResource(iconIdSum);
            dateTv.setText(DateHelper.formatDayAndDate(mContext, timeOffset));
            // The preference false gives 24-hour time such as "14:05"; true gives 12-hour time
            // with a marker such as "02:05 PM".
            if (!is12HourFormat(mContext))
                hourTv.setText(DateHelper.formatNowWithOffset(timeOffset, "HH:mm"));
            else
                hourTv.setText(DateHelper.formatNowWithOffset(timeOffset, "hh:mm a"));
            summaryTv.setText(WeatherUtils.getSummaryText(currently.getSummary(), mContext));
            // With the Fahrenheit preference set, values are only rounded and labelled "F".
            // Otherwise each value passes through fahrenheitToCelsius before rounding and is
            // labelled "C".
            if (isFahrenheit(mContext)) {
                temperatureTv.setText(Math.round(currently.getTemperature()) + "");
                minTemperatureTv.setText(Math.round(dataDay.getTemperatureMin()) + "");
                maxTemperatureTv.setText(Math.round(dataDay.getTemperatureMax()) + "");
                temperatureTvType.setText("F");
            } else {
                // Only rounded Celsius values from 1 to 9 get a leading zero, so 5.4 becomes "05".
                // Zero, negatives and 10 and above print as they are, for example -3 gives "-3"
                // and 12 gives "12". The min and max below are never padded.
                String temperatureString = (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) ? "0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) : Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "";
                temperatureTv.setText(temperatureString);
                minTemperatureTv.setText(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin())) + "");
                maxTemperatureTv.setText(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax())) + "");
                temperatureTvType.setText("C");
            }

            // Builds "(" + precipitation type name + ") " + percent + "%" and trims it. The
            // probability is a fractional string, so "0.5" gives 0.5 * 100 = 50 and the text
            // "(name) 50%". The int cast truncates, so "0.999" gives 99.
            StringBuilder chanceOfRain = new StringBuilder();
            chanceOfRain.append("(").append(WeatherUtils.getPrecipTypeName(mContext, currently.getPrecipType())).append(")");
            try {
                chanceOfRain.append(" ");
                // A null probability counts as "0". Text that is not numeric makes parseFloat
                // throw, and the catch then writes 0 as the percent.
                String probability = currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability();
                int percent = (int) (Float.parseFloat(probability) * 100);
                chanceOfRain.append(percent);
            } catch (NumberFormatException e) {
                chanceOfRain.append(" 0");
            }
            chanceOfRain.append("%");
            rainProbability.setText(chanceOfRain.toString().trim());
            StringBuilder windSpeed = new StringBuilder();
            // Each branch reads "WIND_SPEED_UNIT" again, and Kmh is the default when it is
            // missing. Values are matched against the enum toString. Any value that matches none
            // of the four names shows the raw getWindSpeed value, rounded and unconverted, with
            // the distance_mi label.
            if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                windSpeed.append(String.valueOf(Math.round(WeatherUtils.toKmh(currently.getWindSpeed()))))
                        .append(" ").append(mContext.getString(R.string.distance_km));
            } else if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                windSpeed.append(String.valueOf(Math.round(WeatherUtils.toMs(currently.getWindSpeed()))))
                        .append(" ").append(mContext.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                windSpeed.append(String.valueOf(Math.round(WeatherUtils.toKnot(currently.getWindSpeed()))))
                        .append(" ").append(mContext.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                windSpeed.append(String.valueOf(Math.round(WeatherUtils.toFts(currently.getWindSpeed()))))
                        .append(" ").append(mContext.getString(R.string.distance_fts));
            } else {
                windSpeed.append(String.valueOf(Math.round(currently.getWindSpeed()))).append(" ").append(mContext.getString(R.string.distance_mi));
            }
            // The wind text is followed by the compass direction that WeatherUtils derives from
            // the bearing, separated by a space.
            windTv.setText(windSpeed + " " + WeatherUtils.getWindDirection(currently.getWindBearing(), mContext));
            // A new Dialog is created for every call, while the content view is the reused
            // summaryView.
            final Dialog dialogCurrently = new Dialog(mContext);
            dialogCurrently.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCurrently.setContentView(summaryView);
            dialogCurrently.show();
            // The attributes are set after show() so they apply to the live window. copyFrom keeps
            // every other attribute, while width MATCH_PARENT spans the screen and height wraps
            // the content.
            WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
            lWindowParams.copyFrom(dialogCurrently.getWindow().getAttributes());
            lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lWindowParams.gravity = Gravity.CENTER;
            dialogCurrently.getWindow().setAttributes(lWindowParams);
            // setOnClickListener replaces the listener from any earlier call, so the button now
            // dismisses only the dialog created in this call.
            summaryCloseBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialogCurrently.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });
        } catch (Exception ex) {
            // Failures here go to printStackTrace, while the other two show methods log through
            // DebugLog.
            ex.printStackTrace();
        }
    }

    /**
     * Fills the detailed view for current conditions. Sunrise, sunset and moon phase always come
     * from the first entry of weatherEntity's daily data, whatever timeOffset is. An empty list
     * throws, and the catch at the end leaves the dialog unshown.
     */
    public void showWeatherDetailDialog(Context mContext, WeatherEntity weatherEntity, Currently currently, int timeOffset) {
        // Inflated once with a null root and the first call's Context. The detail child fields are
        // valid only after this block has run.
        if (detailView == null) {
            detailView = LayoutInflater.from(mContext).inflate(R.layout.dialog_weather_detail, null);
            humidityTv = detailView.findViewById(R.id.tvHumidity);
            rainTv = detailView.findViewById(R.id.tv_chance_of_rain);
            precipitationTv = detailView.findViewById(R.id.tvPrecipitation);
            tvTemperature = detailView.findViewById(R.id.tvWillHome);
            sunriseTv = detailView.findViewById(R.id.tvSunrise);
            dewPointTv = detailView.findViewById(R.id.tvDewPoint);
            cloudCoverTv = detailView.findViewById(R.id.tvCloudCover);
            uvindexTv = detailView.findViewById(R.id.tv_uv_index);
            pressureTv = detailView.findViewById(R.id.tvPressure);
            sunsetTv = detailView.findViewById(R.id.tvSunset);
            moonPhasesTv = detailView.findViewById(R.id.tv_moon_phases);
            weatherIvDetail = detailView.findViewById(R.id.ivWeatherHome);
            moonPhasesIv = detailView.findViewById(R.id.iv_moon_phases);
            detailCloseBt = detailView.findViewById(R.id.iv_close_dialog);
        }
        try {
            // Same detachment as in showCurrentlyDialog. Without it, setContentView would throw
            // for a view still held by an earlier dialog.
            if (detailView.getParent() != null) {
                ((ViewGroup) detailView.getParent()).removeAllViews();
            }

            // Same icon rule as the summary: any summary containing "Humid" switches to the
            // humidity drawable. A null summary throws, and the catch below logs it.
            int iconIdDet = WeatherUtils.getIconResource(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                iconIdDet = R.drawable.humidity;
            }

            // Cloud cover and humidity are fractions, so 0.73 becomes 73.0 after scaling, rounds
            // to 73 and shows as "73%".
            cloudCoverTv.setText(String.valueOf(Math.round(currently.getCloudCover() * 100.0)) + "%");
            weatherIvDetail.setImageResource(iconIdDet);
            humidityTv.setText(String.valueOf(Math.round(currently.getHumidity() * 100.0)) + "%");


            // Dew point and apparent temperature follow the Fahrenheit preference like the
            // summary, but no unit letter is written in this view.
            if (isFahrenheit(mContext)) {
                dewPointTv.setText(String.valueOf(Math.round(currently.getDewPoint())));
                tvTemperature.setText(String.valueOf(Math.round(currently.getApparentTemperature())));
            } else {
                dewPointTv.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
                tvTemperature.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));
            }

            // The pattern keeps at least one integer digit and up to six decimals, and drops
            // trailing zeros, so 0.0 prints "0" and 0.125 prints "0.125".
            DecimalFormat decimalFormat = new DecimalFormat("#0.######");
            // Only the mm setting, which is also the default, is checked explicitly. Any other
            // stored value shows the raw intensity with the inch label.
            if (SharedPreference.getString(mContext, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                precipitationTv.setText(decimalFormat.format(WeatherUtils.inchToMm(currently.getPrecipIntensity())) + " " + mContext.getString(R.string.unit_mm));
            } else {
                precipitationTv.setText(decimalFormat.format(currently.getPrecipIntensity()) + " " + mContext.getString(R.string.unit_in));
            }
            // The default is mbar. mmHg and inHg are converted and rounded to whole numbers. hPa
            // and every other value show the same rounded raw pressure, and only the unit label
            // differs between them.
            if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                pressureTv.setText(Math.round(WeatherUtils.toMmHg(currently.getPressure())) + " " + mContext.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                pressureTv.setText(Math.round(WeatherUtils.toInHg(currently.getPressure())) + " " + mContext.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                pressureTv.setText(Math.round(currently.getPressure()) + " " + mContext.getString(R.string.unit_hPa));
            } else {
                pressureTv.setText(Math.round(currently.getPressure()) + " " + mContext.getString(R.string.unit_mbar));
            }
            //uv index
            int uvValue = (int) currently.getUvIndex();
            String uvLevel = WeatherUtils.getUvIndexLevel(mContext, currently.getUvIndex());
            uvindexTv.setText(uvValue + (" (" + uvLevel + ")"));
            //chance of rain
            StringBuilder chanceOfRain = new StringBuilder();
            chanceOfRain.append("(").append(WeatherUtils.getPrecipTypeName(mContext, currently.getPrecipType())).append(")");
            try {
                chanceOfRain.append(" ");
                String probability = currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability();
                int percent = (int) (Float.parseFloat(probability) * 100);
                chanceOfRain.append(percent);
            } catch (NumberFormatException e) {
                chanceOfRain.append(" 0");
            }
            chanceOfRain.append("%");
            rainTv.setText(chanceOfRain.toString().trim());
            //sunrise, sunset

            if (!is12HourFormat(mContext)) {
                // Sunrise and sunset are in seconds, and multiplying by 1000L gives milliseconds.
                // The long literal makes the product long, so an int seconds value cannot overflow
                // when multiplied.
                sunriseTv.setText(DateHelper.formatDateWithLocale(mContext, weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "HH:mm"));
                sunsetTv.setText(DateHelper.formatDateWithLocale(mContext, weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "HH:mm"));
            } else {
                sunriseTv.setText(DateHelper.formatDateWithLocale(mContext, weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "hh:mm a"));
                sunsetTv.setText(DateHelper.formatDateWithLocale(mContext, weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "hh:mm a"));
            }

            // The moon phase is held as a String and parsed as a double. A null or non-numeric
            // value throws, and the outer catch leaves the dialog unshown.
            moonPhasesTv.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), mContext));
            moonPhasesIv.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
            // Same pattern as the summary dialog: a fresh untitled Dialog is shown and then
            // resized to full width and wrapped height.
            final Dialog dialogDetail = new Dialog(mContext);
            dialogDetail.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogDetail.setContentView(detailView);
            dialogDetail.show();
            WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
            lWindowParams.copyFrom(dialogDetail.getWindow().getAttributes());
            lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lWindowParams.gravity = Gravity.CENTER;
            dialogDetail.getWindow().setAttributes(lWindowParams);
            // The listener is replaced on every call, so it always dismisses the most recent
            // detail dialog.
            detailCloseBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialogDetail.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Shows one forecast item. dataDay wins when both models are non-null. When both are null,
     * only the fallback icon is set, and the dialog shows whatever text earlier calls left in the
     * cached view. There is no try/catch here, so parse errors and null summaries reach the
     * caller. timeZone is used only for the daily label and moonPhase only for hourly items.
     */
    public void showForecastItemDialog(Context mContext, DataDay dataDay, DataHour dataHour, int timeOffset, String timeZone, String moonPhase) {
        // Inflated once and shared by the daily and hourly branches. Views built with the first
        // call's Context are reused afterwards.
        if (miniItemView == null) {
            miniItemView = LayoutInflater.from(mContext).inflate(R.layout.dialog_weather_detail_item, null);
            tvSummaryItem = miniItemView.findViewById(R.id.tv_summary_item);
            tvTimeHour = miniItemView.findViewById(R.id.tvTimeHour);
            tvDateHourly2 = miniItemView.findViewById(R.id.tvDateHourly);
            tvHumidity = miniItemView.findViewById(R.id.tvHumidity);
            tvChanceOfRain = miniItemView.findViewById(R.id.tv_chance_of_rain);
            tvPrecipitationData2 = miniItemView.findViewById(R.id.tvPrecipitation);
            tvWindSpeedData2 = miniItemView.findViewById(R.id.tvWidSpeed);
            tvWillChillData2 = miniItemView.findViewById(R.id.tvWillChill);
            tvDewPointData2 = miniItemView.findViewById(R.id.tvDewPoint);
            tvCloudCoverData2 = miniItemView.findViewById(R.id.tvCloudCover);
            tvPressureData2 = miniItemView.findViewById(R.id.tvPressure);
            ivWeather = miniItemView.findViewById(R.id.ivWeather);
            tvTemperatureData2 = miniItemView.findViewById(R.id.tvTemperature);
            tvMinTemperature = miniItemView.findViewById(R.id.tvMinTemperature);
            tvMaxTemperature = miniItemView.findViewById(R.id.tvMaxTemperature);
            tvWindDirection = miniItemView.findViewById(R.id.tvWindDrect);
            tvDay = miniItemView.findViewById(R.id.tvDay);
            tvTypeTemperature = miniItemView.findViewById(R.id.tvTypeTemperature);
            llTemperature = miniItemView.findViewById(R.id.llTemperature);
            llMinMaxTemperature = miniItemView.findViewById(R.id.llMinMaxTemperature);
            tvOzone2 = miniItemView.findViewById(R.id.tv_ozone);
            tvUvIndex2 = miniItemView.findViewById(R.id.tv_uv_index);
            tvMoonPhases = miniItemView.findViewById(R.id.tv_moon_phases);
            ivCloseDialog = miniItemView.findViewById(R.id.iv_close_dialog);
        }
        //set data view
        DecimalFormat decimalFormat = new DecimalFormat("#0.#####");
        int iconId;

        // Daily layout: the day label and the min/max block are shown, and the single temperature
        // block and its value are hidden. These are set on every call because an earlier hourly
        // call may have flipped them.
        if (dataDay != null) {
            tvDay.setVisibility(View.VISIBLE);
            llTemperature.setVisibility(View.GONE);
            llMinMaxTemperature.setVisibility(View.VISIBLE);
            // For days, the apparent-temperature field shows the apparent maximum. No F or C
            // letter is set in this branch, so tvTypeTemperature keeps any text from an earlier
            // hourly call.
            if (isFahrenheit(mContext)) {
                tvWillChillData2.setText(String.valueOf(Math.round(dataDay.getApparentTemperatureMax())));
                tvDewPointData2.setText(String.valueOf(Math.round(dataDay.getDewPoint())));
                tvMaxTemperature.setText(String.valueOf(Math.round(dataDay.getTemperatureMax())));
                tvMinTemperature.setText(String.valueOf(Math.round(dataDay.getTemperatureMin())));
            } else {
                tvWillChillData2.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getApparentTemperatureMax()))));
                tvDewPointData2.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getDewPoint()))));
                tvMaxTemperature.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax()))));
                tvMinTemperature.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin()))));
            }
            if (SharedPreference.getString(mContext, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                tvPrecipitationData2.setText(decimalFormat.format(WeatherUtils.inchToMm(dataDay.getPrecipIntensity())) + " " + mContext.getString(R.string.unit_mm));
            } else {
                tvPrecipitationData2.setText(decimalFormat.format(dataDay.getPrecipIntensity()) + " " + mContext.getString(R.string.unit_in));
            }
            // Same pressure choice as the detail dialog. Only mmHg and inHg convert, and every
            // other stored value shows the rounded raw pressure.
            if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                tvPressureData2.setText(Math.round(WeatherUtils.toMmHg(dataDay.getPressure())) + " " + mContext.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                tvPressureData2.setText(Math.round(WeatherUtils.toInHg(dataDay.getPressure())) + " " + mContext.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                tvPressureData2.setText(Math.round(dataDay.getPressure()) + " " + mContext.getString(R.string.unit_hPa));
            } else {
                tvPressureData2.setText(Math.round(dataDay.getPressure()) + " " + mContext.getString(R.string.unit_mbar));
            }
            // Same wind choice as the summary, without the compass direction, which goes to its
            // own view below. Unmatched values show the raw speed with the mi label.
            if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                tvWindSpeedData2.setText(Math.round(WeatherUtils.toKmh(dataDay.getWindSpeed())) + " " + mContext.getString(R.string.distance_km));
            } else if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                tvWindSpeedData2.setText(Math.round(WeatherUtils.toMs(dataDay.getWindSpeed())) + " " + mContext.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                tvWindSpeedData2.setText(Math.round(WeatherUtils.toKnot(dataDay.getWindSpeed())) + " " + mContext.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                tvWindSpeedData2.setText(Math.round(WeatherUtils.toFts(dataDay.getWindSpeed())) + " " + mContext.getString(R.string.distance_fts));
            } else {
                tvWindSpeedData2.setText(Math.round(dataDay.getWindSpeed()) + " " + mContext.getString(R.string.distance_mi));
            }
            //uv  index
            int uvValue = (int) dataDay.getUvIndex();
            String uvLevel = WeatherUtils.getUvIndexLevel(mContext, dataDay.getUvIndex());
            tvUvIndex2.setText(uvValue + (" (" + uvLevel + ")"));
            //set other data
            tvCloudCoverData2.setText(Math.round(dataDay.getCloudCover() * 100.0) + " %");
            // For days, tvDateHourly2 gets the day label built with the timeZone name, and
            // tvTimeHour gets the date in the user's date pattern rather than a clock time. tvDay
            // is cleared even though it is made visible.
            String dateHours = WeatherUtils.formatDayLabel(dataDay.getTime(), timeZone, mContext);
            tvSummaryItem.setText(WeatherUtils.getSummaryText(dataDay.getSummary(), mContext));
            tvDay.setText("");
            tvDateHourly2.setText(dateHours);
            tvTimeHour.setText(DateHelper.formatDateWithLocale(mContext, dataDay.getTime() * 1000L, timeOffset, WeatherUtils.getDateFormatPattern(mContext)));
            tvHumidity.setText(String.valueOf(Math.round(dataDay.getHumidity() * 100.0)) + " %");
            tvTemperatureData2.setVisibility(View.GONE);

            tvWindDirection.setText(WeatherUtils.getWindDirection(dataDay.getWindBearing(), mContext));
            // Daily items take the moon phase from dataDay. A non-numeric value throws
            // NumberFormatException to the caller.
            tvMoonPhases.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(dataDay.getMoonPhase()), mContext));

            StringBuilder chanceOfRain = new StringBuilder();
            chanceOfRain.append("(").append(WeatherUtils.getPrecipTypeName(mContext, dataDay.getPrecipType())).append(")");
            try {
                chanceOfRain.append(" ");
                // A null probability counts as "0". Text that cannot be parsed is caught and shown
                // as 0%.
                String probability = dataDay.getPrecipProbability() == null ? "0" : dataDay.getPrecipProbability();
                int percent = (int) (Float.parseFloat(probability) * 100);
                chanceOfRain.append(percent);
            } catch (NumberFormatException e) {
                chanceOfRain.append(" 0");
            }
            chanceOfRain.append("%");
            tvChanceOfRain.setText(chanceOfRain.toString().trim());

            // Ozone is appended exactly as the model returns it, without rounding, followed by the
            // Dobson unit label.
            tvOzone2.setText(dataDay.getOzone() + " " + mContext.getString(R.string.unit_dobson));

            // Same humidity override as the other dialogs. A null daily summary throws
            // NullPointerException out of this method.
            iconId = WeatherUtils.getIconResource(dataDay.getIcon());
            if (dataDay.getSummary().contains("Humid")) {
                iconId = R.drawable.humidity;
            }
        } else if (dataHour != null) {
            // Hourly layout: the reverse of the daily toggles, plus the F or C letter, which only
            // this branch sets.
            tvDay.setVisibility(View.GONE);
            llTemperature.setVisibility(View.VISIBLE);
            llMinMaxTemperature.setVisibility(View.GONE);
            tvTemperatureData2.setVisibility(View.VISIBLE);
            if (isFahrenheit(mContext)) {
                tvDewPointData2.setText(String.valueOf(Math.round(dataHour.getDewPoint())));
                tvWillChillData2.setText(String.valueOf(Math.round(dataHour.getApparentTemperature())));
                tvTemperatureData2.setText(String.valueOf(Math.round(dataHour.getTemperature())));
                tvTypeTemperature.setText("F");
            } else {
                tvDewPointData2.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getDewPoint()))));
                tvWillChillData2.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getApparentTemperature()))));
                tvTemperatureData2.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getTemperature()))));
                tvTypeTemperature.setText("C");
            }
            //set data
            if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                tvPressureData2.setText(Math.round(WeatherUtils.toMmHg(dataHour.getPressure())) + " " + mContext.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                tvPressureData2.setText(Math.round(WeatherUtils.toInHg(dataHour.getPressure())) + " " + mContext.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                tvPressureData2.setText(Math.round(dataHour.getPressure()) + " " + mContext.getString(R.string.unit_hPa));
            } else {
                tvPressureData2.setText(Math.round(dataHour.getPressure()) + " " + mContext.getString(R.string.unit_mbar));
            }
            //precipitation
            if (SharedPreference.getString(mContext, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                tvPrecipitationData2.setText(decimalFormat.format(WeatherUtils.inchToMm(dataHour.getPrecipIntensity())) + " " + mContext.getString(R.string.unit_mm));
            } else {
                tvPrecipitationData2.setText(decimalFormat.format(dataHour.getPrecipIntensity()) + " " + mContext.getString(R.string.unit_in));
            }
            //wind speed unit
            if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                tvWindSpeedData2.setText(Math.round(WeatherUtils.toKmh(dataHour.getWindSpeed())) + " " + mContext.getString(R.string.distance_km));
            } else if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                tvWindSpeedData2.setText(Math.round(WeatherUtils.toMs(dataHour.getWindSpeed())) + " " + mContext.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                tvWindSpeedData2.setText(Math.round(WeatherUtils.toKnot(dataHour.getWindSpeed())) + " " + mContext.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                tvWindSpeedData2.setText(Math.round(WeatherUtils.toFts(dataHour.getWindSpeed())) + " " + mContext.getString(R.string.distance_fts));
            } else {
                tvWindSpeedData2.setText(Math.round(dataHour.getWindSpeed()) + " " + mContext.getString(R.string.distance_mi));
            }
            //uv  index
            int uvValue = (int) dataHour.getUvIndex();
            String uvLevel = WeatherUtils.getUvIndexLevel(mContext, dataHour.getUvIndex());
            tvUvIndex2.setText(uvValue + (" (" + uvLevel + ")"));
            //set hours
            if (!is12HourFormat(mContext)) {
                tvTimeHour.setText(DateHelper.formatDateWithLocale(mContext, dataHour.getTime() * 1000L, timeOffset, "HH:mm"));
            } else {
                tvTimeHour.setText(DateHelper.formatDateWithLocale(mContext, dataHour.getTime() * 1000L, timeOffset, "hh:mm a"));
            }
            tvSummaryItem.setText(WeatherUtils.getSummaryText(dataHour.getSummary(), mContext));
            tvDateHourly2.setText(DateHelper.formatDateWithSettings(mContext, dataHour.getTime() * 1000L, timeOffset));
            tvCloudCoverData2.setText(String.valueOf(Math.round(dataHour.getCloudCover() * 100.0)) + " %");
            tvHumidity.setText(String.valueOf(Math.round(dataHour.getHumidity() * 100.0)) + " %");
            tvWindDirection.setText(WeatherUtils.getWindDirection(dataHour.getWindBearing(), mContext));
            // For hourly items the moon phase comes from the moonPhase argument, not from dataHour,
            // and is parsed as a double. Non-numeric text throws NumberFormatException to the
            // caller.
            tvMoonPhases.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(moonPhase), mContext));

            StringBuilder chanceOfRain = new StringBuilder();
            chanceOfRain.append("(").append(WeatherUtils.getPrecipTypeName(mContext, dataHour.getPrecipType())).append(")");
            try {
                chanceOfRain.append(" ");
                String probability = dataHour.getPrecipProbability() == null ? "0" : dataHour.getPrecipProbability();
                int percent = (int) (Float.parseFloat(probability) * 100);
                chanceOfRain.append(percent);
            } catch (NumberFormatException e) {
                chanceOfRain.append(" 0");
            }
            chanceOfRain.append("%");
            tvChanceOfRain.setText(chanceOfRain.toString().trim());

            // Ozone is shown raw, and the icon follows the same "Humid" override. A null hourly
            // summary throws to the caller.
            tvOzone2.setText(dataHour.getOzone() + " " + mContext.getString(R.string.unit_dobson));
            iconId = WeatherUtils.getIconResource(dataHour.getIcon());
            if (dataHour.getSummary().contains("Humid")) {
                iconId = R.drawable.humidity;
            }
        } else {
            // Used when neither model is given. No text is changed, so the previous item's values
            // stay visible.
            iconId = R.drawable.ic_cloudy_max;
        }
        ivWeather.setImageResource(iconId);

        // Detaching happens after the fields are filled but before setContentView, which would
        // otherwise throw for a view still held by an earlier dialog.
        if (miniItemView.getParent() != null) {
            ((ViewGroup) miniItemView.getParent()).removeAllViews();
        }

        final Dialog dialogItemForecast = new Dialog(mContext);
        dialogItemForecast.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogItemForecast.setContentView(miniItemView);
        dialogItemForecast.show();
        // Resized after show() so the attributes reach the live window: full width, wrapped
        // height, centered.
        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        lWindowParams.copyFrom(dialogItemForecast.getWindow().getAttributes());
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lWindowParams.gravity = Gravity.CENTER;
        dialogItemForecast.getWindow().setAttributes(lWindowParams);
        // The lambda captures this call's dialog, replacing any earlier listener, so the close
        // button dismisses only the newest dialog.
        ivCloseDialog.setOnClickListener(v -> dismissDialog(dialogItemForecast, v));
    }

    /**
     * Any exception from dismiss is logged instead of thrown, so a click on the close button
     * cannot crash through this path. The View argument is not used.
     */
    private static void dismissDialog(Dialog dialogItemForecast, View v) {
        try {
            dialogItemForecast.dismiss();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The preference is stored as a string. Boolean.parseBoolean is true only for "true" in any
     * letter case, so a missing, null or other value means Celsius.
     */
    public boolean isFahrenheit(Context mContext) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", mContext));
    }

    /**
     * Parsed the same way from its own key. Anything but "true" in any letter case selects 24-hour
     * time.
     */
    public boolean is12HourFormat(Context mContext) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", mContext));
    }
}
