/*
 * Builds the zzx client from the API options, applying the same type and null checks as
 * CastApiClientBuilder.
 */
package com.google.android.gms.cast;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

final class CastClientBuilder extends com.google.android.gms.common.api.Api.AbstractClientBuilder {
  /**
   * Passes the fields zza, zzd, zzc and zze, in that order, plus both callbacks unchanged. The
   * options object is held only as a local.
   */
  @Override
  public final com.google.android.gms.common.api.Api.Client buildClient(Context context, Looper looper,
      com.google.android.gms.common.internal.ClientSettings settings, Object castOptionsConfig,
      GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
    // The options object must be a Cast.CastOptions; any other type throws ClassCastException here.
    Cast.CastOptions optionsConfig = (Cast.CastOptions) castOptionsConfig;
    // optionsConfig is passed to Preconditions.checkNotNull with this message before any of its fields are read.
    com.google.android.gms.common.internal.Preconditions.checkNotNull(
        optionsConfig,
        "Setting the API options is required.");
    // Four values from the options are passed through in the order d, g, f, h.
    return new com.google.android.gms.cast.internal.zzx(context, looper, settings,
        optionsConfig.zza, optionsConfig.zzd, optionsConfig.zzc, optionsConfig.zze,
        connectionCallbacks, failedListener);
  }
}
