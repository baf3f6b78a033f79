/*
 * Creates Google Mobile Ads views and interstitials for the app and attaches banner views to
 * containers. Every factory builds its request through createAdRequest, which registers this
 * device as a test device via getHashedDeviceId when FeatureFlags.sandboxMode is on. Sandbox mode
 * also replaces each ad unit id with a test id from the string resources. Each AdView created here
 * starts hidden and begins loading at once, and attachAdView puts one into a container only when
 * FeatureFlags.showAds is on.
 */
package com.jalvoro.channelapp.forecast.util;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jalvoro.channelapp.forecast.FeatureFlags;
import com.jalvoro.channelapp.forecast.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdsHelper {

    /**
     * The test device id is added only in sandbox mode; otherwise the request is the builder's
     * default.
     */
    public static AdRequest createAdRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (FeatureFlags.sandboxMode) {
            builder.addTestDevice(getHashedDeviceId(context));
        }
        return builder.build();
    }

    /**
     * adViews はAdViewを再利用する為、毎回ContainerのgetParent()がnullとは限らない。
     * その場合addView時にはContainerからRemoveしないといけない
     */
    public static void attachAdView(ViewGroup adContainer, AdView adView) {
        try {
            if (FeatureFlags.showAds && adView != null) {
                // A reused AdView may still sit in another container, and Android refuses to add a
                // view that already has a parent, so it is detached first. Note that
                // removeAllViews clears every child of that old parent, not just the ad.
                if (adView.getParent() != null) {
                    if (adView.getParent() == adContainer) {
                        //すでにviewがattachされている場合はおｋ
                        return;
                    } else
                        ((ViewGroup) adView.getParent()).removeAllViews();
                }
                adContainer.setVisibility(View.VISIBLE);
                // Clearing the target container first leaves the ad as its only child.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            } else {
                // A null adView, or showAds being false, hides the container and leaves
                // its children in place.
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Banner Ads
     */
    public static AdView createBannerAd(Context context, AdListener adListener) {
        // Returns null for a null context. Otherwise the view uses the application context, the
        // standard BANNER size and the unit id from resources.
        if (context == null)
            return null;
        AdView bannerAd = new AdView(context.getApplicationContext());
        bannerAd.setAdSize(AdSize.BANNER);
        if (FeatureFlags.sandboxMode)
            bannerAd.setAdUnitId(context.getResources().getString(R.string.banner_test_id));
        else
            bannerAd.setAdUnitId(context.getResources().getString(R.string.banner_ads));
        bannerAd.setAdListener(adListener);
        bannerAd.setVisibility(View.GONE);
        bannerAd.loadAd(createAdRequest(context));
        return bannerAd;
    }

    //Banner ad with the given unit id
    public static AdView createBannerAdWithId(Context context, String id,
                                              AdListener adListener) {
        if (context == null)
            return null;
        // In sandbox mode the caller's id is ignored in favour of the test banner id.
        if (FeatureFlags.sandboxMode) {
            id = context.getString(R.string.banner_test_id);
        }
        // Unlike createBannerAd and createAppBannerAd, this view is built on the given context
        // rather than the application context, and it uses the MEDIUM_RECTANGLE size.
        AdView bannerAd = new AdView(context);
        bannerAd.setAdSize(AdSize.MEDIUM_RECTANGLE);
        bannerAd.setAdUnitId(id);
        if (adListener != null)
            bannerAd.setAdListener(adListener);
        bannerAd.setVisibility(View.GONE);
        bannerAd.loadAd(createAdRequest(context));

        return bannerAd;
    }

    public static AdView createAppBannerAd(Context context, String adId,
                                           AdListener adListener) {
        if (context == null)
            return null;
        if (FeatureFlags.sandboxMode) {
            adId = context.getString(R.string.banner_test_id);
        }
        AdView bannerAd = new AdView(context
                .getApplicationContext());
        bannerAd.setAdSize(AdSize.BANNER);
        bannerAd.setAdUnitId(adId);
        if (adListener != null)
            bannerAd.setAdListener(adListener);
        bannerAd.setVisibility(View.GONE);
        bannerAd.loadAd(createAdRequest(context));

        return bannerAd;
    }

    /**
     * Interstitial
     */
    public static AdView createInterstitialAd(Context context, String adId,
                                              AdListener adListener) {
        // The null check comes before the sandbox override, so a null adId returns null even in
        // sandbox mode.
        if (context == null || adId == null)
            return null;

        if (FeatureFlags.sandboxMode) {
            adId = context.getString(R.string.interstitial_test_id);
        }

        // Despite the method's name, this returns an AdView of LARGE_BANNER size, not a
        // full-screen InterstitialAd.
        AdView interstitialAd = new AdView(context);
        interstitialAd.setAdSize(AdSize.LARGE_BANNER);
        interstitialAd.setAdUnitId(adId);
        if (adListener != null)
            interstitialAd.setAdListener(adListener);
        interstitialAd.setVisibility(View.GONE);
        interstitialAd.loadAd(createAdRequest(context));

        return interstitialAd;
    }

    /**
     * Reads the gift unit id from resources, attaches no listener, and starts loading before
     * returning.
     */
    public static InterstitialAd createGiftInterstitial(Context context) {
        if (context == null)
            return null;
        String giftAdID = context.getString(R.string.interstitial_gift);
        if (FeatureFlags.sandboxMode) {
            giftAdID = context.getString(R.string.interstitial_test_id);
        }
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(giftAdID);
        interstitialAd.loadAd(createAdRequest(context));
        return interstitialAd;
    }


    /**
     * Builds a full-screen interstitial for a caller-supplied unit id. The listener is set only
     * when non-null, and loading starts before the ad is returned.
     */
    public static InterstitialAd createInterstitialAdWithId(Context context, String
            id, AdListener adListener) {

        if (FeatureFlags.sandboxMode) {
            id = context.getString(R.string.interstitial_test_id);
        }
        InterstitialAd interstitialAd = new InterstitialAd
                (context);
        interstitialAd.setAdUnitId(id);
        if (adListener != null)
            interstitialAd.setAdListener(adListener);
        interstitialAd.loadAd(createAdRequest(context));

        return interstitialAd;
    }


    /**
     * Hashes the device's ANDROID_ID with MD5 and renders the 16 digest bytes as 32 uppercase hex
     * characters.
     */
    public static String getHashedDeviceId(Context context) {
        try {
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings
                    .Secure.ANDROID_ID);
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(deviceId.getBytes());
            byte[] md5Hash = messageDigest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < md5Hash.length; i++) {
                // Masking with 0xFF turns a negative byte into 0..255, and the loop pads each byte
                // to two digits. Byte -1 gives ff; byte 10 gives a, padded to 0a, which becomes 0A
                // after the final uppercase.
                String h = Integer.toHexString(0xFF & md5Hash[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If MD5 is unavailable, the result is an empty string.
            return "";
        }
    }
}
