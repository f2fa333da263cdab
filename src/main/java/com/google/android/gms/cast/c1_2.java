package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

public final class c1_2 implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // Fields missing from the parcel stay 0.0f.
        float third = 0.0f;
        float second = 0.0f;
        int end = f3.b_2.i0(parcel);
        float first = 0.0f;
        while (parcel.dataPosition() < end) {
            int header = f3.b_2.X(parcel);
            int fieldId = f3.b_2.O(header);
            if (fieldId == 2) {
                first = f3.b_2.V(parcel, header);
            } else if (fieldId == 3) {
                second = f3.b_2.V(parcel, header);
            } else if (fieldId != 4) {
                f3.b_2.h0(parcel, header);
            } else {
                third = f3.b_2.V(parcel, header);
            }
        }
        f3.b_2.N(parcel, end);
        // Fields 2, 3 and 4 map to the first, second and third constructor arguments.
        return new b1_2(first, second, third);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new b1_2[size];
    }
}
