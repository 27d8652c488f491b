package com.facebook.ads;

import android.content.Context;

/**
 * Plain stand-in for Facebook's interstitial ad: no ad network is reachable, so no ad ever loads
 * and there is never one to show.
 */
public class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {
    }

    /**
     * Loads nothing, unlike Facebook's, so isAdLoaded stays false.
     */
    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
