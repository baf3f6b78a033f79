/*
 * RecyclerView adapter for a daily temperature bar chart. Each row shows the minimum and maximum
 * temperature text and sizes a bar image from the item's maximum temperature. bindViewHolder
 * builds the two labels, and setBarHeight derives the bar's pixel height from the item's
 * progressMax and max fields against a fixed 165dp track.
 */
package com.jalvoro.channelapp.forecast.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.models.BarChartItem;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class BarChartAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<BarChartItem> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BarChartViewHolder holder = (BarChartViewHolder) viewHolder;
        bindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int i) {
        return createHolder(group, i);
    }

    public BarChartAdapter(Context context, List<BarChartItem> items) {
        this.context = context;
        this.items = items;
    }

    public BarChartViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_chart_daily, parent, false);
        return new BarChartViewHolder(v);
    }

    public void bindViewHolder(BarChartViewHolder holder, int position) {
        StringBuilder minTem = new StringBuilder();
        StringBuilder maxTem = new StringBuilder();

        minTem.append(" ").append(items.get(position).tempMin);
        maxTem.append(" ").append(items.get(position).tempMax);

        // The suffix character is appended only on Lollipop and above; older versions show the
        // bare number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            minTem.append("\u1D52");
            maxTem.append("\u1D52");
        }
        holder.tempMinText.setText(minTem.toString().trim());
        holder.tempMaxText.setText(maxTem.toString().trim());

        setBarHeight(holder.iconView, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class BarChartViewHolder extends RecyclerView.ViewHolder {
        public TextView tempMinText;
        public TextView tempMaxText;
        public ImageView iconView;

        public BarChartViewHolder(View itemView) {
            super(itemView);
            tempMaxText = itemView.findViewById(R.id.tv_temp_max);
            tempMinText = itemView.findViewById(R.id.tv_temp_min);
            iconView = itemView.findViewById(R.id.iv_chart_item_daily);
        }
    }


    private void setBarHeight(View view, BarChartItem item) {
        try {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            int viewHeight = UtilsLib.convertDPtoPixel(context, 165);
            // progress counts down from progressMax by how far tempMax sits below max. With
            // viewHeight 495, progressMax 10, max 30 and tempMax 25, progress is 5; the integer
            // division 495 / 10 gives 49, so the height is 245 pixels.
            int progress = item.progressMax - (item.max - item.tempMax);
            lp.height = (viewHeight / item.progressMax) * (progress);
            view.setLayoutParams(lp);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
