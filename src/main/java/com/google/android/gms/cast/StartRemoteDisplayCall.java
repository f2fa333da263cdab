/*
 * Starts a remote display session as a deferred service call. The constructor captures the client,
 * the configuration int, the owner holder, the pending intent, the device and the string. The
 * framework later calls accept with the connected service client and a task completion source.
 * accept packs the configuration into a Bundle and asks the service to start through zzh, handing
 * it a zzac callback that completes the task later.
 */
package com.google.android.gms.cast;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.internal.cast.zzdb;
import com.google.android.gms.internal.cast.zzdg;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class StartRemoteDisplayCall implements RemoteCall {

    public final CastRemoteDisplayClient a;

    public final int b;

    public final zzal f;

    public final PendingIntent c;

    public final CastDevice d;

    public final String e;

    public StartRemoteDisplayCall(CastRemoteDisplayClient launchClient, int configuration, zzal ownerHolder, PendingIntent pendingIntent, CastDevice castDevice, String str) {
        this.a = launchClient;
        this.b = configuration;
        this.f = ownerHolder;
        this.c = pendingIntent;
        this.d = castDevice;
        this.e = str;
    }

    @Override
    public final void accept(Object obj, Object obj2) throws RemoteException {
        CastRemoteDisplayClient launchClient = this.a;
        // Both casts throw ClassCastException if the framework passes other types: obj must be the
        // zzdb client and obj2 the completion source.
        zzdb serviceClient = (zzdb) obj;
        TaskCompletionSource completion = (TaskCompletionSource) obj2;
        Bundle bundle = new Bundle();
        // The configuration value reaches the service only through this Bundle, under the key
        // "configuration".
        bundle.putInt("configuration", this.b);
        // accept never completes the task itself. Completion is left to the zzac callback, which
        // holds the task and the service client.
        zzac callback = new zzac(launchClient, completion, serviceClient, this.f, null);
        ((zzdg) serviceClient.getService()).zzh(callback, this.c, this.d.getDeviceId(), this.e, bundle);
    }
}
