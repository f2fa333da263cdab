package com.google.android.gms.cast;

import com.google.android.gms.cast.internal.zzap;

import java.util.List;

/**
 * Passes state events to b0_2's static hooks. The channel is held only to hand it to those hooks.
 */
final class i3_2 implements zzap {
    final b0_2 a;

    i3_2(b0_2 castChannel) {
        this.a = castChannel;
    }

    // Only these four events are forwarded to the owning channel; the rest are ignored.
    @Override
    public final void zzc() {
        b0_2.Z(this.a);
    }

    @Override
    public final void zzd() {
        b0_2.a0(this.a);
    }

    @Override
    public final void zzk() {
        b0_2.b0(this.a);
    }

    @Override
    public final void zza() {
    }

    @Override
    public final void zzl() {
    }

    @Override
    public final void zzm() {
        b0_2.c0(this.a);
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
