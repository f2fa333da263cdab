package com.google.android.gms.cast;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Rebuilds u_2 from a parcel: id 2 is an image list, 3 a Bundle and 4 an int. Unknown ids are
 * skipped. Absent fields stay null or 0.
 */
public final class ListBundleCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = f3.b_2.i0(parcel);
        int value = 0;
        ArrayList arrayList = null;
        Bundle bundle = null;
        while (parcel.dataPosition() < end) {
            int header = f3.b_2.X(parcel);
            int fieldId = f3.b_2.O(header);
            if (fieldId == 2) {
                arrayList = f3.b_2.L(parcel, header, com.google.android.gms.common.images.b_2.CREATOR);
            } else if (fieldId == 3) {
                bundle = f3.b_2.g(parcel, header);
            } else if (fieldId != 4) {
                f3.b_2.h0(parcel, header);
            } else {
                value = f3.b_2.Z(parcel, header);
            }
        }
        f3.b_2.N(parcel, end);
        return new u_2(arrayList, bundle, value);
    }

    @Override
    public final Object[] newArray(int size) {
        return new u_2[size];
    }
}
