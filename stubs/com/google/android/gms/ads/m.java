package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's load error (no ad service here): an {@link AdError} whose c() gives its
 * message.
 */
public class m extends AdError {
    public m(int code, String message, String domain) {
        super(code, message, domain);
    }

    public String c() {
        return getMessage();
    }
}
