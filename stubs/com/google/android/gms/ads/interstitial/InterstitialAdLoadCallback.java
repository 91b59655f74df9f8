package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for the ad SDK's interstitial load callback (no ad service here).
 */
public abstract class InterstitialAdLoadCallback {
    /** The load failed. */
    public abstract void onAdFailedToLoad(LoadAdError loadAdError);

    /** The interstitial is loaded. */
    public abstract void onAdLoaded(InterstitialAd interstitialAd);
}
