package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field ids start at 2; ids here must match writeToParcel and the constructor parameters, or
 * parceled data lands in the wrong field.
 */
@f3.d_2.a_2(creator = "AdBreakInfoCreator")
@f3.d_2.g_2({1})
public class AdBreakInfo extends f3.a_2 {

    @androidx.annotation.NonNull
    public static final Parcelable.Creator<AdBreakInfo> CREATOR = new AdBreakInfoCreator();

    @f3.d_2.c_2(getter = "getPlaybackPositionInMs", id = 2)
    private final long d;

    @f3.d_2.c_2(getter = "getId", id = 3)
    private final String e;

    @f3.d_2.c_2(getter = "getDurationInMs", id = 4)
    private final long f;

    @f3.d_2.c_2(getter = "isWatched", id = 5)
    private final boolean g;

    @f3.d_2.c_2(getter = "getBreakClipIds", id = 6)
    private final String[] h;

    @f3.d_2.c_2(getter = "isEmbedded", id = 7)
    private final boolean i;

    @f3.d_2.c_2(getter = "isExpanded", id = 8)
    private final boolean j;

    // Unset fields keep Java defaults: null id and clip ids, zero duration, false flags. a()
    // passes them through unchecked.
    public static class Builder {

        private final long a;

        private String b;

        private long c;

        private boolean d;

        private String[] f;

        private boolean e;

        private boolean g;

        @androidx.annotation.NonNull
        @d3.a_2
        public Builder f(boolean expanded) {
            this.g = expanded;
            return this;
        }

        @androidx.annotation.NonNull
        public AdBreakInfo a() {
            // Argument order follows the constructor: position, id, duration, watched, clip ids,
            // embedded, expanded. Builder fields d, f and e map to watched, clip ids and embedded.
            return new AdBreakInfo(this.a, this.b, this.c, this.d, this.f, this.e, this.g);
        }

        @androidx.annotation.NonNull
        public Builder b(@androidx.annotation.NonNull String[] breakClipIds) {
            // Stores the caller's array as given, so later changes to it show through the built
            // object.
            this.f = breakClipIds;
            return this;
        }

        @androidx.annotation.NonNull
        public Builder c(long durationInMs) {
            this.c = durationInMs;
            return this;
        }

        @androidx.annotation.NonNull
        public Builder e(boolean embedded) {
            this.e = embedded;
            return this;
        }

        @androidx.annotation.NonNull
        public Builder d(@androidx.annotation.NonNull String id) {
            this.b = id;
            return this;
        }

        @androidx.annotation.NonNull
        public Builder g(boolean watched) {
            this.d = watched;
            return this;
        }

        public Builder(long playbackPositionInMs) {
            this.a = playbackPositionInMs;
        }
    }

    @androidx.annotation.NonNull
    public String[] getBreakClipIds() {
        // Returns the stored array itself; changes by the caller affect this object's equals and
        // JSON output.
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

    @d3.a_2
    public boolean isExpanded() {
        return this.j;
    }

    public boolean isWatched() {
        return this.g;
    }

    // Serializes this ad break into its JSON form.
    @androidx.annotation.NonNull
    public final JSONObject N1() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.e);
            // Position and duration both pass through the same conversion before output.
            json.put("position", com.google.android.gms.cast.internal.a_2.b(this.d));
            json.put("isWatched", this.g);
            json.put("isEmbedded", this.i);
            json.put("duration", com.google.android.gms.cast.internal.a_2.b(this.f));
            json.put("expanded", this.j);
            // With no clip ids, the "breakClipIds" key is left out rather than written empty.
            if (this.h != null) {
                JSONArray array = new JSONArray();
                for (String str : this.h) {
                    array.put(str);
                }
                json.put("breakClipIds", array);
            }
        } catch (JSONException unused) {
        }
        // A failed put is swallowed, so the object may hold only the keys written before it.
        return json;
    }

    @f3.d_2.b_2
    public AdBreakInfo(@f3.d_2.e_2(id = 2) long playbackPositionInMs, @androidx.annotation.NonNull @f3.d_2.e_2(id = 3) String id, @f3.d_2.e_2(id = 4) long durationInMs, @f3.d_2.e_2(id = 5) boolean watched, @androidx.annotation.NonNull @f3.d_2.e_2(id = 6) String[] breakClipIds, @f3.d_2.e_2(id = 7) boolean embedded, @f3.d_2.e_2(id = 8) boolean expanded) {
        this.d = playbackPositionInMs;
        this.e = id;
        this.f = durationInMs;
        this.g = watched;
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
        // Arrays.equals compares clip ids element by element; two null arrays count as equal.
        return com.google.android.gms.cast.internal.a_2.m(this.e, adBreakInfo.e) && this.d == adBreakInfo.d && this.f == adBreakInfo.f && this.g == adBreakInfo.g && Arrays.equals(this.h, adBreakInfo.h) && this.i == adBreakInfo.i && this.j == adBreakInfo.j;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Hashes only the id, so breaks with the same id share a hash even when other fields
        // differ.
        return this.e.hashCode();
    }

    @Override
    public void writeToParcel(@androidx.annotation.NonNull Parcel parcel, int flags) {
        // The write order does not matter to the reader, which dispatches on each field id.
        int start = f3.c_2.a(parcel);
        f3.c_2.K(parcel, 2, getPlaybackPositionInMs());
        f3.c_2.Y(parcel, 3, getId(), false);
        f3.c_2.K(parcel, 4, getDurationInMs());
        f3.c_2.g(parcel, 5, isWatched());
        f3.c_2.Z(parcel, 6, getBreakClipIds(), false);
        f3.c_2.g(parcel, 7, isEmbedded());
        f3.c_2.g(parcel, 8, isExpanded());
        f3.c_2.b(parcel, start);
    }
}
