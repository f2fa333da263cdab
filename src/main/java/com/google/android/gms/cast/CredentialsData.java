package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.l1_2;

import org.json.JSONObject;

/**
 * Parcelable pair of a credentials string and its type. Either may be null. Parcel ids 1 and 2 tie
 * the fields, the constructor parameters and writeToParcel together.
 */
@f3.d_2.a_2(creator = "CredentialsDataCreator")
public class CredentialsData extends f3.a_2 {
    @NonNull
    public static final String TYPE_CLOUD = "cloud";
    @NonNull
    @d3.a_2
    public static final Parcelable.Creator<CredentialsData> CREATOR = new a1_2();
    @Nullable
    @f3.d_2.c_2(getter = "getCredentials", id = 1)
    private final String credentials;
    @Nullable
    @f3.d_2.c_2(getter = "getCredentialsType", id = 2)
    private final String credentialsType;
    @NonNull
    public static final String TYPE_ANDROID = "android";
    @NonNull
    public static final String TYPE_IOS = "ios";
    @NonNull
    public static final String TYPE_WEB = "web";

    public static class Builder {
        private String credentials;
        /**
         * The builder defaults the type to "android", the same value as TYPE_ANDROID. The
         * constructor and fromJson keep whatever they are given, including null.
         */
        private String credentialsType = "android";

        @NonNull
        public CredentialsData build() {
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

    @l1_2
    @f3.d_2.b_2
    public CredentialsData(@Nullable @f3.d_2.e_2(id = 1) String credentials,
            @Nullable @f3.d_2.e_2(id = 2) String credentialsType) {
        this.credentials = credentials;
        this.credentialsType = credentialsType;
    }

    @Nullable
    @d3.a_2
    public static CredentialsData fromJson(@Nullable JSONObject json) {
        if (json == null) {
            return null;
        }
        return new CredentialsData(com.google.android.gms.cast.internal.a_2.c(json, "credentials"),
                com.google.android.gms.cast.internal.a_2.c(json, "credentialsType"));
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CredentialsData)) {
            return false;
        }
        CredentialsData credentialsData = (CredentialsData) obj;
        if (com.google.android.gms.common.internal.x_2.b(this.credentials, credentialsData.credentials)
                && com.google.android.gms.common.internal.x_2.b(this.credentialsType, credentialsData.credentialsType)) {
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
        return com.google.android.gms.common.internal.x_2.c(this.credentials, this.credentialsType);
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // Fields are written between a and b under ids 1 and 2. These ids must stay in step with
        // the @f3.d_2.c_2 annotations.
        int start = f3.c_2.a(parcel);
        f3.c_2.Y(parcel, 1, getCredentials(), false);
        f3.c_2.Y(parcel, 2, getCredentialsType(), false);
        f3.c_2.b(parcel, start);
    }
}
