/*
 * Shows a list of daily forecast entries handed in through the fragment arguments, under a toolbar
 * installed as the activity's action bar, with a bottom banner and an optional dark overlay.
 * onCreateView inflates the layout, bumps a shared counter and calls initViews, which binds views,
 * reads the arguments, copies the days into dayItems and attaches a WeatherDetailsAdapter. The
 * adapter gets the unit and clock settings only when it is built, so onStart and onStop build a
 * new one.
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
import com.jalvoro.channelapp.forecast.FeatureFlags;
import com.jalvoro.channelapp.forecast.models.weather.DataDay;
import com.jalvoro.channelapp.forecast.util.AdsHelper;
import com.jalvoro.channelapp.forecast.weather.WeatherConstants;
import com.utility.SharedPreference;

import java.util.ArrayList;

public class DailyForecastFragment extends WeatherFragment {
  /**
   * List handed to every adapter; loadDayItems refills this same object in place, so each rebuilt
   * adapter sees the current entries.
   */
  private ArrayList<Object> dayItems = new ArrayList<>();
  private ArrayList<DataDay> days = new ArrayList<>();
  private String timeZone;
  private String addressName;
  /**
   * Filled from KEY_OFFSET; Bundle.getInt gives 0 when the key is absent.
   */
  private int timeOffset = 0;
  private WeatherDetailsAdapter adapter;
  private View rootView;
  private Toolbar toolbar;
  private LinearLayout bottomBannerView;
  private TextView addressNameView;
  private ImageView darkBackgroundView;
  private ListView listView;

  @Override public void onDestroyOptionsMenu() {
    super.onDestroyOptionsMenu();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_list_day, container, false);
    // Static counter shared across fragments; it rises on every view creation, so a view recreated
    // after a back-stack return counts again.
    WeatherConstants.forecastListsOpened++;
    initViews();
    return rootView;
  }

  /**
   * Clearing first keeps repeated calls from duplicating entries; days must be non-null here or
   * addAll throws.
   */
  private void loadDayItems() {
    dayItems.clear();
    dayItems.addAll(days);
    boolean enabled = FeatureFlags.showAds;
  }

  private void initViews() {
    toolbar = rootView.findViewById(R.id.toolbar_daily);
    addressNameView = rootView.findViewById(R.id.tv_address_name);
    listView = rootView.findViewById(R.id.lvDay);
    bottomBannerView = rootView.findViewById(R.id.ll_banner_bottom);
    darkBackgroundView = rootView.findViewById(R.id.iv_dark_background);

    ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
    ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
    ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    applyBannerStyle();

    Bundle bundle = getArguments();
    // Unchecked cast: the KEY_DAY argument must be an ArrayList of DataDay, and getArguments()
    // must be non-null.
    days = (ArrayList<DataDay>) bundle.getSerializable("KEY_DAY");
    timeOffset = bundle.getInt("KEY_OFFSET");
    timeZone = bundle.getString("KEY_TIMEZONE");
    addressName = bundle.getString("KEY_ADDRESS_NAME");
    addressNameView.setText(addressName);
    loadDayItems();

    // The first list argument is null and dayItems goes second; the current Fahrenheit and 12-hour
    // settings are fixed into this adapter.
    adapter = new WeatherDetailsAdapter(getActivity(), null, dayItems, timeZone, timeOffset,
        WeatherConstants.dayFragmentTag, isFahrenheit(), is12HourFormat());

    listView.setAdapter(adapter);

    // With no days the list is hidden and the search-location background is shown instead.
    if (dayItems.size() == 0) {
      listView.setVisibility(View.GONE);
      BackgroundImageHelper.showBackground(R.drawable.bg_search_location);
    } else {
      listView.setVisibility(View.VISIBLE);
    }

    adapter.notifyDataSetChanged();
    updateDarkBackground();
  }

  public void updateDarkBackground() {
    // The overlay shows only when the stored flag is true; an unset flag reads as false and hides
    // it.
    if (SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false) == false) {
      darkBackgroundView.setVisibility(View.GONE);
    } else {
      darkBackgroundView.setVisibility(View.VISIBLE);
    }
  }

  public void applyBannerStyle() {
      // Moves the shared banner ad view held in WeatherConstants into this fragment's bottom
      // container.
      AdsHelper.attachAdView(bottomBannerView, WeatherConstants.bannerAdView);
  }

  /**
   * Rebuilds the adapter so the current isFahrenheit() and is12HourFormat() values take effect;
   * onStop does the same.
   */
  @Override public void onStart() {
    super.onStart();
    adapter = new WeatherDetailsAdapter(getActivity(), null, dayItems, timeZone, timeOffset,
        WeatherConstants.dayFragmentTag, isFahrenheit(), is12HourFormat());
    listView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }

  @Override public void onStop() {
    // Same rebuild as onStart, so the adapter is replaced again when the fragment leaves the
    // screen.
    super.onStop();
    adapter = new WeatherDetailsAdapter(getActivity(), null, dayItems, timeZone, timeOffset,
        WeatherConstants.dayFragmentTag, isFahrenheit(), is12HourFormat());
    listView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }
}
