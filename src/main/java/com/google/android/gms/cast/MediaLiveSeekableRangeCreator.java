/*
 * Reads a MediaLiveSeekableRange in the safe-parcel format: two longs and two booleans, each
 * tagged by field id. The read loop is bounded by the end position from validateObjectHeader and
 * checked by ensureAtEnd.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a MediaLiveSeekableRange from field ids 2 to 5. The ids may come in any order, and absent ones keep 0L or
 * false.
 */
public final class MediaLiveSeekableRangeCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Declared before the header is read, but nothing uses it until the loop, so the order of
        // these declarations does not matter.
        long longField3 = 0L;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        long longField2 = 0L;
        boolean flagField4 = false;
        boolean flagField5 = false;
        // An object with no fields, where end equals the start position, skips the loop and yields
        // 0L, 0L, false and false.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    // The two long cases are told apart only by field id, so a field written as 3
                    // always lands in the second constructor argument.
                    longField2 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    longField3 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 4:
                    flagField4 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 5:
                    flagField5 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped using the size in their header, and reading
                    // continues with the next field.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if the loop stopped past end because a field's size was wrong.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Both longs and both flags are passed in field id order: 2, 3, 4, 5.
        return new MediaLiveSeekableRange(longField2, longField3, flagField4, flagField5);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns an array of the given size filled with nulls.
        return new MediaLiveSeekableRange[i];
    }
}
