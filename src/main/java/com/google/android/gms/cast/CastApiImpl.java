/*
 * Implements the Cast API calls an app makes against a GoogleApiClient. These calls read and
 * change device state such as volume, mute, standby and active input, register message callbacks,
 * and launch, join, leave or stop receiver applications and send messages. Each queued operation
 * is a request object built with this instance and the client, and its outcome reaches the caller
 * through the returned PendingResult. The class has no fields, so every call depends only on its
 * arguments and on the client it is given.
 */
package com.google.android.gms.cast;

import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

/**
 * Synchronous methods call the zzw client registered under zzal.zza directly. Methods returning
 * PendingResult enqueue a request through execute and return immediately.
 */
public final class CastApiImpl implements Cast.CastApi {
    /**
     * Returns zzr from the controller as it is. No remote failure is caught here because zzr
     * throws no checked RemoteException.
     */
    @Override
    public final int getActiveInputState(GoogleApiClient googleApiClient) throws IllegalStateException {
        return ((com.google.android.gms.cast.internal.zzw) googleApiClient.getClient(com.google.android.gms.cast.internal.zzal.zza)).zzr();
    }

    /**
     * StopApplicationRequest does the stop once execute runs it. This method returns without
     * waiting, and the outcome arrives as the Status of the returned result.
     */
    @Override
    public final PendingResult<Status> stopApplication(GoogleApiClient googleApiClient) {
        return googleApiClient.execute(new StopApplicationRequest(this, googleApiClient));
    }

    @Override
    public final void setMute(GoogleApiClient googleApiClient, boolean flag) throws IOException, IllegalStateException {
        // A RemoteException from the service becomes IOException("service error"). The same
        // mapping is used in removeMessageReceivedCallbacks, requestStatus, setVolume and setMessageReceivedCallbacks.
        try {
            ((com.google.android.gms.cast.internal.zzw) googleApiClient.getClient(com.google.android.gms.cast.internal.zzal.zza)).zzT(flag);
        } catch (RemoteException unused) {
            throw new IOException("service error");
        }
    }

    /**
     * Same pattern as stopApplication, but with LeaveApplicationRequest, and no session id is
     * supplied.
     */
    @Override
    public final PendingResult<Status> leaveApplication(GoogleApiClient googleApiClient) {
        return googleApiClient.execute(new LeaveApplicationRequest(this, googleApiClient));
    }

    /**
     * The value is whatever zzz on the controller returns at call time, with no caching in this
     * class.
     */
    @Override
    @Nullable
    public final String getApplicationStatus(GoogleApiClient googleApiClient) throws IllegalStateException {
        return ((com.google.android.gms.cast.internal.zzw) googleApiClient.getClient(com.google.android.gms.cast.internal.zzal.zza)).zzz();
    }

    @Override
    @Nullable
    public final ApplicationMetadata getApplicationMetadata(GoogleApiClient googleApiClient) throws IllegalStateException {
        return ((com.google.android.gms.cast.internal.zzw) googleApiClient.getClient(com.google.android.gms.cast.internal.zzal.zza)).zzt();
    }

    @Override
    public final boolean isMute(GoogleApiClient googleApiClient) throws IllegalStateException {
        return ((com.google.android.gms.cast.internal.zzw) googleApiClient.getClient(com.google.android.gms.cast.internal.zzal.zza)).zzX();
    }

    @Override
    public final PendingResult<Cast.ApplicationConnectionResult> joinApplication(GoogleApiClient googleApiClient, String str) {
        // All three joinApplication forms go through joinInternal. Any argument they lack is passed as null.
        return joinInternal(googleApiClient, str, null, null);
    }

    @Override
    public final void removeMessageReceivedCallbacks(GoogleApiClient googleApiClient, String str) throws IOException, IllegalArgumentException {
        try {
            ((com.google.android.gms.cast.internal.zzw) googleApiClient.getClient(com.google.android.gms.cast.internal.zzal.zza)).zzO(str);
        } catch (RemoteException unused) {
            throw new IOException("service error");
        }
    }

    @Override
    public final void requestStatus(GoogleApiClient googleApiClient) throws IOException, IllegalStateException {
        try {
            ((com.google.android.gms.cast.internal.zzw) googleApiClient.getClient(com.google.android.gms.cast.internal.zzal.zza)).zzP();
        } catch (RemoteException unused) {
            throw new IOException("service error");
        }
    }

    @Override
    public final PendingResult<Cast.ApplicationConnectionResult> joinApplication(GoogleApiClient googleApiClient) {
        // Passes neither an application id nor a session id, so both reach JoinApplicationRequest
        // as null.
        return joinInternal(googleApiClient, null, null, null);
    }

    /**
     * Although it shares a name with the one-argument form, this overload queues a
     * JoinSessionRequest with str as the session id. A null or empty str is rejected inside that
     * request with status 2001, not at this call.
     */
    @Override
    public final PendingResult<Status> stopApplication(GoogleApiClient googleApiClient, String str) {
        return googleApiClient.execute(new JoinSessionRequest(this, googleApiClient, str));
    }

    /**
     * value is passed to zzU without any bounds check in this method.
     */
    @Override
    public final void setVolume(GoogleApiClient googleApiClient, double value) throws IOException, IllegalArgumentException, IllegalStateException {
        try {
            ((com.google.android.gms.cast.internal.zzw) googleApiClient.getClient(com.google.android.gms.cast.internal.zzal.zza)).zzU(value);
        } catch (RemoteException unused) {
            throw new IOException("service error");
        }
    }

    @Override
    public final PendingResult<Cast.ApplicationConnectionResult> joinApplication(GoogleApiClient googleApiClient, String str, String str2) {
        // str and str2 are forwarded to joinInternal in the same positions.
        return joinInternal(googleApiClient, str, str2, null);
    }

    /**
     * launchOptions goes into the request unchanged, and a null value is not replaced with
     * defaults here.
     */
    @Override
    public final PendingResult<Cast.ApplicationConnectionResult> launchApplication(GoogleApiClient googleApiClient, String str, LaunchOptions launchOptions) {
        return googleApiClient.execute(new LaunchApplicationRequest(this, googleApiClient, str, launchOptions));
    }

    /**
     * Both strings go to SendMessageRequest unchanged and in the same order, with no check on them
     * in this class.
     */
    @Override
    public final PendingResult<Status> sendMessage(GoogleApiClient googleApiClient, String str, String str2) {
        return googleApiClient.execute(new SendMessageRequest(this, googleApiClient, str, str2));
    }

    @Override
    public final double getVolume(GoogleApiClient googleApiClient) throws IllegalStateException {
        return ((com.google.android.gms.cast.internal.zzw) googleApiClient.getClient(com.google.android.gms.cast.internal.zzal.zza)).zzq();
    }

    @Override
    public final int getStandbyState(GoogleApiClient googleApiClient) throws IllegalStateException {
        return ((com.google.android.gms.cast.internal.zzw) googleApiClient.getClient(com.google.android.gms.cast.internal.zzal.zza)).zzs();
    }

    /**
     * Uses LaunchApplicationDefaultRequest rather than building default LaunchOptions, so this
     * form follows a different path from the two LaunchOptions-based overloads.
     */
    @Override
    public final PendingResult<Cast.ApplicationConnectionResult> launchApplication(GoogleApiClient googleApiClient, String str) {
        return googleApiClient.execute(new LaunchApplicationDefaultRequest(this, googleApiClient, str));
    }

    @Override
    @Deprecated
    public final PendingResult<Cast.ApplicationConnectionResult> launchApplication(GoogleApiClient googleApiClient, String str, boolean flag) {
        // The deprecated form wraps flag in launch options. It then issues the same LaunchApplicationRequest
        // as the LaunchOptions form.
        LaunchOptions.Builder builder = new LaunchOptions.Builder();
        builder.setRelaunchIfRunning(flag);
        LaunchOptions launchOptions = builder.build();
        return googleApiClient.execute(new LaunchApplicationRequest(this, googleApiClient, str, launchOptions));
    }

    @Override
    public final void setMessageReceivedCallbacks(GoogleApiClient googleApiClient, String str, Cast.MessageReceivedCallback callback) throws IOException, IllegalStateException {
        try {
            ((com.google.android.gms.cast.internal.zzw) googleApiClient.getClient(com.google.android.gms.cast.internal.zzal.zza)).zzS(str, callback);
        } catch (RemoteException unused) {
            throw new IOException("service error");
        }
    }

    /**
     * Shared entry point for the joinApplication overloads. It builds a JoinApplicationRequest
     * from str and str2 and queues it on the given client.
     */
    @com.google.android.gms.common.internal.ShowFirstParty
    public final PendingResult joinInternal(GoogleApiClient googleApiClient, @Nullable String str, @Nullable String str2, @Nullable JoinOptions joinOptions) {
        return googleApiClient.execute(new JoinApplicationRequest(this, googleApiClient, str, str2, null));
    }
}
