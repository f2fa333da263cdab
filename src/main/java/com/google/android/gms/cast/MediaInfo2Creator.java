package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Rebuilds v_2 by field id: 2 int, 3 string, 4 list of u_2, 5 image list, 6 double. Unknown ids
 * are skipped. Absent fields stay null or 0.
 */
public final class MediaInfo2Creator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = f3.b_2.i0(parcel);
        String str = null;
        ArrayList arrayList = null;
        double d = 0.0d;
        ArrayList arrayList2 = null;
        int value = 0;
        while (parcel.dataPosition() < end) {
            int header = f3.b_2.X(parcel);
            int fieldId = f3.b_2.O(header);
            if (fieldId == 2) {
                value = f3.b_2.Z(parcel, header);
            } else if (fieldId == 3) {
                str = f3.b_2.G(parcel, header);
            } else if (fieldId == 4) {
                arrayList = f3.b_2.L(parcel, header, u_2.CREATOR);
            } else if (fieldId == 5) {
                arrayList2 = f3.b_2.L(parcel, header, com.google.android.gms.common.images.b_2.CREATOR);
            } else if (fieldId != 6) {
                f3.b_2.h0(parcel, header);
            } else {
                d = f3.b_2.T(parcel, header);
            }
        }
        f3.b_2.N(parcel, end);
        // The constructor takes values in its own order, which differs from the field id order.
        return new v_2(value, str, arrayList, arrayList2, d);
    }

    @Override
    public final Object[] newArray(int size) {
        return new v_2[size];
    }
}
