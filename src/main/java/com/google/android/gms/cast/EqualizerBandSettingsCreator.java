/*
 * Reads up to three float fields from the parcel and builds an EqualizerBandSettings from them.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

public final class EqualizerBandSettingsCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // Fields missing from the parcel stay 0.0f.
        float third = 0.0f;
        float second = 0.0f;
        int end = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader(parcel);
        float first = 0.0f;
        // Reads headers until the end position returned by validateObjectHeader. Ids that repeat
        // keep their last value.
        while (parcel.dataPosition() < end) {
            int header = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readHeader(parcel);
            int fieldId = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.getFieldId(header);
            if (fieldId == 2) {
                first = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readFloat(parcel, header);
            } else if (fieldId == 3) {
                second = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readFloat(parcel, header);
            } else if (fieldId != 4) {
                com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                third = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readFloat(parcel, header);
            }
        }
        // Checks that reading stopped exactly at end.
        com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ensureAtEnd(parcel, end);
        // Fields 2, 3 and 4 map to the first, second and third constructor arguments.
        return new EqualizerBandSettings(first, second, third);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        // An array of nulls of the requested size.
        return new EqualizerBandSettings[size];
    }
}
