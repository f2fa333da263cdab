/*
 * Built by the channel's y method; only the custom data varies. D calls zzA on the channel's
 * client with E(), the fixed values 0, -1L, null, 1, null, null, and the stored JSON. So the item
 * id, items and repeat-mode slots that other requests fill stay empty.
 */
package com.google.android.gms.cast;

import com.google.android.gms.cast.internal.zzw;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

final class QueueNextRequest extends MediaChannelRequest {
    final JSONObject w;
    final RemoteMediaPlayerChannel x;

    /**
     * Identical to QueuePrevRequest, except it passes 1 rather than -1 as the fifth argument to i.
     */
    QueueNextRequest(RemoteMediaPlayerChannel channel, GoogleApiClient client, JSONObject data) {
        super(channel, client);
        this.x = channel;
        this.w = data;
    }

    @Override
    protected final void D(zzw cast) throws com.google.android.gms.cast.internal.zzaq {
        RemoteMediaPlayerChannel.X(this.x).zzA(E(), 0, -1L, null, 1, null, null, this.w);
    }
}
