/*
 * Queued request that passes a session id to the device controller through zzV, handing itself
 * over as the second argument. A null or empty id is answered locally with status 2001 and never
 * reaches the controller. An IllegalStateException from zzV becomes the same code through zzc.
 */
package com.google.android.gms.cast;

import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

final class JoinSessionRequest extends com.google.android.gms.cast.internal.zzae {
    final String sessionId;

    @Override
    public final void zza(com.google.android.gms.cast.internal.zzw iCastDeviceController) throws RemoteException {
        if (TextUtils.isEmpty(this.sessionId)) {
            setResult(new Status(2001, "IllegalArgument: sessionId cannot be null or empty", null));
            return;
        }
        try {
            iCastDeviceController.zzV(this.sessionId, this);
        } catch (IllegalStateException unused) {
            zzc(2001);
        }
    }

    @Override
    public final void doExecute(com.google.android.gms.common.api.Api.AnyClient client) throws RemoteException {
        // The client must be a zzw; any other type throws ClassCastException.
        zza((com.google.android.gms.cast.internal.zzw) client);
    }

    JoinSessionRequest(CastApiImpl castApiImpl, GoogleApiClient googleApiClient, String sessionId) {
        super(googleApiClient);
        this.sessionId = sessionId;
    }
}
