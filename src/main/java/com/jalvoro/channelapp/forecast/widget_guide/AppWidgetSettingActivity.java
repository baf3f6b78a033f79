/*
 * Widget options screen with three switches backed by WidgetSettings, a row that opens the opacity
 * fragment, and a banner ad area. onCreate binds the views, reads the saved settings into the
 * switches and applies the dark background flag. Each switch change writes straight back to
 * WidgetSettings. The action bar title tracks the current screen: the opacity row sets it, and a
 * back press with a non-empty back stack restores it.
 */
package com.jalvoro.channelapp.forecast.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.jalvoro.channelapp.forecast.FeatureFlags;
import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.util.AdsHelper;
import com.jalvoro.channelapp.forecast.util.FragmentUtils;
import com.jalvoro.channelapp.forecast.util.LocaleHelper;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.weather.WeatherConstants;
import com.jalvoro.channelapp.forecast.widgets.WidgetSettings;
import com.utility.SharedPreference;

public class AppWidgetSettingActivity extends AppCompatActivity {
  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @BindView(R.id.switch_show_setting_on_widget)
  SwitchCompat switchShowSettingOnWidget;

  @BindView(R.id.switch_open_calendar)
  SwitchCompat switchOpenCalendar;

  @BindView(R.id.switch_open_alarm)
  SwitchCompat switchOpenAlarm;

  @BindView(R.id.fr_ads_container)
  FrameLayout frAdsContainer;

  @BindView(R.id.iv_dark_background)
  ImageView ivDarkBackground;

  @BindView(R.id.iv_arrow_widget_opacity)
  AppCompatImageView ivArrowWidgetOpacity;

  @BindView(R.id.tv_change_opacity)
  TextView tvChangeOpacity;

  @BindView(R.id.tv_show_setting_option)
  TextView tvShowSettingOption;

  @BindView(R.id.tv_open_calendar)
  TextView tvOpenCalendar;

  @BindView(R.id.tv_open_alarm)
  TextView tvOpenAlarm;

  @Override
  protected void attachBaseContext(Context base) {
    // Wrapping the base context here applies the saved locale before this activity reads any
    // resources.
    super.attachBaseContext(LocaleHelper.applySavedLocale(base));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_app_widget_settings);
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // This must run after ButterKnife.bind, because the switch fields and their listeners are
    // attached there. setChecked can fire a switch's listener when the stored value differs from
    // the switch's current state, and the listener then writes the same value back.
    updateSwitches();
    updateDarkBackground();
  }

  public void updateDarkBackground() {
    // The preference defaults to false, so with no stored value the dark image stays hidden.
    // Turning it on makes four labels white and gives the arrow its white drawable. The off branch
    // leaves the colors as the layout set them.
    if (!SharedPreference.getBoolean(this, "KEY_DARK_BACKGROUND_ENABLE", false)) {
      ivDarkBackground.setVisibility(View.GONE);
    } else {
      ivDarkBackground.setVisibility(View.VISIBLE);
      tvChangeOpacity.setTextColor(Color.WHITE);
      tvShowSettingOption.setTextColor(Color.WHITE);
      tvOpenCalendar.setTextColor(Color.WHITE);
      tvOpenAlarm.setTextColor(Color.WHITE);
      ivArrowWidgetOpacity.setImageResource(R.drawable.ic_arrow_right_white_24dp);
    }
  }

  public void updateSwitches() {
    switchShowSettingOnWidget.setChecked(WidgetSettings.isShowSettingOnWidgetEnabled(this));
    switchOpenCalendar.setChecked(WidgetSettings.isOpenCalendarEnabled(this));
    switchOpenAlarm.setChecked(WidgetSettings.isOpenAlarmEnabled(this));
  }

  @OnClick(R.id.rl_change_opacity)
  void onChangeOpacity() {
    getSupportActionBar().setTitle(R.string.lbl_change_opacity);
    // The title is set before the fragment takes over the container. onBackPressed resets the
    // title when the back stack is not empty.
    FragmentUtils.replaceFragment(ChangeOpacityFragment.newInstance(), true, "ChangeOpacityFragment", getSupportFragmentManager(), R.id.fragment_container);
  }

  @OnCheckedChanged(R.id.switch_show_setting_on_widget)
  void onCheckedChangeShowSetting(CompoundButton buttonView, boolean isChecked) {
    WidgetSettings.setShowSettingOnWidgetEnabled(this, isChecked);
    // Only this switch refreshes the placed widgets right away. The calendar and alarm switches
    // just store their value.
    WeatherUtils.updateWidgets(this);
  }

  @OnCheckedChanged(R.id.switch_open_calendar)
  void onCheckedChangeOpenCalendar(CompoundButton buttonView, boolean isChecked) {
    WidgetSettings.setOpenCalendarEnabled(this, isChecked);
  }

  @OnCheckedChanged(R.id.switch_open_alarm)
  void onCheckedChangeOpenAlarm(CompoundButton buttonView, boolean isChecked) {
    WidgetSettings.setOpenAlarmEnabled(this, isChecked);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (FeatureFlags.showAds) {
      // This runs on every resume, so the banner is attached again after returning from another
      // screen.
      AdsHelper.attachAdView(frAdsContainer, WeatherConstants.bannerAdView);
    }
  }

  @Override
  public void onBackPressed() {
    // The title resets only when the back stack is not empty. The back press itself runs either way.
    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
      getSupportActionBar().setTitle(R.string.lbl_widget_settings);
    }
    super.onBackPressed();
  }

  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    // onBackPressed runs first, so the title reset and the back press happen before the default up
    // handling.
    return super.onSupportNavigateUp();
  }
}
