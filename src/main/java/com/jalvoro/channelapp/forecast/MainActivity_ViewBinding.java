/*
 * Binds MainActivity's views and click handlers. The constructor looks up each view by id in the
 * source layout, assigns the typed fields on the target and attaches debounced click listeners.
 * unbind reverses all of it and may run only once, because a second call throws. Both the progress
 * overlay and the splash container route taps to fakeClick, while the warning icon opens the
 * auto-start dialog.
 */
package com.jalvoro.channelapp.forecast;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View viewProgressLoading;

  private View viewWarningAutoStartManager;

  private View viewSplash;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the field and method in that error; castView then checks the view's type.
    view = Utils.findRequiredView(source, R.id.progress_loading, "field 'mProgressLoading' and method 'fakeClick'");
    target.mProgressLoading = Utils.castView(view, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
    viewProgressLoading = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fakeClick();
      }
    });
    target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager' and method 'showDialogAutoStartManager'");
    target.ivWarningAutoStartManager = Utils.castView(view, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager'", AppCompatImageView.class);
    viewWarningAutoStartManager = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showDialogAutoStartManager();
      }
    });
    // The splash container is not stored on the target; it is kept here only so unbind can detach
    // its listener.
    view = Utils.findRequiredView(source, R.id.rl_splash, "method 'fakeClick'");
    viewSplash = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // target is nulled on the first call, which is how a repeated unbind is detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressLoading = null;
    target.ivDarkBackground = null;
    target.ivWarningAutoStartManager = null;

    // Each listener captures the activity, so detaching them drops the views' references back to
    // it.
    viewProgressLoading.setOnClickListener(null);
    viewProgressLoading = null;
    viewWarningAutoStartManager.setOnClickListener(null);
    viewWarningAutoStartManager = null;
    viewSplash.setOnClickListener(null);
    viewSplash = null;
  }
}
