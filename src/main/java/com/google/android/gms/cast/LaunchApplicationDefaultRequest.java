/*
 * Request that launches with the stored string and fresh default options, turning an
 * IllegalStateException into status 2001.
 */
package com.google.android.gms.cast;

import android.os.RemoteException;

import com.google.android.gms.cast.internal.zzw;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

final class LaunchApplicationDefaultRequest extends ApplicationConnectionRequest {
    /**
     * Holds the string passed as namespace; it goes to zzM in the position where
     * LaunchApplicationRequest passes its application id.
     */
    final String t;

    /**
     * factory is not kept. Only the namespace is stored.
     */
    LaunchApplicationDefaultRequest(CastApiImpl factory, GoogleApiClient client, String namespace) {
        super(client);
        this.t = namespace;
    }

    @Override
    public final void doExecute(Api.AnyClient anyClient) throws RemoteException {
        // Any client that is not a zzw throws ClassCastException here.
        D((zzw) anyClient);
    }

    @Override
    public final void D(zzw cast) throws RemoteException {
        // Only IllegalStateException is mapped to 2001 here. Unlike in SendMessageRequest, an
        // IllegalArgumentException from s is not caught.
        try {
            String namespace = this.t;
            LaunchOptions options = new LaunchOptions();
            // Options are built anew on every call, with relaunch-if-running switched off; no
            // options come from the caller.
            options.setRelaunchIfRunning(false);
            // The request itself is passed as the last argument.
            cast.zzM(namespace, options, this);
        } catch (IllegalStateException e) {
            // A disconnected client fails the call with status 2001.
            zzc(2001);
        }
    }
}
