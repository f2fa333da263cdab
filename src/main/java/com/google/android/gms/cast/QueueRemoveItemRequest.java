/*
 * Built by the channel's A method for a single item id. D looks the id up in the current queue
 * with RemoteMediaPlayerChannel.V. When the id is found, D wraps it in a one-element int array and
 * calls zzy. QueueRemoveItemsRequest makes the same call with a caller-supplied array, but without
 * this lookup.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

/**
 * Removes one queue item. An item id not in the queue finishes with plain status 0 and sends
 * nothing.
 */
final class QueueRemoveItemRequest extends MediaChannelRequest {
    final RemoteMediaPlayerChannel castChannel;
    final int itemId;
    final JSONObject customData;

    @Override
    protected final void D(com.google.android.gms.cast.internal.zzw client) throws com.google.android.gms.cast.internal.zzaq {
        if (RemoteMediaPlayerChannel.V(this.castChannel, this.itemId) == -1) {
            setResult(new MediaChannelFailedResult(this, new Status(0)));
            return;
        }
        RemoteMediaPlayerChannel.X(this.castChannel).zzy(E(), new int[]{this.itemId}, this.customData);
    }

    QueueRemoveItemRequest(RemoteMediaPlayerChannel castChannel, GoogleApiClient googleApiClient, int itemId, JSONObject customData) {
        super(castChannel, googleApiClient);
        this.castChannel = castChannel;
        this.itemId = itemId;
        this.customData = customData;
    }
}
