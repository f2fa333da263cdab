/*
 * Reads a MediaQueueContainerMetadata in the safe-parcel format. validateObjectHeader gives the
 * end position, each pass reads one header, and a chain of id tests picks the reader. ensureAtEnd
 * then confirms that reading finished at that end. A repeated id keeps its last value.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Rebuilds a MediaQueueContainerMetadata by field id: 2 int, 3 string, 4 list of MediaMetadata,
 * 5 image list, 6 double. Unknown ids are skipped. Absent fields stay null or 0.
 */
public final class MediaQueueContainerMetadataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader(parcel);
        String str = null;
        ArrayList arrayList = null;
        // Stays 0.0 when field 6 is absent.
        double d = 0.0d;
        ArrayList arrayList2 = null;
        int value = 0;
        while (parcel.dataPosition() < end) {
            int header = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readHeader(parcel);
            int fieldId = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.getFieldId(header);
            if (fieldId == 2) {
                value = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 3) {
                str = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createString(parcel, header);
            } else if (fieldId == 4) {
                // Each list element is read through MediaMetadata.CREATOR, and an absent field 4
                // leaves the list null.
                arrayList = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createTypedList(parcel, header, MediaMetadata.CREATOR);
            } else if (fieldId == 5) {
                // Images are read through WebImage.CREATOR and kept in a separate list from the
                // metadata list above.
                arrayList2 = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createTypedList(parcel, header, com.google.android.gms.common.images.WebImage.CREATOR);
            } else if (fieldId != 6) {
                com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                d = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readDouble(parcel, header);
            }
        }
        com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ensureAtEnd(parcel, end);
        // The constructor takes values in its own order, which differs from the field id order.
        return new MediaQueueContainerMetadata(value, str, arrayList, arrayList2, d);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns an array of the given size filled with nulls.
        return new MediaQueueContainerMetadata[size];
    }
}
