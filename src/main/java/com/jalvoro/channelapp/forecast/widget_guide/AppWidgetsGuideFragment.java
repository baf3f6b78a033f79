/*
 * Shows a paged walkthrough of four guide steps for adding app widgets, with a dot indicator and a
 * button that moves forward or, on the last page, closes the screen. onViewCreated builds the step
 * list, hands it to a WidgetGuidePagerAdapter and links the pager to the indicator. The step list
 * is shared by the adapter, updateNextButton and onNextGuide, so its size decides which page
 * counts as the last. View fields are filled by ButterKnife.bind in onCreateView and cleared in
 * onDestroyView through the saved Unbinder.
 */
package com.jalvoro.channelapp.forecast.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.weather.indicator.CirclePageIndicatorLockScreen;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideFragment extends Fragment {

	private WidgetGuidePagerAdapter adapter;
	private Unbinder unbinder;
	/**
	 * The adapter is given this same list instance, so clearing or refilling it changes the page
	 * count the pager sees.
	 */
	private List<WidgetGuideStep> steps = new ArrayList<>();
	private Context context;

	public static AppWidgetsGuideFragment newInstance() {
		Bundle args = new Bundle();
		AppWidgetsGuideFragment fragment = new AppWidgetsGuideFragment();
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getContext();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_widget_guide, container, false);
		unbinder = ButterKnife.bind(this, view);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		circlePager.setStrokeColor(Color.BLUE);
		circlePager.setFillColor(Color.BLUE);

		// Steps must be filled before the adapter is built, since getCount reads the list size.
		setupSteps();
		adapter = new WidgetGuidePagerAdapter(getActivity().getSupportFragmentManager(), steps);
		pagerWidgetGuide.setAdapter(adapter);
		circlePager.setViewPager(pagerWidgetGuide);
		// The listener added below fires only on later page changes, so the button state for the
		// first page is set here by hand.
		updateNextButton(0);
		pagerWidgetGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateNextButton(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	private void setupSteps() {
		// Cleared first so that a recreated view does not add a second set of four steps to the
		// list kept by the fragment.
		steps.clear();
		steps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_0), R.drawable.guide_step_0));
		steps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_1), R.drawable.guide_step_1));
		steps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_2), R.drawable.guide_step_2));
		steps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_3), R.drawable.guide_step_3));
	}
	private void updateNextButton(int position) {
		// With four steps the last index is 3: position 3 shows the "got it" text with the check
		// icon, and positions 0 to 2 show "next" with the arrow.
		if (position == steps.size() - 1) {
			tvNextGuide.setText(getString(R.string.lbl_ok_got_it));
			ivNextGuide.setImageResource(R.drawable.ic_check_black_24dp);

		} else {
			tvNextGuide.setText(getString(R.string.lbl_next));
			ivNextGuide.setImageResource(R.drawable.ic_arrow_right_black_24dp);

		}
	}
	@OnClick (R.id.ll_next_page)
	void onNextGuide() {
		// On the last page (index 3 of 4) a click leaves through the activity's back handling.
		// From any other page, e.g. page 1, it moves to page 2, and the page listener then updates
		// the button.
		if (pagerWidgetGuide.getCurrentItem() == steps.size() - 1) {
			getActivity().onBackPressed();
		} else {
			pagerWidgetGuide.setCurrentItem(pagerWidgetGuide.getCurrentItem() + 1);
		}
	}

	// Swallows clicks on the container.
	@OnClick (R.id.rl_container) void fakeClick() {}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulls the bound view fields once the view is gone, so none of them is used afterwards.
		unbinder.unbind();
	}


	@BindView (R.id.pager_widget_guide) ViewPager pagerWidgetGuide;
	@BindView (R.id.circle_pager) CirclePageIndicatorLockScreen circlePager;
	@BindView (R.id.tv_next_guide) TextView tvNextGuide;
	@BindView (R.id.iv_next_guide) AppCompatImageView ivNextGuide;

}
