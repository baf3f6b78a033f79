/*
 * Feeds a RecyclerView one row per DataDay, reading from the list passed to the constructor, which
 * is kept without copying, so changes to it show only after the adapter is notified. Each row
 * shows a date label from WeatherUtils.formatDayLabel in the adapter's time zone, a summary icon,
 * and rounded minimum and maximum temperatures, either as stored or converted with
 * fahrenheitToCelsius. When an OnViewItemListener is given, the label is underlined and a tap on
 * it reports the row position to that listener. Without one, labels are plain and do nothing on
 * tap.
 */
package com.jalvoro.channelapp.forecast.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.models.weather.DataDay;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.weather.listeners.OnViewItemListener;
import com.jalvoro.channelapp.forecast.weather.listeners.OnViewToggleListener;

import java.util.ArrayList;

public class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayViewHolder> {
    protected Context context;
    private ArrayList<DataDay> days;
    private OnViewToggleListener forecastListener;
    private OnViewItemListener clickListener;
    /**
     * When true, temperatures show as stored; when false, each passes through fahrenheitToCelsius,
     * so stored values are treated as Fahrenheit.
     */
    private boolean fahrenheit;
    /**
     * Time zone string passed unchanged to formatDayLabel for every row.
     */
    private String timeZone;

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Delegates to inflateHolder; viewType is ignored because every row uses item_day.
        return inflateHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(DayViewHolder dayViewHolder, int i) {
        bindHolder(dayViewHolder, i);
    }

    public class DayViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public TextView minTempText;
        public TextView maxTempText;
        public ImageView summaryIcon;
        public RelativeLayout dayLayout;

        public DayViewHolder(View view) {
            super(view);
            dayText = view.findViewById(R.id.tvDayItem);
            minTempText = view.findViewById(R.id.tvMinTemperature);
            maxTempText = view.findViewById(R.id.tvMaxTemperature);
            summaryIcon = view.findViewById(R.id.ivIconDay);
            dayLayout = view.findViewById(R.id.rl_day);
        }
    }

    public DayAdapter(Context context, ArrayList<DataDay> days, String timeZone,  boolean fahrenheit, OnViewToggleListener listener,OnViewItemListener clickListener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.fahrenheit = fahrenheit;
        this.forecastListener = listener;
        this.clickListener = clickListener;
    }

    public DayViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; passing the parent
        // still gives the root its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false);
        return new DayViewHolder(view);
    }

    public void bindHolder(DayViewHolder holder, final int position) {
        final DataDay day = days.get(position);
        String title = WeatherUtils.formatDayLabel(day.getTime(), timeZone, context);
        // The underline marks the label as tappable, and it appears only when the same listener
        // that handles the tap exists.
        if (clickListener != null) {
            // The two-argument Html.fromHtml exists from API 24 (N); older devices use the
            // one-argument form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                holder.dayText.setText(Html.fromHtml("<u>" + title + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.dayText.setText(Html.fromHtml("<u>" + title + "</u>"));
            }
        } else {
            holder.dayText.setText(title);
        }
        int icon = WeatherUtils.getSummaryIcon(day.getSummary(), day.getIcon(), true);
        holder.summaryIcon.setImageResource(icon);
        // These rounded values only choose whether to pad; the text rounds the same value again.
        // For example, min 4.4 rounds to 4 and shows "04", -3.2 shows "-3", and 9.6 rounds to 10
        // and shows "10".
        long minTempInt = Math.round(day.getTemperatureMin());
        long maxTempInt =     Math.round(day.getTemperatureMax());
        long maxCelsius =     Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()));
        long minCelsius =     Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()));
        // single-digit non-negative temperatures get a leading zero
        if (fahrenheit) {
            if (minTempInt < 10 && minTempInt >= 0) {
                holder.minTempText.setText("0" + Math.round(day.getTemperatureMin()));
            }
            else{
                holder.minTempText.setText("" + Math.round(day.getTemperatureMin()));
            }

            if (maxTempInt < 10 && maxTempInt >= 0) {
                holder.maxTempText.setText("0" + Math.round(day.getTemperatureMax()));
            }
            else{
                holder.maxTempText.setText( "" + Math.round(day.getTemperatureMax()));
            }

        } else {
            // Padding is checked on the converted value, so a stored 40 converts to about 4.4,
            // rounds to 4 and shows "04".
            if (maxCelsius < 10 && maxCelsius >= 0) {
                holder.maxTempText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())));
            }
           else{
                holder.maxTempText.setText( "" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())));
            }

            if (minCelsius < 10 && minCelsius >= 0) {
                holder.minTempText.setText( "0" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())));
            }
          else{
                holder.minTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())));
            }
        }

        if (clickListener != null) {
            // The lambda keeps the position from bind time, and only the day label, not the whole
            // row, takes taps.
            holder.dayText.setOnClickListener(view -> notifyClick(position, view));
        }
    }

    private void notifyClick(int position, View view) {
        if (clickListener != null) {
            // Forwards the tapped view and the row position, always with false as the third
            // argument.
            clickListener.onViewItemSelected(view, position, false);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so rows track the caller's list only after a notify call.
        return days.size();
    }
}
