/*
 * Runs a media browser service that exposes live radio channels and podcast episodes to a car
 * media client, and drives playback through the shared MyBass player. When bound in car mode, it
 * builds a MediaSessionCompat, registers a local broadcast receiver and creates the player with
 * this service as its PlayerCallback. It then polls until the application's data fetch is done and
 * selects the first live channel. Browse requests walk a tree of string media IDs whose
 * '~'-separated parts are parsed back by onLoadChildren and onPlayFromMediaId. Transport commands
 * are posted to the main thread and guarded by busy flags. Player callbacks and local broadcasts
 * both end in notifyAndroidAutoChange, which pushes cover metadata or playback state into the
 * session, using static state held in PlayFragment, PodcastDetailsFragment and
 * RadioTelveniaApplication.
 */
package com.telvenia.radioxdevel;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.MediaBrowserServiceCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.un4seen.bass.BASS;
import com.telvenia.radioxdevel.fragments.PlayFragment;
import com.telvenia.radioxdevel.fragments.PodcastDetailsFragment;
import com.telvenia.radioxdevel.models.Podcast;
import com.telvenia.radioxdevel.models.RadioView;
import com.telvenia.radioxdevel.models.Song;
import com.telvenia.radioxdevel.utils.ImageUtils;
import com.telvenia.radioxdevel.utils.MyBass;
import com.telvenia.radioxdevel.utils.RadioUrlBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.fluidstream.radiokisskiss.R;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the browser service for the car client and as the PlayerCallback of the MyBass
 * instance it creates in onBind, so player events come back to the callback methods further down.
 */
public class MyAndroidAutoMusicService extends MediaBrowserServiceCompat implements MyBass.PlayerCallback {

    public static final String TAG = "MyAndroidAutoMusicService";

    /**
     * Actions accepted by the local receiver. ACTION_UPDATE_COVER and ACTION_UPDATE_STATE select a
     * branch in notifyAndroidAutoChange, while an intent carrying NOTIFY_INTENT_FILTER itself
     * matches neither branch and only makes sure the session exists and is active.
     */
    public static final String NOTIFY_INTENT_FILTER = "AndroidAutoNotifyIntentFilter";
    public static final String ACTION_UPDATE_COVER = "AndroidAutoIntentActionUpdateCover";
    public static final String ACTION_UPDATE_STATE = "AndroidAutoIntentActionUpdateState";

    /**
     * Compared case-insensitively with the android_auto_meta string resource in isAndroidAutoApp.
     */
    private static final String ANDROID_AUTO_PACKAGE = "com.google.android.gms.car.application";
    /**
     * Filled lazily by isAndroidAutoApp; null means not yet checked, and once set the value is
     * reused for the rest of the process.
     */
    private static Boolean sIsAndroidAuto = null;

    public static String sEmptyTextA = "";
    public static String sEmptyTextB = "";
    public static String sEmptyTextC = "";
    public static int sSelectedIndex = -1;

    /**
     * Podcasts grouped by series name, then by category name. Both levels are TreeMaps, so keys
     * come out sorted, which decides what counts as the first entry for artwork and for the
     * single-series shortcut. A successful categories fetch replaces the whole map; it starts
     * empty.
     */
    private static TreeMap<String, TreeMap<String, ArrayList<Podcast>>> sPodcastsByCategory = new TreeMap<>();

    /**
     * Media ID of the podcast that is playing. It is set when a podcast starts and cleared to null
     * when a live channel is chosen. While non-null it marks the current browse item and is copied
     * into the metadata and the playback-state extras.
     */
    public static String sCurrentPodcastMediaId = "";

    /**
     * Set to true in onBind; on API level 30 and above isCarMode returns this flag unchanged.
     */
    public static boolean sCarUiMode = false;

    /**
     * Busy flags that drop repeated skip commands: each is set before the work and cleared by a
     * delayed Runnable, so presses inside that window are ignored. This class only probes
     * playbackLock with a tryLock and unlock pair; a failed probe delays the next start by 1100
     * ms.
     */
    public Boolean channelSwitchBusy = false;
    public Boolean trackChangeBusy = false;
    public Lock playbackLock = new ReentrantLock();
    /**
     * Whether playback counted as running around a podcast change: playPodcast sets it to true,
     * and skipPodcastTrack sets it from the channel state before stopping.
     */
    public Boolean wasPlaying = false;

    /**
     * Created once by initMediaSession and released in onDestroy; null until the first car-mode
     * bind or the first notifyAndroidAutoChange.
     */
    private MediaSessionCompat mediaSession;
    /**
     * Lets onPlaybackStopped parse tags once per burst of calls; it is cleared 200 ms after each
     * run.
     */
    private Boolean metadataBusy = false;
    /**
     * Held by the metadata polling thread for its whole loop, so at most one polling loop runs at
     * a time.
     */
    public Lock metadataMonitorLock = new ReentrantLock();

    long retryDelayMs = 200; // Time to wait between retries (in milliseconds)
    /**
     * Created while the service is constructed, so it posts to that thread's looper; it carries
     * the waitForInitRunnable polling.
     */
    Handler handler = new Handler();

    /**
     * Stops the current stream and starts the given podcast. The start is immediate when
     * playbackLock is free, and delayed by 1100 ms when another thread holds it. The tryLock and
     * unlock pair only tests the lock and releases it at once, so this method neither waits on nor
     * blocks the holder.
     */
    private void playPodcast(Podcast podcast) {
        // Stop playback
        MyBass.instance.stop();
        wasPlaying = true;
        long delay = 1100;

        // Check if lock is available (primary delay mechanism)
        if (playbackLock.tryLock()) {
            playbackLock.unlock();
            delay = 0;  // Lock is free, no additional delay needed
        }

        // The no-argument Handler binds to the calling thread's looper, so startPodcast later runs
        // on that same thread, and the caller must have a looper.
        final Podcast finalPodcast = podcast;

        // Post playback task
        new Handler().postDelayed(() -> startPodcast(finalPodcast), delay);
    }

    /**
     * Registers a LocalBroadcastManager receiver that forwards every intent with a non-null action
     * to notifyAndroidAutoChange. Other parts of the app can therefore request a cover or state
     * refresh by broadcasting ACTION_UPDATE_COVER or ACTION_UPDATE_STATE.
     */
    private void registerAaReceiver() {
        Log.d(TAG, "registerAAReceiver");

        BroadcastReceiver mAAReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null) {
                    notifyAndroidAutoChange(action);
                }
            }
        };
        // Register the receiver to listen for the specific intent action
        IntentFilter filter = new IntentFilter(NOTIFY_INTENT_FILTER);
        filter.addAction(ACTION_UPDATE_COVER);
        filter.addAction(ACTION_UPDATE_STATE);

        LocalBroadcastManager.getInstance(this).registerReceiver(mAAReceiver, filter);
    }

    /**
     * Moves to a neighbouring live channel and starts its stream. It does nothing in podcast mode,
     * when the current view is not of type AudioLive, or when there is at most one live channel.
     * The current channel is found with equals over the live list; if it is not in the list,
     * nothing happens.
     */
    private void switchAudioLiveChannel(int index) {
        if (PlayFragment.isPodcastMode())
            return;

        if (!PlayFragment.currentAudioView.viewType.equals("AudioLive"))
            return;

        ArrayList<RadioView> audioLiveArray = RadioTelveniaApplication.getRadioResult().getAudioLiveList();
        if (audioLiveArray.size() <= 1)
            return;

        for (int i = 0; i < audioLiveArray.size(); i++) {
            if (PlayFragment.currentAudioView.equals(audioLiveArray.get(i))) {
                // If index is positive and we reach beyond the last channel, go to the first.
                // If index is negative and we reach before the first channel, go to the last.
                int newIndex = i + index;
                // Example with 4 channels: at i = 3 with index +1, newIndex is 4, past the last
                // slot 3, so it becomes 0. At i = 0 with index -1, newIndex is -1 and becomes 3.
                if (index > 0) {
                    // Next channel
                    if (newIndex > audioLiveArray.size() - 1) {
                        newIndex = 0;
                    }
                } else {
                    // Previous channel
                    if (newIndex < 0) {
                        newIndex = audioLiveArray.size() - 1;
                    }
                }

                // Proceed with switching the channel
                setCurrentRadio(audioLiveArray.get(newIndex));
                // setCurrentRadio has already pushed the new channel's names and cleared the song
                // state into the session. Any running stream is stopped here before playUrl opens
                // the new one.
                if (!MyBass.isStopped())
                    BASS.BASS_ChannelStop(MyBass.getActiveChannel());
                MyBass.instance.playUrl(audioLiveArray.get(newIndex).streamUrl, false);
                return;
            }
        }
    }

    /**
     * Builds framework MediaMetadata, converts it to MediaMetadataCompat for the session, then
     * refreshes the player notification. In podcast mode, a position of 0 adds the duration read
     * from getDurationMs, and sCurrentPodcastMediaId becomes the item's media ID.
     */
    private void updateMediaSessionMetadata(String title, String subtitle, String album, long position, long duration, long channel) {
        Log.d(TAG, "updateAAmediaSessionMetadata 1");

        // Prevent duplicate updates
        if (subtitle.equals(lastSubtitle) && title.equals(lastTitle)) {
            Log.d(TAG, "updateAAmediaSessionMetadata 2 not update");
            return;
        }
        lastSubtitle = subtitle;
        lastTitle = title;

        Log.d(TAG, "updateAAmediaSessionMetadata 3");

        MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, subtitle)
                .putString(MediaMetadata.METADATA_KEY_ALBUM, album);

        // Set a default bitmap if available
        if (PlayFragment.currentAudioView != null)
            PlayFragment.defaultCoverBitmap = PlayFragment.currentAudioView.getBitmapRadioCoverFromUrl();
        // Covers are reloaded on every call that passes the check above: the channel cover from
        // the current view, and the song cover from currentSong.coverurl. Each is stored back into
        // PlayFragment's static fields.
        if (PlayFragment.currentSong != null)
            PlayFragment.currentCoverBitmap = ImageUtils.downloadBitmap(PlayFragment.currentSong.coverurl);

        // The channel cover fills ART and DISPLAY_ICON. The album-art slot prefers the song cover
        // and falls back to the channel cover, so without a song cover all three keys show the
        // channel image.
        if (PlayFragment.defaultCoverBitmap != null) {
            metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ART, PlayFragment.defaultCoverBitmap).putBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON, PlayFragment.defaultCoverBitmap);
        }

        // Set album art
        if (PlayFragment.currentCoverBitmap != null) {
            metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, PlayFragment.currentCoverBitmap);
        } else if (PlayFragment.defaultCoverBitmap != null) {
            metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, PlayFragment.defaultCoverBitmap);
        }

        if (PlayFragment.isPodcastMode()) {
            // Put duration
            if (position == 0)
                metadataBuilder.putLong(MediaMetadata.METADATA_KEY_DURATION, getDurationMs());

            Log.d(TAG, "mCurrentPodcastMediaId 1 " + sCurrentPodcastMediaId);
            if (sCurrentPodcastMediaId != null)
                metadataBuilder.putString(MediaMetadata.METADATA_KEY_MEDIA_ID, sCurrentPodcastMediaId);
        }

        // Update the media session metadata
        mediaSession.setMetadata(MediaMetadataCompat.fromMediaMetadata(metadataBuilder.build()));

        // Show notification
        MyBass.instance.showNotification();
    }

    /**
     * Reads the BASS channel state and publishes a matching PlaybackState at the given position.
     * Values 0 and 3 map to paused with speed 0; any other value maps to playing at speed 1.0.
     */
    private void updatePlaybackState(long position) {
        try {
            Log.d(TAG, "updateAAmediaSessionPlaybackState 1");

            int isActive = BASS.BASS_ChannelIsActive(PlayFragment.getBassChannel());
            int state = (isActive == 0 || isActive == 3) ? PlaybackState.STATE_PAUSED : PlaybackState.STATE_PLAYING;

            // Skip actions only for podcasts or when there is more than one channel
            long actions = (PlayFragment.isPodcastMode() || RadioTelveniaApplication.getRadioResult().getAudioLiveList().size() > 1) ? PlaybackStateCompat.ACTION_PLAY |
                    PlaybackStateCompat.ACTION_PAUSE |
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    :
                    PlaybackStateCompat.ACTION_PLAY |
                            PlaybackStateCompat.ACTION_PAUSE;

            // Skip actions are offered in podcast mode or when more than one live channel exists,
            // which are the cases where the skip handlers change something. With a single live
            // channel only play and pause are offered.
            PlaybackState.Builder stateBuilder = new PlaybackState.Builder()
                    .setActions(actions);

            if (PlaybackState.STATE_PAUSED == state) {
                stateBuilder.setState(PlaybackState.STATE_PAUSED, position, 0);
                Log.d(TAG, "updateAAmediaSessionPlaybackState 2a STATE_PAUSED");
            } else {
                stateBuilder.setState(PlaybackState.STATE_PLAYING, position, 1.0f);
                Log.d(TAG, "updateAAmediaSessionPlaybackState 2b STATE_PLAYING");
            }

            // The media ID is put in the state extras so the client can tell which item is
            // current. After playAudioChannel or the live branch of onPlayFromMediaId clears it to
            // null, no extras are set.
            if (sCurrentPodcastMediaId != null) {
                // Set the current media ID in the PlaybackState's extras
                Bundle extras = new Bundle();
                Log.d(TAG, "mCurrentPodcastMediaId 2 " + sCurrentPodcastMediaId);
                extras.putString(
                        "androidx.media.PlaybackStateCompat.Extras.KEY_MEDIA_ID",
                        sCurrentPodcastMediaId
                );

                stateBuilder.setExtras(extras);
            }
            // Update session with new playback state
            mediaSession.setPlaybackState(PlaybackStateCompat.fromPlaybackState(stateBuilder.build()));
        } catch (NullPointerException e) {
            // Any NullPointerException above, for instance from a session that has not been
            // created yet, skips the update with only a log line.
            Log.d(TAG, e.toString());
        }
    }

    private static final long CACHE_DURATION_MS = 60 * 60 * 1000; // 1 hour

    /**
     * Uptime in ms at which the last categories request was issued, not when one succeeded. The
     * cache check also requires a non-empty map, so a failed first request is retried on the next
     * call.
     */
    private static Long sLastPodcastFetchTime = null;

    /**
     * Requests the podcast category tree from the podcast view's URL and replaces
     * sPodcastsByCategory when the response parses; a parse failure keeps the old map. With
     * isOnline false, a non-empty map younger than an hour is reused. Example: last fetch at
     * uptime 1,000,000 ms and a call at 4,000,000 ms gives 4,000,000 <= 4,600,000, so it returns
     * early. With isOnline true, a request is made whenever the podcast view has a URL.
     */
    private void fetchMainPodcastCategories(Boolean isOnline) {
        // Define Volley response listeners
        Response.Listener<JSONObject> onGetCategoriesResponseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    sPodcastsByCategory = Podcast.podcastMainCategoryMapFromJsonObject(response);
                } catch (JSONException | IllegalStateException e) {
                    Log.e(TAG, e.toString());
                }
            }
        };

        Response.ErrorListener onGetCategoriesErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.d(TAG, getString(R.string.connection_error_msg) + error.toString());
                } catch (NullPointerException | IllegalStateException e) {
                    Log.e(TAG, e.toString());
                }
            }
        };

        // SystemClock.uptimeMillis does not advance during deep sleep, so the one-hour window
        // counts awake time only.
        long currentTime = SystemClock.uptimeMillis();
        // Use cached data if it's valid and fresh
        if (!sPodcastsByCategory.isEmpty() && !isOnline && sLastPodcastFetchTime != null && currentTime <= sLastPodcastFetchTime + CACHE_DURATION_MS) {
            return;
        }
        sLastPodcastFetchTime = currentTime;

        // Trigger data fetch
        RadioView podcastView = RadioTelveniaApplication.getRadioResult().getPodcastView();
        if (podcastView != null && podcastView.url != null) {
            // Trigger Volley request
            Log.d(TAG, "volleyGetMainPodcastCategories GetUrl " + podcastView.url);
            RadioTelveniaApplication.fetchJson(podcastView.url,
                    onGetCategoriesResponseListener,
                    onGetCategoriesErrorListener);
        }
    }

    /**
     * Requests the current view's metadata provider URL. The JSON goes to metadataResponseListener
     * and failures to the shared errorListener. The polling thread from startMetadataMonitoring
     * calls this every 15 seconds.
     */
    private void fetchMetadataProvider() {
        try {
            // Fetch only if the current view has a metadata provider.
            if (PlayFragment.currentAudioView != null &&
                    PlayFragment.currentAudioView.metadataProvider != null &&
                    !PlayFragment.currentAudioView.metadataProvider.equals("")) {
                // We have a metadata provider, so the fetch is needed.
            } else {
                // We enter this block if metadataProvider is NULL, an empty String, or the currentAudioView is NULL.
                return; // Exit early as no fetch is necessary.
            }

            String mUrl = PlayFragment.currentAudioView.metadataProvider;
            Log.d(TAG, "volleyGetMetadataProvider GetUrl " + mUrl);

            // Volley request with GET method
            RadioTelveniaApplication.fetchJson(mUrl,
                    metadataResponseListener,
                    errorListener);
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Looks up a cover for a song the metadata provider returned without one. It queries the
     * song-info URL built from artist, title and station ID, then passes the provider's original
     * JSON with the found cover URL to handleSongInfoWithCover. The text therefore comes from the
     * provider and only the cover from the lookup. With no current view, no request is made.
     */
    private void fetchSongCover(String artist, String title, final JSONObject songInfo) {
        Response.Listener<JSONObject> onGetSongResponseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Song mSong_ = Song.getSongInfoFromJsonObject(response, false);
                    Log.d(TAG, "volleyGetSongCover 5 song_.coverurl " + mSong_.coverurl);

                    handleSongInfoWithCover(songInfo, mSong_.coverurl);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        };
        try {
            Log.d(TAG, "volleyGetSongCover 4 ");
            if (PlayFragment.currentAudioView != null) {
                String inondaStationId = PlayFragment.currentAudioView.inondaStationId; // Getting the station ID.
                RadioTelveniaApplication.fetchJson(RadioUrlBuilder.getSongInfoUrl(artist, title, inondaStationId),
                        onGetSongResponseListener,
                        errorListener);
            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Non-forced lookup: skipped when artist and title equal the current song's.
     */
    private void fetchSongInfo(final String artistParam, final String titleParam) {
        fetchSongInfoForced(artistParam, titleParam, false);
    }

    /**
     * Queries the song-info URL for the parsed artist and title and hands the response to
     * handleSongInfo; a failed request clears currentSong. Unless forceUpdate is true, an
     * unchanged artist and title pair makes no request, so repeated stream tags do not trigger
     * refetches.
     */
    private void fetchSongInfoForced(String artist, String title, boolean forceUpdate) {
        // Define Volley responseListener
        Response.Listener<JSONObject> onGetSongResponseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleSongInfo(response);
            }
        };

        Response.ErrorListener onGetSongRequestErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.d(TAG, getString(R.string.connection_error_msg) + " " + error.toString());
                    PlayFragment.currentSong = null;
                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                }
            }
        };

        // Check if the song is already the same.
        if (PlayFragment.currentSong != null && artist.equals(PlayFragment.currentSong.artist) && title.equals(PlayFragment.currentSong.title) && !forceUpdate) {
            Log.d(TAG, "volleyGetSongInfo song doesn't change");
            return;
        }

        // Build the URL using the song parameters and the station ID
        String inondaStationId = PlayFragment.currentAudioView.inondaStationId; // Getting the station ID.
        // currentAudioView must be non-null here, because its station ID is part of the lookup
        // URL.
        String mUrl = RadioUrlBuilder.getSongInfoUrl(artist, title, inondaStationId);
        Log.d(TAG, "volleyGetSongInfo GetUrl " + mUrl);

        // Trigger the Volley request with the URL
        RadioTelveniaApplication.fetchJson(mUrl, onGetSongResponseListener, onGetSongRequestErrorListener);
    }

    /**
     * True when the android_auto_meta string equals ANDROID_AUTO_PACKAGE and the device is not a
     * TV. The answer is cached in sIsAndroidAuto after the first call.
     */
    private static boolean isAndroidAutoApp(Context context) {
        if (sIsAndroidAuto == null) {
            sIsAndroidAuto = context.getString(R.string.android_auto_meta)
                    .equalsIgnoreCase(ANDROID_AUTO_PACKAGE) && !MainActivity.isTvDevice();
        }
        return sIsAndroidAuto;
    }

    /**
     * On API level 30 and above this returns sCarUiMode, which onBind sets to true. Below that it
     * requires isAndroidAutoApp and a UiModeManager mode type of UI_MODE_TYPE_CAR. A
     * NullPointerException, such as a missing UiModeManager, yields false.
     */
    public static boolean isCarMode(Context context) {
        if (Build.VERSION.SDK_INT >= 30) { // Build.VERSION_CODES.R == 30
            Log.d(TAG, "IsCarUiMode " + sCarUiMode);
            return sCarUiMode;
        } else {
            try {
                if (isAndroidAutoApp(context)) {
                    UiModeManager uiModeManager = (UiModeManager) context.getSystemService(UI_MODE_SERVICE);
                    if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR) {
                        Log.d(TAG, "Running in Car mode");
                        return true;
                    }
                }
                Log.d(TAG, "NOT Running on a Car mode");
                return false;
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
                return false;
            }
        }
    }

    /**
     * Posts to the main thread and calls onPauseRequested only if the channel state read there
     * still equals initialIsActive. onPauseRequested toggles between stop or pause and replay. If
     * the player changed state between the press and the posted run, the press is dropped rather
     * than reversing a change the player already made.
     */
    private void togglePlayPauseIfUnchanged(final int initialIsActive) {
        try {
            Log.d(TAG, "aaOnClickPlayPause 2 ");
            // Ensure UI actions are performed on the main thread
            android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "aaOnClickPlayPause 3 ");

                    // Re-check the audio state for changes
                    int updatedIsActive = BASS.BASS_ChannelIsActive(PlayFragment.getBassChannel());

                    // If active state has changed, don't continue
                    if (updatedIsActive != initialIsActive) {
                        return; // State has changed, don't proceed.
                    }
                    Log.d(TAG, "aaOnClickPlayPause 4 " + initialIsActive);

                    // State has not changed; resume play or pause as needed
                    onPauseRequested();
                }
            });
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Acts when the channel is active or while MyBass.paused is set. setBuffering sets that
     * flag, so a pause during buffering also stops.
     */
    private void onAaPause() {
        int isActive = BASS.BASS_ChannelIsActive(PlayFragment.getBassChannel());
        Log.d(TAG, "aaOnPause 1 " + isActive);

        if ((isActive != 0 && isActive != 3) || MyBass.paused) {
            Log.d(TAG, "aaOnPause 2 " + isActive);

            // The session is deactivated before the toggle; onAaPlay reactivates it.
            mediaSession.setActive(false);
            togglePlayPauseIfUnchanged(isActive);
        }
    }

    /**
     * Acts only when the channel reads 0 or 3. It reactivates the session if a pause deactivated
     * it, and the toggle then replays. If MyBass.paused is still true, for example after
     * setBuffering, onPauseRequested takes its stop branch instead.
     */
    private void onAaPlay() {
        // Check the current active state
        int isActive = BASS.BASS_ChannelIsActive(PlayFragment.getBassChannel());
        Log.d(TAG, "aaOnPlay 1 " + isActive + " isPlayerStarting " + MyBass.paused);

        if (isActive == 0 || isActive == 3
        ) {
            Log.d(TAG, "aaOnPlay 2 ");
            if (!mediaSession.isActive()) {
                Log.d(TAG, "aaOnPlay 3 ");
                mediaSession.setActive(true);
            }
            togglePlayPauseIfUnchanged(isActive);
        }
    }

    /**
     * Title and subtitle of the last published metadata, which updateMediaSessionMetadata uses to
     * skip repeats. Both start null, so the first call never matches.
     */
    String lastSubtitle;
    String lastTitle;

    /**
     * Single entry point for session refreshes from broadcasts, player callbacks and playback
     * changes. It creates the session if needed and reactivates it, so any refresh after a pause
     * sets the session active again.
     */
    private void notifyAndroidAutoChange(String intentAction) {
        Log.d(TAG, "androidAutoNotifyChange 1");
        if (mediaSession == null) {
            Log.d(TAG, "androidAutoNotifyChange 2");

            initMediaSession();
        }
        if (mediaSession == null)
            return;

        if (!mediaSession.isActive()) {
            Log.d(TAG, "androidAutoNotifyChange 3");
            mediaSession.setActive(true);
        }

        // cover update
        if (intentAction.equals(ACTION_UPDATE_COVER)) {
            // With a song, the title is its song title and the subtitle its artist; without one,
            // the channel's slogan and display name are used. The album line is the display name,
            // or the base radio name when the display name is empty.
            String subTitle = (PlayFragment.currentSong != null) ? PlayFragment.currentSong.artist : PlayFragment.displayedArtist;
            String interpreter = (PlayFragment.currentSong != null) ? PlayFragment.currentSong.title : PlayFragment.defaultSlogan;
            String channelName = "";

            try {
                channelName = !PlayFragment.displayedArtist.equals("") ? PlayFragment.displayedArtist : RadioTelveniaApplication.getRadioResult().getBaseRadioName();
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }

            // Update the MediaSession metadata
            updateMediaSessionMetadata(interpreter, subTitle, channelName, 0, -1, 0);
        }
        // state update
        else if (intentAction.equals(ACTION_UPDATE_STATE)) {
            // Update the playback state
            updatePlaybackState(getPositionMs());
        }
    }

    private Boolean hasMainActivity() {
        return MainActivity.getInstance() != null;
    }

    /**
     * Builds a folder item whose extras carry content-style hints for the browsing client. The
     * browsable hint is always 1. The playable hint is 2 only for the channels folder when there
     * are at most three live channels, and 1 otherwise: with 3 channels the channels folder gets
     * 2, with 4 it gets 1.
     */
    private MediaBrowserCompat.MediaItem createBrowsableItem(
            String mediaId, String folderTitle, Uri albumArtUri) {
        MediaDescriptionCompat.Builder description =
                new MediaDescriptionCompat.Builder()
                        .setMediaId(mediaId)
                        .setTitle(folderTitle)
                        .setIconUri(albumArtUri);

        Bundle extras = new Bundle();
        extras.putInt(
                "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT",
                1);
        extras.putInt(
                "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT",
                (mediaId.equals("radioxdevel_channels_id")
                        && RadioTelveniaApplication.getRadioResult().getAudioLiveList().size() <= 3) ? 2 :
                        1);
        description.setExtras(extras);
        return new MediaBrowserCompat.MediaItem(description.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    /**
     * Builds a playable podcast item. The extras bundle, holding the playable hint and the
     * current-item markers, is attached only when mediaId equals sCurrentPodcastMediaId; other
     * items carry no extras.
     */
    private MediaBrowserCompat.MediaItem createPlayableItem(String mediaId, String channleName, String subTitle, Uri albumArtUri) {

        MediaDescriptionCompat.Builder description =
                new MediaDescriptionCompat.Builder()
                        .setMediaId(mediaId)
                        .setTitle(channleName)
                        .setSubtitle(subTitle)
                        .setDescription(subTitle)
                        .setIconUri(albumArtUri);

        Bundle extras = new Bundle();
        // Set the content style for items
        extras.putInt(
                "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT",
                2);
        // Mark the current playing item
        if (mediaId.equals(sCurrentPodcastMediaId)) {
            extras.putLong("android.media.IS_EXPLICIT", 1);
            extras.putInt("android.media.extra.PLAYBACK_STATUS", 1);
            description.setExtras(extras);
        }

        // Create the MediaItem
        return new MediaBrowserCompat.MediaItem(description.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /**
     * Returns a new list without entries whose type contains the substring "video", keeping the
     * original order: a type of "video/mp4" is dropped and "audio/mpeg" kept. onPlayFromMediaId
     * applies its index to this filtered list.
     */
    private ArrayList<Podcast> filterOutVideos(ArrayList<Podcast> podcastArray) {
        ArrayList<Podcast> filteredArray = new ArrayList<>();

        for (Podcast podcast : podcastArray) {
            if (!podcast.type.contains("video")) {
                filteredArray.add(podcast);
            }
        }
        return filteredArray;
    }

    /**
     * The media ID of each channel is its position in the live list as a string. onPlayFromMediaId parses it back
     * into that position, so the list order must not change between browsing and playing. A null
     * midway returns the items built so far.
     */
    public static List<MediaBrowserCompat.MediaItem> getAudioLiveChannelItems() {
        // Create a new list of MediaItems to hold the audio channels.
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        // Each browse of the channels folder calls getBitmapRadioCoverFromUrl once per channel.
        try {
            // Retrieve the list of live audio RadioViews. Each RadioView object contains
            // information about a specific audio channel.
            ArrayList<RadioView> audioLiveChannels = RadioTelveniaApplication.getRadioResult().getAudioLiveList();

            // Loop through the list of audio channels and create a MediaItem for each one.
            for (int i = 0; i < audioLiveChannels.size(); i++) {
                // The media ID is the channel index; the artist is left empty for live streams.
                MediaDescriptionCompat description = new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(i))
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "")
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, audioLiveChannels.get(i).viewTitle)
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, audioLiveChannels.get(i).getBitmapRadioCoverFromUrl())
                        .build()
                        .getDescription();

                // Add the media item to the list.
                mediaItems.add(
                        new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }

        // Return the list of live audio channel media items.
        return mediaItems;
    }

    /**
     * Creates the session only once, because the browser service accepts a session token a single
     * time and a second setSessionToken would throw. The callback routes transport commands to
     * MediaSessionCallback, and the session starts active.
     */
    private void initMediaSession() {
        Log.d(TAG, "initAndroidAutoMediaSession 1");

        if (mediaSession == null) {
            Log.d(TAG, "initAndroidAutoMediaSession 2");

            // Create a new media session
            mediaSession = new MediaSessionCompat(this, this.getPackageName() + ".aaservice");

            // Set the token to enable communication between the media session and the controller
            setSessionToken(mediaSession.getSessionToken());

            mediaSession.setCallback(new MediaSessionCallback());

            // Set the flags to handle media buttons and transport controls
            mediaSession.setFlags(
                    MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

            mediaSession.setActive(true);
        }
    }

    /**
     * Makes the podcast current, records its media ID, opens its media URL and replays it.
     * Clearing currentAudioView drops the live channel, so the metadata polling loop, which needs
     * a current view, ends at its next check.
     */
    private static void startPodcast(Podcast podcast) {
        RadioTelveniaApplication.currentPodcast = podcast;
        sCurrentPodcastMediaId = podcast.mediaId;

        MyBass.instance.setUrlStream(RadioTelveniaApplication.currentPodcast.media);
        MyBass.instance.replay();
        PlayFragment.currentAudioView = null;
    }

    /**
     * Turns the current podcast into a Song and publishes it through the cover path. Its artist is
     * the category name, or the generic podcast string when that name is empty; its title is the
     * episode title and its cover the podcast image. RadioTelveniaApplication.currentPodcast must
     * be set.
     */
    private void updatePodcastCover() {
        PlayFragment.currentSong = Song.Builder
                .create(!RadioTelveniaApplication.currentPodcast.categoryName.equals("") ? RadioTelveniaApplication.currentPodcast.categoryName : getString(R.string.podcast), RadioTelveniaApplication.currentPodcast.title)
                .addCoverurl(RadioTelveniaApplication.currentPodcast.image)
                .build();
        notifyAndroidAutoChange(ACTION_UPDATE_COVER);
    }

    /**
     * Stops playback, then after delay adds stepOrIndex to the podcast index with wrap-around and
     * starts that episode. Example with 5 episodes: index 4 with step +1 gives 5, past slot 4, so
     * 0; index 0 with step -1 gives -1, so 4. Nothing happens when no podcast list is set at call
     * time.
     */
    private void skipPodcastTrack(final int stepOrIndex, boolean isIndexed, long delay) {
        if (PodcastDetailsFragment.podcastList != null) {
            int isActive = BASS.BASS_ChannelIsActive(MyBass.getActiveChannel());
            wasPlaying = (isActive == BASS.BASS_ACTIVE_PLAYING);

            MyBass.instance.stop();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PodcastDetailsFragment.podcastIndex += stepOrIndex;

                    // Wrap around at both ends of the list
                    if (PodcastDetailsFragment.podcastIndex > PodcastDetailsFragment.podcastList.size() - 1) {
                        PodcastDetailsFragment.podcastIndex = 0;
                    }
                    if (PodcastDetailsFragment.podcastIndex < 0) {
                        PodcastDetailsFragment.podcastIndex = PodcastDetailsFragment.podcastList.size() - 1;
                    }

                    RadioTelveniaApplication.currentPodcast = PodcastDetailsFragment.podcastList.get(PodcastDetailsFragment.podcastIndex);
                    sCurrentPodcastMediaId = RadioTelveniaApplication.currentPodcast.mediaId;

                    MyBass.instance.setUrlStream(RadioTelveniaApplication.currentPodcast.media);
                    MyBass.instance.replay();
                }
            }, delay);
        }
    }

    /**
     * Same as handleSongInfoWithCover with no cover override, so the cover parsed from the JSON is
     * kept.
     */
    private void handleSongInfo(JSONObject progRespString) {
        handleSongInfoWithCover(progRespString, null);
    }

    /**
     * Parses a song from JSON, passing true as the second argument when the current view has a
     * metadata provider. The song becomes currentSong, with the given cover URL when one is
     * supplied. The finally block always publishes the cover, so a failed parse still refreshes
     * the session, with currentSong null and the channel's name and slogan shown.
     */
    private void handleSongInfoWithCover(JSONObject progRespString, String coverUrl) {
        try {
            // A metadata provider determines the metadata source.
            boolean isAutotag = !PlayFragment.currentAudioView.metadataProvider.equals("");
            Song mSong = Song.getSongInfoFromJsonObject(progRespString, isAutotag);

            PlayFragment.currentSong = (coverUrl != null) ? mSong.setCoverUrl(coverUrl) : mSong;
        } catch (NullPointerException | JSONException e) {
            // Log any exceptions that occur during the song info retrieval
            Log.e(TAG, e.toString());
            // Reset currentSong to null since an error occurred
            PlayFragment.currentSong = null;
        } finally {
            // Notify Android Auto of the new cover art
            notifyAndroidAutoChange(ACTION_UPDATE_COVER);
        }
    }

    /**
     * Polls every retryDelayMs (200 ms) until the app's data fetch finishes. On DONE it logs a
     * connect event, selects the first live channel without starting its stream, and publishes
     * cover and state. On ERROR it ends the process with System.exit(0); any other status
     * reschedules it.
     */
    Runnable waitForInitRunnable = new Runnable() {
        @Override
        public void run() {
            if (RadioTelveniaApplication.fetchStatus == RadioTelveniaApplication.FetchStatus.DONE) {
                Log.d(TAG, "Waiting for initialization 3 " + RadioTelveniaApplication.fetchStatus);

                RadioTelveniaApplication.logEvent("ANDROID_AUTO_connect");

                setCurrentRadio(RadioTelveniaApplication.getRadioResult().getAudioLiveList().get(0));
                notifyAndroidAutoChange(ACTION_UPDATE_COVER);
                notifyAndroidAutoChange(ACTION_UPDATE_STATE);
            } else {
                if (RadioTelveniaApplication.fetchStatus == RadioTelveniaApplication.FetchStatus.ERROR) {
                    System.exit(0);
                } else {
                    Log.d(TAG, "Waiting for initialization 2 " + RadioTelveniaApplication.fetchStatus);
                    handler.postDelayed(waitForInitRunnable, retryDelayMs);
                }
            }
        }
    };

    /**
     * Shared error listener for metadata-provider and cover requests. It only logs, so a failed
     * request leaves currentSong as it was.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                Log.d(TAG, getString(R.string.connection_error_msg) + " " + error.toString());
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    };

    /**
     * Handles metadata-provider JSON. With a provider set, the response is parsed once to check
     * its cover: an empty cover URL triggers fetchSongCover, which later merges a looked-up cover,
     * and otherwise the response is handled as is. Without a provider, the response goes straight
     * to handleSongInfo.
     */
    private Response.Listener<JSONObject> metadataResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                if (PlayFragment.currentAudioView != null && !PlayFragment.currentAudioView.metadataProvider.equals("")) {
                    try {
                        Song mSong = Song.getSongInfoFromJsonObject(response, true);
                        if (mSong != null && mSong.coverurl.equals("")) {
                            fetchSongCover(mSong.artist, mSong.title, response);
                        } else {
                            handleSongInfo(response);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                } else {
                    handleSongInfo(response);
                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }

    };

    /**
     * Makes the channel current and resets song and podcast state, including the podcast list and
     * index, so later skips and metadata start fresh. It changes only state and the session cover,
     * not any stream. A null channel is ignored.
     */
    public void setCurrentRadio(RadioView audioLiveView) {
        if (audioLiveView == null)
            return;
        PlayFragment.currentAudioView = audioLiveView;

        PlayFragment.displayedArtist = audioLiveView.viewTitle;
        PlayFragment.defaultSlogan = audioLiveView.claim;
        PlayFragment.currentSong = null;
        PlayFragment.currentCoverBitmap = null;

        RadioTelveniaApplication.currentPodcast = null;
        PodcastDetailsFragment.podcastList = null;
        PodcastDetailsFragment.podcastIndex = 0;

        notifyAndroidAutoChange(ACTION_UPDATE_COVER);
    }

    /**
     * Starts a background thread that calls fetchMetadataProvider every 15 seconds, as long as the
     * current view has a metadata provider and the active channel reports state 1. Without a
     * provider, no thread is started.
     */
    public void startMetadataMonitoring() {
        String metadataProvider;
        if (PlayFragment.currentAudioView != null)
            metadataProvider = PlayFragment.currentAudioView.metadataProvider;
        else
            metadataProvider = "";

        Log.d(TAG, "startMetadataProviderMonitoring 1 " + metadataProvider);

        if (metadataProvider.equals(""))
            return; // Return if metadata provider does not exist.
        Log.d(TAG, "startMetadataProviderMonitoring 2");

        Runnable updater = new Runnable() {
            @Override
            public void run() {
                // Return if a monitoring thread is already running.
                if (metadataMonitorLock.tryLock()) {
                    // A second start finds the lock held and exits at once. The unlock sits in
                    // finally on the same thread, because a ReentrantLock must be released by the
                    // thread that owns it.
                    try {
                        do {
                            // Both conditions are re-checked each round, because a podcast start
                            // (which clears currentAudioView) or a channel without a provider may
                            // arrive while the thread sleeps.
                            if (PlayFragment.currentAudioView == null) {
                                break;
                            }
                            if (PlayFragment.currentAudioView.metadataProvider == null || PlayFragment.currentAudioView.metadataProvider.equals("")) {
                                break; // No metadata provider.
                            }

                            // Fetch metadata information.
                            fetchMetadataProvider();
                            // The sleep comes before the state check in the while condition, so
                            // each start makes at least one request, and the loop can outlive the
                            // stream by up to 15 seconds.
                            try {
                                Thread.sleep(1000 * 15); // Sleep for 15 seconds.
                            } catch (InterruptedException e) {
                                Log.e(TAG, e.toString());
                            }
                            // Continue as long as the stream is playing.
                        } while (BASS.BASS_ChannelIsActive(MyBass.getActiveChannel()) == 1);
                    } finally {
                        // Unlock after the loop ends
                        metadataMonitorLock.unlock();
                    }
                }
            }
        };
        new Thread(updater).start(); // Start the new thread for monitoring.
    }

    // Implement the MyBass.PlayerCallback methods
    @Override
    public void onPlayStarted() {
        // In podcast mode, the episode's cover and titles are published from the main thread once
        // playback starts.
        if (PlayFragment.isPodcastMode()) {
            android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
            mainHandler.post(() -> updatePodcastCover());
        }
    }

    @Override
    public void onInit(int current) {
    }

    @Override
    public void onErrorMessage(String text) {

    }

    @Override
    public void onPlaybackReady() {
        // Publishes the current state on the main thread and clears MyBass.started and
        // MyBass.paused, which setBuffering had set. Clearing paused lets the next play press take
        // the replay path of onPauseRequested.
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "setPlayGraphic");

                notifyAndroidAutoChange(ACTION_UPDATE_STATE);
                MyBass.started = false;
                MyBass.paused = false;
            }
        });
    }

    @Override
    public void onPlaybackStopped() {
        // Parses song details from the active stream's tags and looks the song up through
        // fetchSongInfo. It returns early for channels with a metadata provider, whose song data
        // comes from the polling thread, and for channels with metadata disabled.
        if (PlayFragment.currentAudioView != null && !PlayFragment.currentAudioView.metadataProvider.equals("")) {
            return;
        }
        Log.d(TAG, "dometa 2");

        if (PlayFragment.currentAudioView != null && !PlayFragment.currentAudioView.metadataEnabled) {
            Log.d(TAG, "dometa 2a return");
            return;
        }

        // Calls arriving within 200 ms of a run are dropped; the delayed Runnable at the end
        // clears the flag.
        if (metadataBusy == true) {
            Log.d(TAG, "dometa 2b return");
            return;
        }
        metadataBusy = true;
        String[] tags2 = null;
        String displayStr = null;
        String displayStr2 = null;

        // Tag sources are tried in order: stream metadata, then OGG comments, then the third tag
        // type. Only the first one present is used.
        String lastMeta = (String) BASS.BASS_ChannelGetTags(MyBass.getActiveChannel(),
                BASS.BASS_TAG_META);

        if (lastMeta != null) {
            Log.d(TAG, "dometa 2a meta " + lastMeta);
            int artistStartIndex = lastMeta.indexOf("StreamTitle='");
            if (artistStartIndex >= 0) {
                try {
                    // Skip past "StreamTitle='"
                    artistStartIndex += "StreamTitle='".length();
                    String subMeta = lastMeta.substring(artistStartIndex);
                    // Some streams send the metadata as '<artist>~<title>~...'
                    String[] metaParts = subMeta.split("~");
                    // Example: for StreamTitle='A~B~C'; the split gives three parts, so the artist
                    // is A and the title B. With fewer than three parts, the hyphen or plain
                    // branch runs instead.
                    if (metaParts.length > 2) {
                        displayStr2 = metaParts[0];
                        displayStr = metaParts[1];
                        Log.d(TAG, "dometa 2b meta " + displayStr2 + " " + displayStr);
                    } else if (lastMeta.contains("-")) {
                        // '<artist> - <title>'
                        displayStr2 = lastMeta.substring(artistStartIndex,
                                lastMeta.indexOf("-", artistStartIndex)).trim();
                        // The title starts after the first '-' anywhere in lastMeta and ends at
                        // the next "';". Example: StreamTitle='Some Artist - Some Song'; gives
                        // artist "Some Artist" and title "Some Song".
                        displayStr = lastMeta.substring(lastMeta.indexOf("-") + 1,
                                lastMeta.indexOf("';", artistStartIndex)).trim();
                        Log.d(TAG, "dometa 2c meta " + displayStr2 + " " + displayStr);
                    } else {
                        // Without '~' parts or a hyphen, the whole title text is taken as the
                        // artist and the channel slogan as the title; an empty artist falls back
                        // to the channel display name.
                        displayStr2 = lastMeta.substring(artistStartIndex,
                                lastMeta.indexOf("';", artistStartIndex)).trim();
                        if (displayStr2.equals(""))
                            displayStr2 = PlayFragment.displayedArtist;
                        displayStr = PlayFragment.defaultSlogan;
                        Log.d(TAG, "dometa 2d meta " + displayStr2 + " " + displayStr);
                    }
                } catch (StringIndexOutOfBoundsException e) {
                    // A malformed tag, such as one with no "';" terminator, lands here and falls
                    // back to the channel name and slogan.
                    displayStr2 = PlayFragment.displayedArtist;
                    displayStr = PlayFragment.defaultSlogan;
                    Log.e(TAG, e.toString());
                }

                // unescapeHtml4 turns entities such as &amp; into plain characters before the
                // empty check and the lookup.
                displayStr2 = StringEscapeUtils.unescapeHtml4(displayStr2);

                displayStr = StringEscapeUtils.unescapeHtml4(displayStr);

                // Fall back to the channel defaults when both are empty.
                if (displayStr2.isEmpty() && displayStr.isEmpty()) {
                    displayStr2 = PlayFragment.displayedArtist;
                    displayStr = PlayFragment.defaultSlogan;
                }
            } else {
                // Not a "StreamTitle="-style metadata.
                displayStr = PlayFragment.defaultSlogan;
                displayStr2 = PlayFragment.displayedArtist;
            }
            fetchSongInfo(displayStr2, displayStr);
        } else {
            tags2 = (String[]) BASS.BASS_ChannelGetTags(MyBass.getActiveChannel(), BASS.BASS_TAG_OGG);
            if (tags2 != null) {
                // Show Artist and Title, if our decoder provides 'em.
                String artist = null;
                String title = null;
                for (String tag : tags2
                ) {
                    // Keys match case-insensitively, so "ARTIST=Foo" gives "Foo"; a later tag with
                    // the same key overwrites an earlier one.
                    if (tag.regionMatches(true, 0, "artist=", 0, 7)) artist = tag.substring(7);
                    else if (tag.regionMatches(true, 0, "title=", 0, 6)) title = tag.substring(6);
                }
                if (title != null) title = StringEscapeUtils.unescapeHtml4(title);
                else title = PlayFragment.defaultSlogan;
                if (artist != null) artist = StringEscapeUtils.unescapeHtml4(artist);
                else artist = PlayFragment.displayedArtist;
                fetchSongInfo(artist, title);
            } else {
                // Try the remaining tag format: the title follows the first comma.
                String tagText = (String) BASS.BASS_ChannelGetTags(MyBass.getActiveChannel(),
                        81920);
                if (tagText != null) {
                    // Example: "Foo,Bar Baz" gives the title "Bar Baz", with the channel display
                    // name as artist. A comma at position 0, or no comma, publishes nothing.
                    int pos = tagText.indexOf(',');
                    if (pos > 0) {
                        String title = StringEscapeUtils.unescapeHtml4(tagText.substring(pos + 1));
                        fetchSongInfo(PlayFragment.displayedArtist, title);
                    }
                }
            }
        }
        // metadataBusy is reset even when no tags were found, so the next call can parse again
        // after 200 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                metadataBusy = false;
            }
        }, 200);
    }

    @Override
    public void onPlaybackStarted() {
        // Publishes the podcast cover if needed, then starts provider polling.
        // startMetadataMonitoring returns when the channel has no provider, and its lock keeps
        // repeated starts from running parallel loops.
        this.onPlayStarted();

        startMetadataMonitoring();
    }

    @Override
    public void setBuffering(Boolean inbuffering) {
        // Publishes the state, then sets MyBass.started and MyBass.paused to true on the main
        // thread. While paused is true, onAaPause and onPauseRequested treat the player as running
        // and stop it.
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "setBufferingGraphic");
                notifyAndroidAutoChange(ACTION_UPDATE_STATE);
                MyBass.started = true;
                MyBass.paused = true;
            }
        });

    }

    @Override
    public void onPauseRequested() {
        // Toggle used by both play and pause presses, run on the main thread. A running channel,
        // or any channel while MyBass.paused is set, is paused for podcasts and stopped for live
        // streams. Otherwise paused is set to true before replay, so a second press during
        // start-up stops it again.
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                int isActive = BASS.BASS_ChannelIsActive(MyBass.getActiveChannel());
                Log.d(TAG, "play step 0 isActive " + isActive);

                if ((isActive != 0 && isActive != 3) || MyBass.paused) {
                    Log.d(TAG, "play step 2 stopMusic");
                    if (PlayFragment.isPodcastMode()) {
                        Log.d(TAG, "playMusic pauseMusic");
                        MyBass.instance.pause();
                    } else {
                        Log.d(TAG, "playMusic stopMusic");
                        MyBass.instance.stop();
                    }
                } else {
                    Log.d(TAG, "play step 1 playMusicService");
                    MyBass.paused = true;
                    MyBass.instance.replay();
                }
            }
        });
    }

    @Override
    public void onEndOfStream(final int position, boolean absolute) {
        // skipPodcastTrack adds position to the podcast index, so skipTrack's +1 or -1 moves one
        // episode. While trackChangeBusy is set, further calls are dropped. The flag is cleared
        // delay + 1500 ms later: after 1500 ms when playbackLock is free, and after 2600 ms when
        // it is held.
        if (!trackChangeBusy) {

            long delay = 1100;

            // Check if lock is available (primary delay mechanism)
            if (playbackLock.tryLock()) {
                playbackLock.unlock();
                delay = 0;  // Lock is free, no additional delay needed
            }

            try {
                trackChangeBusy = true;
                skipPodcastTrack(position, absolute, delay);
            } finally {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        trackChangeBusy = false;
                    }
                }, delay + 1500);
            }
        }
    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onResumeRequested() {

    }

    @Override
    public void onPlaybackFinished() {
        // Publishes the current state and clears the started and paused flags on the main thread,
        // like onPlaybackReady.
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "setStopGraphic");
                notifyAndroidAutoChange(ACTION_UPDATE_STATE);
                MyBass.started = false;
                MyBass.paused = false;
            }
        });
    }

    /**
     * Receives transport and play requests from the session. Skip handlers check the busy flag
     * before posting, and switchChannel or onEndOfStream checks it again when the post runs, so a
     * burst of presses yields one change.
     */
    private final class MediaSessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onSkipToNext() {
            try {
                // Podcast mode moves to the next episode and live mode to the next channel; a
                // press while the matching busy flag is set does nothing.
                if (PlayFragment.isPodcastMode() && !trackChangeBusy) {
                    android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            skipTrack(1);
                        }
                    });
                } else if (!PlayFragment.isPodcastMode() && !channelSwitchBusy) {
                    android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            switchChannel(1);
                        }
                    });
                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onSkipToPrevious() {
            // In podcast mode, restartOrPrevious decides between restarting the episode and going
            // back one; in live mode the previous channel is chosen.
            if (PlayFragment.isPodcastMode() && !trackChangeBusy) {
                android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        restartOrPrevious();
                    }
                });
            } else if (!PlayFragment.isPodcastMode() && !channelSwitchBusy) {
                android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        switchChannel(-1);
                    }
                });
            }
        }

        @Override
        public void onSkipToQueueItem(long pos) {
        }

        @Override
        public void onStop() {
            Log.d(TAG, "onStop");
        }

        /**
         * Plays the current channel, or the first live channel when none is current. An empty list
         * or a missing radio result is only logged.
         */
        public void playCurrentOrFirst() {
            try {
                RadioView audioLiveView = PlayFragment.currentAudioView;
                if (audioLiveView == null) {
                    audioLiveView = RadioTelveniaApplication.getRadioResult().getAudioLiveList().get(0);
                }
                playAudioChannel(audioLiveView);
            } catch (NullPointerException | IndexOutOfBoundsException e) {
                Log.e(TAG, e.toString());
            }
        }

        /**
         * Clears the podcast media ID first. A different channel is made current and the old
         * stream stopped before playUrl. The same channel is left alone while it plays; when it is
         * stopped, setCurrentRadio refreshes its state and it is restarted.
         */
        public void playAudioChannel(RadioView radioChannel) {
            try {
                sCurrentPodcastMediaId = null;
                Log.d(TAG, "playAudioChannel sCurrentRadioLive " + PlayFragment.currentAudioView);

                if (PlayFragment.currentAudioView == null || !PlayFragment.currentAudioView.equals(radioChannel)) {
                    setCurrentRadio(radioChannel);
                    BASS.BASS_ChannelStop(MyBass.getActiveChannel());
                } else if (!MyBass.isStopped())
                    return;
                else {
                    setCurrentRadio(radioChannel);
                }
                MyBass.instance.playUrl(radioChannel.streamUrl, false);
            } catch (NullPointerException e) {
                // Catch any NullPointerException and log the error
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onCustomAction(String s, Bundle bundle) {

        }

        @Override
        public void onPause() {
            onAaPause();
        }

        @Override
        public void onPlay() {
            onAaPlay();
        }

        /**
         * Handles requests to play a media item from its media ID.
         * <p>
         * Podcast IDs have the form "podcast_id~series~category~index"; any other ID is the
         * index of an audio live channel.
         *
         * @param mediaId The ID of the media item to be played.
         * @param extras  Additional information or metadata.
         */
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            Log.d(TAG, "onPlayFromMediaId 1 " + mediaId);

            // Example: "podcast_id~News~Daily~2" selects series "News", category "Daily" and the
            // third non-video episode. An ID like "1" plays the second live channel.
            String type = mediaId.split("~")[0]; // Extracting type
            if ("podcast_id".equals(type)) {
                Log.d(TAG, "onPlayFromMediaId 2 ");
                try {
                    // The media ID is recorded before the lookup, so it stays set even when
                    // parsing fails or the podcast is already current.
                    sCurrentPodcastMediaId = mediaId;

                    // For podcasts, get the category and index from the media ID
                    String categoryName1 = mediaId.split("~")[1];
                    String categoryName2 = mediaId.split("~")[2];
                    int index = Integer.parseInt(mediaId.split("~")[3]);

                    TreeMap<String, ArrayList<Podcast>> podcastArraysMap = sPodcastsByCategory.get(categoryName1);
                    ArrayList<Podcast> podcastList = filterOutVideos(podcastArraysMap.get(categoryName2));

                    // An index beyond the list throws IndexOutOfBoundsException, which is caught
                    // and logged here.
                    if (!podcastList.isEmpty()) {
                        Log.d(TAG, "onPlayFromMediaId 3 ");
                        // Get the selected podcast using the index
                        Podcast podcast = podcastList.get(index);
                        if (podcast != null) {
                            // Choosing the podcast that is already current returns without
                            // restarting it.
                            if (RadioTelveniaApplication.currentPodcast != null && RadioTelveniaApplication.currentPodcast.equals(podcast))
                                return;

                            Log.d(TAG, "onPlayFromMediaId 4 ");
                            // Storing the filtered list and index lets later skips move through
                            // the same list, wrapping around in skipPodcastTrack.
                            PodcastDetailsFragment.podcastList = podcastList;
                            PodcastDetailsFragment.podcastIndex = index;
                            playPodcast(podcast);
                        }
                    }
                } catch (NullPointerException | NumberFormatException | IndexOutOfBoundsException e) {
                    Log.d(TAG, "onPlayFromMediaId 5 ");
                    Log.e(TAG, e.toString());
                }
            } else {
                Log.d(TAG, "onPlayFromMediaId 6 ");
                try {
                    sCurrentPodcastMediaId = null;
                    // A non-numeric ID is caught as NumberFormatException and only logged.
                    RadioView selectedChannel = RadioTelveniaApplication.getRadioResult().getAudioLiveList().get(Integer.parseInt(mediaId));
                    playAudioChannel(selectedChannel);
                } catch (NullPointerException | NumberFormatException e) {
                    Log.d(TAG, "onPlayFromMediaId 7 ");
                    Log.e(TAG, e.toString());
                }
            }
        }

        @Override
        public void onPlayFromSearch(String s, Bundle b) {
            super.onPlayFromSearch(s, b);
            Log.d(TAG, "onPlayFromSearch 1 " + s);

            // An empty query plays the current or first channel. Otherwise the query is tried, in
            // order, against channel titles exactly (ignoring case), then with Podcast.matched,
            // then against podcasts through getPodcastByQuery. If nothing matches, it falls back
            // to the current or first channel.
            if (TextUtils.isEmpty(s)) {
                // Generic mode: Play current channel or default to first one
                Log.d(TAG, "onPlayFromSearch 2 " + s);
                playCurrentOrFirst();
            } else {
                String mediaFocus = b.getString(MediaStore.EXTRA_MEDIA_FOCUS);
                Log.d(TAG, "onPlayFromSearch 3 mediaFocus: " + mediaFocus);

                // The artist and album focus values are only logged; they do not change which item
                // is chosen.
                if (TextUtils.equals(mediaFocus, MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE)) {
                    // Artist focused mode
                    String artist = b.getString(MediaStore.EXTRA_MEDIA_ARTIST);
                    Log.d(TAG, "onPlayFromSearch 4 artist " + artist);
                } else if (TextUtils.equals(mediaFocus, MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE)) {
                    // Album focused mode
                    String album = b.getString(MediaStore.EXTRA_MEDIA_ALBUM);
                    Log.d(TAG, "onPlayFromSearch 5 album " + album);
                }

                ArrayList<RadioView> audioLiveChannels = RadioTelveniaApplication.getRadioResult().getAudioLiveList();

                for (RadioView audioLiveChannel : audioLiveChannels) {
                    if (s.equalsIgnoreCase(audioLiveChannel.viewTitle)) {
                        Log.d(TAG, "onPlayFromSearch 6a audioLive " + audioLiveChannel.viewTitle);
                        playAudioChannel(audioLiveChannel);
                        return;
                    }
                }
                for (RadioView audioLiveChannel : audioLiveChannels) {
                    if (Podcast.matched(s, audioLiveChannel.viewTitle)) {
                        Log.d(TAG, "onPlayFromSearch 6b audioLive " + audioLiveChannel.viewTitle);
                        playAudioChannel(audioLiveChannel);
                        return;
                    }
                }
                Podcast podcast = Podcast.getPodcastByQuery(sPodcastsByCategory, s);
                if (podcast != null) {
                    Log.d(TAG, "onPlayFromSearch 7 podcast " + podcast.title);
                    playPodcast(podcast);
                } else {
                    Log.d(TAG, "onPlayFromSearch 7 podcast is null");
                    // Default fallback: Play current channel or first one
                    playCurrentOrFirst();
                }
            }
        }

        @Override
        public void onPrepareFromSearch(String s, Bundle bundle) {
            super.onPrepareFromSearch(s, bundle);
            Log.d(TAG, "onPrepareFromSearch");
        }

        @Override
        public void onSeekTo(long position) {

        }
    }


    /**
     * Builds the root items of the browsing hierarchy: the live channels and, if available,
     * the podcasts.
     */
    public List<MediaBrowserCompat.MediaItem> getRootItems() {
        // Create a list to hold the root items.
        List<MediaBrowserCompat.MediaItem> rootItems = new ArrayList<>();

        // Add an item for "Live Channels".
        rootItems.add(createBrowsableItem("radioxdevel_channels_id", getString(R.string.play_channels).toUpperCase(), null));

        // Add an item for "Podcasts" if available.
        if (RadioTelveniaApplication.getRadioResult().getPodcastView() != null) {
            rootItems.add(createBrowsableItem("radioxdevel_podcasts_id", getString(R.string.podcast).toUpperCase(), null));
            // An empty podcast map triggers a forced fetch; its response replaces
            // sPodcastsByCategory for later browse requests.
            if (sPodcastsByCategory.size() == 0)
                fetchMainPodcastCategories(true);
        }
        return rootItems;
    }

    /**
     * Builds a list of browsable MediaItems for the podcast categories of a series.
     */
    public List<MediaBrowserCompat.MediaItem> getSeriesCategoryItems(String seriesCategory) {
        // Initialize a list to hold the media items representing the category browsing options.
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        // An unknown series gives null here. The loop then throws a NullPointerException, which is
        // caught, and an empty list is returned.
        TreeMap<String, ArrayList<Podcast>> podcastSubCategories = sPodcastsByCategory.get(seriesCategory);
        try {
            for (String subCategoryName : podcastSubCategories.keySet()) {
                // Use the image of the first podcast's category as artwork.
                Uri imageUri = Uri.parse(podcastSubCategories.get(subCategoryName).get(0).categoryImage);
                // Child IDs have the form "podcast_category_id~<series>~<category>", which
                // onLoadChildren splits on '~'. Series and category names must not contain '~', or
                // they split into the wrong parts.
                mediaItems.add(createBrowsableItem("podcast_category_id" + "~" + seriesCategory + "~" + subCategoryName, subCategoryName, imageUri));
            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
        return mediaItems;
    }

    /**
     * Builds a list of MediaItems representing the podcast series; with a single series its
     * categories are listed directly.
     */
    public List<MediaBrowserCompat.MediaItem> getPodcastRootItems() {
        // With exactly one series, the series level is skipped and its categories are listed
        // directly. Example: series A and B give folders "podcast_series_id~A" and
        // "podcast_series_id~B"; a single series S gives the category folders of S.
        if (sPodcastsByCategory.size() == 1) {
            return getSeriesCategoryItems((String) sPodcastsByCategory.keySet().toArray()[0]);
        } else {
            // Create a list to hold the MediaItems for browsing podcast series.
            List<MediaBrowserCompat.MediaItem> mediaitems = new ArrayList<>();
            try {
                for (String key : sPodcastsByCategory.keySet()) {
                    // Log the key and its associated value for debugging purposes.
                    Log.d(TAG, "key: " + key + "; Value: " + sPodcastsByCategory.get(key));
                    TreeMap<String, ArrayList<Podcast>> podcastSubCategories = sPodcastsByCategory.get(key);
                    // Use the image of the first category as artwork.
                    Uri uri = Uri.parse(podcastSubCategories.get((String) podcastSubCategories.keySet().toArray()[0]).get(0).categoryImage);
                    mediaitems.add(createBrowsableItem("podcast_series_id" + "~" + key, key, uri));
                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
            return mediaitems;
        }
    }

    /**
     * Builds playable items for one category from podcast metadata. The artist is the short
     * description, or the subtitle when that is empty, and the icon URI is the image, or the
     * thumbnail when that is empty. Unlike getCategoryPodcastItems, it sets no content-style hints
     * or current-item markers.
     */
    public List<MediaBrowserCompat.MediaItem> getPodcastMetadataItems(String seriesCategory, String categoryName) {

        // Initialize and build the list of MediaItems for a specific podcast category and its metadata.
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        // Access specific category data using the provided identifiers (seriesCategory, categoryName)
        TreeMap<String, ArrayList<Podcast>> podcastSubCategories = sPodcastsByCategory.get(seriesCategory);

        try {
            // Access the list of podcasts within the specified category
            // Filter out video podcasts
            ArrayList<Podcast> podcastList = filterOutVideos(podcastSubCategories.get(categoryName));

            // Iterate over the list of podcasts to create a MediaItem for each podcast entry
            for (int i = 0; i < podcastList.size(); i++) {
                // Retrieve the specific podcast entry from the list
                Podcast podcast = podcastList.get(i);

                MediaDescriptionCompat metaData = new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, podcast.mediaId)
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, !podcast.shortDescription.equals("") ? podcast.shortDescription : podcast.subTitle)
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, podcast.title)
                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, !podcast.image.equals("") ? podcast.image : podcast.thumbnail)
                        .build()
                        .getDescription();

                mediaItems.add(new MediaBrowserCompat.MediaItem(metaData, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
        // Return a list of MediaItems representing the podcast metadata items within the specified category.
        return mediaItems;
    }

    /**
     * Backs the "podcast_category_id" branch of onLoadChildren. Each non-video podcast becomes a
     * playable item whose ID is the podcast's own mediaId, which onPlayFromMediaId later parses.
     * An unknown series or category ends in a caught NullPointerException and an empty list.
     */
    public List<MediaBrowserCompat.MediaItem> getCategoryPodcastItems(String seriesCategory, String categoryName) {
        // Initialize a list to hold the MediaItems representing playable items within the given podcast category.
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        TreeMap<String, ArrayList<Podcast>> podcastSubCategories = sPodcastsByCategory.get(seriesCategory);

        try {
            // Access specific category data using the provided identifiers (seriesCategory, categoryName) and filter out video media items.
            ArrayList<Podcast> podcastList = filterOutVideos(podcastSubCategories.get(categoryName));

            // Iterate over the list of podcasts to create a MediaItem for each podcast entry within the given category.
            for (int i = 0; i < podcastList.size(); i++) {
                Podcast podcast = podcastList.get(i);

                mediaItems.add(createPlayableItem(podcast.mediaId, podcast.title, !podcast.shortDescription.equals("") ? podcast.shortDescription : podcast.subTitle, Uri.parse(!podcast.image.equals("") ? podcast.image : podcast.thumbnail)));
            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
        // Return a list of MediaItems representing playable items within the specified podcast category.
        return mediaItems;
    }

    /**
     * Runs switchAudioLiveChannel at most once per 1500 ms window. The flag is cleared by a
     * Handler on the calling thread, so the caller needs a looper, as the session callback's
     * main-thread post provides.
     */
    public void switchChannel(int direction) {
        if (!channelSwitchBusy) {
            try {
                channelSwitchBusy = true;
                switchAudioLiveChannel(direction);
            } finally {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        channelSwitchBusy = false;
                    }
                }, 1500);
            }
        }
    }

    /**
     * Reuses the end-of-stream path with a relative step, so manual skips share its busy flag and
     * start delay.
     */
    public void skipTrack(int direction) {
        onEndOfStream(direction, false);
    }

    /**
     * Goes to the previous episode when the channel reads 0 or is less than 2 seconds in;
     * otherwise it seeks back to byte 0. Example: at 1.5 s it goes back one episode, at 30 s it
     * restarts the current one.
     */
    public void restartOrPrevious() {
        if (BASS.BASS_ChannelIsActive(MyBass.getActiveChannel()) == 0 || BASS.BASS_ChannelBytes2Seconds(MyBass.getActiveChannel(), BASS.BASS_ChannelGetPosition(MyBass.getActiveChannel(), 0)) < 2) {
            // Go to previous
            skipTrack(-1);
        } else {
            BASS.BASS_ChannelSetPosition(MyBass.getActiveChannel(), 0, 0);
        }
    }

    /**
     * Every client package and UID gets the same root, whose ID is the first case handled in
     * onLoadChildren.
     */
    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        Log.d(TAG, "onGetRoot: clientPackageName " + clientPackageName + "; clientUid " + clientUid);

        // Return the browser root.
        return new MediaBrowserServiceCompat.BrowserRoot("radioxdevel_root_624", null);
    }

    /**
     * Maps a parent ID to its children: the root gives the top folders, the channels folder the
     * live list, the podcasts folder the series, and '~'-prefixed IDs are split into their parts.
     * Unknown IDs get an empty list. Any exception, including one from an ID with too few parts,
     * is caught and an empty list sent, so the client always gets an answer.
     */
    @Override
    public void onLoadChildren(@NonNull final String parentMediaId, @NonNull final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        try {
            Log.d(TAG, "onLoadChildren parentMediaId " + parentMediaId);

            List<MediaBrowserCompat.MediaItem> mediaItems;
            switch (parentMediaId) {
                case "radioxdevel_root_624":
                    // Handle root items
                    mediaItems = getRootItems();
                    break;
                case "radioxdevel_channels_id":
                    // Handle channels
                    mediaItems = getAudioLiveChannelItems();
                    break;
                case "radioxdevel_podcasts_id":
                    // Handle podcasts
                    mediaItems = getPodcastRootItems();
                    break;
                default:
                    if ("podcast_series_id".equals(parentMediaId.split("~")[0])) {
                        mediaItems = getSeriesCategoryItems(parentMediaId.split("~")[1]);
                    } else if ("podcast_category_id".equals(parentMediaId.split("~")[0])) {
                        mediaItems = getCategoryPodcastItems(parentMediaId.split("~")[1], parentMediaId.split("~")[2]);
                    } else {
                        mediaItems = new ArrayList<>();
                    }
                    break;
            }
            // Notify the caller (e.g., Android Auto) that the data is ready.
            result.sendResult(mediaItems);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");

        // Setting sCarUiMode before the check makes isCarMode true on API 30 and above for every
        // bind; below 30 the UI mode type still decides.
        sCarUiMode = true;

        try {
            Log.d(TAG, "onBind car step 1 " + isCarMode(getApplicationContext()));
            if (isAndroidAutoApp(getApplicationContext()) && isCarMode(getApplicationContext())) {

                // In car mode, a running MainActivity is finished and the shared player reference
                // dropped. The player built below, with this service as callback and the new
                // session, then becomes MyBass.instance.
                if (hasMainActivity()) {
                    Log.d(TAG, "onBind finish MainActivity");
                    MainActivity.getInstance().finish();
                    MyBass.instance = null;
                }

                initMediaSession();

                registerAaReceiver();

                Log.d(TAG, "onBind car step 2");

                MyBass.instance = new MyBass(this, this, mediaSession);
                MyBass.instance.initialize();

                // Starts polling for the app data; the first live channel is selected once the
                // data arrives.
                handler.postDelayed(waitForInitRunnable, retryDelayMs);
            }
        } catch (NullPointerException e) {
            Log.d(TAG, "onBind car step 1b");
            Log.e(TAG, e.toString());
        }
        // The framework binder is returned whether or not the car-mode setup ran.
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "car step 0 ");
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // The session exists only if a car bind or a notify call created it, hence the null check;
        // the player notification is cancelled either way.
        if (mediaSession != null) {
            mediaSession.release();
        }
        MyBass.cancelNotification();
    }

    /**
     * Podcast length in ms, derived from the BASS byte length. The (long) cast applies to seconds
     * before the multiply, so 183.7 s gives 183 * 1000 = 183000. Live streams return 0.
     */
    public long getDurationMs() {
        if (PlayFragment.isPodcastMode()) {
            long bytePos = BASS.BASS_ChannelGetLength(PlayFragment.getBassChannel(), BASS.BASS_POS_BYTE);
            double seconds = (double) BASS.BASS_ChannelBytes2Seconds(PlayFragment.getBassChannel(), bytePos);
            return (long) seconds * 1000; // whole seconds, in ms
        }
        return 0;
    }

    /**
     * Same conversion for the play position: 65.9 s gives 65000. Live streams return -1, which
     * notifyAndroidAutoChange passes on as the playback-state position.
     */
    public long getPositionMs() {
        if (PlayFragment.isPodcastMode()) {
            long bytePos = BASS.BASS_ChannelGetPosition(PlayFragment.getBassChannel(), BASS.BASS_POS_BYTE);
            double seconds = (double) BASS.BASS_ChannelBytes2Seconds(PlayFragment.getBassChannel(), bytePos);
            return (long) seconds * 1000;  // whole seconds, in ms
        }
        return -1;
    }
}
