/*
 * Pairs a color resource id with a video resource id for a background. Both are set in the
 * constructor and can be replaced later through the setters, so one instance can be reused for
 * another pairing.
 */
package com.jalvoro.channelapp.forecast.models;

public class LiveBackgroundRes {
    private int colorBackgroundRes;
    private int videoBackgroundRes;

    public LiveBackgroundRes(int colorBackgroundRes, int videoBackgroundRes) {
        this.colorBackgroundRes = colorBackgroundRes;
        this.videoBackgroundRes = videoBackgroundRes;
    }

    public int getColorBackgroundRes() {
        return colorBackgroundRes;
    }

    public void setColorBackgroundRes(int colorBackgroundRes) {
        this.colorBackgroundRes = colorBackgroundRes;
    }

    public int getVideoBackgroundRes() {
        return videoBackgroundRes;
    }

    public void setVideoBackgroundRes(int videoBackgroundRes) {
        this.videoBackgroundRes = videoBackgroundRes;
    }
}
