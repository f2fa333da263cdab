/*
 * Built by the channel's E method. D sends the stored MediaQueueItem array as the fourth argument
 * of zzA, together with E() and the custom data. QueueNextRequest, QueuePrevRequest and
 * QueueSetRepeatModeRequest leave that slot null. The array is not copied, so its contents at the
 * time D runs are what gets sent.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

final class QueueUpdateItemsRequest extends MediaChannelRequest {
    final RemoteMediaPlayerChannel castChannel;
    final MediaQueueItem[] tracks;
    final JSONObject customData;

    @Override
    protected final void D(final com.google.android.gms.cast.internal.zzw castClient) throws com.google.android.gms.cast.internal.zzaq {
        // Apart from the stored tracks and customData, every argument is a fixed value: 0, -1L, 0
        // and two nulls.
        RemoteMediaPlayerChannel.X(this.castChannel).zzA(this.E(), 0, -1L, this.tracks, 0, null, null, this.customData);
    }

    /**
     * The same cc goes to the superclass and is also kept as castChannel.
     */
    QueueUpdateItemsRequest(final RemoteMediaPlayerChannel cc, final GoogleApiClient googleApiClient, final MediaQueueItem[] array, final JSONObject jo) {
        super(cc, googleApiClient);
        this.castChannel = cc;
        this.tracks = array;
        this.customData = jo;
    }
}
