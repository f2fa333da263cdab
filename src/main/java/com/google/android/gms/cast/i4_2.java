package com.google.android.gms.cast;

import android.os.RemoteException;

import com.google.android.gms.cast.internal.u0_2;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

final class i4_2 extends r4_2 {
    final String t;

    /**
     * factory is not kept. Only the namespace is stored.
     */
    i4_2(o4_2 factory, GoogleApiClient client, String namespace) {
        super(client);
        this.t = namespace;
    }

    @Override
    public final void w(Api.AnyClient anyClient) throws RemoteException {
        D((u0_2) anyClient);
    }

    @Override
    public final void D(u0_2 cast) throws RemoteException {
        // Only IllegalStateException is mapped to 2001 here. Unlike in h4_2, an
        // IllegalArgumentException from s is not caught.
        try {
            String namespace = this.t;
            q_2 options = new q_2();
            options.L1(false);
            cast.s(namespace, options, this);
        } catch (IllegalStateException e) {
            // A disconnected client fails the call with status 2001.
            C(2001);
        }
    }
}
