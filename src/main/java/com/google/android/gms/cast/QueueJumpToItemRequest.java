/*
 * Built by the channel's t and u methods, with u passing play position -1. D checks the item id
 * against the channel's current media status before sending anything. Only a found id reaches zzA,
 * together with the position and the custom data.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

/**
 * Jumps to a queue item. An item id not in the queue finishes with plain status 0 and sends
 * nothing.
 */
final class QueueJumpToItemRequest extends MediaChannelRequest {
    final RemoteMediaPlayerChannel castChannel;
    final int itemId;
    final long playPosition;
    final JSONObject customData;

    @Override
    protected final void D(com.google.android.gms.cast.internal.zzw client) throws com.google.android.gms.cast.internal.zzaq {
        // V scans the queue in order. With item ids 4, 7, 9, itemId 7 yields 1 and the jump is
        // sent. itemId 5, or having no status, yields -1.
        if (RemoteMediaPlayerChannel.V(this.castChannel, this.itemId) == -1) {
            setResult(new MediaChannelFailedResult(this, new Status(0)));
            return;
        }
        RemoteMediaPlayerChannel.X(this.castChannel).zzA(E(), this.itemId, this.playPosition, null, 0, null, null, this.customData);
    }

    QueueJumpToItemRequest(RemoteMediaPlayerChannel castChannel, GoogleApiClient googleApiClient, int itemId, long playPosition, JSONObject customData) {
        super(castChannel, googleApiClient);
        this.castChannel = castChannel;
        this.itemId = itemId;
        this.playPosition = playPosition;
        this.customData = customData;
    }
}
