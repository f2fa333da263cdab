package com.google.android.gms.cast;

import android.os.RemoteException;

public final class b5_2 implements com.google.android.gms.common.api.internal.v_2 {
    public final j_2 a;

    public b5_2(j_2 callback){
        this.a = callback;
    }

    /**
     * Casts client to r2_2 and completionSource to m_2. Any other type throws ClassCastException.
     * The callback and the completion source are wrapped together and passed to r8 on the service.
     */
    @Override
    public final void accept(Object client, Object completionSource) throws RemoteException
    {
        ((com.google.android.gms.internal.cast.w2_2)((com.google.android.gms.internal.cast.r2_2)client).getService()).r8(new l0_2(this.a, (com.google.android.gms.tasks.m_2)completionSource));
    }
}
