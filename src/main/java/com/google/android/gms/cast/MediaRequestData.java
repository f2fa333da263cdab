/*
 * Request data that exposes a long through i and JSON through a, which may be null.
 */
package com.google.android.gms.cast;

import org.json.JSONObject;

public interface MediaRequestData {
    @com.google.android.gms.common.annotation.KeepForSdk
    long i();

    /**
     * May return null, so callers must check before reading the JSON.
     */
    @androidx.annotation.Nullable
    JSONObject a();
}
