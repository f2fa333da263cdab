/*
 * Reads the single int field with id 2, skips every other id, checks the end position, and builds
 * JoinOptions from it.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a JoinOptions from a parcel: id 2 is the connection type. Unknown ids are skipped. An
 * absent connection type stays 0.
 */
public final class JoinOptionsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int connectionType = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // For example, a parcel with field 2 = 1 and a field 5 skips field 5 and gives
            // JoinOptions(1).
            if (SafeParcelReader.getFieldId(header) != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                connectionType = SafeParcelReader.readInt(parcel, header);
            }
        }
        // Checks that reading stopped exactly at the end position taken from the header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new JoinOptions(connectionType);
    }

    @Override
    public final Object[] newArray(int size) {
        // An array of nulls of the requested size.
        return new JoinOptions[size];
    }
}
