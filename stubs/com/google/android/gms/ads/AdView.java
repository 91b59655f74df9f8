package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's banner (no ad service here): the placeholder banner view of
 * {@link BaseAdView}.
 */
public class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
