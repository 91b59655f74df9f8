package com.google.android.gms.internal.ads;

import android.os.Bundle;

/**
 * Stand-in for the ad SDK's internal ad response (no ad service here), read by ResponseInfo.
 */
public final class q53 {
    /** The adapter's name. */
    public final String b;
    /** The latency in milliseconds. */
    public final long c;
    /** The error, or null. */
    public final a53 d;
    /** The credentials. */
    public final Bundle e;

    public q53(String adapter, long latency, a53 error, Bundle credentials) {
        this.b = adapter;
        this.c = latency;
        this.d = error;
        this.e = credentials;
    }
}
