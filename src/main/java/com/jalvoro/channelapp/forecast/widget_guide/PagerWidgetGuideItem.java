/*
 * Shows one page of the widget guide: the step's description text and its image. newInstance
 * stores the step as a Parcelable in the arguments, onCreate reads it back, and onViewCreated puts
 * the text and image into the views ButterKnife bound in onCreateView.
 */
package com.jalvoro.channelapp.forecast.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.jalvoro.channelapp.forecast.R;
import com.utility.DebugLog;

public class PagerWidgetGuideItem extends Fragment {

	Unbinder unbinder;
	public static PagerWidgetGuideItem newInstance(WidgetGuideStep guideStep) {
		Bundle args = new Bundle();
		// Passing the step through the arguments lets the fragment be rebuilt from saved state
		// with the same step.
		args.putParcelable("widgetGuide", guideStep);
		PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
		fragment.setArguments(args);
		return fragment;
	}

	private WidgetGuideStep guide;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			guide = getArguments().getParcelable("widgetGuide");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_widget_guide_item, container, false);
		unbinder = ButterKnife.bind(this, view);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// guide is set only when arguments exist, so a page has to be created through newInstance.
		tvStepDescription.setText(guide.text);
		loadImage(getContext(), guide.imageRes, ivStepOfGuide);
	}
	/**
	 * Glide loads the drawable center-cropped at top priority and uses the same drawable as
	 * placeholder, so the image shows at once. Any exception from starting the load is logged and
	 * the view is left unchanged.
	 */
	public void loadImage(Context context, int drawableRes, ImageView imageView) {
		try {
			Glide.with(context)
					.load(drawableRes)
					.apply(new RequestOptions()
							.centerCrop()
							.placeholder(drawableRes)
							.priority(Priority.IMMEDIATE))
					.into(imageView);
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

	@BindView(R.id.iv_step_of_guide)
	AppCompatImageView ivStepOfGuide;
	@BindView(R.id.tv_step_description)
	TextView tvStepDescription;

}
