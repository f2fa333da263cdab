/*
 * A media-channel request that, when executed, passes the result of E() and the stored track ids
 * to zzD, called on what X returns for the channel.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Sets the active media tracks by id.
 */
final class ActiveTracksRequest extends MediaChannelRequest {
    final RemoteMediaPlayerChannel castChannel;
    /**
     * The array is kept by reference, not copied, so later changes to it by the caller are seen
     * when D runs.
     */
    final long[] trackIds;

    @Override
    protected final void D(com.google.android.gms.cast.internal.zzw client) throws com.google.android.gms.cast.internal.zzaq {
        RemoteMediaPlayerChannel.X(this.castChannel).zzD(E(), this.trackIds);
    }

    ActiveTracksRequest(RemoteMediaPlayerChannel castChannel, GoogleApiClient googleApiClient, long[] trackIds) {
        super(castChannel, googleApiClient);
        this.castChannel = castChannel;
        this.trackIds = trackIds;
    }
}
