package com.google.android.gms.cast;

import android.os.RemoteException;

/**
 * Forwards the stored ids to c2_2.s with the client and task source. The third argument to s is
 * always null, and joinOptions is not stored.
 */
public final class JoinCallback implements com.google.android.gms.common.api.internal.v_2 {
    public final c2_2 target;
    public final String applicationId;
    public final String sessionId;

    public JoinCallback(c2_2 target, String applicationId, String sessionId, d2_2 joinOptions) {
        this.target = target;
        this.applicationId = applicationId;
        this.sessionId = sessionId;
    }

    @Override
    public final void accept(Object client, Object completionSource) throws RemoteException {
        target.s(applicationId, sessionId, null, (com.google.android.gms.cast.internal.v0_2) client,
                (com.google.android.gms.tasks.m_2) completionSource);
    }
}
