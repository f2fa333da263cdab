package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

/**
 * Sends customData through R on the X client, tracked by this request's E().
 */
final class JsonCommandRequest extends MediaChannelRequest {
    final b0_2 castChannel;
    final JSONObject customData;

    @Override
    final void D(com.google.android.gms.cast.internal.zzw iCastDeviceController) throws com.google.android.gms.cast.internal.zzaq {
        b0_2.X(castChannel).zzq(E(), customData);
    }

    JsonCommandRequest(b0_2 castChannel, GoogleApiClient googleApiClient, JSONObject customData) {
        super(castChannel, googleApiClient);
        this.castChannel = castChannel;
        this.customData = customData;
    }
}
