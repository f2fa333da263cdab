package com.google.android.gms.cast;

import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

/**
 * Synchronous methods call the u0_2 client registered under n_2.a directly. Methods returning
 * PendingResult enqueue a request through k and return immediately.
 */
public final class CastApiImpl implements e_2.b_2 {
    @Override
    public final int a(GoogleApiClient googleApiClient) throws IllegalStateException {
        return ((com.google.android.gms.cast.internal.u0_2) googleApiClient.m(com.google.android.gms.cast.internal.n_2.a)).M();
    }

    @Override
    public final PendingResult<Status> b(GoogleApiClient googleApiClient) {
        return googleApiClient.k(new m4_2(this, googleApiClient));
    }

    @Override
    public final void c(GoogleApiClient googleApiClient, boolean flag) throws IOException, IllegalStateException {
        // A RemoteException from the service becomes IOException("service error"). The same
        // mapping is used in i, j, m and u.
        try {
            ((com.google.android.gms.cast.internal.u0_2) googleApiClient.m(com.google.android.gms.cast.internal.n_2.a)).z(flag);
        } catch (RemoteException unused) {
            throw new IOException("service error");
        }
    }

    @Override
    public final PendingResult<Status> d(GoogleApiClient googleApiClient) {
        return googleApiClient.k(new l4_2(this, googleApiClient));
    }

    @Override
    @Nullable
    public final String e(GoogleApiClient googleApiClient) throws IllegalStateException {
        return ((com.google.android.gms.cast.internal.u0_2) googleApiClient.m(com.google.android.gms.cast.internal.n_2.a)).U();
    }

    @Override
    @Nullable
    public final d_2 f(GoogleApiClient googleApiClient) throws IllegalStateException {
        return ((com.google.android.gms.cast.internal.u0_2) googleApiClient.m(com.google.android.gms.cast.internal.n_2.a)).O();
    }

    @Override
    public final boolean g(GoogleApiClient googleApiClient) throws IllegalStateException {
        return ((com.google.android.gms.cast.internal.u0_2) googleApiClient.m(com.google.android.gms.cast.internal.n_2.a)).D();
    }

    @Override
    public final PendingResult<e_2.a_2> h(GoogleApiClient googleApiClient, String str) {
        // h, k and n all go through joinInternal. Any argument they lack is passed as null.
        return joinInternal(googleApiClient, str, null, null);
    }

    @Override
    public final void i(GoogleApiClient googleApiClient, String str) throws IOException, IllegalArgumentException {
        try {
            ((com.google.android.gms.cast.internal.u0_2) googleApiClient.m(com.google.android.gms.cast.internal.n_2.a)).u(str);
        } catch (RemoteException unused) {
            throw new IOException("service error");
        }
    }

    @Override
    public final void j(GoogleApiClient googleApiClient) throws IOException, IllegalStateException {
        try {
            ((com.google.android.gms.cast.internal.u0_2) googleApiClient.m(com.google.android.gms.cast.internal.n_2.a)).v();
        } catch (RemoteException unused) {
            throw new IOException("service error");
        }
    }

    @Override
    public final PendingResult<e_2.a_2> k(GoogleApiClient googleApiClient) {
        return joinInternal(googleApiClient, null, null, null);
    }

    @Override
    public final PendingResult<Status> l(GoogleApiClient googleApiClient, String str) {
        // The id is not checked here. JoinSessionRequest itself fails a null or empty id with
        // 2001.
        return googleApiClient.k(new JoinSessionRequest(this, googleApiClient, str));
    }

    @Override
    public final void m(GoogleApiClient googleApiClient, double value) throws IOException, IllegalArgumentException, IllegalStateException {
        try {
            ((com.google.android.gms.cast.internal.u0_2) googleApiClient.m(com.google.android.gms.cast.internal.n_2.a)).A(value);
        } catch (RemoteException unused) {
            throw new IOException("service error");
        }
    }

    @Override
    public final PendingResult<e_2.a_2> n(GoogleApiClient googleApiClient, String str, String str2) {
        return joinInternal(googleApiClient, str, str2, null);
    }

    @Override
    public final PendingResult<e_2.a_2> o(GoogleApiClient googleApiClient, String str, q_2 launchOptions) {
        return googleApiClient.k(new j4_2(this, googleApiClient, str, launchOptions));
    }

    @Override
    public final PendingResult<Status> p(GoogleApiClient googleApiClient, String str, String str2) {
        return googleApiClient.k(new h4_2(this, googleApiClient, str, str2));
    }

    @Override
    public final double q(GoogleApiClient googleApiClient) throws IllegalStateException {
        return ((com.google.android.gms.cast.internal.u0_2) googleApiClient.m(com.google.android.gms.cast.internal.n_2.a)).L();
    }

    @Override
    public final int r(GoogleApiClient googleApiClient) throws IllegalStateException {
        return ((com.google.android.gms.cast.internal.u0_2) googleApiClient.m(com.google.android.gms.cast.internal.n_2.a)).N();
    }

    @Override
    public final PendingResult<e_2.a_2> s(GoogleApiClient googleApiClient, String str) {
        return googleApiClient.k(new i4_2(this, googleApiClient, str));
    }

    @Override
    @Deprecated
    public final PendingResult<e_2.a_2> t(GoogleApiClient googleApiClient, String str, boolean flag) {
        // The deprecated form wraps flag in launch options. It then issues the same j4_2 request
        // as o.
        q_2.a_2 builder = new q_2.a_2();
        builder.e(flag);
        q_2 launchOptions = builder.a();
        return googleApiClient.k(new j4_2(this, googleApiClient, str, launchOptions));
    }

    @Override
    public final void u(GoogleApiClient googleApiClient, String str, e_2.e_3 callback) throws IOException, IllegalStateException {
        try {
            ((com.google.android.gms.cast.internal.u0_2) googleApiClient.m(com.google.android.gms.cast.internal.n_2.a)).y(str, callback);
        } catch (RemoteException unused) {
            throw new IOException("service error");
        }
    }

    @com.google.android.gms.common.internal.ShowFirstParty
    public final PendingResult joinInternal(GoogleApiClient googleApiClient, @Nullable String str, @Nullable String str2, @Nullable d2_2 joinOptions) {
        return googleApiClient.k(new k4_2(this, googleApiClient, str, str2, null));
    }
}
