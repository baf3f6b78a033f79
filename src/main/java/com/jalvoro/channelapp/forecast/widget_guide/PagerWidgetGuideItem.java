package com.jalvoro.channelapp.forecast.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.i;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.c.a.c_2;
import com.c.a.g.e;
import com.c.a.g_2;
import com.jalvoro.channelapp.forecast.R;
import com.utility.DebugLog;

/**
 * One guide page, showing the text and image of the step passed in its arguments.
 */
public class PagerWidgetGuideItem extends i {

	Unbinder unbinder;
	public static PagerWidgetGuideItem newInstance(WidgetGuideStep guideStep) {
		Bundle args = new Bundle();
		// The step travels as a Parcelable under this key, and the same key reads it back below.
		args.putParcelable("widgetGuide", guideStep);
		PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
		fragment.g(args);
		return fragment;
	}

	private WidgetGuideStep guide;

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		// Create pages through newInstance. Without arguments, guide stays null, and view setup
		// reads it without a check.
		if (i() != null) {
			guide = i().getParcelable("widgetGuide");
		}
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_widget_guide_item, container, false);
		unbinder = ButterKnife.bind(this, view);
		return view;
	}
	@Override
	public void a(View view, Bundle savedInstanceState) {
		super.a(view, savedInstanceState);
		tvStepDescription.setText(guide.text);
		loadImage(k(), guide.imageRes, ivStepOfGuide);
	}
	/**
	 * Any exception from the request is logged and swallowed, leaving the image view as it was.
	 */
	public void loadImage(Context context, int drawableRes, ImageView imageView) {
		try {
			c_2.b(context)
					.a(Integer.valueOf(drawableRes))
					.a(new e()
							.h()
							.a(drawableRes)
							.a(g_2.IMMEDIATE))
					.a(imageView);
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	@Override
	public void g() {
		super.g();
		unbinder.unbind();
	}

	@BindView(R.id.iv_step_of_guide)
	AppCompatImageView ivStepOfGuide;
	@BindView(R.id.tv_step_description)
	TextView tvStepDescription;

}
