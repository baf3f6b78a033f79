/*
 * Binds ChangeOpacityFragment to its layout. Four views are found by id and stored in the
 * fragment's fields, and the Apply button and the container get click listeners that call onApply
 * and fakeClick. unbind nulls those fields, removes both listeners and throws on a second call.
 */
package com.jalvoro.channelapp.forecast.widget_guide;

import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvoro.channelapp.forecast.R;

public class ChangeOpacityFragment_ViewBinding implements Unbinder {
	private ChangeOpacityFragment target;

	private View viewApply;

	private View viewContainer;

	public ChangeOpacityFragment_ViewBinding(final ChangeOpacityFragment target, View source) {
		this.target = target;

		View view;
		// Throws with the quoted field name if the id is missing or the view has another type.
		target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", ImageView.class);
		target.ivBackgroundPreview = Utils.findRequiredViewAsType(source, R.id.iv_background_preview, "field 'ivBackgroundPreview'", ImageView.class);
		target.seekBarOpacity = Utils.findRequiredViewAsType(source, R.id.seek_bar_opacity, "field 'seekBarOpacity'", AppCompatSeekBar.class);
		target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
		view = Utils.findRequiredView(source, R.id.btn_apply, "method 'onApply'");
		viewApply = view;
		// The debouncing listener filters rapid repeated taps before onApply runs.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onApply();
			}
		});
		view = Utils.findRequiredView(source, R.id.rl_container, "method 'fakeClick'");
		viewContainer = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.fakeClick();
			}
		});
	}

	@Override
	public void unbind() {
		ChangeOpacityFragment target = this.target;
		// Because target is cleared first, a repeated unbind throws here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.ivBackground = null;
		target.ivBackgroundPreview = null;
		target.seekBarOpacity = null;
		target.ivDarkBackground = null;

		viewApply.setOnClickListener(null);
		viewApply = null;
		viewContainer.setOnClickListener(null);
		viewContainer = null;
	}
}
