/*
 * Returns a new, unconfigured PictureInPictureParams.Builder from a static factory method.
 */
package com.telvenia.radioxdevel;

import android.app.PictureInPictureParams;

public final class PictureInPictureHelper {
    public static PictureInPictureParams.Builder createParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }
}
