/*
 * Carries the status code and optional custom data of a request the receiver answered.
 * MediaChannelRequest's tracker builds one in zza, and both getters return the stored references
 * unchanged.
 */
package com.google.android.gms.cast;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

/**
 * An immutable pair of status and custom data. The custom data may be null.
 */
final class MediaChannelResultImpl implements RemoteMediaPlayerChannel.MediaChannelResult {

    @Override
    public final Status getStatus() {
        return this.d;
    }

    @Override
    @Nullable
    public final JSONObject a() {
        return this.e;
    }

    /**
     * customData is null when the answer had no zzar extra.
     */
    MediaChannelResultImpl(Status status, @Nullable JSONObject customData) {
        this.d = status;
        this.e = customData;
    }
    @Nullable
    private final JSONObject e;
    private final Status d;
}
