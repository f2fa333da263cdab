/*
 * Holds one ad break's playback position, id, duration, clip ids and watched, embedded and
 * expanded flags in final fields. A Builder collects the values, and the seven-argument
 * constructor stores them. writeToParcel writes them under field ids 2 through 8, with id 1
 * reserved, and CREATOR reads that form back. zza turns the same values into a JSON object. equals
 * compares all seven values, while hashCode uses only the id.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@com.google.android.gms.common.internal.safeparcel.SafeParcelable.Class(creator = "AdBreakInfoCreator")
@com.google.android.gms.common.internal.safeparcel.SafeParcelable.Reserved({1})
public class AdBreakInfo extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable {

    // Parcels are read back by this AdBreakInfoCreator, so the ids it expects must stay in step
    // with the ids written in writeToParcel.
    @androidx.annotation.NonNull
    public static final Parcelable.Creator<AdBreakInfo> CREATOR = new AdBreakInfoCreator();

    // The getter names and ids in these Field annotations must match the calls in writeToParcel
    // and the Param ids on the constructor.
    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(getter = "getPlaybackPositionInMs", id = 2)
    private final long d;

    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(getter = "getId", id = 3)
    private final String e;

    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(getter = "getDurationInMs", id = 4)
    private final long f;

    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(getter = "isWatched", id = 5)
    private final boolean g;

    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(getter = "getBreakClipIds", id = 6)
    private final String[] h;

    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(getter = "isEmbedded", id = 7)
    private final boolean i;

    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(getter = "isExpanded", id = 8)
    private final boolean j;

    // Unset fields keep Java defaults: null id and clip ids, zero duration, false flags. build()
    // passes them through unchecked.
    public static class Builder {

        /**
         * This is final and set only by the Builder constructor, so every built break carries the
         * position given there.
         */
        private final long a;

        private String b;

        private long c;

        private boolean d;

        /**
         * f holds the clip ids and e holds the embedded flag, despite the letter order; build
         * passes them in the constructor's parameter order, clip ids before embedded.
         */
        private String[] f;

        private boolean e;

        private boolean g;

        @androidx.annotation.NonNull
        @com.google.android.gms.common.annotation.KeepForSdk
        public Builder setIsExpanded(boolean expanded) {
            this.g = expanded;
            return this;
        }

        @androidx.annotation.NonNull
        public AdBreakInfo build() {
            return new AdBreakInfo(this.a, this.b, this.c, this.d, this.f, this.e, this.g);
        }

        @androidx.annotation.NonNull
        public Builder setBreakClipIds(@androidx.annotation.NonNull String[] breakClipIds) {
            // The array reference is kept as given, so later changes to the caller's array show up
            // in breaks built afterwards.
            this.f = breakClipIds;
            return this;
        }

        @androidx.annotation.NonNull
        public Builder setDurationInMs(long durationInMs) {
            this.c = durationInMs;
            return this;
        }

        @androidx.annotation.NonNull
        public Builder setIsEmbedded(boolean embedded) {
            this.e = embedded;
            return this;
        }

        @androidx.annotation.NonNull
        public Builder setId(@androidx.annotation.NonNull String id) {
            this.b = id;
            return this;
        }

        @androidx.annotation.NonNull
        public Builder setIsWatched(boolean watched) {
            this.d = watched;
            return this;
        }

        /**
         * Position is the only value that must be supplied. For example, new
         * Builder(30000).setId("a").build() yields a break at 30000 ms with zero duration and all
         * flags false.
         */
        public Builder(long playbackPositionInMs) {
            this.a = playbackPositionInMs;
        }
    }

    @androidx.annotation.NonNull
    public String[] getBreakClipIds() {
        // This returns the stored array itself, not a copy, so a caller that writes into it
        // changes this break and its equality result.
        return this.h;
    }

    public long getDurationInMs() {
        return this.f;
    }

    @androidx.annotation.NonNull
    public String getId() {
        return this.e;
    }

    public long getPlaybackPositionInMs() {
        return this.d;
    }

    public boolean isEmbedded() {
        return this.i;
    }

    @com.google.android.gms.common.annotation.KeepForSdk
    public boolean isExpanded() {
        return this.j;
    }

    public boolean isWatched() {
        return this.g;
    }

    // Serializes this ad break into its JSON form.
    @androidx.annotation.NonNull
    public final JSONObject zza() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.e);
            // Position and duration pass through CastUtils.millisecToSec here, so the JSON does
            // not carry the raw millisecond fields.
            json.put("position", com.google.android.gms.cast.internal.CastUtils.millisecToSec(this.d));
            json.put("isWatched", this.g);
            json.put("isEmbedded", this.i);
            json.put("duration", com.google.android.gms.cast.internal.CastUtils.millisecToSec(this.f));
            json.put("expanded", this.j);
            // When there are no clip ids, the breakClipIds key is left out entirely rather than
            // written as an empty array.
            if (this.h != null) {
                JSONArray array = new JSONArray();
                for (String str : this.h) {
                    array.put(str);
                }
                json.put("breakClipIds", array);
            }
        } catch (JSONException unused) {
        }
        // A JSONException from any put is caught above, so keys added before the failure stay in
        // the returned object and the method never throws it.
        return json;
    }

    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Constructor
    public AdBreakInfo(@com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 2) long playbackPositionInMs, @androidx.annotation.NonNull @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 3) String id, @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 4) long durationInMs, @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 5) boolean watched, @androidx.annotation.NonNull @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 6) String[] breakClipIds, @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 7) boolean embedded, @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 8) boolean expanded) {
        this.d = playbackPositionInMs;
        this.e = id;
        this.f = durationInMs;
        this.g = watched;
        // Both arrays and strings are stored by reference, so the Builder's array becomes this
        // instance's array.
        this.h = breakClipIds;
        this.i = embedded;
        this.j = expanded;
    }

    @Override // java.lang.Object
    public boolean equals(@androidx.annotation.Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdBreakInfo)) {
            return false;
        }
        AdBreakInfo adBreakInfo = (AdBreakInfo) obj;
        // Clip ids are compared element by element with Arrays.equals, so two distinct arrays
        // {"c1","c2"} are equal, and a null array matches only another null.
        return com.google.android.gms.cast.internal.CastUtils.zzh(this.e, adBreakInfo.e) && this.d == adBreakInfo.d && this.f == adBreakInfo.f && this.g == adBreakInfo.g && Arrays.equals(this.h, adBreakInfo.h) && this.i == adBreakInfo.i && this.j == adBreakInfo.j;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Only the id feeds the hash, so breaks that share an id but differ in position or flags
        // land in the same bucket. A null id hashes to 0.
        return this.e == null ? 0 : this.e.hashCode();
    }

    @Override
    public void writeToParcel(@androidx.annotation.NonNull Parcel parcel, int flags) {
        // The offset returned here is needed by finishObjectHeader to write the object's total
        // size, so every field write must stay between these two calls.
        int start = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(parcel);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeLong(parcel, 2, getPlaybackPositionInMs());
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeString(parcel, 3, getId(), false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeLong(parcel, 4, getDurationInMs());
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeBoolean(parcel, 5, isWatched());
        // The clip-id array is written as stored, under id 6, in the same slot the constructor's
        // Param id 6 reads.
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeStringArray(parcel, 6, getBreakClipIds(), false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeBoolean(parcel, 7, isEmbedded());
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeBoolean(parcel, 8, isExpanded());
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
