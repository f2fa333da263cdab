/*
 * Base for Cast application requests. doExecute casts the client to zzw and hands it to D, which
 * each subclass overrides with its call. A failure becomes a CastResultImpl built on the given
 * status.
 */
package com.google.android.gms.cast;

import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.util.VisibleForTesting;

@VisibleForTesting
class ApplicationConnectionRequest extends com.google.android.gms.cast.internal.zzc {

  /**
   * The client is only passed up to the superclass.
   */
  public ApplicationConnectionRequest(GoogleApiClient googleApiClient) {
    super(googleApiClient);
  }

  /** Does the work of the request; overridden by each concrete request. */
  public void D(com.google.android.gms.cast.internal.zzw internal) throws RemoteException {
    // Throwing null raises NullPointerException, so every concrete request must override D.
    throw null;
  }

  @Override
  public final com.google.android.gms.common.api.Result createFailedResult(Status status) {
    // Results built from a status are wrapped in CastResultImpl.
    return new CastResultImpl(this, status);
  }

  @Override
  public void doExecute(com.google.android.gms.common.api.Api.AnyClient client) throws RemoteException {
    // The client is cast to zzw, and any other client type throws ClassCastException.
    D((com.google.android.gms.cast.internal.zzw) client);
  }
}
