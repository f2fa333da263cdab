/*
 * Reads the two nested band parcelables up to the header's end position, checks that end, and
 * builds the settings from them.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds an EqualizerSettings from a parcel: id 2 is the low shelf band, 3 the high shelf band.
 * Unknown ids are skipped. Absent bands stay null.
 */
public final class EqualizerSettingsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        EqualizerBandSettings lowShelf = null;
        EqualizerBandSettings highShelf = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 2) {
                // Each band is read with the CREATOR of EqualizerBandSettings, inside this
                // object's data. If id 2 repeats, the last one wins.
                lowShelf = SafeParcelReader.createParcelable(parcel, header, EqualizerBandSettings.CREATOR);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                highShelf = SafeParcelReader.createParcelable(parcel, header, EqualizerBandSettings.CREATOR);
            }
        }
        // Checks that reading stopped exactly at the end position.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new EqualizerSettings(lowShelf, highShelf);
    }

    @Override
    public final Object[] newArray(int size) {
        // An array of nulls of the requested size.
        return new EqualizerSettings[size];
    }
}
