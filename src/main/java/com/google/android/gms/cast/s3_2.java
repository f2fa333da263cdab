package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

final class s3_2 extends a4_2 {

  s3_2(b0_2 outer, GoogleApiClient client, long playPosition,
      int repeatMode, JSONObject customData) {
    // Stores the position, repeat mode and custom data until D runs.
    z = outer;
    w = playPosition;
    x = repeatMode;
    y = customData;
    super(outer, client);
  }

  @Override
  protected final void D(com.google.android.gms.cast.internal.u0_2 device)
      throws com.google.android.gms.cast.internal.r_2 {
    com.google.android.gms.cast.internal.t_2 internalClient = b0_2.X(z);
    com.google.android.gms.cast.internal.w_2 internal = E();
    // The y_2 builder takes the stored position, repeat mode and custom data. The result goes with
    // E()'s value to the client from b0_2.X.
    y_2.a_2 builder = new y_2.a_2();
    builder.d(w);
    builder.e(x);
    builder.b(y);
    internalClient.k(internal, builder.a());
  }

  final b0_2 z;
  final long w;
  final int x;
  final JSONObject y;
}
