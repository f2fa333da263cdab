/*
 * Built by the channel's s method, and by p through s; p wraps one item in an array and uses
 * insert-before id 0. The constructor keeps the caller's array itself, not a copy. D passes that
 * array, the id and the custom data, along with E(), to zzw on the channel's client.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

final class QueueInsertItemsRequest extends MediaChannelRequest {
    QueueInsertItemsRequest(RemoteMediaPlayerChannel owner, GoogleApiClient apiClient, MediaQueueItem[] mediaQueueItems, int insertBeforeItemId, JSONObject customData) {
        super(owner, apiClient);
        this.z = owner;
        this.w = mediaQueueItems;
        this.x = insertBeforeItemId;
        this.y = customData;
    }
    /**
     * The literal 0, -1 and -1 are sent unchanged with every insert of this kind. Only the items,
     * the insert-before id and the custom data vary.
     */
    @Override
    protected final void D(com.google.android.gms.cast.internal.zzw client)
            throws com.google.android.gms.cast.internal.zzaq {
        RemoteMediaPlayerChannel.X(this.z).zzw(E(), w, x, 0, -1, (long) -1, y);
    }

    final RemoteMediaPlayerChannel z;
    final JSONObject y;
    final int x;
    final MediaQueueItem[] w;
}
