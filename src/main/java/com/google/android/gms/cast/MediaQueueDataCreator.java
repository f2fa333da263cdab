/*
 * Reads a MediaQueueData in the safe-parcel format. Strings sit at ids 2, 3 and 5 and ints at 4, 7
 * and 9. Id 6 is a nested MediaQueueContainerMetadata, id 8 a MediaQueueItem list, id 10 a long
 * and id 11 a boolean. Each pass reads one header and switches on its id, and unknown ids are
 * skipped. After the loop, ensureAtEnd checks that the position matches the end from
 * validateObjectHeader. A repeated id keeps its last value.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class MediaQueueDataCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    // The loop reads fields until the parcel position reaches the value returned by i0.
    int validate = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader(parcel);
    // Fields absent from the parcel keep these defaults: null, 0, 0L or false.
    String mediaSessionId = null;
    String state = null;
    String tracks = null;
    // Holds the nested value from id 6, which is read through MediaQueueContainerMetadata.CREATOR
    // and stays null when absent.
    MediaQueueContainerMetadata mediaInfo = null;
    // Stays null, not empty, when id 8 is absent.
    ArrayList items = null;
    int error = 0;
    int type = 0;
    int repeat = 0;
    boolean shuffle = false;
    long time = 0L;
    while (parcel.dataPosition() < validate) {
      // readHeader moves past the header, and the reader picked below consumes that field's
      // payload, so each pass moves forward.
      int read = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readHeader(parcel);
      switch (com.google.android.gms.common.internal.safeparcel.SafeParcelReader.getFieldId(read)) {
        case 2:
          mediaSessionId = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createString(parcel, read);
          break;
        case 3:
          state = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createString(parcel, read);
          break;
        case 4:
          error = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, read);
          break;
        case 5:
          tracks = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createString(parcel, read);
          break;
        case 6:
          // The nested object is read in place, so its own size has to match the size recorded in
          // this field's header.
          mediaInfo = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createParcelable(parcel, read, MediaQueueContainerMetadata.CREATOR);
          break;
        case 7:
          type = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, read);
          break;
        case 8:
          // Each item is built by MediaQueueItem.CREATOR.
          items = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createTypedList(parcel, read, MediaQueueItem.CREATOR);
          break;
        case 9:
          repeat = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, read);
          break;
        case 10:
          // The only long field. An absent id 10 leaves 0L.
          time = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readLong(parcel, read);
          break;
        case 11:
          shuffle = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readBoolean(parcel, read);
          break;
        // Field ids without a case are passed to h0.
        default:
          com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField(parcel, read);
          break;
      }
    }
    // ensureAtEnd is called with the end position after the loop and before MediaQueueData is built.
    com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ensureAtEnd(parcel, validate);
    // Arguments follow field-id order from 2 through 11.
    return new MediaQueueData(mediaSessionId, state, error, tracks, mediaInfo, type, items, repeat, time,
        shuffle);
  }

  @Override
  public final Object[] newArray(int size) {
    // Returns an array of the given size filled with nulls.
    return new MediaQueueData[size];
  }
}
