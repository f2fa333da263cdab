/*
 * Stops a remote display session as a deferred service call. It keeps only the client passed in,
 * and accept asks the connected service to stop through zzi, leaving task completion to the zzad
 * wrapper it builds.
 */
package com.google.android.gms.cast;

import android.os.RemoteException;

public final class StopRemoteDisplayCall implements com.google.android.gms.common.api.internal.RemoteCall {
    /**
     * Passed into a new zzad on each accept call.
     */
    public final CastRemoteDisplayClient a;

    public StopRemoteDisplayCall(CastRemoteDisplayClient callback){
        this.a = callback;
    }

    /**
     * Casts client to zzdb and completionSource to TaskCompletionSource. Any other type throws ClassCastException.
     * The callback and the completion source are wrapped together and passed to zzi on the service.
     */
    @Override
    public final void accept(Object client, Object completionSource) throws RemoteException
    {
        ((com.google.android.gms.internal.cast.zzdg)((com.google.android.gms.internal.cast.zzdb)client).getService()).zzi(new zzad(this.a, (com.google.android.gms.tasks.TaskCompletionSource)completionSource));
    }
}
