/*
 * Stand-in for the Cast framework's MediaIntentReceiver (play-services-cast-framework, not served):
 * receives the cast notification's button intents and hands each to the matching method with the
 * current session. With no receiver device to command, the default methods do nothing; stop
 * casting ends the session.
 */
package com.google.android.gms.cast.framework.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;

public class MediaIntentReceiver extends BroadcastReceiver {

    public static final String ACTION_TOGGLE_PLAYBACK = "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK";
    public static final String ACTION_SKIP_NEXT = "com.google.android.gms.cast.framework.action.SKIP_NEXT";
    public static final String ACTION_SKIP_PREV = "com.google.android.gms.cast.framework.action.SKIP_PREV";
    public static final String ACTION_FORWARD = "com.google.android.gms.cast.framework.action.FORWARD";
    public static final String ACTION_REWIND = "com.google.android.gms.cast.framework.action.REWIND";
    public static final String ACTION_STOP_CASTING = "com.google.android.gms.cast.framework.action.STOP_CASTING";

    private static final String EXTRA_SKIP_STEP_MS = "googlecast-extra_skip_step_ms";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        SessionManager sessionManager = CastContext.getSharedInstance(context).getSessionManager();
        Session session = sessionManager.getCurrentSession();
        switch (action) {
            case ACTION_TOGGLE_PLAYBACK:
                onReceiveActionTogglePlayback(session);
                break;
            case ACTION_SKIP_NEXT:
                onReceiveActionSkipNext(session);
                break;
            case ACTION_SKIP_PREV:
                onReceiveActionSkipPrev(session);
                break;
            case ACTION_FORWARD:
                onReceiveActionForward(session, intent.getLongExtra(EXTRA_SKIP_STEP_MS, 0L));
                break;
            case ACTION_REWIND:
                onReceiveActionRewind(session, intent.getLongExtra(EXTRA_SKIP_STEP_MS, 0L));
                break;
            case ACTION_STOP_CASTING:
                sessionManager.endCurrentSession(true);
                break;
            case Intent.ACTION_MEDIA_BUTTON:
                onReceiveActionMediaButton(session, intent);
                break;
            // A disconnect action has no case here and falls to onReceiveOtherAction; the Cast
            // framework's receiver handles ACTION_DISCONNECT by ending the session without
            // stopping the receiver app.
            default:
                onReceiveOtherAction(context, action, intent);
                break;
        }
    }

    protected void onReceiveActionTogglePlayback(Session currentSession) {
    }

    protected void onReceiveActionSkipNext(Session currentSession) {
    }

    protected void onReceiveActionSkipPrev(Session currentSession) {
    }

    protected void onReceiveActionForward(Session currentSession, long forwardStepMs) {
    }

    protected void onReceiveActionRewind(Session currentSession, long rewindStepMs) {
    }

    protected void onReceiveActionMediaButton(Session currentSession, Intent intent) {
    }

    protected void onReceiveOtherAction(Context context, String action, Intent intent) {
    }
}
