/*
 * Built by the channel's q and r methods, with r passing play position -1. D uses the same zzw
 * call as QueueInsertItemsRequest. The differences are the fifth argument (0 here, -1 there) and
 * the sixth argument, which is the stored position here and a fixed -1 there.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

final class QueueInsertAndPlayItemRequest extends MediaChannelRequest {

    final MediaQueueItem w;

    final int x;

    final long y;

    final JSONObject z;

    final RemoteMediaPlayerChannel A;

    @Override
    protected final void D(com.google.android.gms.cast.internal.zzw client) throws com.google.android.gms.cast.internal.zzaq {
        // The single item is wrapped in a one-element array so it goes through the same call as a
        // batch. Index, position and JSON are passed through unchanged.
        RemoteMediaPlayerChannel.X(this.A).zzw(E(), new MediaQueueItem[]{this.w}, this.x, 0, 0, this.y, this.z);
    }

    QueueInsertAndPlayItemRequest(RemoteMediaPlayerChannel parent, GoogleApiClient googleApiClient, MediaQueueItem item, int index, long position, JSONObject json) {
        super(parent, googleApiClient);
        this.A = parent;
        this.w = item;
        this.x = index;
        this.y = position;
        this.z = json;
    }
}
