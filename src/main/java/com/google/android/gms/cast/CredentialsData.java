/*
 * Holds a credentials string and a credentials type. The value crosses processes as a
 * SafeParcelable and can be built from a Builder or a JSON object. Both fields are final and may
 * be null, and equals and hashCode both use the pair. The Builder defaults the type to "android",
 * while the public constructor and fromJson leave an absent type as null.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import org.json.JSONObject;

@com.google.android.gms.common.internal.safeparcel.SafeParcelable.Class(creator = "CredentialsDataCreator")
public class CredentialsData extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable {
    /**
     * None of these type strings are checked against credentialsType anywhere in this class, so
     * any string is accepted.
     */
    @NonNull
    public static final String TYPE_CLOUD = "cloud";
    @NonNull
    @com.google.android.gms.common.annotation.KeepForSdk
    public static final Parcelable.Creator<CredentialsData> CREATOR = new zzas();
    /**
     * Parcel field id 1. It stays null unless set through the Builder, the constructor or the
     * "credentials" JSON key.
     */
    @Nullable
    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(getter = "getCredentials", id = 1)
    private final String credentials;
    @Nullable
    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(getter = "getCredentialsType", id = 2)
    private final String credentialsType;
    @NonNull
    public static final String TYPE_ANDROID = "android";
    @NonNull
    public static final String TYPE_IOS = "ios";
    @NonNull
    public static final String TYPE_WEB = "web";

    /**
     * Starts with credentials null and type "android". Calling build with no setters gives the
     * pair (null, "android").
     */
    public static class Builder {
        private String credentials;
        private String credentialsType = "android";

        @NonNull
        public CredentialsData build() {
            // Each call makes a new instance from the current values, so later setter calls do not
            // change objects already built.
            return new CredentialsData(this.credentials, this.credentialsType);
        }

        @NonNull
        public Builder setCredentials(@NonNull String credentials) {
            this.credentials = credentials;
            return this;
        }

        @NonNull
        public Builder setCredentialsType(@NonNull String credentialsType) {
            this.credentialsType = credentialsType;
            return this;
        }
    }

    /**
     * build and fromJson both create instances through this constructor. It performs no
     * validation.
     */
    @VisibleForTesting
    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Constructor
    public CredentialsData(@Nullable @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 1) String credentials,
            @Nullable @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 2) String credentialsType) {
        this.credentials = credentials;
        this.credentialsType = credentialsType;
    }

    @Nullable
    @com.google.android.gms.common.annotation.KeepForSdk
    public static CredentialsData fromJson(@Nullable JSONObject json) {
        // A null object gives null rather than an instance with empty fields.
        if (json == null) {
            return null;
        }
        // Any non-null object produces an instance. Values are read from the keys "credentials"
        // and "credentialsType" through optStringOrNull.
        return new CredentialsData(com.google.android.gms.cast.internal.CastUtils.optStringOrNull(json, "credentials"),
                com.google.android.gms.cast.internal.CastUtils.optStringOrNull(json, "credentialsType"));
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        // Subclasses pass this instanceof test, so a subclass instance with the same two fields
        // compares equal.
        if (!(obj instanceof CredentialsData)) {
            return false;
        }
        CredentialsData credentialsData = (CredentialsData) obj;
        // Objects.equal treats two nulls as equal. For example, ("x", null) equals ("x", null).
        if (com.google.android.gms.common.internal.Objects.equal(this.credentials, credentialsData.credentials)
                && com.google.android.gms.common.internal.Objects.equal(this.credentialsType, credentialsData.credentialsType)) {
            return true;
        }
        return false;
    }

    @Nullable
    public String getCredentials() {
        return this.credentials;
    }

    @Nullable
    public String getCredentialsType() {
        return this.credentialsType;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps hashCode consistent with
        // equals.
        return com.google.android.gms.common.internal.Objects.hashCode(this.credentials, this.credentialsType);
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // Fields are written between a and b under ids 1 and 2. These ids must stay in step with
        // the @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field annotations.
        int start = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(parcel);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeString(parcel, 1, getCredentials(), false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeString(parcel, 2, getCredentialsType(), false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
