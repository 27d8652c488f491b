package com.google.android.gms.ads.interstitial;

import android.app.Activity;

/**
 * Plain stand-in for Google's loaded interstitial ad: no ad network is reachable, so nothing here
 * loads one.
 */
public abstract class InterstitialAd {
    /**
     * Only show is declared; Google's class also has a static load.
     */
    public abstract void show(Activity activity);
}
