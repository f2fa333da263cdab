/*
 * Stand-in for Google AdMob (com.google.android.gms.ads, the play-services-ads SDK): an ad service
 * this machine cannot reach. Only the members the app calls are here.
 * The error a failed load reports; the stand-in's loads do not fail.
 */
package com.google.android.gms.ads;

public final class LoadAdError {

    /**
     * Has no getCode or getMessage, unlike the SDK's LoadAdError.
     */
    private LoadAdError() {
    }
}
