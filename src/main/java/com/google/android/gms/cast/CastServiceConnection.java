/*
 * Links the remote display service's setup to an Android service connection. The six constructor
 * values are kept and handed to SyntheticAccess.zzt, together with this connection, once the
 * binder arrives. A false return from zzt gets the same teardown as a later disconnect, with
 * status 2200 instead of 2201.
 */
package com.google.android.gms.cast;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.gms.common.api.Status;

/**
 * On connect, it hands the bound service to CastRemoteDisplayLocalService.zzt. On failure or disconnect, it reports a status,
 * clears the CastRemoteDisplayLocalService.zzh flag and unbinds itself.
 */
final class CastServiceConnection implements ServiceConnection {
    final String applicationId;
    final CastDevice castDevice;
    /**
     * Options value, forwarded unchanged to zzt. statusListener likewise only carries the
     * NotificationSettings through.
     */
    final CastRemoteDisplayLocalService.Options connectionListener;
    final CastRemoteDisplayLocalService.NotificationSettings statusListener;
    final Context context;
    final CastRemoteDisplayLocalService.Callbacks connectionCallback;

    /**
     * Only stores the values. Nothing is bound or checked until onServiceConnected runs.
     */
    CastServiceConnection(String applicationId, CastDevice castDevice, CastRemoteDisplayLocalService.Options connectionListener, CastRemoteDisplayLocalService.NotificationSettings statusListener, Context context, CastRemoteDisplayLocalService.Callbacks connectionCallback) {
        this.applicationId = applicationId;
        this.castDevice = castDevice;
        this.connectionListener = connectionListener;
        this.statusListener = statusListener;
        this.context = context;
        this.connectionCallback = connectionCallback;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // iBinder must be a zzao. Any other binder throws ClassCastException.
        if (!SyntheticAccess.zzt(SyntheticAccess.zza((zzao) iBinder), this.applicationId, this.castDevice, this.connectionListener, this.statusListener, this.context, this, this.connectionCallback)) {
            // Reached only when zzt returns false. On success the connection stays bound and this
            // method does nothing more.
            SyntheticAccess.zze().e("Connected but unable to get the service instance");
            this.connectionCallback.onRemoteDisplaySessionError(new Status(2200));
            SyntheticAccess.zzh().set(false);
            // Unbinding a connection that is no longer registered throws IllegalArgumentException.
            // That case is logged and swallowed, so the error already reported stands.
            try {
                com.google.android.gms.common.stats.ConnectionTracker.getInstance().unbindService(this.context, this);
            } catch (IllegalArgumentException unused) {
                SyntheticAccess.zze().d("No need to unbind service, already unbound");
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Runs the same steps as the failed-connect path, but the reported status also carries a
        // message.
        SyntheticAccess.zze().d("onServiceDisconnected");
        this.connectionCallback.onRemoteDisplaySessionError(new Status(2201, "Service Disconnected"));
        SyntheticAccess.zzh().set(false);
        try {
            com.google.android.gms.common.stats.ConnectionTracker.getInstance().unbindService(this.context, this);
        } catch (IllegalArgumentException unused) {
            SyntheticAccess.zze().d("No need to unbind service, already unbound");
        }
    }
}
