/*
 * Carries one stop command. The constructor stores the channel and the custom JSON, and D later
 * sends the JSON with E()'s value through zzJ on the client returned by
 * RemoteMediaPlayerChannel.X.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

/**
 * Same as PauseRequest, except that it sends through r instead of R.
 */
final class StopRequest extends MediaChannelRequest {
    final RemoteMediaPlayerChannel castChannel;
    /**
     * May be null; it is forwarded to zzJ without a check.
     */
    final JSONObject customData;

    @Override
    protected final void D(com.google.android.gms.cast.internal.zzw iCastDeviceController) throws com.google.android.gms.cast.internal.zzaq {
        RemoteMediaPlayerChannel.X(castChannel).zzJ(E(), customData);
    }

    StopRequest(RemoteMediaPlayerChannel castChannel, GoogleApiClient googleApiClient, JSONObject customData) {
        super(castChannel, googleApiClient);
        this.castChannel = castChannel;
        this.customData = customData;
    }
}
