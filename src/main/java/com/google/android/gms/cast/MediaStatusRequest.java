/*
 * Built by the channel's F method. D reaches the owning channel's client through
 * RemoteMediaPlayerChannel.X and calls zzB, passing E() as its only argument, with no custom data
 * or other stored values.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Asks the receiver for its current media status.
 */
final class MediaStatusRequest extends MediaChannelRequest {
    final RemoteMediaPlayerChannel castChannel;

    @Override
    protected final void D(com.google.android.gms.cast.internal.zzw client) {
        RemoteMediaPlayerChannel.X(this.castChannel).zzB(E());
    }

    MediaStatusRequest(RemoteMediaPlayerChannel castChannel, GoogleApiClient googleApiClient) {
        super(castChannel, googleApiClient);
        this.castChannel = castChannel;
    }
}
