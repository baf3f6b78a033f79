// Plain stand-in for com.google.android.gms.ads.AdListener (an ad service not served here; not rebuilt).
// Only the callbacks the app overrides; each does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
