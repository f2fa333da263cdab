package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Asks the receiver for its current media status.
 */
final class MediaStatusRequest extends MediaChannelRequest {
    final b0_2 castChannel;

    @Override
    protected final void D(com.google.android.gms.cast.internal.zzw client) {
        b0_2.X(this.castChannel).zzB(E());
    }

    MediaStatusRequest(b0_2 castChannel, GoogleApiClient googleApiClient) {
        super(castChannel, googleApiClient);
        this.castChannel = castChannel;
    }
}
