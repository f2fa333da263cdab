/*
 * Hands out request ids and sends messages on a namespace through Cast.CastApi. It uses a
 * GoogleApiClient that MediaChannelRequest.doExecute sets before calling D and clears afterwards.
 * Calling zzb outside that window throws, so sends have to happen inside D.
 */
package com.google.android.gms.cast;

import com.google.android.gms.cast.internal.zzat;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * Hands out request ids and sends the channel's messages through the api client of the request
 * being run. A failed send is reported back to the channel's client under its request id.
 */
final class MediaChannelMessageSender implements zzat {
    final RemoteMediaPlayerChannel channel;
    private GoogleApiClient apiClient;
    /**
     * Starts at 0, so the first id zza returns is 1, then 2, 3 and so on for the life of the
     * sender.
     */
    private long lastRequestId;

    MediaChannelMessageSender(RemoteMediaPlayerChannel channel) {
        this.channel = channel;
        this.lastRequestId = 0;
    }

    @Override
    public final long zza() {
        return ++this.lastRequestId;
    }

    @Override
    public final void zzb(String namespace, String message, final long requestId, String transportId) {
        if (this.apiClient == null) {
            throw new IllegalStateException("No GoogleApiClient available");
        }
        // requestId is final so that the callback, which may run after zzb returns, still reports
        // the id of this send.
        Cast.CastApi.sendMessage(this.apiClient, namespace, message).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                // Only a failed send is reported from here, as the request id together with the
                // status code.
                if (!status.isSuccess()) {
                    RemoteMediaPlayerChannel.X(channel).zzR(requestId, status.getStatusCode());
                }
            }
        });
    }

    final void setApiClient(GoogleApiClient apiClient) {
        this.apiClient = apiClient;
    }
}
