package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad request (no ad service here). Built by {@code new f.a_2().c()}.
 */
public class f {

    /**
     * The request's builder.
     */
    public static class a_2 {
        public f c() {
            return new f();
        }
    }
}
