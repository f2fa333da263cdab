package com.google.android.gms.cast;

import org.json.JSONObject;

public interface c0_2 {
    @d3.a_2
    long i();

    /**
     * May return null, so callers must check before reading the JSON.
     */
    @androidx.annotation.Nullable
    JSONObject a();
}
