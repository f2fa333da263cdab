/*
 * Wraps a single integer connection type as an immutable SafeParcelable, which is 0 when built
 * through the public constructor. The value travels in parcel field 2, drives equals and hashCode,
 * and is shown by toString as a label.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

@com.google.android.gms.common.internal.ShowFirstParty
@com.google.android.gms.common.internal.safeparcel.SafeParcelable.Class(creator = "JoinOptionsCreator")
@com.google.android.gms.common.internal.safeparcel.SafeParcelable.Reserved({1})
public final class JoinOptions extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable {
    public static final Parcelable.Creator<JoinOptions> CREATOR;
    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(getter = "getConnectionType", id = 2)
    private final int connectionType;

    // Public callers can only get connection type 0, which toString reports as STRONG; other
    // values arrive only through the package-private constructor.
    public JoinOptions() {
        this.connectionType = 0;
    }

    // Marked as the SafeParcelable constructor, so parcel field 2 is passed in here; the value is
    // stored without any range check.
    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Constructor
    JoinOptions(@com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 2) final int connectionType) {
        this.connectionType = connectionType;
    }

    @Override
    public final boolean equals(@androidx.annotation.Nullable final Object o) {
        return this == o || (o instanceof JoinOptions && this.connectionType == ((JoinOptions) o).connectionType);
    }

    @Override
    public final int hashCode() {
        // The int is boxed into a one-element array so the hash covers just this field, matching
        // what equals compares.
        return com.google.android.gms.common.internal.Objects.hashCode(new Object[]{this.connectionType});
    }

    @Override
    public final String toString() {
        final int connectionType = this.connectionType;
        String str;
        // Maps 0 to STRONG and 2 to INVISIBLE; any other value, such as 1 or -1, prints as
        // joinOptions(connectionType=UNKNOWN).
        if (connectionType != 0) {
            if (connectionType != 2) {
                str = "UNKNOWN";
            } else {
                str = "INVISIBLE";
            }
        } else {
            str = "STRONG";
        }
        return String.format("joinOptions(connectionType=%s)", str);
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        final int a = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(dest);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeInt(dest, 2, this.connectionType);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(dest, a);
    }

    static {
        CREATOR = new JoinOptionsCreator();
    }
}
