/*
 * Carries one text-track style update. The constructor stores the channel and the TextTrackStyle,
 * and D later passes the style with E()'s value to zzH on the client from
 * RemoteMediaPlayerChannel.X.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Sets the style of the text tracks.
 */
final class TextTrackStyleRequest extends MediaChannelRequest {
    final RemoteMediaPlayerChannel castChannel;
    final TextTrackStyle settings;

    @Override
    protected final void D(com.google.android.gms.cast.internal.zzw client) throws com.google.android.gms.cast.internal.zzaq {
        RemoteMediaPlayerChannel.X(this.castChannel).zzH(E(), this.settings);
    }

    TextTrackStyleRequest(RemoteMediaPlayerChannel castChannel, GoogleApiClient googleApiClient, TextTrackStyle settings) {
        super(castChannel, googleApiClient);
        this.castChannel = castChannel;
        this.settings = settings;
    }
}
