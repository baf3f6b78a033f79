/*
 * Shows radar types as a two-column grid drop menu. Construction inflates the layout, loads the
 * types from RadarTypeSelector and reads the saved type from PreferenceHelper. It then builds the
 * adapter with that type. loadSelectedType has to run before setUpViews, because the adapter takes
 * the selected type only at construction. A tapped type is accepted only with a network
 * connection: it is then saved, highlighted in the adapter and passed on to the RadarTypeListener.
 */
package com.jalvoro.channelapp.forecast.activities.radar.dropmenu;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.activities.radar.RadarTypeListener;
import com.jalvoro.channelapp.forecast.activities.radar.adapter.RadarTypeAdapter;
import com.jalvoro.channelapp.forecast.base.BaseViewGroup;
import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.models.radar.RadarType;
import com.jalvoro.channelapp.forecast.radarlayers.RadarTypeSelector;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class RadarDropMenuView extends BaseViewGroup implements RadarTypeSelectionListener {
    /**
     * Receives accepted choices; despite its name it can be any RadarTypeListener, not only an
     * activity.
     */
    private RadarTypeListener activity;
    private RecyclerView recyclerView;
    private RadarTypeAdapter adapter;
    private Context context;
    private View rootView;
    private List<RadarType> radarTypes = new ArrayList<>();
    private String selectedType = "";

    public RadarDropMenuView(Context context, RadarTypeListener activity) {
        super(context);
        this.activity = activity;
        this.context = context;
        initView();
    }

    public void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(rootView);

        loadSelectedType();

        setUpViews();
    }

    private void loadSelectedType() {
        // Cleared before refilling, so a repeated call does not duplicate entries in the list the
        // adapter shares.
        radarTypes.clear();
        radarTypes.addAll(RadarTypeSelector.getRadarTypes(context));

        selectedType = PreferenceHelper.getRadarType(context);

        // With no saved type, the first type becomes the selection and is saved. This requires at
        // least one radar type, since get(0) throws on an empty list.
        if(selectedType.isEmpty())
        {
            selectedType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context,selectedType);
        }
    }

    @Override
    protected void setUpViews() {
        adapter = new RadarTypeAdapter(context, radarTypes, this, selectedType);
        recyclerView = rootView.findViewById(R.id.rv_drop_menu);
        // Lays the items out in two columns, so four types fill two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {

        // When offline, only a toast appears; the preference, the highlight and the listener are
        // all left unchanged.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }

        // The preference is stored before the adapter redraws and before the listener runs, so
        // code reading the preference from the callback sees the new type.
        selectedType = radarType.type;
        PreferenceHelper.setRadarType(context,selectedType);
        adapter.setSelectedType(selectedType);
        activity.onRadarTypeSelected(radarType);
    }
}
