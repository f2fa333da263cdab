/*
 * Stand-in for Google AdMob (com.google.android.gms.ads, the play-services-ads SDK): an ad service
 * this machine cannot reach. Only the members the app calls are here.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
