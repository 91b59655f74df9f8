package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's ad size (no ad service here): a banner of the given width in dp and
 * a fixed height of 50 dp.
 */
public class AdSize {
    public final int widthDp;
    /**
     * Fixed at 50 dp, unlike the SDK, where the adaptive height depends on the width and device.
     */
    public final int heightDp = 50;

    private AdSize(int widthDp) {
        this.widthDp = widthDp;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize(widthDp);
    }
}
