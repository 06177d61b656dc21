/*
 * Holds one interstitial ad for the whole app, created and loaded in onCreate. showInterstitial
 * shows it only once it has loaded and sets a listener that loads the next ad after the user
 * closes this one. The field is static and set in onCreate, so showInterstitial depends on
 * onCreate having run.
 */
package com.fenvobex.spideronscreen;

import android.app.Application;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainApplicaiton extends Application {
    private static InterstitialAd interstitialAd;

    public static void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            // The listener is set on each show, so every close loads a fresh ad for the next call.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
					loadInterstitial();
                    super.onAdClosed();
                }
            });
        }
    }

    private static void loadInterstitial() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
