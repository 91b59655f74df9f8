package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for the ad SDK's interstitial ad (no ad service here). A load succeeds when a request is
 * given; showing it opens a plain dialog with the word "Ad".
 */
public class InterstitialAd {
    private final String adUnitId;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Calls back at once, unlike the SDK, which loads over the network and calls back later.
     */
    public static void load(Context context, String adUnitId, AdRequest request,
            InterstitialAdLoadCallback callback) {
        if (request == null) {
            callback.onAdFailedToLoad(new LoadAdError(0, "No ad request: build one first", "com.google.android.gms.ads"));
        } else {
            callback.onAdLoaded(new InterstitialAd(adUnitId));
        }
    }

    public void show(Activity activity) {
        new AlertDialog.Builder(activity).setTitle(adUnitId).setMessage("Ad")
                .setPositiveButton("Close", null).show();
    }
}
