/*
 * Stand-in for Google AdMob (com.google.android.gms.ads, the play-services-ads SDK): an ad service
 * this machine cannot reach. Only the members the app calls are here.
 * A banner slot usable from layouts: loadAd answers, on the main thread, with a blank
 * 320x50 dp banner through AdListener.onAdLoaded, as a real load does.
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

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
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
