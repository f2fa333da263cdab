/*
 * Play counterpart of PauseRequest, built by the channel's o method and by n through it. It has
 * the same shape, but D calls zzr instead of zzq. Both final fields are set in the constructor, so
 * they hold their values before D can ever run.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

final class PlayRequest extends MediaChannelRequest {

  /**
   * Stores the outer object and message for use when D later runs the request.
   */
  PlayRequest(RemoteMediaPlayerChannel outer, GoogleApiClient client, JSONObject message) {
    super(outer, client);
    x = outer;
    w = message;
  }

  @Override
  protected final void D(com.google.android.gms.cast.internal.zzw device)
      throws com.google.android.gms.cast.internal.zzaq {
    // Sends the stored JSON message, with E()'s value, through the object from RemoteMediaPlayerChannel.X.
    RemoteMediaPlayerChannel.X(x).zzr(E(), w);
  }

  final RemoteMediaPlayerChannel x;
  final JSONObject w;
}
