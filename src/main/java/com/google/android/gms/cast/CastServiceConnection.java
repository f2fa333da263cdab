package com.google.android.gms.cast;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.gms.common.api.Status;

/**
 * On connect, it hands the bound service to l_2.C. On failure or disconnect, it reports a status,
 * clears the l_2.q flag and unbinds itself.
 */
final class CastServiceConnection implements ServiceConnection {
    final String applicationId;
    final CastDevice castDevice;
    final l_2.c_2 connectionListener;
    final l_2.b_2 statusListener;
    final Context context;
    final l_2.a_2 connectionCallback;

    CastServiceConnection(String applicationId, CastDevice castDevice, l_2.c_2 connectionListener, l_2.b_2 statusListener, Context context, l_2.a_2 connectionCallback) {
        this.applicationId = applicationId;
        this.castDevice = castDevice;
        this.connectionListener = connectionListener;
        this.statusListener = statusListener;
        this.context = context;
        this.connectionCallback = connectionCallback;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // iBinder must be a w0_2. Any other binder throws ClassCastException.
        if (!l_2.C(((w0_2) iBinder).d, this.applicationId, this.castDevice, this.connectionListener, this.statusListener, this.context, this, this.connectionCallback)) {
            l_2.n().c("Connected but unable to get the service instance");
            // 2200 marks a failed hand-off and 2201 a disconnect, so callers can tell the two
            // apart.
            this.connectionCallback.b(new Status(2200));
            // The flag is cleared before unbinding, so it is reset even if unbinding throws.
            l_2.q().set(false);
            try {
                com.google.android.gms.common.stats.b_2.b().c(this.context, this);
            } catch (IllegalArgumentException unused) {
                l_2.n().a("No need to unbind service, already unbound");
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        l_2.n().a("onServiceDisconnected");
        this.connectionCallback.b(new Status(2201, "Service Disconnected"));
        l_2.q().set(false);
        try {
            com.google.android.gms.common.stats.b_2.b().c(this.context, this);
        } catch (IllegalArgumentException unused) {
            l_2.n().a("No need to unbind service, already unbound");
        }
    }
}
