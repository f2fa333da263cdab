/*
 * Handles control intents sent from the player notification on the IntentService worker thread.
 * When MainActivity has no live instance, it opens the app through NotificationPlayerActivity and
 * stops there. Otherwise it takes the PlayFragment on the radio tab and maps each action string to
 * one call on it, posted to the main looper so the fragment is only touched on the UI thread. A
 * missing fragment or an unknown action does nothing.
 */
package com.telvenia.radioxdevel;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import com.telvenia.radioxdevel.fragments.PlayFragment;

public class NotificationIntentService extends IntentService {


    /**
     * This name is given to the service's worker thread.
     */
    public NotificationIntentService() {
        super("notificationIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        MainActivity mainActivity = MainActivity.getInstance();

        // App is not running: open it through the notification player activity
        if (mainActivity == null) {
            PendingIntent pending = null;
            Intent notificationIntent = new Intent(getApplicationContext(), NotificationPlayerActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
            // refreshes it. Newer Android versions require a mutability flag to be stated.
            pending = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            try {
                pending.send();
            } catch (PendingIntent.CanceledException e) {
                Log.e(MainActivity.TAG, e.toString());
            }
            return;
        }
        // The fragment at radioTabIndex is assumed to be a PlayFragment.
        final PlayFragment f = (PlayFragment) mainActivity.getFragmentAt(MainActivity.radioTabIndex);

        if (f != null) {

            switch (intent.getAction()) {
                case "net.fluidstream.radiokisskiss.play":
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            f.onClickPlayPause(true);
                        }
                    });
                    break;

                case "net.fluidstream.radiokisskiss.next":
                    // When a podcast is current and no skip is running, the track moves by 1. When
                    // there is no podcast and no channel switch is running, the channel moves by
                    // 1. In any other case the press is dropped, so fast repeated taps do not pile
                    // up. The flags are read on the worker thread when the press is handled.
                    if (RadioTelveniaApplication.currentPodcast != null && !f.skipping) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                f.skipTrack(1);
                            }
                        });
                    } else if(RadioTelveniaApplication.currentPodcast == null && !f.switchingChannel) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                f.switchAudioChannelDelayed(1);
                            }
                        });
                    }
                    break;

                // Mirrors next, but uses onClickPrevious for podcasts and -1 for channels.
                case "net.fluidstream.radiokisskiss.prev":
                    if (RadioTelveniaApplication.currentPodcast != null && !f.skipping) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                f.onClickPrevious();
                            }
                        });
                    } else if(RadioTelveniaApplication.currentPodcast == null && !f.switchingChannel) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                f.switchAudioChannelDelayed(-1);
                            }
                        });
                    }
                    break;

                case "net.fluidstream.radiokisskiss.favorite":
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            f.toggleFavorite(false);
                        }
                    });
                    break;
                case "net.fluidstream.radiokisskiss.volume":
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            f.toggleVolumeMute();
                        }
                    });
                    break;
            }
        }
    }
}
