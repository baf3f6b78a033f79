/*
 * Binds one column per DataHour with a summary icon, a time label and a precipitation chance, and
 * sets the time label's pixel width on every bind. In 24-hour mode the width is a fixed dp value.
 * In 12-hour mode it comes from the static HomeFragment.hourItemWidthDp. The time text comes from
 * DateHelper.formatDateWithLocale, using the adapter's context, the hour's timestamp and the
 * stored offset. Precipitation is shown as a truncated whole percentage, and unreadable or null
 * values show as 0%.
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
import com.jalvoro.channelapp.forecast.fragments.HomeFragment;
import com.jalvoro.channelapp.forecast.models.weather.DataHour;
import com.jalvoro.channelapp.forecast.util.DateHelper;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.weather.listeners.Marker;
import com.jalvoro.channelapp.forecast.weather.listeners.OnViewToggleListener;
import com.utility.UtilsLib;

import java.util.ArrayList;

public class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.HourlyViewHolder> {
    protected Context context;
    public int itemWidthDp = 0;
    private ArrayList<DataHour> hours;
    private OnViewToggleListener viewToggleListener;
    private Marker hourListener;
    private boolean fahrenheit;
    /**
     * Passed unchanged to formatDateWithLocale for every column; the constructor always replaces
     * the default 0.
     */
    private int timeOffset = 0;
    private boolean use12Hour;

    @Override
    public HourlyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(HourlyViewHolder hourlyViewHolder, int i) {
        bindHolder(hourlyViewHolder, i);
    }

    public class HourlyViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public ImageView summaryIcon;
        private LinearLayout hourLayout;
        public TextView rainProbabilityText;
        public ImageView rainIcon;

        public HourlyViewHolder(View view) {
            super(view);
            timeText = view.findViewById(R.id.tvHourItem);
            summaryIcon = view.findViewById(R.id.ivIconHourly);
            hourLayout = view.findViewById(R.id.ll_hour);
            rainProbabilityText = view.findViewById(R.id.tv_hourly_rain_probability);
            rainIcon = view.findViewById(R.id.iv_hourly_rain_probability);
        }
    }

    public HourlyAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean fahrenheit, boolean use12Hour, OnViewToggleListener viewToggleListener, Marker hourListener) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.use12Hour = use12Hour;
        this.fahrenheit = fahrenheit;
        this.viewToggleListener = viewToggleListener;
        this.hourListener = hourListener;
    }

    public HourlyViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // Inflated from item_hourly with attachToRoot false, so RecyclerView performs the attach.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hourly, parent, false);
        return new HourlyViewHolder(view);
    }

    public void bindHolder(HourlyViewHolder holder, final int position) {

        final DataHour hour = hours.get(position);

        // The cast requires timeText's parent in item_hourly to be a LinearLayout. These are the
        // view's own params, changed in place below.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.timeText.getLayoutParams();

        int icon = WeatherUtils.getSummaryIcon(hour.getSummary(), hour.getIcon(), true);
        holder.summaryIcon.setImageResource(icon);

        // Width is set on every bind because a recycled holder keeps the width from its last item.
        // 24-hour items use a fixed 50dp.
        if (!use12Hour) {
            // The dp value goes through UtilsLib.convertDPtoPixel because LayoutParams.width is in
            // pixels.
            layoutParams.width = UtilsLib.convertDPtoPixel(context, 50);
            // Multiplying by 1000L turns the seconds timestamp into milliseconds as a long
            // product.
            holder.timeText.setText(DateHelper.formatDateWithLocale(context, hour.getTime() * 1000L, timeOffset, "HH:mm"));
        } else {
            // 12-hour items read HomeFragment.hourItemWidthDp at bind time, so a new value affects
            // only items bound afterwards. The 12-hour text is lowercased and stripped of periods,
            // so "09:00 P.M." shows as "09:00 pm".
            layoutParams.width = UtilsLib.convertDPtoPixel(context, HomeFragment.hourItemWidthDp);
            holder.timeText.setText(DateHelper.formatDateWithLocale(context, hour.getTime() * 1000L, timeOffset, "hh:mm a").toLowerCase().replaceAll("\\.", ""));
        }
        // Setting the changed params back makes the view lay itself out again with the new width.
        holder.timeText.setLayoutParams(layoutParams);

        StringBuilder rainProbabilityStringBuilder = new StringBuilder();

        try {
            // A null probability is parsed as "0", and text that does not parse falls to the
            // catch, so both show "0%".
            float probability = Float.parseFloat( hour.getPrecipProbability() == null ? "0" : hour.getPrecipProbability());
            // The int cast drops the fraction: "0.5" gives 50, and "0.999" gives 99.9, which
            // becomes 99.
            rainProbabilityStringBuilder.append((int) (probability * 100));
        } catch (NumberFormatException e) {
            rainProbabilityStringBuilder.append("0");
        }

        rainProbabilityStringBuilder.append("%");

        // The type icon is set on every bind, so a recycled column never keeps the previous hour's
        // icon.
        int rainIconInt = WeatherUtils.getPrecipIcon(hour.getPrecipType());
        holder.rainIcon.setImageResource(rainIconInt);
        holder.rainProbabilityText.setText(rainProbabilityStringBuilder.toString());
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }
}
