/*
 * Binds the navigation drawer fragment's auto-start manager row. The constructor looks up two
 * required views in the source view, stores them in the target's fields, and wires a click on the
 * linear layout to the target's onViewClicked. unbind reverses this, so the constructor must run
 * before it, and it may run only once per binding.
 */
package com.jalvoro.channelapp.forecast.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvoro.channelapp.forecast.R;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
  private NavigationDrawerFragment target;

  /**
   * Kept so unbind can detach the click listener even after the target's own field has been
   * cleared.
   */
  private View viewAutoStartManager;

  public NavigationDrawerFragment_ViewBinding(final NavigationDrawerFragment target, View source) {
    this.target = target;

    View view;
    // The description string only feeds the error raised when the id is absent from source, so a
    // layout without ll_auto_start_manager fails here rather than at first use.
    view = Utils.findRequiredView(source, R.id.ll_auto_start_manager, "field 'llAutoStartManager' and method 'onViewClicked'");
    target.llAutoStartManager = Utils.castView(view, R.id.ll_auto_start_manager, "field 'llAutoStartManager'", LinearLayout.class);
    viewAutoStartManager = view;
    // The debouncing listener collapses rapid repeated clicks into one onViewClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.rlAutoStartManager = Utils.findRequiredViewAsType(source, R.id.rl_auto_start_manager, "field 'rlAutoStartManager'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    NavigationDrawerFragment target = this.target;
    // A second call throws instead of doing nothing, because the first call nulls this.target just
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llAutoStartManager = null;
    target.rlAutoStartManager = null;

    // Removing the listener drops the anonymous class's captured reference to the fragment.
    viewAutoStartManager.setOnClickListener(null);
    viewAutoStartManager = null;
  }
}
