/*
 * Carries the state of a Cast session, an optional media load request plus optional custom JSON
 * data, and converts it to and from JSON and into a Parcel. fromJson and the Builder both end in
 * the package-private constructor, which stores the two values as given. A JSONObject is not
 * written to a parcel directly, so writeToParcel first turns customData into the customDataJson
 * string and writes that as field 3, beside the load request in field 2. Equality compares the
 * JSON by content and the load request through Objects.equal.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the session state associated with a Cast session.
 */
@com.google.android.gms.common.internal.safeparcel.SafeParcelable.Class(creator = "SessionStateCreator")
@com.google.android.gms.common.internal.safeparcel.SafeParcelable.Reserved({1})
public class SessionState extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable {
    @androidx.annotation.NonNull
    public static final Parcelable.Creator<SessionState> CREATOR;
    @androidx.annotation.Nullable
    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(getter = "getLoadRequestData", id = 2)
    private final MediaLoadRequestData loadRequestData;
    // Not set by the constructor; it is filled from customData only at the start of writeToParcel,
    // so before the first parcel write it is null even when customData is not.
    @androidx.annotation.Nullable
    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(id = 3)
    String customDataJson;
    // Kept as the object passed in, not a copy, so later changes the caller makes to that
    // JSONObject show through getCustomData, toJson and equals.
    @androidx.annotation.Nullable
    private final JSONObject customData;

    /**
     * Creates a {@link SessionState} from its JSON representation.
     */
    @androidx.annotation.NonNull
    @com.google.android.gms.common.annotation.KeepForSdk
    public static SessionState fromJson(@androidx.annotation.NonNull final JSONObject json) {
        MediaLoadRequestData loadRequestData = null;
        // optJSONObject yields null when the key is missing or not an object, so either case
        // leaves loadRequestData null instead of throwing; the same holds for customData below.
        JSONObject optJSONObject = json.optJSONObject("loadRequestData");
        if (optJSONObject != null) {
            loadRequestData = MediaLoadRequestData.fromJson(optJSONObject);
        }
        final JSONObject optJSONObject2 = json.optJSONObject("customData");
        return new SessionState(loadRequestData, optJSONObject2);
    }

    /**
     * Gets the {@link MediaLoadRequestData} of the session.
     */
    @androidx.annotation.Nullable
    public MediaLoadRequestData getLoadRequestData() {
        return this.loadRequestData;
    }

    /**
     * Converts a {@link SessionState} to its JSON representation.
     */
    @androidx.annotation.Nullable
    @com.google.android.gms.common.annotation.KeepForSdk
    public JSONObject toJson() {
        try {
            final JSONObject obj = new JSONObject();
            final MediaLoadRequestData loadRequestData = this.loadRequestData;
            if (loadRequestData != null) {
                obj.put("loadRequestData", loadRequestData.toJson());
            }
            // Written even when null; org.json's put removes the key for a null value, so a null
            // customData leaves that key out of the result.
            obj.put("customData", this.customData);
            return obj;
        } catch (JSONException ex) {
            return null;
        }
    }

    /**
     * Gets the custom data of the session.
     */
    @androidx.annotation.Nullable
    public JSONObject getCustomData() {
        return this.customData;
    }

    SessionState(@androidx.annotation.Nullable final MediaLoadRequestData loadRequestData, @androidx.annotation.Nullable final JSONObject customData) {
        this.loadRequestData = loadRequestData;
        this.customData = customData;
    }

    @Override
    public boolean equals(@androidx.annotation.Nullable final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SessionState)) {
            return false;
        }
        final SessionState sessionState = (SessionState) o;
        // customData is compared by JSON content rather than by reference, so two separately
        // parsed but equivalent objects count as equal.
        return com.google.android.gms.common.util.JsonUtils.areJsonValuesEquivalent(this.customData, sessionState.customData) && com.google.android.gms.common.internal.Objects.equal(this.loadRequestData, sessionState.loadRequestData);
    }

    @Override
    public int hashCode() {
        // Hashes the JSON through its string form; String.valueOf turns a null customData into the
        // text null, so hashing works without a null check.
        return com.google.android.gms.common.internal.Objects.hashCode(this.loadRequestData, String.valueOf(this.customData));
    }

    @Override
    public void writeToParcel(@androidx.annotation.NonNull final Parcel dest, final int flags) {
        final JSONObject customData = this.customData;
        // Must run before field 3 is written, because that write reads customDataJson; otherwise
        // the string from an earlier write, or null, would be parcelled.
        this.customDataJson = ((customData == null) ? null : customData.toString());
        final int a = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(dest);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeParcelable(dest, 2, this.getLoadRequestData(), flags, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeString(dest, 3, this.customDataJson, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(dest, a);
    }

    static {
        CREATOR = new SessionStateCreator();
    }

    /**
     * Builder for {@link SessionState}.
     */
    public static class Builder {
        @androidx.annotation.Nullable
        private MediaLoadRequestData loadRequestData;
        @androidx.annotation.Nullable
        private JSONObject customData;

        /**
         * Creates a new {@link Builder} instance to build a {@link
         * SessionState} instance.
         */
        public Builder() {
        }

        /**
         * Builds a {@link SessionState} instance.
         */
        @androidx.annotation.NonNull
        public SessionState build() {
            // Fields never set stay null, so new Builder().build() gives a state with no load
            // request and no custom data; each call makes a new instance around the current
            // references.
            return new SessionState(this.loadRequestData, this.customData);
        }

        /**
         * Sets the {@link SessionState} custom data.
         */
        @androidx.annotation.NonNull
        public Builder setCustomData(@androidx.annotation.Nullable final JSONObject customData) {
            this.customData = customData;
            return this;
        }

        /**
         * Sets the session load request data.
         */
        @androidx.annotation.NonNull
        public Builder setLoadRequestData(@androidx.annotation.Nullable final MediaLoadRequestData loadRequestData) {
            this.loadRequestData = loadRequestData;
            return this;
        }
    }
}
