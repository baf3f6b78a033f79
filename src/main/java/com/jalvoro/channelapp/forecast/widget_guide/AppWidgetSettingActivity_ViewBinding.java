/*
 * Connects AppWidgetSettingActivity's annotated fields and handlers to its layout. Each field is
 * found by id in the source view and must exist with the declared type. The three switches pass
 * checked changes to the activity's matching handlers, and the opacity row passes clicks through a
 * debouncing listener. The views that get listeners are also kept here, so unbind can detach those
 * listeners and then null every field.
 */
package com.jalvoro.channelapp.forecast.widget_guide;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvoro.channelapp.forecast.R;

public class AppWidgetSettingActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by the first unbind. Null means the bindings are gone.
   */
  private AppWidgetSettingActivity target;

  /**
   * Kept only so unbind can remove the checked-change listener set on this switch.
   */
  private View switchShowSettingOnWidgetView;

  private View switchOpenCalendarView;

  private View switchOpenAlarmView;

  /**
   * The opacity row has no field on the activity, so this reference is the only handle for
   * clearing its click listener.
   */
  private View changeOpacityView;

  public AppWidgetSettingActivity_ViewBinding(final AppWidgetSettingActivity target, View source) {
    // target is final so the anonymous listeners below can call back into the activity.
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The lookup and the cast are separate steps, so the same view can both fill the field and
    // receive the listener.
    view = Utils.findRequiredView(source, R.id.switch_show_setting_on_widget, "field 'switchShowSettingOnWidget' and method 'onCheckedChangeShowSetting'");
    target.switchShowSettingOnWidget = Utils.castView(view, R.id.switch_show_setting_on_widget, "field 'switchShowSettingOnWidget'", SwitchCompat.class);
    switchShowSettingOnWidgetView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChangeShowSetting(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_open_calendar, "field 'switchOpenCalendar' and method 'onCheckedChangeOpenCalendar'");
    target.switchOpenCalendar = Utils.castView(view, R.id.switch_open_calendar, "field 'switchOpenCalendar'", SwitchCompat.class);
    switchOpenCalendarView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChangeOpenCalendar(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_open_alarm, "field 'switchOpenAlarm' and method 'onCheckedChangeOpenAlarm'");
    target.switchOpenAlarm = Utils.castView(view, R.id.switch_open_alarm, "field 'switchOpenAlarm'", SwitchCompat.class);
    switchOpenAlarmView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChangeOpenAlarm(buttonView, isChecked);
      }
    });
    target.frAdsContainer = Utils.findRequiredViewAsType(source, R.id.fr_ads_container, "field 'frAdsContainer'", FrameLayout.class);
    target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
    target.ivArrowWidgetOpacity = Utils.findRequiredViewAsType(source, R.id.iv_arrow_widget_opacity, "field 'ivArrowWidgetOpacity'", AppCompatImageView.class);
    target.tvChangeOpacity = Utils.findRequiredViewAsType(source, R.id.tv_change_opacity, "field 'tvChangeOpacity'", TextView.class);
    target.tvShowSettingOption = Utils.findRequiredViewAsType(source, R.id.tv_show_setting_option, "field 'tvShowSettingOption'", TextView.class);
    target.tvOpenCalendar = Utils.findRequiredViewAsType(source, R.id.tv_open_calendar, "field 'tvOpenCalendar'", TextView.class);
    target.tvOpenAlarm = Utils.findRequiredViewAsType(source, R.id.tv_open_alarm, "field 'tvOpenAlarm'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_change_opacity, "method 'onChangeOpacity'");
    changeOpacityView = view;
    // The debouncing listener drops clicks that arrive right after one already handled, so a
    // double tap does not push the opacity fragment twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onChangeOpacity();
      }
    });
  }

  @Override
  public void unbind() {
    AppWidgetSettingActivity target = this.target;
    // A second unbind fails here instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled first. Then each kept view loses its listener, so it no longer calls into
    // the activity.
    target.toolbar = null;
    target.switchShowSettingOnWidget = null;
    target.switchOpenCalendar = null;
    target.switchOpenAlarm = null;
    target.frAdsContainer = null;
    target.ivDarkBackground = null;
    target.ivArrowWidgetOpacity = null;
    target.tvChangeOpacity = null;
    target.tvShowSettingOption = null;
    target.tvOpenCalendar = null;
    target.tvOpenAlarm = null;

    ((CompoundButton) switchShowSettingOnWidgetView).setOnCheckedChangeListener(null);
    switchShowSettingOnWidgetView = null;
    ((CompoundButton) switchOpenCalendarView).setOnCheckedChangeListener(null);
    switchOpenCalendarView = null;
    ((CompoundButton) switchOpenAlarmView).setOnCheckedChangeListener(null);
    switchOpenAlarmView = null;
    changeOpacityView.setOnClickListener(null);
    changeOpacityView = null;
  }
}
