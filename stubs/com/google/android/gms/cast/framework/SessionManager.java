/*
 * Stand-in for the Cast framework's SessionManager (play-services-cast-framework, not served).
 * With no Chromecast and no route dialog, a caller (a test) starts and ends the session with
 * startSession / endCurrentSession, and the registered listeners are told as the real ones are.
 */
package com.google.android.gms.cast.framework;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {

    private final List<SessionManagerListener<Session>> listeners = new ArrayList<>();
    private CastSession currentSession;
    private int sessionCount = 0;

    SessionManager() {
    }

    /**
     * No null or main-thread check here; the Cast framework throws for a null listener and for
     * calls off the main thread.
     */
    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.remove(listener);
    }

    public Session getCurrentSession() {
        return currentSession;
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /**
     * Starts a session with a new id; the intent is not read. The session is current before the
     * listeners hear of it.
     */
    public void startSession(Intent intent) {
        sessionCount++;
        CastSession session = new CastSession(String.valueOf(sessionCount));
        currentSession = session;
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarting(session);
        }
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarted(session, session.getSessionId());
        }
    }

    /**
     * stopCasting is never read: ending a session here always goes the same way.
     */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnding(session);
        }
        currentSession = null;
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnded(session, 0);
        }
    }
}
