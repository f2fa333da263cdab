/*
 * Wraps only a Status as an application connection result. Every other getter returns false or
 * null, so callers must look at getStatus before relying on launch, session or metadata values.
 */
package com.google.android.gms.cast;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Status;

final class CastResultImpl implements Cast.ApplicationConnectionResult {
    final Status status;

    @Override
    public final boolean getWasLaunched() {
        return false;
    }

    @Override
    @Nullable
    public final String getApplicationStatus() {
        return null;
    }

    @Override
    @Nullable
    public final ApplicationMetadata getApplicationMetadata() {
        return null;
    }

    /**
     * Only status is stored, so getStatus is the one getter whose result depends on construction.
     */
    CastResultImpl(ApplicationConnectionRequest castRequest, Status status) {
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
