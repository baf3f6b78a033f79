/*
 * Shows a list of hourly forecast entries from the fragment arguments, with the day list and the
 * first day's moon phase passed to the same WeatherDetailsAdapter. onCreateView inflates the
 * layout, bumps a shared counter and runs initViews, which binds views, installs the toolbar as
 * the action bar, attaches the banner, reads arguments and builds the adapter. Hourly entries are
 * copied into items, while days is passed as it was read. The adapter keeps the unit and clock
 * settings it was built with, so onStart, onPause and onStop each build a new one; leaving the
 * screen therefore rebuilds it twice, once on pause and once on stop.
 */
package com.jalvoro.channelapp.forecast.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.adapter.WeatherDetailsAdapter;
import com.jalvoro.channelapp.forecast.models.weather.DataDay;
import com.jalvoro.channelapp.forecast.models.weather.DataHour;
import com.jalvoro.channelapp.forecast.util.AdsHelper;
import com.jalvoro.channelapp.forecast.weather.WeatherConstants;
import com.utility.SharedPreference;

import java.util.ArrayList;

public class HourlyForecastFragment2 extends WeatherFragment {
  /**
   * Hourly rows given to the adapter; refilled in place so later adapters share this list.
   */
  private ArrayList<Object> items = new ArrayList<>();
  /**
   * Read from KEY_DAY; must hold at least one DataDay, since its first entry supplies the moon
   * phase.
   */
  private ArrayList<Object> days = new ArrayList<>();
  private ArrayList<DataHour> hourlyItems = new ArrayList<>();
  private String timeZone;
  private String addressName;
  private int timeOffset = 0;
  private WeatherDetailsAdapter adapter;
  private View rootView;
  private Toolbar toolbar;
  private LinearLayout bottomBannerView;
  private TextView addressNameView;
  private TextView timeView;
  private ImageView darkBackgroundView;
  private ListView listView;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
    WeatherConstants.forecastListsOpened++;
    initViews();
    return rootView;
  }

  private void loadHourlyItems() {

    // A missing KEY_HOURLY leaves items as it was, empty on first use, which leads to the
    // empty-list branch below.
    if (hourlyItems == null) {
      return;
    }

    items.clear();
    items.addAll(hourlyItems);
  }

  private void initViews() {
    toolbar = rootView.findViewById(R.id.toolbar_hourly);
    addressNameView = rootView.findViewById(R.id.tv_address_name);
    timeView = rootView.findViewById(R.id.tv_hourly_time);
    listView = rootView.findViewById(R.id.lvHour);
    bottomBannerView = rootView.findViewById(R.id.ll_banner_bottom);
    darkBackgroundView = rootView.findViewById(R.id.iv_dark_background);
    ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
    ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
    ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    applyBannerStyle();

    Bundle bundle = getArguments();
    // Hourly data has to be read before loadHourlyItems runs, since that method copies from this
    // field.
    hourlyItems = (ArrayList<DataHour>) bundle.getSerializable("KEY_HOURLY");
    days = (ArrayList<Object>) bundle.getSerializable("KEY_DAY");
    loadHourlyItems();

    timeZone = bundle.getString("KEY_TIMEZONE");
    timeOffset = bundle.getInt("KEY_OFFSET");
    addressName = bundle.getString("KEY_ADDRESS_NAME");
    addressNameView.setText(addressName);
    // Header text comes from a string resource rather than from the arguments.
    timeView.setText(getContext().getString(R.string.title_hourly_weather));

    adapter = new WeatherDetailsAdapter(getActivity(), items, days, timeZone, timeOffset, WeatherConstants.hourFragmentTag,
        isFahrenheit(), is12HourFormat());
    // days.get(0) needs a non-empty day list; with an empty one this throws
    // IndexOutOfBoundsException.
    adapter.setMoonPhase(((DataDay) days.get(0)).getMoonPhase());
    listView.setAdapter(adapter);
    adapter.notifyDataSetChanged();

    // Visibility depends on the hourly rows only, not on the day list.
    if (items.size() == 0) {
      listView.setVisibility(View.GONE);
      BackgroundImageHelper.showBackground(R.drawable.bg_search_location);
    } else {
      listView.setVisibility(View.VISIBLE);
    }

    updateDarkBackground();
  }

  public void updateDarkBackground() {
    // The overlay is shown only when the stored flag is true; unset reads as false.
    if (SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false) == false) {
      darkBackgroundView.setVisibility(View.GONE);
    } else {
      darkBackgroundView.setVisibility(View.VISIBLE);
    }
  }

  public void applyBannerStyle() {
      // Moves the shared banner ad view from WeatherConstants into the bottom container.
      AdsHelper.attachAdView(bottomBannerView, WeatherConstants.bannerAdView);
  }

  /**
   * Rebuilds the adapter to pick up the current units and clock format; onStop and onPause do
   * the same.
   */
  @Override public void onStart() {
    super.onStart();
    adapter = new WeatherDetailsAdapter(getActivity(), items, days, timeZone, timeOffset, WeatherConstants.hourFragmentTag,
        isFahrenheit(), is12HourFormat());
    adapter.setMoonPhase(((DataDay) days.get(0)).getMoonPhase());
    listView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }

  @Override public void onStop() {
    // Rebuilds the adapter as onStart does, with the same non-empty days requirement.
    super.onStop();
    adapter = new WeatherDetailsAdapter(getActivity(), items, days, timeZone, timeOffset, WeatherConstants.hourFragmentTag,
        isFahrenheit(), is12HourFormat());
    adapter.setMoonPhase(((DataDay) days.get(0)).getMoonPhase());
    listView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }

  @Override public void onPause() {
    // Runs before onStop when leaving, so both rebuild the adapter in turn.
    super.onPause();
    adapter = new WeatherDetailsAdapter(getActivity(), items, days, timeZone, timeOffset, WeatherConstants.hourFragmentTag,
        isFahrenheit(), is12HourFormat());
    adapter.setMoonPhase(((DataDay) days.get(0)).getMoonPhase());
    listView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }
}
