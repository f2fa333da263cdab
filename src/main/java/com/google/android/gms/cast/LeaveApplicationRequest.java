/*
 * Request built on zzae rather than ApplicationConnectionRequest, so its work lives in zza, not D.
 * It calls zzN on the client and turns an IllegalStateException into status 2001.
 */
package com.google.android.gms.cast;

import android.os.RemoteException;

import com.google.android.gms.cast.internal.zzae;
import com.google.android.gms.cast.internal.zzw;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Leaves the receiver application without stopping it.
 */
final class LeaveApplicationRequest extends zzae {

    /**
     * factory is not kept.
     */
    LeaveApplicationRequest(CastApiImpl factory, GoogleApiClient client) {
        super(client);
    }

    @Override
    public final void doExecute(Api.AnyClient anyClient) throws RemoteException {
        // Any client that is not a zzw throws ClassCastException here.
        zza((zzw) anyClient);
    }

    @Override
    public final void zza(zzw cast) throws RemoteException {
        try {
            // Only the request itself is passed, since this request stores no state of its own.
            cast.zzN(this);
        } catch (IllegalStateException e) {
            // A disconnected client fails the call with status 2001.
            zzc(2001);
        }
    }
}
