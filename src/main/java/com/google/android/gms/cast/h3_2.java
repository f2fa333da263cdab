package com.google.android.gms.cast;

import com.google.android.gms.cast.internal.u0_2;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

final class h3_2 extends a4_2 {
    final JSONObject w;
    final b0_2 x;

    /**
     * Identical to g3_2, except it passes 1 rather than -1 as the fifth argument to i.
     */
    h3_2(b0_2 channel, GoogleApiClient client, JSONObject data) {
        super(channel, client);
        this.x = channel;
        this.w = data;
    }

    @Override
    protected final void D(u0_2 cast) throws com.google.android.gms.cast.internal.r_2 {
        b0_2.X(this.x).i(E(), 0, -1L, null, 1, null, null, this.w);
    }
}
