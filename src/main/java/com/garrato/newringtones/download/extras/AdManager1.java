/*
 * Shows AdMob banner and interstitial ads from one static holder. The constructor must run first:
 * it initializes the Mobile Ads SDK, stores the context that the static methods read, and creates
 * the shared interstitial and starts loading it. bannerAds adds a hidden banner to a given layout
 * that appears once an ad is filled. interstitialShow shows the loaded interstitial on a random
 * draw and then requests the next one.
 */
package com.garrato.newringtones.download.extras;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.garrato.newringtones.download.R;

import java.util.Random;

public class AdManager1 {
    public static InterstitialAd interstitialAd;
    public static AdLoader.Builder adBuilder;
    private static Context context;

    public AdManager1(Context appContext) {
        MobileAds.initialize(appContext, appContext.getResources().getString(R.string.app_unit_id));
        context = appContext;
        //for interstitial ads
        interstitialAd = new InterstitialAd(context);
        interstitialAds();
    }

    public static void bannerAds(ViewGroup relLayout, AdSize adSize) {
        try {

            final AdView adView = new AdView(context);
            // Sizes are compared by reference. Only MEDIUM_RECTANGLE and BANNER are kept, and any
            // other size, null included, becomes SMART_BANNER.
            adView.setAdSize(adSize == AdSize.MEDIUM_RECTANGLE ? AdSize.MEDIUM_RECTANGLE : (adSize == AdSize.BANNER ? AdSize.BANNER : AdSize.SMART_BANNER));
            adView.setAdUnitId(context.getResources().getString(R.string.banner_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            // The banner stays GONE until onAdLoaded, so a request that returns no ad leaves no
            // empty slot in the layout.
            adView.setVisibility(View.GONE);
            relLayout.addView(adView);
            adView.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void interstitialAds() {
        try {
            interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_id));
            interstitialAd.loadAd(new AdRequest.Builder().build());
            // Reloading on close means the next interstitialShow normally finds an ad ready.
            interstitialAd.setAdListener(new AdListener() {
                public void onAdClosed() {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void interstitialShow(Activity activity, int val) {

        // nextInt throws for a val of zero or less, and this call is outside the try. Draws of 0
        // and 1 both lead to a show, so for val 5 an ad is attempted on 2 draws in 5, and for val
        // 1 or 2 it is attempted every time.
        int randomVal = new Random().nextInt(val);
        if (randomVal == 0) {
            randomVal = 1;
        }
        if (randomVal == 1) {
            try {
                if (interstitialAd != null) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
                // Requests another ad on every shown draw, whether or not one was displayed. The ad
                // unit id was set once by the constructor and can't be set again.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
