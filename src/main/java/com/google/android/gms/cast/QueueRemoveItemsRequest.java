/*
 * Built by the channel's B method. Unlike QueueRemoveItemRequest, D does not check whether the ids
 * are in the current queue. The int array, kept by reference, goes straight to zzy on the
 * channel's client along with E() and the custom data.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

/**
 * Removes the given queue items.
 */
final class QueueRemoveItemsRequest extends MediaChannelRequest {
    final RemoteMediaPlayerChannel castChannel;
    final int[] itemIds;
    final JSONObject customData;

    @Override
    protected final void D(com.google.android.gms.cast.internal.zzw client) throws com.google.android.gms.cast.internal.zzaq {
        RemoteMediaPlayerChannel.X(this.castChannel).zzy(E(), this.itemIds, this.customData);
    }

    QueueRemoveItemsRequest(RemoteMediaPlayerChannel castChannel, GoogleApiClient googleApiClient, int[] itemIds, JSONObject customData) {
        super(castChannel, googleApiClient);
        this.castChannel = castChannel;
        this.itemIds = itemIds;
        this.customData = customData;
    }
}
