/*
 * Fills AppWidgetsGuideActivity's five view fields from its layout and clears them on unbind. Each
 * view must exist under its id with the declared type, or the lookup fails while the activity is
 * being bound. No listeners are installed here, so unbind only nulls fields.
 */
package com.jalvoro.channelapp.forecast.widget_guide;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvoro.channelapp.forecast.R;

public class AppWidgetsGuideActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind and serves as the already-cleared marker.
   */
  private AppWidgetsGuideActivity target;

  public AppWidgetsGuideActivity_ViewBinding(AppWidgetsGuideActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.rvAppWidgets = Utils.findRequiredViewAsType(source, R.id.rv_app_widgets, "field 'rvAppWidgets'", RecyclerView.class);
    target.frAdsContainer = Utils.findRequiredViewAsType(source, R.id.fr_ads_container, "field 'frAdsContainer'", FrameLayout.class);
    target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
  }

  @Override
  public void unbind() {
    AppWidgetsGuideActivity target = this.target;
    // Unbind may run only once. A second call finds target null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.appBarLayout = null;
    target.rvAppWidgets = null;
    target.frAdsContainer = null;
    target.ivDarkBackground = null;
  }
}
