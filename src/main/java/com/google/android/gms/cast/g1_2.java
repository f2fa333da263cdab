package com.google.android.gms.cast;

import android.os.RemoteException;

import com.google.android.gms.cast.internal.v0_2;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Forwards the held request's a field to the service, then calls zze() on it.
 */
public final class g1_2 implements RemoteCall {
    public final c2_2 a;

    public g1_2(c2_2 session) {
        this.a = session;
    }

    @Override
    public final void accept(Object client, Object task) throws RemoteException {
        // Either service call may throw RemoteException, which leaves accept before the task is
        // completed.
        c2_2 request = this.a;
        v0_2 serviceClient = (v0_2) client;
        TaskCompletionSource completion = (TaskCompletionSource) task;
        ((com.google.android.gms.cast.internal.j_2) serviceClient.getService()).N7(request.a);
        ((com.google.android.gms.cast.internal.j_2) serviceClient.getService()).zze();
        // Completes the task with an empty result once both service calls went through.
        completion.c(null);
    }
}
