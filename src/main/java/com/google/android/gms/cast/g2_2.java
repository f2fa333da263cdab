package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.internal.a_2;

import safeparcel.SafeParcelReader;

/**
 * Rebuilds a MediaError from a parcel. Fields may arrive in any order and any of them may be
 * absent.
 */
public final class g2_2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Absent fields keep these defaults: 0 for the long, and null for the strings and the
        // Integer.
        long longValue = 0L;
        int end = SafeParcelReader.i0(parcel);
        String detailedErrorCode = null;
        Integer integerValue = null;
        String reason = null;
        String itemId = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.X(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    detailedErrorCode = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    longValue = SafeParcelReader.readLong(parcel, header);
                    break;
                case 4:
                    integerValue = SafeParcelReader.readIntegerObject(parcel, header);
                    break;
                case 5:
                    reason = SafeParcelReader.createString(parcel, header);
                    break;
                case 6:
                    itemId = SafeParcelReader.createString(parcel, header);
                    break;
                // Unknown field ids are skipped rather than rejected, so a parcel with extra
                // fields still reads.
                default:
                    SafeParcelReader.h0(parcel, header);
                    break;
            }
        }
        SafeParcelReader.N(parcel, end);
        return new MediaError(detailedErrorCode, longValue, integerValue, reason, a_2.a(itemId));
    }

    @Override
    public final Object[] newArray(int i) {
        return new MediaError[i];
    }
}
