/*
 * Request that, when executed, hands both stored ids to zzL on the connected zzw client and turns
 * an IllegalStateException into status 2001.
 */
package com.google.android.gms.cast;

import android.os.RemoteException;

import com.google.android.gms.cast.internal.zzw;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Joins a running receiver application. The application and session ids may be null; join
 * options are not passed on.
 */
final class JoinApplicationRequest extends ApplicationConnectionRequest {
    /**
     * Stored as given and may be null; it is the first argument to zzL.
     */
    final String applicationId;
    final String sessionId;

    /**
     * factory and joinOptions are not kept. Only the two ids are stored.
     */
    JoinApplicationRequest(CastApiImpl factory, GoogleApiClient client, String applicationId, String sessionId, JoinOptions joinOptions) {
        super(client);
        this.applicationId = applicationId;
        this.sessionId = sessionId;
    }

    @Override
    public final void doExecute(Api.AnyClient anyClient) throws RemoteException {
        // Any client that is not a zzw throws ClassCastException here.
        D((zzw) anyClient);
    }

    @Override
    public final void D(zzw cast) throws RemoteException {
        try {
            // The third argument is always null, and the request itself is passed last. A
            // RemoteException or any other exception is not caught and propagates.
            cast.zzL(this.applicationId, this.sessionId, null, this);
        } catch (IllegalStateException e) {
            // A disconnected client fails the call with status 2001.
            zzc(2001);
        }
    }
}
