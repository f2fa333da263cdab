package com.google.android.gms.cast;

import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.util.VisibleForTesting;

@VisibleForTesting
class r4_2 extends com.google.android.gms.cast.internal.a0_2 {

  public r4_2(GoogleApiClient googleApiClient) {
    super(googleApiClient);
  }

  /** Does the work of the request; overridden by each concrete request. */
  public void D(com.google.android.gms.cast.internal.u0_2 internal) throws RemoteException {
    // Throwing null raises NullPointerException, so every concrete request must override D.
    throw null;
  }

  @Override
  public final com.google.android.gms.common.api.t_2 k(Status status) {
    // Results built from a status are wrapped in q4_2.
    return new q4_2(this, status);
  }

  @Override
  public void w(com.google.android.gms.common.api.a_2.b_2 client) throws RemoteException {
    // The client is cast to u0_2, and any other client type throws ClassCastException.
    D((com.google.android.gms.cast.internal.u0_2) client);
  }
}
