/*
 * Wires the four views of one preview row into the row holder's fields, and later clears them. The
 * constructor looks up each view by id in the given root view and requires it to exist with the
 * expected type. unbind may run once, and after it the holder's view fields are null.
 */
package com.jalvoro.channelapp.forecast.widget_guide;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvoro.channelapp.forecast.R;

public class AppWidgetPreviewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AppWidgetPreviewAdapter.ViewHolder target;

  public AppWidgetPreviewAdapter$ViewHolder_ViewBinding(AppWidgetPreviewAdapter.ViewHolder target,
                                                        View source) {
    this.target = target;

    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cardView'", CardView.class);
    target.ivBackgroundPreview = Utils.findRequiredViewAsType(source, R.id.iv_background_preview, "field 'ivBackgroundPreview'", AppCompatImageView.class);
    target.ivWidgetPreview = Utils.findRequiredViewAsType(source, R.id.iv_widget_preview, "field 'ivWidgetPreview'", AppCompatImageView.class);
    target.tvWidgetName = Utils.findRequiredViewAsType(source, R.id.tv_widget_name, "field 'tvWidgetName'", TextView.class);
  }

  @Override
  public void unbind() {
    AppWidgetPreviewAdapter.ViewHolder target = this.target;
    // A second unbind call finds target already null and fails here instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardView = null;
    target.ivBackgroundPreview = null;
    target.ivWidgetPreview = null;
    target.tvWidgetName = null;
  }
}
