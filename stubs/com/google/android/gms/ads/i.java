package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's banner (no ad service here): the placeholder banner view of {@link k}.
 */
public class i extends k {
    public i(Context context) {
        super(context);
    }
}
