/*
 * Rebuilds a TextTrackStyle from a safe-parcel. It reads the object header to find where the
 * fields end, then loops over field headers, filling one local per known id: 2 is a float, 10 and
 * 13 are strings and the rest are ints. It checks that the parcel ended on the recorded boundary,
 * then passes the values to the constructor in id order. newArray serves the Parcelable array
 * contract.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

public final class TextTrackStyleCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        // The returned value is the parcel position where this object's fields end. The loop below
        // must not read past it.
        final int end = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader(parcel);
        // Locals are named after the safe-parcel field id they are read from.
        String stringField10 = null;
        // Defaults stand in for any field absent from the parcel: null for strings, 0 for ints and
        // 0.0f for the float.
        String stringField13 = null;
        int intField3 = 0;
        int intField4 = 0;
        int intField5 = 0;
        int intField6 = 0;
        int intField7 = 0;
        int intField8 = 0;
        int intField9 = 0;
        int intField11 = 0;
        int intField12 = 0;
        float floatField2 = 0.0f;
        // Fields may arrive in any order. If an id appears twice, the later value wins.
        while (parcel.dataPosition() < end) {
            // readHeader consumes the header, so the following read or skip starts at that field's
            // data; getFieldId then tells which field it is.
            final int header = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readHeader(parcel);
            switch (com.google.android.gms.common.internal.safeparcel.SafeParcelReader.getFieldId(header)) {
                default: {
                    // Unknown ids, including the reserved id 1, are skipped. This lets a parcel
                    // that carries extra fields still be read.
                    com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField(parcel, header);
                    // continue returns to the position check, so every branch must consume its
                    // field or the loop would read the same bytes again.
                    continue;
                }
                case 2: {
                    // Field 2 is the only float, and it becomes the constructor's first argument.
                    floatField2 = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readFloat(parcel, header);
                    continue;
                }
                case 3: {
                    // Ints are stored as read; no range or value check is made before they reach
                    // the constructor.
                    intField3 = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 4: {
                    intField4 = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 5: {
                    intField5 = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 6: {
                    intField6 = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 7: {
                    intField7 = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 8: {
                    intField8 = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 9: {
                    intField9 = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 10: {
                    stringField10 = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 11: {
                    intField11 = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 12: {
                    intField12 = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 13: {
                    // Id 13 is the highest id read, so any larger id falls to the default branch
                    // and is skipped.
                    stringField13 = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createString(parcel, header);
                    continue;
                }
            }
        }
        // This throws if reading ran past the end recorded in the header, so a malformed parcel
        // fails here instead of yielding a partial object.
        com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow field id order, 2 through 13. Any reordering must match the TextTrackStyle
        // constructor exactly.
        return new TextTrackStyle(floatField2, intField3, intField4, intField5, intField6, intField7, intField8, intField9, stringField10, intField11, intField12, stringField13);
    }

    /**
     * Used by the Parcelable framework to allocate arrays of the right runtime type.
     */
    @Override
    public final Object[] newArray(final int size) {
        // Array slots start as null and are filled by the caller.
        return new TextTrackStyle[size];
    }
}
