/*
 * Stand-in for the ads SDK, which no package registry serves: only the members AdManager1 calls.
 * No ad ever fills.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(), MEDIUM_RECTANGLE = new AdSize(), SMART_BANNER = new AdSize();
}
