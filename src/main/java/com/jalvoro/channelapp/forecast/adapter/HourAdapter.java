/*
 * Binds one row per DataHour: a summary icon, a temperature, a clock time, and a precipitation
 * chance with an icon for its type. Temperatures are rounded with no leading zero, and they are
 * converted through fahrenheitToCelsius unless the adapter was built in Fahrenheit mode. Times
 * come from DateHelper.formatDate, using the hour's timestamp and the stored offset, in a 24-hour
 * or 12-hour pattern chosen at construction. The hour list is kept without copying and read on
 * every bind and count.
 */
package com.jalvoro.channelapp.forecast.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.models.weather.DataHour;
import com.jalvoro.channelapp.forecast.util.DateHelper;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.weather.listeners.Marker;
import com.jalvoro.channelapp.forecast.weather.listeners.OnViewToggleListener;

import java.util.ArrayList;

public class HourAdapter extends RecyclerView.Adapter<HourAdapter.HourViewHolder> {
    private Marker hourListener;
    protected Context context;
    private ArrayList<DataHour> hours;
    private OnViewToggleListener hourClickListener;
    private boolean use12Hour;
    /**
     * Passed unchanged to DateHelper.formatDate for every row; the constructor always replaces the
     * default 0.
     */
    private int timeOffset = 0;
    private boolean fahrenheit;

    @Override
    public HourViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Delegates to inflateHolder; every row uses the same layout, so viewType plays no part.
        return inflateHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(HourViewHolder hourViewHolder, int i) {
        bindHolder(hourViewHolder, i);
    }

    public class HourViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public TextView temperatureText;
        public ImageView summaryIcon;
        private LinearLayout hourLayout;
        public TextView rainProbabilityText;
        public ImageView rainIcon;

        public HourViewHolder(View view) {
            super(view);
            timeText = view.findViewById(R.id.tvHourItem);
            temperatureText = view.findViewById(R.id.tvTemperature);
            summaryIcon = view.findViewById(R.id.iv_hourly_summary);
            rainProbabilityText = view.findViewById(R.id.tv_hourly_rain_probability);
            rainIcon = view.findViewById(R.id.iv_hourly_rain_probability);
            hourLayout =  view.findViewById(R.id.ll_hour);
        }
    }

    public HourAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean fahrenheit, boolean use12Hour, OnViewToggleListener hourClickListener, Marker hourListener) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.use12Hour = use12Hour;
        this.fahrenheit = fahrenheit;
        this.hourClickListener = hourClickListener;
        this.hourListener = hourListener;
    }

    public HourViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, leaving the attach step to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hour_view, parent, false);
        return new HourViewHolder(view);
    }

    public void bindHolder(HourViewHolder holder, final int position) {
        final DataHour hour = hours.get(position);

        // The third argument, true, is passed to getSummaryIcon for every row.
        int icon = WeatherUtils.getSummaryIcon(hour.getSummary(), hour.getIcon(), true);
        holder.summaryIcon.setImageResource(icon);

        if (fahrenheit) {
            // Math.round rounds half up, so 71.5 shows "72" and -0.5 shows "0".
            holder.temperatureText.setText(String.valueOf(Math.round(hour.getTemperature())));
        } else {
            holder.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()))));
        }

        if (!use12Hour) {
            // Multiplying by the long literal 1000L gives milliseconds and keeps the product a
            // long; for example, 3,000,000 seconds times 1000 is past the int range.
            holder.timeText.setText(DateHelper.formatDate(hour.getTime() * 1000L, timeOffset, "HH:mm"));
        } else {
            // The 12-hour pattern keeps the AM/PM marker exactly as the formatter returns it, with
            // no case change.
            holder.timeText.setText(DateHelper.formatDate(hour.getTime() * 1000L, timeOffset, "hh:mm a"));
        }

        StringBuilder rainProbabilityStringBuilder = new StringBuilder();

        try {
            // A null probability is parsed as "0", and text that does not parse is caught below,
            // so both cases show "0%".
            float probability = Float.parseFloat( hour.getPrecipProbability() == null ? "0" : hour.getPrecipProbability());
            // The int cast truncates the percentage: "0.5" gives 50, and "0.259" gives 25.9, which
            // becomes 25.
            rainProbabilityStringBuilder.append((int) (probability * 100));
        } catch (NumberFormatException e) {
            rainProbabilityStringBuilder.append("0");
        }

        rainProbabilityStringBuilder.append("%");

        // The icon is chosen from the precipitation type alone, separate from the probability
        // text.
        int rainIconInt = WeatherUtils.getPrecipIcon(hour.getPrecipType());
        holder.rainIcon.setImageResource(rainIconInt);
        holder.rainProbabilityText.setText(rainProbabilityStringBuilder.toString());
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }
}
