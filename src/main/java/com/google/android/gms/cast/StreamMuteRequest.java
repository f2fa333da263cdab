/*
 * Carries one mute or unmute command. The constructor stores the channel, the flag and the custom
 * JSON, and D later passes them with E()'s value to zzF on the client from
 * RemoteMediaPlayerChannel.X. Nothing is sent until D runs.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

/**
 * Mutes or unmutes the stream.
 */
final class StreamMuteRequest extends MediaChannelRequest {
    final RemoteMediaPlayerChannel castChannel;
    final boolean muted;
    final JSONObject customData;

    @Override
    protected final void D(com.google.android.gms.cast.internal.zzw client) throws com.google.android.gms.cast.internal.zzaq {
        RemoteMediaPlayerChannel.X(this.castChannel).zzF(E(), this.muted, this.customData);
    }

    StreamMuteRequest(RemoteMediaPlayerChannel castChannel, GoogleApiClient googleApiClient, boolean muted, JSONObject customData) {
        super(castChannel, googleApiClient);
        this.castChannel = castChannel;
        this.muted = muted;
        this.customData = customData;
    }
}
