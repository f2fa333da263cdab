package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

final class b3_2 extends a4_2 {
    b3_2(b0_2 owner, GoogleApiClient apiClient, x_2[] mediaQueueItems, int insertBeforeItemId, JSONObject customData) {
        this.z = owner;
        this.w = mediaQueueItems;
        this.x = insertBeforeItemId;
        this.y = customData;
        super(owner, apiClient);
    }
    /**
     * The literal 0, -1 and -1 are sent unchanged with every insert of this kind. Only the items,
     * the insert-before id and the custom data vary.
     */
    @Override
    protected final void D(com.google.android.gms.cast.internal.u0_2 client)
            throws com.google.android.gms.cast.internal.r_2 {
        b0_2.X(this.z).X(E(), w, x, 0, -1, (long) -1, y);
    }

    final b0_2 z;
    final JSONObject y;
    final int x;
    final x_2[] w;
}
