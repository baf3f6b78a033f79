/*
 * Connects AppWidgetsGuideFragment to its inflated layout. The constructor looks up four views by
 * id and assigns them to the fragment's fields, then attaches click listeners that call
 * onNextGuide and fakeClick. unbind reverses this and may be called only once; the fragment calls
 * it from onDestroyView.
 */
package com.jalvoro.channelapp.forecast.widget_guide;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.weather.indicator.CirclePageIndicatorLockScreen;

public class AppWidgetsGuideFragment_ViewBinding implements Unbinder {
	private AppWidgetsGuideFragment target;

	private View viewNextPage;

	private View viewContainer;

	public AppWidgetsGuideFragment_ViewBinding(final AppWidgetsGuideFragment target, View source) {
		this.target = target;

		View view;
		// Each lookup throws if the id is absent or the view has another type, and the quoted text
		// names the field in that error.
		target.pagerWidgetGuide = Utils.findRequiredViewAsType(source, R.id.pager_widget_guide, "field 'pagerWidgetGuide'", ViewPager.class);
		target.circlePager = Utils.findRequiredViewAsType(source, R.id.circle_pager, "field 'circlePager'", CirclePageIndicatorLockScreen.class);
		target.tvNextGuide = Utils.findRequiredViewAsType(source, R.id.tv_next_guide, "field 'tvNextGuide'", TextView.class);
		target.ivNextGuide = Utils.findRequiredViewAsType(source, R.id.iv_next_guide, "field 'ivNextGuide'", AppCompatImageView.class);
		view = Utils.findRequiredView(source, R.id.ll_next_page, "method 'onNextGuide'");
		viewNextPage = view;
		// DebouncingOnClickListener filters rapid repeated clicks before passing one on to the
		// fragment.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onNextGuide();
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
		AppWidgetsGuideFragment target = this.target;
		// target is nulled before anything is cleared, so a second unbind throws instead of
		// running again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.pagerWidgetGuide = null;
		target.circlePager = null;
		target.tvNextGuide = null;
		target.ivNextGuide = null;

		// Removing the listeners stops these views from keeping the fragment reachable through the
		// anonymous listener classes.
		viewNextPage.setOnClickListener(null);
		viewNextPage = null;
		viewContainer.setOnClickListener(null);
		viewContainer = null;
	}
}
