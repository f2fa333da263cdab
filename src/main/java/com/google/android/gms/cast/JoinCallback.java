package com.google.android.gms.cast;

import android.os.RemoteException;

/**
 * Forwards the stored ids to zzbt.zzG with the client and task source. The third argument to zzG is
 * always null, and joinOptions is not stored.
 */
public final class JoinCallback implements com.google.android.gms.common.api.internal.RemoteCall {
    public final zzbt target;
    public final String applicationId;
    public final String sessionId;

    public JoinCallback(zzbt target, String applicationId, String sessionId, JoinOptions joinOptions) {
        this.target = target;
        this.applicationId = applicationId;
        this.sessionId = sessionId;
    }

    @Override
    public final void accept(Object client, Object completionSource) throws RemoteException {
        SyntheticAccess.zzG(target, applicationId, sessionId, null, (com.google.android.gms.cast.internal.zzx) client,
                (com.google.android.gms.tasks.TaskCompletionSource) completionSource);
    }
}
