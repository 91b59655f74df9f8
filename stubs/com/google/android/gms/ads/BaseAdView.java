package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK's banner view (no ad service here). Loaded with a request, it shows a
 * plain grey placeholder of its ad size with the word "Ad".
 */
public class BaseAdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;

    public BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Draws a grey placeholder locally, unlike the SDK, which fetches an ad over the network.
     */
    public void loadAd(AdRequest request) {
        if (request == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        TextView banner = new TextView(getContext());
        banner.setText("Ad");
        banner.setContentDescription(adUnitId);
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.DKGRAY);
        removeAllViews();
        addView(banner, new LayoutParams((int) (adSize.widthDp * density), (int) (adSize.heightDp * density)));
    }
}
