/*
 * Stand-in for the Cast framework's CastSession (play-services-cast-framework, not served). There
 * is no Chromecast here: the session's media client keeps what it is asked to play.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {

    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

    CastSession(String sessionId) {
        super(sessionId);
    }

    /**
     * Never null here; the Cast framework gives null until the session is connected.
     */
    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }
}
