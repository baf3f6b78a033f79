// Plain stand-in for com.google.android.gms.ads.InterstitialAd (an ad service not served here; not rebuilt).
// loadAd makes no network call and reports a load to the listener on the main thread; show() reports
// the ad opened, then posts its closing. A shown ad is used up until the next load, as with the real one.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        handler.post(() -> {
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Reports opened and closed even when no ad is loaded, unlike the real InterstitialAd, which
     * shows nothing then.
     */
    public void show() {
        loaded = false;
        if (adListener != null) {
            adListener.onAdOpened();
        }
        handler.post(() -> {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        });
    }
}
