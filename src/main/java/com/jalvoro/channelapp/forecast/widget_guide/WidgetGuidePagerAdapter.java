/*
 * Supplies one PagerWidgetGuideItem page per step in the list it is given.
 * FragmentStatePagerAdapter keeps the saved state of pages out of view rather than the fragments
 * themselves.
 */
package com.jalvoro.channelapp.forecast.widget_guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class WidgetGuidePagerAdapter extends FragmentStatePagerAdapter{
	/**
	 * Kept by reference, so the count follows later changes to the caller's list.
	 */
	List<WidgetGuideStep> steps;
	public WidgetGuidePagerAdapter(FragmentManager fm, List<WidgetGuideStep> steps) {
		super(fm);
		this.steps = steps;
	}

	@Override
	public Fragment getItem(int position) {
		// Builds a new fragment on each call, from the step at that index.
		return PagerWidgetGuideItem.newInstance(steps.get(position));
	}

	@Override
	public int getCount() {
		return steps.size();
	}
}
