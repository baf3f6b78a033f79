/*
 * Binds RadarActivity's views and click handlers to the layout. The constructor looks up each id
 * in the source view, assigns the matching field and, for clickable ids, installs a listener that
 * calls the activity's handler method. A lookup throws when its id is missing, and the description
 * string passed with it names the field and method for that error. unbind reverses the work by
 * clearing the activity fields and every installed listener, and it may only run once.
 */
package com.jalvoro.channelapp.forecast.activities.radar;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvoro.channelapp.forecast.R;

public class RadarActivity_ViewBinding implements Unbinder {

  /**
   * Cleared by unbind; null marks the bindings as already released.
   */
  private RadarActivity target;

  /**
   * Each clicked view is kept so that unbind can remove its listener, including views such as the
   * menu button that have no matching field.
   */
  private View viewFabWeatherForecast;

  private View viewBtnMenuRadar;

  private View viewBtnRadarReload;

  private View viewIvNextRadar;

  private View viewIvPreviousRadar;

  private View viewIvDropMenu;

  private View viewIvCloseRadar;

  private View viewTvAddressRadar;

  public RadarActivity_ViewBinding(final RadarActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_address_radar, "field 'tvAddressRadar' and method 'onOpenMyLocation'");
    target.tvAddressRadar = Utils.castView(view, R.id.tv_address_radar, "field 'tvAddressRadar'", TextView.class);
    viewTvAddressRadar = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap runs onOpenMyLocation
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onOpenMyLocation();
      }
    });
    target.tvTypeRadar = Utils.findRequiredViewAsType(source, R.id.tv_type_radar, "field 'tvTypeRadar'", TextView.class);
    // The drop-menu icon and the close icon call the same toggle handler; showDropMenu and
    // hideDropMenu swap which of the two is visible.
    view = Utils.findRequiredView(source, R.id.iv_drop_menu, "field 'ivDropMenu' and method 'onShowMenuRadarOverlayType'");
    target.ivDropMenu = Utils.castView(view, R.id.iv_drop_menu, "field 'ivDropMenu'", ImageView.class);
    viewIvDropMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onShowMenuRadarOverlayType();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close_radar, "field 'ivCloseRadar' and method 'onShowMenuRadarOverlayType'");
    target.ivCloseRadar = Utils.castView(view, R.id.iv_close_radar, "field 'ivCloseRadar'", ImageView.class);
    viewIvCloseRadar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onShowMenuRadarOverlayType();
      }
    });
    target.webViewRadar = Utils.findRequiredViewAsType(source, R.id.web_view_radar, "field 'webViewRadar'", WebView.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.rlProgress = Utils.findRequiredViewAsType(source, R.id.rl_progress, "field 'rlProgress'", RelativeLayout.class);
    target.frDropMenuRadar = Utils.findRequiredViewAsType(source, R.id.fr_drop_menu_radar, "field 'frDropMenuRadar'", FrameLayout.class);
    target.llAdsRadar = Utils.findRequiredViewAsType(source, R.id.ll_ads_radar, "field 'llAdsRadar'", LinearLayout.class);
    target.drawerLayoutRadar = Utils.findRequiredViewAsType(source, R.id.drawer_layout_radar, "field 'drawerLayoutRadar'", DrawerLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_previous_radar, "field 'ivPreviousRadar' and method 'onPreviousAddress'");
    target.ivPreviousRadar = Utils.castView(view, R.id.iv_previous_radar, "field 'ivPreviousRadar'", ImageView.class);
    viewIvPreviousRadar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onPreviousAddress();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_next_radar, "field 'ivNextRadar' and method 'onNextAddress'");
    target.ivNextRadar = Utils.castView(view, R.id.iv_next_radar, "field 'ivNextRadar'", ImageView.class);
    viewIvNextRadar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onNextAddress();
      }
    });
    // These button ids are bound for clicks only; the activity has no field for them.
    view = Utils.findRequiredView(source, R.id.btn_menu_radar, "method 'onMenuClicked'");
    viewBtnMenuRadar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onMenuClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_weather_forecast, "method 'onShowWeatherForecast'");
    viewFabWeatherForecast = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onShowWeatherForecast();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_radar_reload, "method 'onReload'");
    viewBtnRadarReload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onReload();
      }
    });
  }

  @Override public void unbind() {
    RadarActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views from the activity.
    target.tvAddressRadar = null;
    target.tvTypeRadar = null;
    target.ivDropMenu = null;
    target.ivCloseRadar = null;
    target.webViewRadar = null;
    target.tvProgress = null;
    target.rlProgress = null;
    target.frDropMenuRadar = null;
    target.llAdsRadar = null;
    target.drawerLayoutRadar = null;
    target.ivPreviousRadar = null;
    target.ivNextRadar = null;

    // Removing the listeners stops the views from holding the anonymous classes that reference the
    // activity.
    viewTvAddressRadar.setOnClickListener(null);
    viewTvAddressRadar = null;
    viewIvDropMenu.setOnClickListener(null);
    viewIvDropMenu = null;
    viewIvCloseRadar.setOnClickListener(null);
    viewIvCloseRadar = null;
    viewIvPreviousRadar.setOnClickListener(null);
    viewIvPreviousRadar = null;
    viewIvNextRadar.setOnClickListener(null);
    viewIvNextRadar = null;
    viewBtnMenuRadar.setOnClickListener(null);
    viewBtnMenuRadar = null;
    viewFabWeatherForecast.setOnClickListener(null);
    viewFabWeatherForecast = null;
    viewBtnRadarReload.setOnClickListener(null);
    viewBtnRadarReload = null;
  }
}
