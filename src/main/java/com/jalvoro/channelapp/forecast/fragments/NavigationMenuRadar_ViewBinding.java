/*
 * Binds the radar navigation menu's auto-start manager row in the same way. Two required views
 * from the source view are stored in the target, and clicks on the linear layout call the target's
 * onViewClicked. unbind clears the fields and the listener in one call that cannot be repeated.
 */
package com.jalvoro.channelapp.forecast.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvoro.channelapp.forecast.R;

public class NavigationMenuRadar_ViewBinding implements Unbinder {
  private NavigationMenuRadar target;

  private View viewAutoStartManager;

  public NavigationMenuRadar_ViewBinding(final NavigationMenuRadar target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from source, naming both the field and the click method that
    // need it.
    view = Utils.findRequiredView(source, R.id.ll_auto_start_manager, "field 'llAutoStartManager' and method 'onViewClicked'");
    target.llAutoStartManager = Utils.castView(view, R.id.ll_auto_start_manager, "field 'llAutoStartManager'", LinearLayout.class);
    viewAutoStartManager = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    // The relative layout gets no listener, so unbind only has to null its field.
    target.rlAutoStartManager = Utils.findRequiredViewAsType(source, R.id.rl_auto_start_manager, "field 'rlAutoStartManager'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    NavigationMenuRadar target = this.target;
    // The target is copied to a local and the field is nulled before any clearing, so a repeated
    // call reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llAutoStartManager = null;
    target.rlAutoStartManager = null;

    // Detaching the listener frees its captured reference to the menu.
    viewAutoStartManager.setOnClickListener(null);
    viewAutoStartManager = null;
  }
}
