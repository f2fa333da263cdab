package com.google.android.gms.cast;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Status;

/**
 * Carries only the status it is given. Every other accessor returns false or null. castRequest is
 * not kept.
 */
final class CastResultImpl implements e_2.a_2 {
    final Status status;

    @Override
    public final boolean F() {
        return false;
    }

    @Override
    @Nullable
    public final String G() {
        return null;
    }

    @Override
    @Nullable
    public final d_2 g1() {
        return null;
    }

    CastResultImpl(r4_2 castRequest, Status status) {
        this.status = status;
    }

    @Override
    @Nullable
    public final String getSessionId() {
        return null;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
