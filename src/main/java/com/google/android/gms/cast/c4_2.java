package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

public final class c4_2 implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = f3.b_2.i0(parcel);
        // If field 3 is absent, str stays null and that null goes into the conversion.
        String str = null;
        t_2 data = null;
        // Fields can arrive in any order; each is placed by its id, and unknown ids are skipped.
        while (parcel.dataPosition() < end) {
            int header = f3.b_2.X(parcel);
            int fieldId = f3.b_2.O(header);
            if (fieldId == 2) {
                data = f3.b_2.C(parcel, header, t_2.CREATOR);
            } else if (fieldId != 3) {
                f3.b_2.h0(parcel, header);
            } else {
                str = f3.b_2.G(parcel, header);
            }
        }
        f3.b_2.N(parcel, end);
        // The string is passed through a conversion rather than given to the constructor directly.
        return new d0_2(data, com.google.android.gms.cast.internal.a_2.a(str));
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new d0_2[size];
    }
}
