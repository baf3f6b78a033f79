/*
 * Holds a guide step's preview image resource, its text and its background resource as public
 * fields set in the constructor.
 */
package com.jalvoro.channelapp.forecast.widget_guide;

public class GuideStepSpec {
	public int previewRes;
	public String text;
	public int backgroundRes;

	public GuideStepSpec(int previewRes, String text, int backgroundRes) {
		this.previewRes = previewRes;
		this.backgroundRes = backgroundRes;
		this.text = text;
	}

}
