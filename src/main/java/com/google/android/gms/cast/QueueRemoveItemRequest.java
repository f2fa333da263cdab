package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

/**
 * Removes one queue item. An item id not in the queue finishes with plain status 0 and sends
 * nothing.
 */
final class QueueRemoveItemRequest extends MediaChannelRequest {
    final b0_2 castChannel;
    final int itemId;
    final JSONObject customData;

    @Override
    protected final void D(com.google.android.gms.cast.internal.zzw client) throws com.google.android.gms.cast.internal.zzaq {
        if (b0_2.V(this.castChannel, this.itemId) == -1) {
            setResult(new MediaChannelFailedResult(this, new Status(0)));
            return;
        }
        b0_2.X(this.castChannel).zzy(E(), new int[]{this.itemId}, this.customData);
    }

    QueueRemoveItemRequest(b0_2 castChannel, GoogleApiClient googleApiClient, int itemId, JSONObject customData) {
        super(castChannel, googleApiClient);
        this.castChannel = castChannel;
        this.itemId = itemId;
        this.customData = customData;
    }
}
