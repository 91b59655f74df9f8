package com.google.android.gms.ads.y;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.google.android.gms.ads.f;
import com.google.android.gms.ads.m;

/**
 * Stand-in for the ad SDK's interstitial ad (no ad service here). A load succeeds when a request is
 * given; showing it opens a plain dialog with the word "Ad".
 */
public class a_2 {
    private final String adUnitId;

    private a_2(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void a(Context context, String adUnitId, f request, b_2 callback) {
        if (request == null) {
            callback.a(new m(0, "No ad request: build one first", "com.google.android.gms.ads"));
        } else {
            callback.b(new a_2(adUnitId));
        }
    }

    public void d(Activity activity) {
        new AlertDialog.Builder(activity).setTitle(adUnitId).setMessage("Ad")
                .setPositiveButton("Close", null).show();
    }
}
