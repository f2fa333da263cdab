/*
 * Carries one command with a double value and custom JSON. The constructor stores them with the
 * channel, and D later passes them with E()'s value to zzG on the client from
 * RemoteMediaPlayerChannel.X.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

final class StreamVolumeRequest extends MediaChannelRequest {

  StreamVolumeRequest(RemoteMediaPlayerChannel outer, GoogleApiClient client, double playbackRate,
      JSONObject customData) {
    super(outer, client);
    // Stores the rate and custom data until D runs.
    y = outer;
    w = playbackRate;
    x = customData;
  }

  @Override
  protected final void D(com.google.android.gms.cast.internal.zzw device)
      throws com.google.android.gms.cast.internal.zzaq {
    // The stored rate is forwarded unchanged. No range check is made here, unlike MediaLoadOptionsData.Builder.h.
    RemoteMediaPlayerChannel.X(y)
        .zzG(E(), w, x);
  }

  /**
   * The same object passed to super, kept for the static X lookup in D.
   */
  final RemoteMediaPlayerChannel y;
  final double w;
  final JSONObject x;
}
