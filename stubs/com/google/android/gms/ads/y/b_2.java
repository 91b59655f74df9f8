package com.google.android.gms.ads.y;

import com.google.android.gms.ads.m;

/**
 * Stand-in for the ad SDK's interstitial load callback (no ad service here).
 */
public abstract class b_2 {
    /** The load failed. */
    public abstract void a(m loadAdError);

    /** The interstitial is loaded. */
    public abstract void b(a_2 interstitialAd);
}
