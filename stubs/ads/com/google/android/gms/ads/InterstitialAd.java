/*
 * Stand-in for the ads SDK, which no package registry serves: only the members AdManager1 calls.
 * No ad ever fills.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Never loaded, so show is never reached.
 */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
