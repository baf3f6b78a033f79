// Plain stand-in for com.google.android.gms.ads.AdRequest (an ad service not served here; not rebuilt).
// Carries nothing: the stand-in ads make no network call.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
