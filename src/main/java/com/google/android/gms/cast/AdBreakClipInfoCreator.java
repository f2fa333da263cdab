/*
 * Walks the parcel's fields up to the end position taken from its header, filling one local per
 * known id. It then checks that reading stopped at that end and builds the object with the locals
 * in field-id order. Any field id that is not listed is skipped by size.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds an AdBreakClipInfo from a parcel, reading field ids 2 to 13 in any order. Each field that is not
 * present keeps its null or 0L default.
 */
public final class AdBreakClipInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Returns the position where this object's data ends; the loop below reads fields until it
        // reaches it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String stringField2 = null;
        String stringField3 = null;
        long longField4 = 0L;
        String stringField5 = null;
        String stringField6 = null;
        String stringField7 = null;
        String stringField8 = null;
        String stringField9 = null;
        String stringField10 = null;
        long longField11 = 0L;
        String stringField12 = null;
        VastAdsRequest extraData = null;
        // Unknown field ids are skipped by h0, so a parcel carrying extra fields still reads to
        // the end.
        while (parcel.dataPosition() < end) {
            // Each header carries the field id that picks the case below and the size that the
            // read uses.
            int header = SafeParcelReader.readHeader(parcel);
            // If an id appears twice, the later value overwrites the earlier one.
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    stringField2 = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    stringField3 = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    longField4 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 5:
                    stringField5 = SafeParcelReader.createString(parcel, header);
                    break;
                case 6:
                    stringField6 = SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    stringField7 = SafeParcelReader.createString(parcel, header);
                    break;
                case 8:
                    stringField8 = SafeParcelReader.createString(parcel, header);
                    break;
                case 9:
                    stringField9 = SafeParcelReader.createString(parcel, header);
                    break;
                case 10:
                    stringField10 = SafeParcelReader.createString(parcel, header);
                    break;
                case 11:
                    longField11 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 12:
                    stringField12 = SafeParcelReader.createString(parcel, header);
                    break;
                case 13:
                    // Field 13 is a nested parcelable read with VastAdsRequest.CREATOR. It stays null when
                    // the field is absent.
                    extraData = SafeParcelReader.createParcelable(parcel, header, VastAdsRequest.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Checks that reading stopped exactly at end, so a field read past the object's data is
        // caught here.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow field id order 2 through 13, with no slot for id 1. A new field needs a
        // matching constructor position in the same order.
        return new AdBreakClipInfo(stringField2, stringField3, longField4, stringField5, stringField6, stringField7, stringField8, stringField9, stringField10, longField11, stringField12, extraData);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns an array of nulls of the requested size, as Parcelable.Creator requires.
        return new AdBreakClipInfo[i];
    }
}
