/*
 * Built by the channel's D method, whose value parameter becomes repeatMode. D reuses the zzA call
 * of the next, previous, jump and update-items requests. It boxes the mode with Integer.valueOf
 * into the seventh argument, which is the one slot those requests always leave null.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

/**
 * Sets the queue's repeat mode; every other queue update argument is left unset.
 */
final class QueueSetRepeatModeRequest extends MediaChannelRequest {
    final RemoteMediaPlayerChannel castChannel;
    final int repeatMode;
    final JSONObject customData;

    @Override
    protected final void D(com.google.android.gms.cast.internal.zzw client) throws com.google.android.gms.cast.internal.zzaq {
        RemoteMediaPlayerChannel.X(this.castChannel).zzA(E(), 0, -1L, null, 0, null, Integer.valueOf(this.repeatMode), this.customData);
    }

    QueueSetRepeatModeRequest(RemoteMediaPlayerChannel castChannel, GoogleApiClient googleApiClient, int repeatMode, JSONObject customData) {
        super(castChannel, googleApiClient);
        this.castChannel = castChannel;
        this.repeatMode = repeatMode;
        this.customData = customData;
    }
}
