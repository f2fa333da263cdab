/*
 * Media channel request that loads a MediaInfo on the receiver with autoplay, a start time, active
 * track ids and custom data. The constructor only stores these values. D later packs them into
 * MediaLoadRequestData and sends that, with the tracker from E, through zzp on the channel's
 * client from X. No value is range-checked or null-checked here, so for example a playPosition of
 * 0 becomes a current time of 0.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

final class LoadMediaRequest extends MediaChannelRequest {
    final RemoteMediaPlayerChannel castChannel;
    final MediaInfo mediaInfo;
    final boolean autoplay;
    final long playPosition;
    /**
     * The array is kept by reference, so changes the caller makes to it before D runs appear in
     * the load request.
     */
    final long[] activeTrackIds;
    final JSONObject customData;

    @Override
    protected final void D(com.google.android.gms.cast.internal.zzw iCastDeviceController) {
        // Building and sending happen under the lock from RemoteMediaPlayerChannel.Y. They cannot interleave with
        // other code holding that lock.
        synchronized (RemoteMediaPlayerChannel.Y(castChannel)) {
            com.google.android.gms.cast.internal.zzas internalClient = RemoteMediaPlayerChannel.X(castChannel);
            com.google.android.gms.cast.internal.zzau requestTracker = E();
            MediaLoadRequestData.Builder builder = new MediaLoadRequestData.Builder();
            builder.setMediaInfo(mediaInfo);
            builder.setAutoplay(autoplay);
            builder.setCurrentTime(playPosition);
            builder.setActiveTrackIds(activeTrackIds);
            builder.setCustomData(customData);
            internalClient.zzp(requestTracker, builder.build());
        }
    }

    LoadMediaRequest(RemoteMediaPlayerChannel castChannel, GoogleApiClient googleApiClient, MediaInfo mediaInfo, boolean autoplay, long playPosition, long[] activeTrackIds, JSONObject customData) {
        super(castChannel, googleApiClient);
        this.castChannel = castChannel;
        this.mediaInfo = mediaInfo;
        this.autoplay = autoplay;
        this.playPosition = playPosition;
        this.activeTrackIds = activeTrackIds;
        this.customData = customData;
    }
}
