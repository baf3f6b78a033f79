/*
 * Binds radar types to drop-menu rows. The row whose type equals selectedType, ignoring case, gets
 * the active icon, the active background and black text; every other row gets the plain icon,
 * background and white text. Tapping a row only hands its RadarType to the listener. The listener
 * decides whether to accept the choice and, if so, calls setSelectedType, which redraws all rows.
 * Every row uses one view type.
 */
package com.jalvoro.channelapp.forecast.activities.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.activities.radar.dropmenu.RadarTypeSelectionListener;
import com.jalvoro.channelapp.forecast.models.radar.RadarType;

import java.util.List;

public class RadarTypeAdapter extends RecyclerView.Adapter<RadarTypeAdapter.RadarTypeViewHolder> {
    private Context context;
    private List<RadarType> radarTypes;
    private RadarTypeSelectionListener listener;
    /**
     * Compared with each type using equalsIgnoreCase, so "Rain" highlights the row of type "rain".
     */
    private String selectedType;

    public RadarTypeAdapter(Context context, List<RadarType> radarTypes, RadarTypeSelectionListener listener, String selectedType) {
        this.context = context;
        this.radarTypes = radarTypes;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    /**
     * Rebinds every row, because both the old and the new selected rows must change style.
     */
    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }

    @Override
    public RadarTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_drop, parent, false);
        return new RadarTypeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RadarTypeViewHolder holder, int position) {
        // Both branches set icon, background and colour, because holders are recycled; a row
        // reused from an active one would otherwise keep the active look.
        final RadarType radarType = radarTypes.get(position);

        holder.titleView.setText(radarType.title);

        if(radarType.type.equalsIgnoreCase(selectedType))
        {
            holder.iconView.setImageResource(radarType.iconActive);
            holder.itemContainer.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        }
        else
        {
            holder.iconView.setImageResource(radarType.icon);
            holder.itemContainer.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }

        // The listener captures this row's RadarType. The highlight is not changed here and waits
        // for setSelectedType.
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRadarTypeSelected(radarType);
            }
        });
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only one row layout exists, so every position reports view type 0.
        return 0;
    }

    /**
     * Looks up the title, icon and container views once when the holder is created, so binding
     * does no view searches.
     */
    public class RadarTypeViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        ViewGroup itemContainer;

        public RadarTypeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_type_map_radar);
            iconView = itemView.findViewById(R.id.iv_type_map_radar);
            itemContainer = itemView.findViewById(R.id.view_type_radar_item);
        }
    }
}
