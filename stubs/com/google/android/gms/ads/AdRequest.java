/*
 * Holds no targeting data, unlike the SDK's request.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad request (no ad service here). Built by
 * {@code new AdRequest.Builder().build()}.
 */
public class AdRequest {

    /**
     * The request's builder.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
