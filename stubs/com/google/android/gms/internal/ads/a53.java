package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.AdError;

/**
 * Stand-in for the ad SDK's internal form of an {@link AdError} (no ad service here).
 */
public final class a53 {
    public final int code;
    public final String message;
    public final String domain;
    public final a53 cause;

    public a53(int code, String message, String domain, a53 cause, Object unused) {
        this.code = code;
        this.message = message;
        this.domain = domain;
        this.cause = cause;
    }

    /** Gives back the public error, with its cause. */
    public AdError b() {
        return new AdError(code, message, domain, cause == null ? null : cause.b());
    }
}
