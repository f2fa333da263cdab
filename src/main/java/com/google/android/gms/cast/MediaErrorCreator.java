/*
 * Reads a MediaError in the safe-parcel format. validateObjectHeader gives the end position, each
 * loop pass reads one tagged field, and ensureAtEnd checks that reading stopped exactly at that
 * end. Field 6 is read as a string and turned into a JSON object by
 * CastUtils.jsonStringToJsonObject before it reaches the constructor.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.internal.CastUtils;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a MediaError from a parcel. Fields may arrive in any order and any of them may be
 * absent.
 */
public final class MediaErrorCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Absent fields keep these defaults: 0 for the long, and null for the strings and the
        // Integer.
        long longValue = 0L;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String detailedErrorCode = null;
        // Boxed so that an absent field 4 reaches the constructor as null instead of 0.
        Integer integerValue = null;
        String reason = null;
        String itemId = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // If a field id appears twice, the later value overwrites the earlier one.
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
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if the position is not exactly at end, for example when a field's recorded size
        // does not match its contents.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow ids 2, 3, 4 and 5, and the converted id 6 string comes last.
        return new MediaError(detailedErrorCode, longValue, integerValue, reason, CastUtils.jsonStringToJsonObject(itemId));
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns an array of the given size filled with nulls, as Parcelable.Creator requires.
        return new MediaError[i];
    }
}
