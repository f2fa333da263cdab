/*
 * Rebuilds a SessionState from a safe-parcel. createFromParcel reads the object header to learn
 * where its fields end, then walks the fields by id, taking field 2 as MediaLoadRequestData and
 * field 3 as a string. It checks that the parcel ends where the header said and turns the string
 * into a JSONObject before constructing. newArray serves the Parcelable array contract.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

public final class SessionStateCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader(parcel);
        // If field 3 is absent, str stays null and that null goes into the conversion.
        String str = null;
        MediaLoadRequestData data = null;
        // Fields can arrive in any order; each is placed by its id, and unknown ids are skipped.
        while (parcel.dataPosition() < end) {
            int header = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readHeader(parcel);
            int fieldId = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.getFieldId(header);
            // If field 2 is absent, data stays null and SessionState is still built with it.
            if (fieldId == 2) {
                data = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createParcelable(parcel, header, MediaLoadRequestData.CREATOR);
            } else if (fieldId != 3) {
                com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                str = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createString(parcel, header);
            }
        }
        // Verifies that the reads stopped exactly at end, so a field whose length runs past it
        // fails here.
        com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ensureAtEnd(parcel, end);
        // The string is passed through a conversion rather than given to the constructor directly.
        return new SessionState(data, com.google.android.gms.cast.internal.CastUtils.jsonStringToJsonObject(str));
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new SessionState[size];
    }
}
