/*
 * Stand-in for Google AdMob (com.google.android.gms.ads, the play-services-ads SDK): an ad service
 * this machine cannot reach. Only the members the app calls are here.
 * Receives the outcome of AdView.loadAd.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
