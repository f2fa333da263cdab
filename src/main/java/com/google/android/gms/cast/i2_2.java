package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

/**
 * Rebuilds an r_2 from field ids 2 to 5. The ids may come in any order, and absent ones keep 0L or
 * false.
 */
public final class i2_2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        long longField3 = 0L;
        int end = SafeParcelReader.i0(parcel);
        long longField2 = 0L;
        boolean flagField4 = false;
        boolean flagField5 = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.X(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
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
                    SafeParcelReader.h0(parcel, header);
                    break;
            }
        }
        SafeParcelReader.N(parcel, end);
        // Both longs and both flags are passed in field id order: 2, 3, 4, 5.
        return new r_2(longField2, longField3, flagField4, flagField5);
    }

    @Override
    public final Object[] newArray(int i) {
        return new r_2[i];
    }
}
