/*
 * RecyclerView adapter for the daily forecast list. For each DataDay it shows the weekday in the
 * given time zone, a summary icon, a precipitation icon, and the rain probability as a whole
 * percentage. Only the weekday text is clickable, and a tap reports the row position to
 * clickListener when one is set.
 */
package com.jalvoro.channelapp.forecast.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.models.weather.DataDay;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.weather.listeners.OnViewItemListener;

import java.util.ArrayList;

public class DailyForecastAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<DataDay> days;
    private String timeZone;
    private OnViewItemListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        DailyViewHolder holder = (DailyViewHolder) viewHolder;
        bindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int i) {
        return createHolder(group, i);
    }

    public DailyForecastAdapter(Context context, ArrayList<DataDay> days, String timeZone, OnViewItemListener clickListener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.clickListener = clickListener;
    }

    public DailyViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_daily, parent, false);

        return new DailyViewHolder(v);
    }

    public void bindViewHolder(DailyViewHolder holder, final int position) {
        DataDay day = days.get(position);

        // getTime() is scaled by 1000L, so the product is computed as a long millisecond value,
        // and the "EEE" pattern is passed for the day label.
        String dateTime = WeatherUtils.formatTime(day.getTime() * 1000L, timeZone, "EEE");
        holder.dayText.setText(dateTime);

        holder.summaryIcon.setImageResource(WeatherUtils.getSummaryIcon(day.getSummary(), day.getIcon(), true));

        StringBuilder sbRain = new StringBuilder();
        String rainPercent;
        try {
            // A null probability counts as "0". The value is read as a fraction, multiplied by 100
            // and truncated, so "0.5" shows 50 and "0.999" shows 99.
            rainPercent = String.valueOf((int) (Float.parseFloat(day.getPrecipProbability() == null ? "0" : day.getPrecipProbability()) * 100));
        } catch (NumberFormatException e) {
            rainPercent = "0";
        }
        sbRain.append(rainPercent).append("%");
        holder.rainIcon.setImageResource(WeatherUtils.getPrecipIcon(day.getPrecipType()));
        holder.rainPercentText.setText(sbRain.toString());

        // Set on every bind so a recycled row reports its current position; with no listener, taps
        // do nothing.
        holder.dayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onViewItemSelected(v, position, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public class DailyViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public ImageView summaryIcon;
        public TextView rainPercentText;
        public ImageView rainIcon;

        public DailyViewHolder(View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.tv_day_of_week);
            summaryIcon = itemView.findViewById(R.id.iv_summary);
            rainPercentText = itemView.findViewById(R.id.tv_hourly_rain_probability);
            rainIcon = itemView.findViewById(R.id.iv_hourly_rain_probability);
        }
    }


}
