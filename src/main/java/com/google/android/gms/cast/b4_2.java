package com.google.android.gms.cast;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

/**
 * An immutable pair of status and custom data. The custom data may be null.
 */
final class b4_2 implements b0_2.a_2 {

    @Override
    public final Status getStatus() {
        return this.d;
    }

    @Override
    @Nullable
    public final JSONObject a() {
        return this.e;
    }

    b4_2(Status status, @Nullable JSONObject customData) {
        this.d = status;
        this.e = customData;
    }
    @Nullable
    private final JSONObject e;
    private final Status d;
}
