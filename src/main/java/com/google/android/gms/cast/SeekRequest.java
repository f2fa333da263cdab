/*
 * Carries one seek command from construction to execution. The constructor keeps the position, the
 * int passed as repeatMode and the custom JSON. D later packs them into MediaSeekOptions and sends
 * them through the client returned by RemoteMediaPlayerChannel.X, so nothing goes out until D
 * runs.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

final class SeekRequest extends MediaChannelRequest {

  SeekRequest(RemoteMediaPlayerChannel outer, GoogleApiClient client, long playPosition,
      int repeatMode, JSONObject customData) {
    super(outer, client);
    // Stores the position, repeat mode and custom data until D runs.
    z = outer;
    w = playPosition;
    x = repeatMode;
    y = customData;
  }

  @Override
  protected final void D(com.google.android.gms.cast.internal.zzw device)
      throws com.google.android.gms.cast.internal.zzaq {
    com.google.android.gms.cast.internal.zzas internalClient = RemoteMediaPlayerChannel.X(z);
    com.google.android.gms.cast.internal.zzau internal = E();
    // The MediaSeekOptions builder takes the stored position, repeat mode and custom data. The result goes with
    // E()'s value to the client from RemoteMediaPlayerChannel.X.
    MediaSeekOptions.Builder builder = new MediaSeekOptions.Builder();
    builder.setPosition(w);
    builder.setResumeState(x);
    builder.setCustomData(y);
    internalClient.zzC(internal, builder.build());
  }

  /**
   * Kept so that D can reach the channel's internal client through the static
   * RemoteMediaPlayerChannel.X. It is the same object that was given to super.
   */
  final RemoteMediaPlayerChannel z;
  final long w;
  final int x;
  final JSONObject y;
}
