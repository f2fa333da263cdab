/*
 * Holds only a status for a RemoteMediaPlayerChannel request that ends without a receiver answer,
 * so a() always returns null.
 */
package com.google.android.gms.cast;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

/**
 * The result of a RemoteMediaPlayerChannel request that ended without an answer from the receiver: a status and no
 * custom data.
 */
final class MediaChannelFailedResult implements RemoteMediaPlayerChannel.MediaChannelResult {
    private final Status status;

    /**
     * The request argument is not stored. Only the status is kept.
     */
    MediaChannelFailedResult(MediaChannelRequest request, Status status) {
        this.status = status;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }

    @Override
    @Nullable
    public final JSONObject a() {
        return null;
    }
}
