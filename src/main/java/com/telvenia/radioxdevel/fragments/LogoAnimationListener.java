/*
 * Drives the cover swap for a logo animation: on start it posts a LogoBitmapRunnable delayed by
 * 70% of the stored animation's duration, so a 1000 ms animation swaps at 700 ms. On end it has
 * the PlayFragment refresh its title text.
 */
package com.telvenia.radioxdevel.fragments;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;

class LogoAnimationListener implements Animation.AnimationListener
{
    final Bitmap bitmap;
    final PlayFragment playFragment;
    /**
     * Read by LogoBitmapRunnable; when true, the background view is left untouched.
     */
    final Boolean skipBlur;
    final Animation animation;

    LogoAnimationListener(final PlayFragment playFragment, final Bitmap bitmap, final Boolean skipBlur, final Animation animation)
    {
        this.playFragment = playFragment;
        this.bitmap = bitmap;
        this.skipBlur = skipBlur;
        this.animation = animation;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // swap the image once 70% of the animation has run
        new Handler().postDelayed(new LogoBitmapRunnable(this), (long) (this.animation.getDuration() * 0.7));

    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        Log.d(PlayFragment.LOG_TAG, "rotateLogo 8a end");
        this.playFragment.refreshTitleText();
    }

    @Override public void onAnimationRepeat(Animation animation) { }
}
