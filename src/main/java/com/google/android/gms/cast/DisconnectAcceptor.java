package com.google.android.gms.cast;

import android.os.RemoteException;

/**
 * Stateless singleton. It calls zzf on the client's service, then completes the task with null.
 */
public final class DisconnectAcceptor implements com.google.android.gms.common.api.internal.v_2 {
    public static final DisconnectAcceptor INSTANCE = new DisconnectAcceptor();

    private DisconnectAcceptor() {
    }

    @Override
    public final void accept(Object client, Object completionSource) throws RemoteException {
        com.google.android.gms.common.internal.e_2 castClient = (com.google.android.gms.cast.internal.v0_2) client;
        com.google.android.gms.tasks.m_2 taskSource = (com.google.android.gms.tasks.m_2) completionSource;
        int unusedValue = c2_2.z;
        ((com.google.android.gms.cast.internal.j_2) castClient.getService()).zzf();
        // Runs only after zzf returns. A RemoteException from zzf propagates and leaves the task
        // unset here.
        taskSource.c(null);
    }
}
