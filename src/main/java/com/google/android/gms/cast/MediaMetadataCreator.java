/*
 * Reads a MediaMetadata in the safe-parcel format using an if-else chain on the field id instead
 * of a switch. The loop runs until the end position from validateObjectHeader, and ensureAtEnd
 * checks that it stopped exactly there.
 */
package com.google.android.gms.cast;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Rebuilds a MediaMetadata from a parcel: id 2 is an image list, 3 a Bundle and 4 an int. Unknown ids are
 * skipped. Absent fields stay null or 0.
 */
public final class MediaMetadataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader(parcel);
        int value = 0;
        ArrayList arrayList = null;
        Bundle bundle = null;
        while (parcel.dataPosition() < end) {
            int header = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readHeader(parcel);
            int fieldId = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.getFieldId(header);
            if (fieldId == 2) {
                // Each image is built with WebImage.CREATOR. An absent field 2 leaves the list
                // null, not empty.
                arrayList = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createTypedList(parcel, header, com.google.android.gms.common.images.WebImage.CREATOR);
            } else if (fieldId == 3) {
                bundle = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createBundle(parcel, header);
            } else if (fieldId != 4) {
                com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                value = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, header);
            }
        }
        com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments go in id order: 2, 3, then 4.
        return new MediaMetadata(arrayList, bundle, value);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns an array of the given size filled with nulls.
        return new MediaMetadata[size];
    }
}
