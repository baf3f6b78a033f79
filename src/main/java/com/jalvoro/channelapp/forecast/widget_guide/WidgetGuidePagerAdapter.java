package com.jalvoro.channelapp.forecast.widget_guide;

import android.support.v4.app.i;
import android.support.v4.app.n;
import android.support.v4.app.s;

import java.util.List;

public class WidgetGuidePagerAdapter extends s{
	/**
	 * Holds the caller's list, not a copy, so the page count follows any change to it.
	 */
	List<WidgetGuideStep> steps;
	public WidgetGuidePagerAdapter(n fm, List<WidgetGuideStep> steps) {
		super(fm);
		this.steps = steps;
	}

	@Override
	public i a(int position) {
		// Each call builds a new page that carries its step in its arguments.
		return PagerWidgetGuideItem.newInstance(steps.get(position));
	}

	@Override
	public int b() {
		return steps.size();
	}
}
