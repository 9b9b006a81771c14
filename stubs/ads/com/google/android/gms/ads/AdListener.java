/*
 * Stand-in for the ads SDK, which no package registry serves: only the members AdManager1 calls.
 * No ad ever fills.
 */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
