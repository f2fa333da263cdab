/*
 * Reads fields 2 to 8 into locals until the end from the object header, skips unknown ids, checks
 * the end position, then builds the object.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds an AdBreakInfo from a parcel. Absent fields keep 0L, false or null.
 */
public final class AdBreakInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        long streamId = 0L;
        String mimeType = null;
        long size = 0L;
        boolean readable = false;
        String[] stringArray = null;
        boolean extension = false;
        boolean resourceData = false;
        // If an id appears twice, its later value wins.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                // Field 2 goes into size and field 4 into streamId. The constructor takes them in
                // field id order 2 to 8, not in declaration order.
                case 2:
                    size = SafeParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    mimeType = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    streamId = SafeParcelReader.readLong(parcel, header);
                    break;
                case 5:
                    readable = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 6:
                    // Field 6 is the only array. When absent it stays null rather than empty.
                    stringArray = SafeParcelReader.createStringArray(parcel, header);
                    break;
                case 7:
                    extension = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 8:
                    resourceData = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Checks that reading stopped exactly at the end position taken from the header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // For example, a parcel holding only field 4 = 5000 gives AdBreakInfo(0L, null, 5000L,
        // false, null, false, false).
        return new AdBreakInfo(size, mimeType, streamId, readable, stringArray, extension, resourceData);
    }

    @Override
    public final Object[] newArray(int i) {
        // An array of nulls of the requested size.
        return new AdBreakInfo[i];
    }
}
