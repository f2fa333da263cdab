/*
 * Holds the three float values of one equalizer band as an immutable value object that can cross
 * process boundaries in the SafeParcelable format. The constructor fills all three fields, and
 * equals and hashCode both use all three. writeToParcel writes them under field ids 2, 3 and 4
 * inside an object header. Id 1 is reserved and never written.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

@com.google.android.gms.common.internal.ShowFirstParty
@com.google.android.gms.common.internal.safeparcel.SafeParcelable.Class(creator = "EqualizerBandSettingsCreator")
@com.google.android.gms.common.internal.safeparcel.SafeParcelable.Reserved(1)
public final class EqualizerBandSettings extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
{
    /**
     * 频率。
     */
    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(
            id = 2,
            getter = "getFrequency"
    )
    private final float frequency;
    /**
     * Q 因子。
     */
    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(
            id = 3,
            getter = "getQFactor"
    )
    private final float qFactor;
    /**
     * 增益（分贝）。
     */
    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(
            id = 4,
            getter = "getGainDb"
    )
    private final float gainDb;

    /**
     * The Parcelable framework looks up this public static field by name to rebuild instances from
     * a parcel.
     */
    public static final Parcelable.Creator<EqualizerBandSettings> CREATOR = new EqualizerBandSettingsCreator();

    /**
     * These Param ids must match the Field ids and the ids passed in writeToParcel, or values land
     * in the wrong fields when read back.
     */
    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Constructor
    public EqualizerBandSettings(
            @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 2) float frequency,
            @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 3) float qFactor,
            @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 4) float gainDb)
    {
        this.frequency = frequency;
        this.qFactor = qFactor;
        this.gainDb = gainDb;
    }

    @Override
    public final boolean equals(@Nullable Object other)
    {
        if (this == other)
        {
            return true;
        }
        else if (!(other instanceof EqualizerBandSettings))
        {
            return false;
        }
        else
        {
            EqualizerBandSettings settings;
            // Float == is used, so a NaN in any field makes an instance unequal to a copy of
            // itself, and 0.0f equals -0.0f.
            return this.frequency == (settings = (EqualizerBandSettings)other).frequency && this.qFactor == settings.qFactor && this.gainDb == settings.gainDb;
        }
    }

    @Override
    public final int hashCode()
    {
        // Combines the same three fields that equals compares.
        return com.google.android.gms.common.internal.Objects.hashCode(this.frequency, this.qFactor, this.gainDb);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags)
    {
        // The returned position is needed by finishObjectHeader to fill in the object's length, so
        // every field write must sit between these two calls.
        int header = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(parcel);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeFloat(parcel, 2, this.frequency);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeFloat(parcel, 3, this.qFactor);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeFloat(parcel, 4, this.gainDb);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
