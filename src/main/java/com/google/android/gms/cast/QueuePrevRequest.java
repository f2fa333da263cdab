/*
 * Built by the channel's z method. D sends E(), 0, -1L, null, -1, null, null and the stored custom
 * data to zzA. The item-id, items and repeat-mode slots that the jump, update and repeat requests
 * fill are left at these empty values.
 */
package com.google.android.gms.cast;

import com.google.android.gms.cast.internal.zzw;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

/**
 * Same call as QueueNextRequest, except the fifth argument to i is -1 instead of 1.
 */
final class QueuePrevRequest extends MediaChannelRequest {
    final JSONObject w;
    final RemoteMediaPlayerChannel x;

    QueuePrevRequest(RemoteMediaPlayerChannel channel, GoogleApiClient client, JSONObject data) {
        super(channel, client);
        this.x = channel;
        this.w = data;
    }

    @Override
    protected final void D(zzw cast) throws com.google.android.gms.cast.internal.zzaq {
        RemoteMediaPlayerChannel.X(this.x).zzA(E(), 0, -1L, null, -1, null, null, this.w);
    }
}
