/*
 * Request object that the channel's m method, and l through it, hands to GoogleApiClient.execute.
 * It captures the channel and the optional custom data at construction. D later forwards E() and
 * that data, which may be null, to zzq on the channel's client.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

/**
 * Sends customData through R on the X client, tracked by this request's E().
 */
final class PauseRequest extends MediaChannelRequest {
    final RemoteMediaPlayerChannel castChannel;
    final JSONObject customData;

    @Override
    final void D(com.google.android.gms.cast.internal.zzw iCastDeviceController) throws com.google.android.gms.cast.internal.zzaq {
        RemoteMediaPlayerChannel.X(castChannel).zzq(E(), customData);
    }

    PauseRequest(RemoteMediaPlayerChannel castChannel, GoogleApiClient googleApiClient, JSONObject customData) {
        super(castChannel, googleApiClient);
        this.castChannel = castChannel;
        this.customData = customData;
    }
}
