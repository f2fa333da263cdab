/*
 * Gives the Cast framework its settings: which receiver app to launch, a media notification with
 * rewind, play/pause, forward and stop-casting buttons, and ExpandedControlsActivity as both the
 * tap target and the expanded controller. Button presses in that notification go to
 * CastMediaReceiver, which mostly hands them to the base receiver and logs them.
 */
package com.telvenia.radioxdevel;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.telvenia.radioxdevel.utils.CastManager;

import java.util.ArrayList;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider {

    /**
     * Names a custom message channel; Cast requires the urn:x-cast: prefix for such namespaces.
     */
    public static final String CAST_NAMESPACE = "urn:x-cast:net.fluidstream.radiokisskiss"; //"urn:x-cast:net.fluidstream.radiokisskiss"
    public static final String APP_ID = "YOUR_CAST_APP_ID";
    public static final String TAG = CastOptionsProvider.class.getSimpleName();



    /**
     * Forward, rewind, skip and toggle-playback call super and then log. Media-button and other
     * actions skip super, so they only log.
     */
    public static class CastMediaReceiver extends MediaIntentReceiver {


        /**
         * The base class sorts the intent by action and calls the matching onReceiveAction method
         * below.
         */
        @Override
        public void onReceive(@NonNull Context context, @NonNull Intent intent) {
            super.onReceive(context, intent);
        }

        @Override
        protected void onReceiveActionForward(@NonNull Session mediaManager, long extras) {
            super.onReceiveActionForward(mediaManager, extras);
            Log.d(TAG, "CastOptionsProvider onReceiveActionForward");

        }

        @Override
        protected void onReceiveActionMediaButton(Session mediaManager, Intent intent) {
            Log.d(TAG, "CastOptionsProvider onReceiveActionMediaButton");

        }

        @Override
        protected void onReceiveActionRewind(@NonNull Session mediaManager, long extras) {
            super.onReceiveActionRewind(mediaManager, extras);
            Log.d(TAG, "CastOptionsProvider onReceiveActionRewind");

        }

        @Override
        protected void onReceiveActionSkipNext(@NonNull Session mediaManager) {
            super.onReceiveActionSkipNext(mediaManager);
            Log.d(TAG, "CastOptionsProvider onReceiveActionSkipNext");
        }

        @Override
        protected void onReceiveActionSkipPrev(@NonNull Session mediaManager) {
            super.onReceiveActionSkipPrev(mediaManager);
            Log.d(TAG, "CastOptionsProvider onReceiveActionSkipPrev");
        }

        @Override
        protected void onReceiveActionTogglePlayback(Session mediaManager) {
            super.onReceiveActionTogglePlayback(mediaManager);
            Log.d(TAG, "CastOptionsProvider onReceiveActionTogglePlayback");

        }

        @Override
        protected void onReceiveOtherAction(Context context, String action, Intent intent) {
            Log.d(TAG, "CastOptionsProvider onReceiveOtherAction");
        }

    }

    /**
     * Returning null adds no session providers beyond the Cast one.
     */
    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        Log.d(TAG, "CastOptionsProvider 2");
        return null;
    }

    @Override
    public CastOptions getCastOptions(Context context) {
        // The order matters here, because compatButtonActionsIndex picks buttons by their position
        // in this list.
        List<String> buttonActions = new ArrayList<>();
        buttonActions.add(MediaIntentReceiver.ACTION_REWIND);
        buttonActions.add(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK);
        buttonActions.add(MediaIntentReceiver.ACTION_FORWARD);
        buttonActions.add(MediaIntentReceiver.ACTION_STOP_CASTING);

        // Indices 0, 1 and 2 pick rewind, toggle playback and forward for the compact notification
        // view, while stop casting (index 3) shows only in the expanded view.
        int compatButtonActionsIndex[] = {0, 1, 2};

        // With a skip step of 10000 ms, rewind and forward each move the stream by 10 seconds.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(buttonActions, compatButtonActionsIndex)
                .setSkipStepMs(10000L)
                .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                .build();

        // The media intent receiver name routes notification button presses to CastMediaReceiver.
        CastMediaOptions castMediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setMediaIntentReceiverClassName(CastMediaReceiver.class.getName())
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();


        // When CastManager reports Cast as available, its app id is used; otherwise a fixed
        // receiver id is used.
        return new CastOptions.Builder()
                .setReceiverApplicationId(CastManager.isCastAvailable() ? CastManager.getCastAppId() : "CC1AD845")
                .setCastMediaOptions(castMediaOptions)
                .build();
    }
}
