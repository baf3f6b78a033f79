/*
 * Carries one guide step, its text and its image resource, and can be written to and read from a
 * Parcel so it can travel in fragment arguments. writeToParcel writes the text and then the image
 * id, and the Parcel constructor reads them back in that order. The CREATOR sends createFromParcel
 * and newArray through two helper methods.
 */
package com.jalvoro.channelapp.forecast.widget_guide;

import android.os.Parcel;
import android.os.Parcelable;

public class WidgetGuideStep implements Parcelable {

	public String text;
	public int imageRes;

	public WidgetGuideStep(String text, int imageRes) {
		this.text = text;
		this.imageRes = imageRes;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the reading constructor: the string first, then the int.
		dest.writeString(this.text);
		dest.writeInt(this.imageRes);
	}

	protected WidgetGuideStep(Parcel in) {
		this.text = in.readString();
		this.imageRes = in.readInt();
	}

	/**
	 * Parcelable needs this public static CREATOR field to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<WidgetGuideStep> CREATOR = new Parcelable.Creator<WidgetGuideStep>() {

		public WidgetGuideStep readFromParcel(Parcel source) {
			return new WidgetGuideStep(source);
		}

		public WidgetGuideStep[] createArray(int size) {
			return new WidgetGuideStep[size];
		}

		@Override
		public WidgetGuideStep createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public WidgetGuideStep[] newArray(int size) {
			return createArray(size);
		}
	};
}
