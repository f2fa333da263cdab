/*
 * Holds a pair of optional equalizer bands, a low shelf and a high shelf, as an immutable value
 * that can cross process boundaries as a SafeParcelable. Both bands are written into the parcel
 * under field ids 2 and 3, with id 1 reserved. The static CREATOR set at class load reads them
 * back. Equality and hashing cover exactly these two bands, so two instances holding matching
 * bands compare equal.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Audio equalizer settings.
 */
@com.google.android.gms.common.internal.ShowFirstParty
@com.google.android.gms.common.internal.safeparcel.SafeParcelable.Class(creator = "EqualizerSettingsCreator")
@com.google.android.gms.common.internal.safeparcel.SafeParcelable.Reserved({1})
public final class EqualizerSettings extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable {
    // Assigned once in the static initializer below; Android looks up this field by name to
    // rebuild instances from a Parcel.
    public static final Parcelable.Creator<EqualizerSettings> CREATOR;
    @androidx.annotation.Nullable
    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(getter = "getLowShelf", id = 2)
    private final EqualizerBandSettings lowShelf;
    @androidx.annotation.Nullable
    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(getter = "getHighShelf", id = 3)
    private final EqualizerBandSettings highShelf;

    // Either band may be null, for example when only a high shelf is given; both are stored by
    // reference as passed.
    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Constructor
    public EqualizerSettings(@androidx.annotation.Nullable @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 2) final EqualizerBandSettings lowShelf, @androidx.annotation.Nullable @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 3) final EqualizerBandSettings highShelf) {
        this.lowShelf = lowShelf;
        this.highShelf = highShelf;
    }

    @Override
    public final boolean equals(@androidx.annotation.Nullable final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EqualizerSettings)) {
            return false;
        }
        final EqualizerSettings equalizerSettings = (EqualizerSettings) o;
        // Equal only when CastUtils.zzh holds for the low shelves and then for the high shelves;
        // the second check is skipped once the first fails.
        return com.google.android.gms.cast.internal.CastUtils.zzh(this.lowShelf, equalizerSettings.lowShelf) && com.google.android.gms.cast.internal.CastUtils.zzh(this.highShelf, equalizerSettings.highShelf);
    }

    @Override
    public final int hashCode() {
        return com.google.android.gms.common.internal.Objects.hashCode(this.lowShelf, this.highShelf);
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        // The returned header position must be handed unchanged to finishObjectHeader after the
        // last field is written.
        final int a = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(dest);
        // Passing false means a null band is skipped rather than written as an explicit null
        // entry; the same applies to the high shelf below.
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeParcelable(dest, 2, this.lowShelf, flags, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeParcelable(dest, 3, this.highShelf, flags, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(dest, a);
    }

    static {
        CREATOR = new EqualizerSettingsCreator();
    }
}
