package com.google.android.gms.cast;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.internal.cast.r2_2;
import com.google.android.gms.internal.cast.w2_2;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class i0_2 implements RemoteCall {

    public final j_2 a;

    public final int b;

    public final t0_2 f;

    public final PendingIntent c;

    public final CastDevice d;

    public final String e;

    public i0_2(j_2 launchClient, int configuration, t0_2 ownerHolder, PendingIntent pendingIntent, CastDevice castDevice, String str) {
        this.a = launchClient;
        this.b = configuration;
        this.f = ownerHolder;
        this.c = pendingIntent;
        this.d = castDevice;
        this.e = str;
    }

    @Override
    public final void accept(Object obj, Object obj2) throws RemoteException {
        j_2 launchClient = this.a;
        r2_2 serviceClient = (r2_2) obj;
        TaskCompletionSource completion = (TaskCompletionSource) obj2;
        Bundle bundle = new Bundle();
        // The configuration value reaches the service only through this Bundle, under the key
        // "configuration".
        bundle.putInt("configuration", this.b);
        // accept never completes the task itself. Completion is left to the k0_2 callback, which
        // holds the task and the service client.
        k0_2 callback = new k0_2(launchClient, completion, serviceClient, this.f);
        ((w2_2) serviceClient.getService()).N7(callback, this.c, this.d.G1(), this.e, bundle);
    }
}
