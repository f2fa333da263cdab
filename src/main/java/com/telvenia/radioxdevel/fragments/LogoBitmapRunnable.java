/*
 * Applies the new cover image partway through the logo animation, reading the bitmap, fragment and
 * blur flag from the listener that scheduled it. With a bitmap, it shows it through
 * showCoverBitmap, sets it as the logo view's tag and puts it in the playbar logo. Without one, it
 * clears the cover, tags the logo view with a fixed string and shows the default cover in the
 * playbar. Unless skipBlur is set, it then refreshes the background view: the "bgOnair" layout
 * gets the fragment's background bitmap unchanged, and any other layout gets an asynchronous
 * Blurry blur of the source.
 */
package com.telvenia.radioxdevel.fragments;

import android.graphics.Bitmap;
import android.util.Log;

class LogoBitmapRunnable implements Runnable
{
    final LogoAnimationListener animationListener;

    LogoBitmapRunnable(LogoAnimationListener animationListener)
    {
        this.animationListener = animationListener;
    }

    @Override
    public void run()
    {
        final Bitmap bitmap = this.animationListener.bitmap;
        final PlayFragment playFragment = this.animationListener.playFragment;

        if (bitmap != null)
        {
            playFragment.showCoverBitmap(bitmap);
            playFragment.logoImageView.setTag(this.animationListener.bitmap);
            PlayFragment.getPlaybarLogo(playFragment).setImageBitmap(this.animationListener.bitmap);

            if (!this.animationListener.skipBlur)
            {
                // Any Exception or OutOfMemoryError thrown while choosing or blurring the
                // background is only logged, so the cover and playbar updates made above stay in
                // place.
                try
                {
                    if (PlayFragment.currentAudioView.layoutType.equals("bgOnair"))
                    {
                        PlayFragment.getLogoBgView(playFragment).setImageBitmap(PlayFragment.getBackgroundBitmap(playFragment));
                    }
                    else
                    {
                        jp.wasabeef.blurry.Blurry.with(playFragment.getActivity())
                                .radius(PlayFragment.BLUR_RADIUS)
                                .sampling(PlayFragment.BLUR_SAMPLING)
                                .async()
                                .from(this.animationListener.bitmap)
                                .into(PlayFragment.getLogoBgView(playFragment));
                    }
                }
                catch (Exception | OutOfMemoryError e)
                {
                    Log.e(PlayFragment.LOG_TAG, e.toString());
                }
            }
            Log.d(PlayFragment.LOG_TAG, "rotateLogo 6 bitmap not null");
        }
        else
        {
            playFragment.showCoverBitmap(null);
            // With no cover, the logo view's tag becomes a fixed string instead of a bitmap.
            playFragment.logoImageView.setTag("radioLogoTag");
            PlayFragment.getPlaybarLogo(playFragment).setImageBitmap(PlayFragment.defaultCoverBitmap);

            if (!this.animationListener.skipBlur)
            {
                try
                {
                    if (PlayFragment.currentAudioView.layoutType.equals("bgOnair"))
                    {
                        PlayFragment.getLogoBgView(playFragment).setImageBitmap(PlayFragment.getBackgroundBitmap(playFragment));
                    }
                    else
                    {
                        // Without a cover, the blur source is the fragment's background bitmap
                        // rather than the default cover shown in the playbar.
                        jp.wasabeef.blurry.Blurry.with(playFragment.getActivity())
                                .radius(PlayFragment.BLUR_RADIUS)
                                .sampling(PlayFragment.BLUR_SAMPLING)
                                .async()
                                .from(PlayFragment.getBackgroundBitmap(playFragment))
                                .into(PlayFragment.getLogoBgView(playFragment));
                    }
                }
                catch (Exception | OutOfMemoryError e)
                {
                    Log.e(PlayFragment.LOG_TAG, e.toString());
                }
            }
            Log.d(PlayFragment.LOG_TAG, "rotateLogo 7 bitmap null");
        }
    }
}
