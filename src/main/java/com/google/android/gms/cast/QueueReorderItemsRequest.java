/*
 * Built by the channel's C method, whose targetItemId parameter becomes insertBeforeItemId here. D
 * does no lookup against the current queue. It forwards E(), the id array, that target id and the
 * custom data, in that order, to zzz on the channel's client.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

/**
 * Moves the given queue items in front of the item with insertBeforeItemId.
 */
final class QueueReorderItemsRequest extends MediaChannelRequest {
    final RemoteMediaPlayerChannel castChannel;
    final int[] itemIds;
    final int insertBeforeItemId;
    final JSONObject customData;

    @Override
    protected final void D(com.google.android.gms.cast.internal.zzw client) throws com.google.android.gms.cast.internal.zzaq {
        RemoteMediaPlayerChannel.X(this.castChannel).zzz(E(), this.itemIds, this.insertBeforeItemId, this.customData);
    }

    QueueReorderItemsRequest(RemoteMediaPlayerChannel castChannel, GoogleApiClient googleApiClient, int[] itemIds, int insertBeforeItemId, JSONObject customData) {
        super(castChannel, googleApiClient);
        this.castChannel = castChannel;
        this.itemIds = itemIds;
        this.insertBeforeItemId = insertBeforeItemId;
        this.customData = customData;
    }
}
