package com.jalvoro.channelapp.forecast.widget_guide;

/**
 * Plain holder. Its public fields are set here and can be reassigned freely.
 */
public class GuideStepSpec {
	public int textRes;
	public String text;
	public int imageRes;

	public GuideStepSpec(int textRes, String text, int imageRes) {
		this.textRes = textRes;
		this.imageRes = imageRes;
		this.text = text;
	}

}
