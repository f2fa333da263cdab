/*
 * Request that passes the stored application id and launch options to zzM on the zzw client,
 * turning an IllegalStateException into status 2001.
 */
package com.google.android.gms.cast;

import android.os.RemoteException;

import com.google.android.gms.cast.internal.zzw;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Launches a receiver application with the given launch options.
 */
final class LaunchApplicationRequest extends ApplicationConnectionRequest {
    final String applicationId;
    /**
     * Kept by reference and never checked for null; it is passed to zzM as given.
     */
    final LaunchOptions launchOptions;

    /**
     * factory is not kept. Only the application id and the options are stored.
     */
    LaunchApplicationRequest(CastApiImpl factory, GoogleApiClient client, String applicationId, LaunchOptions launchOptions) {
        super(client);
        this.applicationId = applicationId;
        this.launchOptions = launchOptions;
    }

    @Override
    public final void doExecute(Api.AnyClient anyClient) throws RemoteException {
        // Any client that is not a zzw throws ClassCastException here.
        D((zzw) anyClient);
    }

    @Override
    public final void D(zzw cast) throws RemoteException {
        try {
            // A RemoteException or any other exception from zzM is not caught and propagates.
            cast.zzM(this.applicationId, this.launchOptions, this);
        } catch (IllegalStateException e) {
            // A disconnected client fails the call with status 2001.
            zzc(2001);
        }
    }
}
