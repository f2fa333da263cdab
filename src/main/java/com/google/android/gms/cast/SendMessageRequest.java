/*
 * Sends one message on a namespace through the cast client. doExecute narrows the generic client
 * to zzw and hands off to zza, which calls zzQ with the stored namespace, the message and this
 * request as the result holder. Argument or state errors from zzQ become a failed result with
 * status 2001 instead of an exception.
 */
package com.google.android.gms.cast;

import android.os.RemoteException;

import com.google.android.gms.cast.internal.zzae;
import com.google.android.gms.cast.internal.zzw;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

final class SendMessageRequest extends zzae {
    final String t;
    final String u;

    /**
     * factory is not stored. Only the namespace and message are kept.
     */
    SendMessageRequest(CastApiImpl factory, GoogleApiClient client, String namespace, String message) {
        super(client);
        this.t = namespace;
        this.u = message;
    }

    @Override
    public final void doExecute(Api.AnyClient anyClient) throws RemoteException {
        // The cast throws ClassCastException if the client passed in is not a zzw.
        zza((zzw) anyClient);
    }

    @Override
    public final void zza(zzw cast) throws RemoteException {
        try {
            // Only the two unchecked exceptions are mapped to 2001. A RemoteException from w still
            // propagates out of D.
            cast.zzQ(this.t, this.u, this);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Rejected arguments or a disconnected client fail the call with status 2001.
            zzc(2001);
        }
    }
}
