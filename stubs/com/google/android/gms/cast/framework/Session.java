/*
 * Stand-in for the Cast framework's Session (play-services-cast-framework, not served): one
 * connection to a receiver device.
 */
package com.google.android.gms.cast.framework;

public abstract class Session {

    private final String sessionId;

    protected Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public final String getSessionId() {
        return sessionId;
    }
}
