/*
 * Lets the user pick the widget background opacity with a seek bar, previews it live and saves it
 * on Apply. The seek bar works in percent, while the stored value and the image alpha use the 0 to
 * 1 range, so each crossing multiplies or divides by 100. Apply saves through WidgetSettings and
 * then asks WeatherUtils to refresh the widgets. A further image is shown or hidden from a stored
 * flag.
 */
package com.jalvoro.channelapp.forecast.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.widgets.WidgetSettings;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

public class ChangeOpacityFragment extends Fragment {

	Unbinder unbinder;


	public static ChangeOpacityFragment newInstance() {
		Bundle args = new Bundle();
		ChangeOpacityFragment fragment = new ChangeOpacityFragment();
		fragment.setArguments(args);
		return fragment;
	}
	private Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getContext();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_change_widget_opacity, container, false);
		unbinder = ButterKnife.bind(this, view);
		// The stored opacity is scaled to percent and cast, which truncates, e.g. 0.557 becomes
		// progress 55.
		seekBarOpacity.setProgress((int) (WidgetSettings.getOpacity(context) * 100));
		// The preview starts from the stored value itself, not from the truncated progress.
		ivBackgroundPreview.setAlpha(WidgetSettings.getOpacity(context));
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 40 gives alpha 0.4f. The bar's current progress is read, which matches
				// the progress argument.
				ivBackgroundPreview.setAlpha(seekBarOpacity.getProgress() /100f);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		// The flag is read once, when the view is built; calling this again shows a later change.
		updateDarkBackgroundVisibility();
	}

	public void updateDarkBackgroundVisibility() {
		// A missing key counts as false, so the image stays hidden by default.
		if (!SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false)) {

			ivDarkBackground.setVisibility(View.GONE);
		} else {
			ivDarkBackground.setVisibility(View.VISIBLE);
		}
	}

	@OnClick (R.id.btn_apply)
	void onApply() {
		// The value is saved only here; moving the bar alone changes just the preview. Widgets are
		// refreshed after saving so they pick up the new opacity.
		WidgetSettings.setOpacity(context, seekBarOpacity.getProgress()/100f);
		WeatherUtils.updateWidgets(context);
		UtilsLib.showToast(context, context.getString(R.string.msg_set_opacity_successfully));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

	// Swallows clicks on the container.
	@OnClick (R.id.rl_container) void fakeClick() {}

	@BindView (R.id.iv_background) ImageView ivBackground;
	@BindView (R.id.iv_background_preview) ImageView ivBackgroundPreview;
	@BindView (R.id.seek_bar_opacity)
	AppCompatSeekBar seekBarOpacity;
	@BindView(R.id.iv_dark_background)
	ImageView ivDarkBackground;
}
