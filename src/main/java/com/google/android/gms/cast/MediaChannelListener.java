/*
 * Receives the zzap callbacks and forwards four of them to static methods of
 * RemoteMediaPlayerChannel, passing the stored channel each time. The other callbacks have empty
 * bodies. The listener keeps no state beyond the channel reference, and nothing here requires the
 * callbacks to arrive in any order.
 */
package com.google.android.gms.cast;

import com.google.android.gms.cast.internal.zzap;

import java.util.List;

/**
 * Passes state events to RemoteMediaPlayerChannel's static hooks. The channel is held only to hand it to those hooks.
 */
final class MediaChannelListener implements zzap {
    /**
     * Set once in the constructor and never reassigned here, so every forwarded call passes the
     * same channel.
     */
    final RemoteMediaPlayerChannel a;

    MediaChannelListener(RemoteMediaPlayerChannel castChannel) {
        this.a = castChannel;
    }

    // Only these four events are forwarded to the owning channel; the rest are ignored.
    @Override
    public final void zzc() {
        // The mapping is fixed by these bodies: zzc goes to Z, zzd to a0, zzk to b0 and zzm to c0.
        // Swapping two bodies would route each event to the other hook.
        RemoteMediaPlayerChannel.Z(this.a);
    }

    @Override
    public final void zzd() {
        RemoteMediaPlayerChannel.a0(this.a);
    }

    @Override
    public final void zzk() {
        RemoteMediaPlayerChannel.b0(this.a);
    }

    @Override
    public final void zza() {
    }

    @Override
    public final void zzl() {
    }

    @Override
    public final void zzm() {
        RemoteMediaPlayerChannel.c0(this.a);
    }

    @Override
    public final void zzh(int[] values) {
    }

    @Override
    public final void zze(int[] values) {
    }

    /**
     * None of the data-carrying callbacks reads its arguments, so a null array, list or MediaError
     * passed here does not throw.
     */
    @Override
    public final void zzi(List list, List list2, int i) {
    }

    @Override
    public final void zzg(MediaQueueItem[] items) {
    }

    @Override
    public final void zzb(MediaError error) {
    }

    @Override
    public final void zzf(int[] values, int i) {
    }

    @Override
    public final void zzj(int[] values) {
    }
}
