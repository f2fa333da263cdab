/*
 * Media channel request that moves one queue item to a new index. D finds the item's current index
 * through V and answers impossible or no-op moves locally. Otherwise it sends zzz a one-element id
 * array together with the id of the queue item at the adjusted target index, or 0 when no item is
 * there.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.util.Locale;

import org.json.JSONObject;

final class QueueMoveItemRequest extends MediaChannelRequest {
    final RemoteMediaPlayerChannel castChannel;
    final int itemId;
    final int newIndex;
    final JSONObject customData;

    @Override
    protected final void D(com.google.android.gms.cast.internal.zzw iCastDeviceController)
            throws com.google.android.gms.cast.internal.zzaq {
        int itemIndex = RemoteMediaPlayerChannel.V(castChannel, itemId);
        // An unknown id (index -1) and a move to the item's current index both end with Status(0)
        // and send nothing. Only a negative newIndex is reported as 2001.
        if (itemIndex == -1) {
            setResult(new MediaChannelFailedResult(this, new Status(0)));
        } else if (newIndex < 0) {
            setResult(new MediaChannelFailedResult(this, new Status(2001, String.format(Locale.ROOT, "Invalid request: Invalid newIndex %d.", new Object[]{newIndex}))));
        } else if (itemIndex == newIndex) {
            setResult(new MediaChannelFailedResult(this, new Status(0)));
        } else {
            MediaStatus status = castChannel.d();
            if (status == null) {
                setResult(new MediaChannelFailedResult(this, new Status(2001, String.format(Locale.ROOT, "Invalid request: Invalid MediaStatus", new Object[0]))));
                return;
            }
            int targetIndex = newIndex;
            // When moving forward, skip past the slot the moved item itself occupies.
            MediaQueueItem item = status.getQueueItem(targetIndex > itemIndex ? targetIndex + 1 : targetIndex);
            // Example: moving the item at index 1 to index 3 looks up the item at index 4, and
            // moving index 3 to index 1 looks up index 1. A missing item there sends 0.
            RemoteMediaPlayerChannel.X(castChannel).zzz(E(), new int[]{itemId}, item != null ? item.getItemId() : 0, customData);
        }
    }

    QueueMoveItemRequest(RemoteMediaPlayerChannel castChannel, GoogleApiClient googleApiClient, int itemId, int newIndex, JSONObject customData) {
        super(castChannel, googleApiClient);
        this.castChannel = castChannel;
        this.itemId = itemId;
        this.newIndex = newIndex;
        this.customData = customData;
    }
}
