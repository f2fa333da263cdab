/*
 * Reads a MediaInfo in the safe-parcel format. The object header gives an end position, and each
 * loop pass reads one field header and picks a reader by its id. ensureAtEnd then checks that the
 * position stopped on that end. Nested values are read by the CREATOR of MediaMetadata,
 * TextTrackStyle and VastAdsRequest. Any change to those formats therefore changes how this parcel
 * reads.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a MediaInfo from a parcel. Field ids 2 to 18 may arrive in any order, and each absent
 * one keeps its null, 0 or 0L default.
 */
public final class MediaInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end is an absolute parcel position, not a length, which is why the loop compares
        // dataPosition against it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Nothing checks that any field was present. A parcel holding only field 2 still yields a
        // MediaInfo with every other argument at its default.
        String stringField2 = null;
        int intField3 = 0;
        String stringField4 = null;
        MediaMetadata mediaMetadata = null;
        long longField6 = 0L;
        ArrayList mediaTracks = null;
        TextTrackStyle textStyleSettings = null;
        String stringField9 = null;
        ArrayList listField10 = null;
        ArrayList listField11 = null;
        String stringField12 = null;
        VastAdsRequest extraData = null;
        long longField14 = 0L;
        String stringField15 = null;
        String stringField16 = null;
        String stringField17 = null;
        String stringField18 = null;
        // Unknown ids are skipped by h0, so a parcel from a sender that writes more fields still
        // reads.
        while (parcel.dataPosition() < end) {
            // readHeader moves past the header. The reader chosen below then consumes that field's
            // payload, so every pass moves the position forward.
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    // A repeated id overwrites the earlier value, so the last occurrence wins.
                    stringField2 = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    intField3 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    stringField4 = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    // The nested object is read in place through MediaMetadata.CREATOR, and an
                    // absent field 5 leaves it null.
                    mediaMetadata = SafeParcelReader.createParcelable(parcel, header, MediaMetadata.CREATOR);
                    break;
                case 6:
                    // Fields 6 and 14 are both longs, but each goes to its own constructor
                    // position, so swapping these two cases would silently swap the values.
                    longField6 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 7:
                    // Fields 7, 10 and 11 are typed lists built with the MediaTrack, AdBreakInfo and AdBreakClipInfo
                    // creators. An absent field leaves its list null, not empty.
                    mediaTracks = SafeParcelReader.createTypedList(parcel, header, MediaTrack.CREATOR);
                    break;
                case 8:
                    textStyleSettings = SafeParcelReader.createParcelable(parcel, header, TextTrackStyle.CREATOR);
                    break;
                case 9:
                    stringField9 = SafeParcelReader.createString(parcel, header);
                    break;
                case 10:
                    listField10 = SafeParcelReader.createTypedList(parcel, header, AdBreakInfo.CREATOR);
                    break;
                case 11:
                    listField11 = SafeParcelReader.createTypedList(parcel, header, AdBreakClipInfo.CREATOR);
                    break;
                case 12:
                    stringField12 = SafeParcelReader.createString(parcel, header);
                    break;
                case 13:
                    // Field 13 is a nested VastAdsRequest parcelable. Like fields 5 and 8, it stays null
                    // when absent.
                    extraData = SafeParcelReader.createParcelable(parcel, header, VastAdsRequest.CREATOR);
                    break;
                case 14:
                    longField14 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 15:
                    stringField15 = SafeParcelReader.createString(parcel, header);
                    break;
                case 16:
                    stringField16 = SafeParcelReader.createString(parcel, header);
                    break;
                case 17:
                    stringField17 = SafeParcelReader.createString(parcel, header);
                    break;
                case 18:
                    stringField18 = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    // The field's size from its header is used to move past it without reading it.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if the position is not exactly at end, for example after a field whose recorded
        // size is wrong.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments run in field id order 2 to 18, with no slot for id 1. Adding a field means
        // adding a matching constructor position in the same order.
        return new MediaInfo(stringField2, intField3, stringField4, mediaMetadata, longField6, mediaTracks, textStyleSettings, stringField9, listField10, listField11, stringField12, extraData, longField14, stringField15, stringField16, stringField17, stringField18);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns an array of the given size filled with nulls.
        return new MediaInfo[i];
    }
}
