/*
 * Singleton remote call that asks the service behind a zzx client to run zzf and then completes
 * the task with a null result. If getService or zzf throws RemoteException, the exception leaves
 * accept before setResult is reached.
 */
package com.google.android.gms.cast;

import android.os.RemoteException;

public final class DisconnectAcceptor implements com.google.android.gms.common.api.internal.RemoteCall {
    public static final DisconnectAcceptor INSTANCE = new DisconnectAcceptor();

    private DisconnectAcceptor() {
    }

    @Override
    public final void accept(Object client, Object completionSource) throws RemoteException {
        com.google.android.gms.common.internal.GmsClient castClient = (com.google.android.gms.cast.internal.zzx) client;
        com.google.android.gms.tasks.TaskCompletionSource taskSource = (com.google.android.gms.tasks.TaskCompletionSource) completionSource;
        int unusedValue = SyntheticAccess.zzf();
        ((com.google.android.gms.cast.internal.zzah) castClient.getService()).zzf();
        taskSource.setResult(null);
    }
}
