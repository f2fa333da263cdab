/*
 * Builds the zzw client for the Cast API after checking that the options are CastOptions and not
 * null.
 */
package com.google.android.gms.cast;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.cast.internal.zzw;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.Preconditions;

final class CastApiClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object apiOptions, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        // apiOptions must be a Cast.CastOptions. Any other type throws ClassCastException before the null
        // check runs.
        Cast.CastOptions castOptions = (Cast.CastOptions) apiOptions;
        // Options are mandatory. A null fails here with this message, before the zzw constructor
        // is reached.
        Preconditions.checkNotNull(castOptions, "Setting the API options is required.");
        // The fields zza, zzd, zzb and zzc are passed in that order, followed by both callbacks
        // unchanged. CastClientBuilder hands zzx a different set of fields.
        return new zzw(context, looper, clientSettings, castOptions.zza, castOptions.zzd, castOptions.zzb, castOptions.zzc, connectionCallbacks, onConnectionFailedListener);
    }
}
