package com.google.android.gms.cast;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

final class t1_2 extends com.google.android.gms.common.api.a_2.a_3 {
  @Override
  public final com.google.android.gms.common.api.a_2.f_2 buildClient(Context context, Looper looper,
      com.google.android.gms.common.internal.h_2 settings, Object castOptionsConfig,
      GoogleApiClient.b_2 connectionCallbacks, GoogleApiClient.c_2 failedListener) {
    // The options object must be an e_2.c_2; any other type throws ClassCastException here.
    e_2.c_2 optionsConfig = (e_2.c_2) castOptionsConfig;
    // optionsConfig is passed to z_2.s with this message before any of its fields are read.
    com.google.android.gms.common.internal.z_2.s(
        optionsConfig,
        "Setting the API options is required.");
    // Four values from the options are passed through in the order d, g, f, h.
    return new com.google.android.gms.cast.internal.v0_2(context, looper, settings,
        optionsConfig.d, optionsConfig.g, optionsConfig.f, optionsConfig.h,
        connectionCallbacks, failedListener);
  }
}
