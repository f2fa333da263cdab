package com.google.android.gms.cast;

import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

/**
 * Joins an existing session by id.
 */
final class JoinSessionRequest extends com.google.android.gms.cast.internal.g_2 {
    final String sessionId;

    @Override
    public final void D(com.google.android.gms.cast.internal.u0_2 iCastDeviceController) throws RemoteException {
        // A null or empty id fails with 2001 and never reaches the controller.
        if (TextUtils.isEmpty(this.sessionId)) {
            a(new Status(2001, "IllegalArgument: sessionId cannot be null or empty", null));
            return;
        }
        try {
            iCastDeviceController.B(this.sessionId, this);
        } catch (IllegalStateException unused) {
            C(2001);
        }
    }

    @Override
    public final void w(com.google.android.gms.common.api.a_2.b_2 client) throws RemoteException {
        // The client must be a u0_2; any other type throws ClassCastException.
        D((com.google.android.gms.cast.internal.u0_2) client);
    }

    JoinSessionRequest(CastApiImpl castApiImpl, GoogleApiClient googleApiClient, String sessionId) {
        super(googleApiClient);
        this.sessionId = sessionId;
    }
}
