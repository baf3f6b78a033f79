// Plain stand-in for com.google.android.gms.ads.AdView (an ad service not served here; not rebuilt).
// A grey box of the set size labelled "Ad"; loadAd makes no network call and reports a load to the
// listener on the main thread, as a real load would arrive later.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private AdSize adSize = AdSize.BANNER;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        setText("Ad " + adSize.width + "x" + adSize.height);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Loads even when no ad unit id was set, unlike the real AdView, which throws
     * IllegalStateException until both size and id are set.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(resolveSize(Math.round(adSize.width * density), widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(resolveSize(Math.round(adSize.height * density), heightMeasureSpec), MeasureSpec.EXACTLY));
    }
}
