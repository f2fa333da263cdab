/*
 * Base for RemoteMediaPlayerChannel requests. doExecute locks on the object from Y and checks that
 * the api client is still reachable. It then lends that client to the sender from W and calls the
 * subclass's D. Answers come back through the tracker from E, and every ending goes through
 * setResult.
 */
package com.google.android.gms.cast;

import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.cast.internal.zzaq;
import com.google.android.gms.cast.internal.zzar;
import com.google.android.gms.cast.internal.zzau;
import com.google.android.gms.cast.internal.zzw;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Base of the RemoteMediaPlayerChannel requests. D sends the request through the channel's client, tagged with the
 * tracker from E(); the tracker turns the receiver's answer into this request's result.
 */
abstract class MediaChannelRequest extends com.google.android.gms.cast.internal.zzc {
    final RemoteMediaPlayerChannel channel;
    /**
     * Weak, so this request does not keep the client reachable. If the client is collected before
     * doExecute runs, the request ends with 2100.
     */
    final WeakReference<GoogleApiClient> clientRef;
    /**
     * Null until the first E call. Later calls return the same object.
     */
    private zzau tracker;

    MediaChannelRequest(RemoteMediaPlayerChannel channel, GoogleApiClient googleApiClient) {
        super(googleApiClient);
        this.channel = channel;
        this.clientRef = new WeakReference<>(googleApiClient);
    }

    /**
     * Subclasses send their message here. An IllegalArgumentException escapes to the caller of
     * doExecute, while any other exception, including zzaq, becomes a 2100 result.
     */
    abstract void D(zzw client) throws zzaq;

    /**
     * Made once per request. A completed request carries the receiver's status and custom data; a
     * replaced one ends with 2103.
     */
    protected final zzau E() {
        if (this.tracker == null) {
            this.tracker = new zzau() {
                @Override
                public void zza(long requestId, int statusCode, Object extra) {
                    // Only a zzar extra carries custom data, taken from its zza field. A null
                    // extra or any other type gives null custom data.
                    JSONObject customData = extra instanceof zzar ? ((zzar) extra).zza : null;
                    try {
                        // If a result was already set, for example the 2100 failure from
                        // doExecute, setResult throws, and the catch turns that into a log entry.
                        setResult(new MediaChannelResultImpl(new Status(statusCode), customData));
                    } catch (IllegalStateException e) {
                        Log.e("RemoteMediaPlayer", "Result already set when calling onRequestCompleted", e);
                    }
                }

                @Override
                public void zzb(long requestId) {
                    try {
                        // A replaced request gets a 2103 status with no custom data, using the
                        // same guard against a result that is already set.
                        setResult(new MediaChannelFailedResult(MediaChannelRequest.this, new Status(2103)));
                    } catch (IllegalStateException e) {
                        Log.e("RemoteMediaPlayer", "Result already set when calling onRequestReplaced", e);
                    }
                }
            };
        }
        return this.tracker;
    }

    @Override
    public final Result createFailedResult(Status status) {
        // Wraps the given status with null custom data, like the other failure paths in this
        // class.
        return new MediaChannelFailedResult(this, status);
    }

    /**
     * Runs D under the channel's lock, with the api client handed to the channel's sender for the
     * time of the call. A client that is gone, or a failure in D, ends the request with 2100.
     */
    @Override
    protected final void doExecute(Api.AnyClient client) throws RemoteException {
        zzw castClient = (zzw) client;
        // Requests that lock the same object run one at a time, so one request's setApiClient
        // cannot replace another's client while D runs.
        synchronized (RemoteMediaPlayerChannel.Y(this.channel)) {
            GoogleApiClient googleApiClient = this.clientRef.get();
            if (googleApiClient == null) {
                // Returns before the sender is given a client, so no send can happen for this
                // request.
                setResult(new MediaChannelFailedResult(this, new Status(2100)));
                return;
            }
            RemoteMediaPlayerChannel.W(this.channel).setApiClient(googleApiClient);
            try {
                D(castClient);
            } catch (IllegalArgumentException e) {
                // Rethrown as is instead of being turned into a 2100 result.
                throw e;
            } catch (Exception e) {
                setResult(new MediaChannelFailedResult(this, new Status(2100)));
            }
            // Cleared after D returns or after a caught failure, so a send made outside a request
            // finds no client and throws.
            RemoteMediaPlayerChannel.W(this.channel).setApiClient(null);
        }
    }
}
