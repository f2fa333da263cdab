/*
 * Implements the Play services RemoteCall contract: accept receives the connected client and the
 * TaskCompletionSource for one call. accept fetches the service twice, runs zzj with the held
 * zzbt's zza and then zze, and resolves the task with null.
 */
package com.google.android.gms.cast;

import android.os.RemoteException;

import com.google.android.gms.cast.internal.zzx;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Forwards the held request's a field to the service, then calls zze() on it.
 */
public final class RegisterListenerCall implements RemoteCall {
    public final zzbt a;

    public RegisterListenerCall(zzbt session) {
        this.a = session;
    }

    @Override
    public final void accept(Object client, Object task) throws RemoteException {
        // Either service call may throw RemoteException, which leaves accept before the task is
        // completed.
        zzbt request = this.a;
        // The casts require a zzx client and a TaskCompletionSource. Any other type throws
        // ClassCastException before either service call is made.
        zzx serviceClient = (zzx) client;
        TaskCompletionSource completion = (TaskCompletionSource) task;
        ((com.google.android.gms.cast.internal.zzah) serviceClient.getService()).zzj(request.zza);
        ((com.google.android.gms.cast.internal.zzah) serviceClient.getService()).zze();
        // Completes the task with an empty result once both service calls went through.
        completion.setResult(null);
    }
}
