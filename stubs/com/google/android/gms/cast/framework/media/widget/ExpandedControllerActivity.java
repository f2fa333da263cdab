/*
 * Stand-in for the Cast framework's ExpandedControllerActivity (play-services-cast-framework, not
 * served): the full-screen controller of the media being cast. Here a plain activity; the app's
 * subclass adds its menu. As the framework's, it closes when the cast session ends.
 */
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

public class ExpandedControllerActivity extends AppCompatActivity {

    private final SessionManagerListener<Session> sessionListener = new SessionManagerListener<Session>() {
        @Override
        public void onSessionStarting(Session session) {
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
        }

        @Override
        public void onSessionEnding(Session session) {
        }

        @Override
        public void onSessionEnded(Session session, int error) {
            finish();
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
        }

        @Override
        public void onSessionSuspended(Session session, int reason) {
        }
    };

    /**
     * onCreate here only registers the session listener and sets no content, so the screen stays
     * empty, unlike the Cast framework's activity, which builds its playback controls, seek bar
     * and artwork.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CastContext.getSharedInstance(this).getSessionManager().addSessionManagerListener(sessionListener);
    }

    @Override
    protected void onDestroy() {
        CastContext.getSharedInstance(this).getSessionManager().removeSessionManagerListener(sessionListener);
        super.onDestroy();
    }
}
