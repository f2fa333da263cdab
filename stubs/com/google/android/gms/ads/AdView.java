/*
 * Stand-in for Google AdMob (com.google.android.gms.ads, the play-services-ads SDK): an ad service
 * this machine cannot reach. Only the members the app calls are here.
 * A banner slot usable from layouts: loadAd answers, on the main thread, with a blank
 * 320x50 dp banner through AdListener.onAdLoaded, as a real load does. As in the SDK, the ad unit
 * id is set once, and loadAd throws IllegalStateException while it is not set.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
        }
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        // Only the ad unit id is checked here, and the request argument is never read; the SDK's
        // AdView also needs an ad size before loadAd, and this stub has no setAdSize.
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on AdView before loadAd is called.");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                float density = getResources().getDisplayMetrics().density;
                setMinimumWidth(Math.round(320 * density));
                setMinimumHeight(Math.round(50 * density));
                setBackgroundColor(Color.LTGRAY);
                requestLayout();
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
