/*
 * Built by the channel's v and w methods. v's first int argument lands in startIndex, its second
 * in repeatMode and its long in playPosition; w passes -1 for that long. D sends the items array
 * and these values unchanged to zzx on the channel's client. The array is kept by reference, so
 * changes the caller makes before D runs are what gets sent.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

/**
 * Loads a new queue of items, starting at startIndex with the given repeat mode and position.
 */
final class QueueLoadRequest extends MediaChannelRequest {
    final RemoteMediaPlayerChannel castChannel;
    final MediaQueueItem[] items;
    final int startIndex;
    final int repeatMode;
    final long playPosition;
    final JSONObject customData;

    @Override
    protected final void D(com.google.android.gms.cast.internal.zzw client) throws com.google.android.gms.cast.internal.zzaq {
        RemoteMediaPlayerChannel.X(this.castChannel).zzx(E(), this.items, this.startIndex, this.repeatMode, this.playPosition, this.customData);
    }

    QueueLoadRequest(RemoteMediaPlayerChannel castChannel, GoogleApiClient googleApiClient, MediaQueueItem[] items, int startIndex, int repeatMode, long playPosition, JSONObject customData) {
        super(castChannel, googleApiClient);
        this.castChannel = castChannel;
        this.items = items;
        this.startIndex = startIndex;
        this.repeatMode = repeatMode;
        this.playPosition = playPosition;
        this.customData = customData;
    }
}
