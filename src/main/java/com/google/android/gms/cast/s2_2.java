package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class s2_2 implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    // The loop reads fields until the parcel position reaches the value returned by i0.
    int validate = f3.b_2.i0(parcel);
    // Fields absent from the parcel keep these defaults: null, 0, 0L or false.
    String mediaSessionId = null;
    String state = null;
    String tracks = null;
    v_2 mediaInfo = null;
    ArrayList items = null;
    int error = 0;
    int type = 0;
    int repeat = 0;
    boolean shuffle = false;
    long time = 0L;
    while (parcel.dataPosition() < validate) {
      int read = f3.b_2.X(parcel);
      switch (f3.b_2.O(read)) {
        case 2:
          mediaSessionId = f3.b_2.G(parcel, read);
          break;
        case 3:
          state = f3.b_2.G(parcel, read);
          break;
        case 4:
          error = f3.b_2.Z(parcel, read);
          break;
        case 5:
          tracks = f3.b_2.G(parcel, read);
          break;
        case 6:
          mediaInfo = f3.b_2.C(parcel, read, v_2.CREATOR);
          break;
        case 7:
          type = f3.b_2.Z(parcel, read);
          break;
        case 8:
          items = f3.b_2.L(parcel, read, x_2.CREATOR);
          break;
        case 9:
          repeat = f3.b_2.Z(parcel, read);
          break;
        case 10:
          time = f3.b_2.c0(parcel, read);
          break;
        case 11:
          shuffle = f3.b_2.P(parcel, read);
          break;
        // Field ids without a case are passed to h0.
        default:
          f3.b_2.h0(parcel, read);
          break;
      }
    }
    // N is called with the end position after the loop and before w_2 is built.
    f3.b_2.N(parcel, validate);
    // Arguments follow field-id order from 2 through 11.
    return new w_2(mediaSessionId, state, error, tracks, mediaInfo, type, items, repeat, time,
        shuffle);
  }

  @Override
  public final Object[] newArray(int size) {
    return new w_2[size];
  }
}
