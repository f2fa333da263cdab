package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

@com.google.android.gms.common.internal.e0_2
@f3.d_2.a_2(creator = "EqualizerBandSettingsCreator")
@f3.d_2.g_2(1)
public final class EqualizerBandSettings extends f3.a_2
{
    /**
     * 频率。
     */
    @f3.d_2.c_2(
            id = 2,
            getter = "getFrequency"
    )
    private final float frequency;
    /**
     * Q 因子。
     */
    @f3.d_2.c_2(
            id = 3,
            getter = "getQFactor"
    )
    private final float qFactor;
    /**
     * 增益（分贝）。
     */
    @f3.d_2.c_2(
            id = 4,
            getter = "getGainDb"
    )
    private final float gainDb;

    public static final Parcelable.Creator<EqualizerBandSettings> CREATOR = new EqualizerBandSettingsCreator();

    @f3.d_2.b_2
    public EqualizerBandSettings(
            @f3.d_2.e_2(id = 2) float frequency,
            @f3.d_2.e_2(id = 3) float qFactor,
            @f3.d_2.e_2(id = 4) float gainDb)
    {
        this.frequency = frequency;
        this.qFactor = qFactor;
        this.gainDb = gainDb;
    }

    /**
     * Fields are compared with float ==, so a NaN field never matches another instance. Only the
     * identity check can return true in that case.
     */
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
            return this.frequency == (settings = (EqualizerBandSettings)other).frequency && this.qFactor == settings.qFactor && this.gainDb == settings.gainDb;
        }
    }

    @Override
    public final int hashCode()
    {
        return com.google.android.gms.common.internal.x_2.c(this.frequency, this.qFactor, this.gainDb);
    }

    /**
     * The ids 2, 3 and 4 must match the field and constructor annotations, or the creator will map
     * values to the wrong fields.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags)
    {
        // The header position from a is needed by b to close the object after the three fields are
        // written.
        int header = f3.c_2.a(parcel);
        f3.c_2.w(parcel, 2, this.frequency);
        f3.c_2.w(parcel, 3, this.qFactor);
        f3.c_2.w(parcel, 4, this.gainDb);
        f3.c_2.b(parcel, header);
    }
}
