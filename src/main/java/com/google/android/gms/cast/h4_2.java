package com.google.android.gms.cast;

import android.os.RemoteException;

import com.google.android.gms.cast.internal.g_2;
import com.google.android.gms.cast.internal.u0_2;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

final class h4_2 extends g_2 {
    final String t;
    final String u;

    /**
     * factory is not stored. Only the namespace and message are kept.
     */
    h4_2(o4_2 factory, GoogleApiClient client, String namespace, String message) {
        super(client);
        this.t = namespace;
        this.u = message;
    }

    @Override
    public final void w(Api.AnyClient anyClient) throws RemoteException {
        D((u0_2) anyClient);
    }

    @Override
    public final void D(u0_2 cast) throws RemoteException {
        try {
            // Only the two unchecked exceptions are mapped to 2001. A RemoteException from w still
            // propagates out of D.
            cast.w(this.t, this.u, this);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Rejected arguments or a disconnected client fail the call with status 2001.
            C(2001);
        }
    }
}
