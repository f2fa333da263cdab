/*
 * Plays a live radio stream or a podcast URL through the BASS native audio library and keeps
 * Android's audio focus, a media session, a media-style notification and a foreground service in
 * step with it. playUrl and playMusicService store the URL, then either call playMusic directly
 * when already playing or start PlayService, whose onStartCommand reaches playMusic through the
 * static instance. playMusic runs on a worker thread, and a StreamOpener either opens a new BASS
 * stream or resumes the paused one. BASS syncs and the pollTimer loop report progress through
 * PlayerCallback and drive reconnects and stall restarts. Much state is static and shared with
 * PlayFragment and the service, so the constructor must run before initialize, and initialize
 * before any stream opens.
 */
package com.telvenia.radioxdevel.utils;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.un4seen.bass.BASS;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.MyAndroidAutoMusicService;
import com.telvenia.radioxdevel.NotificationIntentService;
import com.telvenia.radioxdevel.NotificationPlayerActivity;
import com.telvenia.radioxdevel.PlayVideoActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.fragments.PlayFragment;
import com.telvenia.radioxdevel.models.RadioView;
import com.telvenia.radioxdevel.models.Song;

import java.nio.ByteBuffer;

import net.fluidstream.radiokisskiss.R;

import org.json.JSONObject;

public class MyBass {

    private static final String logTag = MyBass.class.getSimpleName();

    /**
     * Key under which buildNotification stores the request code (always 0 here) in every action
     * intent it sends to NotificationIntentService.
     */
    public static final String EXTRA_NOTIFICATION_ID = "android.intent.extra.NOTIFICATION_ID";

    /**
     * Receives every player state change. Some calls arrive off the main thread: StreamOpener.play
     * runs on playMusic's worker thread and calls onPlaybackStarted, onPlaybackReady and (through
     * reportError) onErrorMessage there, and downloadSyncProc runs on a BASS thread, so
     * implementations must not assume the UI thread.
     */
    public interface PlayerCallback {
        void onInit(int retval);
        void onPlaybackFinished();
        void onPlaybackReady();
        void onPlaybackStopped();
        void onPlayStarted();
        void onErrorMessage(String msg);
        void setBuffering(Boolean flag);
        void onPlaybackStarted();
        void onStopped();
        void onPauseRequested();
        void onResumeRequested();
        void onEndOfStream(int streamID, boolean fade);
    }

    /**
     * Broadcasts are built with ACTION_PLAY_SERVICE and then have it replaced by setAction, so
     * PlayService's receiver only ever sees the start or stop action.
     */
    public static final String ACTION_PLAY_SERVICE = "net.fluidstream.radiokisskiss.playservice";
    public static final String ACTION_START_FOREGROUND = "net.fluidstream.radiokisskiss.startforeground";
    public static final String ACTION_STOP_FOREGROUND = "net.fluidstream.radiokisskiss.stopforeground";
    /**
     * Current BASS stream handle, shared by all instances; it is 0 before the first open and is
     * set to 0 again when an open fails, which play and resume both check.
     */
    private static int channelHandle = 0;
    PlayerCallback callback;
    public NotificationManager notificationManager;
    // volume
    public static final int DEFAULT_VOLUME_LEVEL = 5;
    private String url;
    private static Context appContext;
    static  MediaSessionCompat mediaSession;

    /**
     * Only lastVolume gets an initial value (5); volume and maxVolume stay null until initialize
     * reads the music stream, and buildNotification and toggleMute unbox volume, so initialize
     * must have run first.
     */
    public static Integer volume, maxVolume, lastVolume = DEFAULT_VOLUME_LEVEL;
    public static AudioManager audioManager;
    /**
     * playCurrent only acts when this is non-null; PlayService and BackupWorker reach playback
     * through it.
     */
    public static MyBass instance;

    /**
     * playing is set by PlayService.onStartCommand and cleared by stopPlayback or a failed start;
     * playUrl uses it to choose between calling playMusic directly and starting the service.
     * foregroundActive is read by the service's stop handling, and started gates endSyncRunnable's
     * reconnect loop.
     */
    public static Boolean playing = false;
    public static Boolean foregroundActive = false;
    public static Boolean paused = false;
    public static Boolean started = false;
    private static PlayMode playMode = null;

    /**
     * Set when the download of a live stream ends, so the END sync that follows starts the
     * reconnect loop instead of stopping.
     */
    private Boolean connectionLost = false;
    /**
     * Last title, artist and album pushed to the media session; updateMediaMetadata rebuilds
     * metadata only when one of them differs.
     */
    private static String currentTitle = "", currentArtist = "", currentAlbum = "";
    /**
     * Starts at -1, which matches no PlaybackState constant, so the first updatePlaybackState call
     * always publishes.
     */
    private static int lastPlaybackState = -1;
    /**
     * BASS activity of the channel when focus was last lost; it is not reset on gain and is
     * compared against the current state then.
     */
    private int focusState;
    /**
     * Music-stream volume before a transient loss; null means there is nothing to restore.
     */
    private Integer savedVolume;
    /**
     * Handle that the syncs were last registered on, so resume registers them again only after the
     * handle has changed.
     */
    private int syncedChannel = 0;

    public enum PlayMode {
        STREAM, PODCAST
    }

    /**
     * Hands the first live audio stream URL and the ad tag to the video activity; needs
     * MainActivity's instance and a non-empty live audio list.
     */
    private static void startVideo(String tag) {
            PlayVideoActivity.startVideoWithType(
                    MainActivity.getInstance(),
                    RadioTelveniaApplication.getRadioResult().getAudioLiveList().get(0).streamUrl,
                    tag,
                    "audio"
            );

    }

    /**
     * Asks for permanent focus on the music stream with focusListener as the handler; the result
     * is only logged and returned, and StreamOpener calls this after BASS_ChannelPlay, so playback
     * goes on whether or not focus is granted.
     */
    private int requestFocus()
    {
        int res=audioManager.requestAudioFocus(focusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (res==AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d(logTag, "requestAudioFocus AUDIOFOCUS REQUEST GRANTED");
        } else {
            Log.d(logTag, "requestAudioFocus AUDIOFOCUS REQUEST NOTGRANTED " + res);
        }
        return res;
    }

    /**
     * Created with the looper of the thread that constructs MyBass; pollTimer and the stall sync
     * post here even when they run on other threads.
     */
    Handler handler = new Handler();
    /**
     * openCount rises by one on every StreamOpener.play and lock guards it, so only the newest
     * open may install its handle. Example: taps give requests 1 and 2; if request 1's connect
     * returns last, it sees openCount 2 and frees its own stream.
     */
    Object lock = new Object();
    int openCount;

    /**
     * Maps focus changes to player actions: a permanent loss asks the callback to pause, a
     * transient loss mutes and a duckable loss drops the volume to 1, both saving the old level,
     * and a gain restores that level and asks the callback to resume. Each loss records the
     * channel's state in focusState first.
     */
    AudioManager.OnAudioFocusChangeListener focusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    Log.d(logTag, "AUDIOFOCUS focusChange " + focusChange);

                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        Log.d(logTag, "AUDIOFOCUS_LOSS");
                        focusState = BASS.BASS_ChannelIsActive(MyBass.getActiveChannel());

                        // The pause request is sent only if the channel was actually playing at
                        // the moment focus went away.
                        if (focusState == BASS.BASS_ACTIVE_PLAYING) {
                            callback.onPauseRequested();
                        }
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        Log.d(logTag, "AUDIOFOCUS_LOSS_TRANSIENT");
                        focusState = BASS.BASS_ChannelIsActive(MyBass.getActiveChannel());

                        if (focusState == BASS.BASS_ACTIVE_PLAYING) {
                            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            // The level is saved only above 1, so an already muted or ducked level
                            // is never taken as the one to restore. Example: at volume 7 it saves
                            // 7 and sets 0, and the next AUDIOFOCUS_GAIN writes 7 back.
                            if (current>1) {
                                savedVolume=current;
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                            }
                        }
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                        Log.d(logTag, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                        focusState = BASS.BASS_ChannelIsActive(MyBass.getActiveChannel());

                        if (focusState == BASS.BASS_ACTIVE_PLAYING) {
                            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            if (current>1) {
                                savedVolume=current;
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
                            }
                        }
                    } else
                    {
                        if(focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                            Log.d(logTag, "AUDIOFOCUS_GAIN");
                            int activeChannel = BASS.BASS_ChannelIsActive(getActiveChannel());
                            // focusState still holds what the last loss saw; if the channel was
                            // playing then but is now stopped or paused, onPauseRequested is sent
                            // again.
                            if (focusState == BASS.BASS_ACTIVE_PLAYING &&
                                    (activeChannel == BASS.BASS_ACTIVE_STOPPED || activeChannel == BASS.BASS_ACTIVE_PAUSED)) {
                                callback.onPauseRequested();
                            }
                            // savedVolume is only set by transient losses, so onResumeRequested
                            // follows only those; clearing it keeps a second gain from writing an
                            // old level again.
                            if (savedVolume != null) {
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                                savedVolume = null;
                                callback.onResumeRequested();
                            }
                        } else {
                            Log.d(logTag, "AUDIOFOCUS focusChange2 " + focusChange);
                        }
                    }
                }
            };

    /**
     * BASS calls this on its own thread for the Shoutcast, Icecast and HLS metadata syncs; the
     * work is moved to the main looper before the callback is told anything.
     */
    BASS.SYNCPROC metaSyncProc = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    Log.d(logTag, "MetaSync dometa 3");

                    if (PlayFragment.isPodcastMode()) {
                        callback.onPlayStarted();
                    } else {
                        callback.onPlaybackStopped();

                    }
                }
            });
        }
    };

    /**
     * Number of 200 ms polls in a row that found the channel neither playing nor stopped; a
     * playing or stopped result resets it.
     */
    double stallCount = 0;
    /**
     * Assigned in initialize; StreamOpener and stallSyncProc post it, so initialize must have run
     * before a stream is opened.
     */
    Runnable pollTimer;

    /**
     * data is 0 when playback stalls, so a stall restarts the poll loop after 100 ms; the loop
     * then watches the buffering until the channel plays again or the stall limit is reached.
     */
    BASS.SYNCPROC stallSyncProc = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            Log.d(logTag, "StallSync mtimer step5a");
            if (data == 0) {
                Log.d(logTag, "StallSync mtimer step5b");
                handler.postDelayed(pollTimer, 100);
            }
        }
    };

    /**
     * When a live stream's download finishes, playMusicService(false) asks for a reopen, which
     * passes resume false so playUrl never takes the video branch, and connectionLost is set for
     * the END sync that follows. playMusic only reopens once BASS reports the channel stopped or
     * paused.
     */
    BASS.SYNCPROC downloadSyncProc = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            Log.d(logTag, "DownloadSync mtimer step7a");
            if (data == 0) {
                Log.d(logTag, "DownloadSync mtimer step7b");
                if (!PlayFragment.isPodcastMode()) {
                    RadioTelveniaApplication.logEvent("PLAYER_sync_download");
                    playMusicService(false);
                    connectionLost = true;
                    Log.d(logTag, "DownloadSync mtimer step7c connectionLost " + connectionLost);
                }
            }
        }
    };

    BASS.DOWNLOADPROC downloadProc = new BASS.DOWNLOADPROC() {
        @Override
        public void DOWNLOADPROC(ByteBuffer buffer, int length, Object user) {
        }
    };

    /**
     * Number of 2 s checks in a row that found no network during the reconnect loop.
     */
    int endRetries = 0;
    /**
     * Reconnect loop used after a live stream ends. With the network up it reopens at once through
     * playMusicService(false); offline it checks again every 2 s and stops after the 91st failed
     * check, about 180 s in. If started is false it only resets the counters.
     */
    private Runnable endSyncRunnable= new Runnable() {
        @Override
        public void run() {
        Log.d(logTag, "EndSync mtimer step6d");
        if (started) {
            connectionLost = !ImageUtils.isNetworkAvailable(MyBass.getContext());
            Log.d(logTag, "EndSync mtimer step6d connectionLost " + connectionLost);
            if (connectionLost) {
                endRetries ++;
                Log.d(logTag, "EndSync mtimer step6d1 connectionLost " + connectionLost+ " "+ endRetries);
                if (endRetries == 1 ) {
                    RadioTelveniaApplication.logEvent("PLAYER_after_sync_download_failed");
                }
                if ( endRetries > 90 ) {
                    endRetries = 0;
                    stop();
                } else {
                        // The Handler is created on the thread running this loop, which is the
                        // main thread when endSyncProc posted it, so later checks stay there.
                        new Handler().postDelayed(endSyncRunnable, 2000);
                    }
        } else {
                endRetries = 0;
                Log.d(logTag, "EndSync mtimer step6d2 connectionLost " + connectionLost);
                playMusicService(false);
            }
        } else {
            endRetries = 0;
            connectionLost = false;
        }
        }
    };

    /**
     * Runs when a stream reaches its end. Podcasts log the end and report onEndOfStream; a live
     * stream whose download broke clears the flag and buffering and starts the reconnect loop
     * after 500 ms, and any other live end stops unless restart-from-stall is enabled, in which
     * case it enters the same loop.
     */
    BASS.SYNCPROC endSyncProc = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            Log.d(logTag, "EndSync mtimer step6");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (PlayFragment.isPodcastMode()) {
                        Log.d(logTag, "EndSync mtimer step6a");
                        Bundle params = new Bundle();
                        params.putString("title", RadioTelveniaApplication.currentPodcast.title);
                        RadioTelveniaApplication.logEventWithBundle("PODCAST_end", params);
                        callback.onEndOfStream(1, true);
                    } else {
                        Log.d(logTag, "EndSync mtimer step6b");
                        if (connectionLost) {
                            Log.d(logTag, "EndSync mtimer step6c");
                            connectionLost = false;
                            callback.setBuffering(false);
                            new Handler().postDelayed(endSyncRunnable,500);

                        } else {
                            Log.d(logTag, "EndSync mtimer step6e");
                            if (!RadioTelveniaApplication.isRestartFromStallEnabled()) {
                                stop();
                            } else {
                                new Handler().postDelayed(endSyncRunnable,500);
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * Reposts the notification under the foreground service's id, so it updates in place, then
     * sends the same song data either to the car-mode service or, through notifyBluetoothChange,
     * to the media session. album falls back to the station's base name when no artist is shown;
     * notificationManager must already be set by createNotificationChannel.
     */
    public void showNotification() {
        try {
            if (RadioTelveniaApplication.getRadioResult().existAudioChannel()) {
                Notification notification = buildNotification();
                notificationManager.notify(Integer.valueOf(PlayService.NOTIFICATION_ID), notification);
                String artist = PlayFragment.currentSong!=null?PlayFragment.currentSong.artist:PlayFragment.displayedArtist;
                String title = PlayFragment.currentSong!=null?PlayFragment.currentSong.title:PlayFragment.defaultSlogan;
                String album = !PlayFragment.displayedArtist.equals("")?PlayFragment.displayedArtist:RadioTelveniaApplication.getRadioResult().getBaseRadioName();
                if (MyAndroidAutoMusicService.isCarMode(getContext())) {
                    Log.d(logTag, "IsCarUiMode 6a true");
                    updateAutoMetadata(title, artist, album);
                } else {
                    Log.d(logTag, "IsCarUiMode 6b false");
                    notifyBluetoothChange(title, artist, album);
                }
            }
        } catch (IllegalArgumentException exception) {
            Log.e(logTag, exception.toString());
        }
    }

    /**
     * Fetches the audio manager if it is still unset, then updates the media session only when
     * A2DP output is on or the device is a TV; otherwise the session keeps its old metadata.
     */
    private void notifyBluetoothChange(String title, String artist, String album) {
        Log.d(logTag, "bluetoothNotifyChange 1");
        if (audioManager == null) {
            audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        }
        Log.d(logTag, mediaSession == null ? "bluetoothNotifyChange 2a mMediaSession is NULL" : "bluetoothNotifyChange 2b mMediaSession NOT NULL");
        if ( audioManager != null && (audioManager.isBluetoothA2dpOn() || MainActivity.isTvDevice())) {
            Log.d(logTag, "bluetoothNotifyChange 3");
            updateMediaMetadata(title, artist, album, 0, -1, 0);
        }
    }

    /**
     * The car-mode service's static fields act as a cache of what was last sent, so the cover and
     * state broadcasts go out only on change. State is read from PlayFragment's channel rather
     * than channelHandle; stopped or paused map to STATE_PAUSED (2) and anything else to
     * STATE_PLAYING (3).
     */
    private void updateAutoMetadata(String title, String artist, String album) {
        if (!title.equals(MyAndroidAutoMusicService.sEmptyTextA) || !artist.equals(MyAndroidAutoMusicService.sEmptyTextB)
                || !album.equals(MyAndroidAutoMusicService.sEmptyTextC)) {
            MyAndroidAutoMusicService.sEmptyTextA = title;
            MyAndroidAutoMusicService.sEmptyTextB = artist;
            MyAndroidAutoMusicService.sEmptyTextC = album;
            Intent coverIntent = new Intent("AndroidAutoNotifyIntentFilter").setAction("AndroidAutoIntentActionUpdateCover");
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(coverIntent);
        }
        // stopped or paused channels are reported as paused
        int activeChannel = BASS.BASS_ChannelIsActive(PlayFragment.getBassChannel());
        int state = activeChannel == BASS.BASS_ACTIVE_STOPPED || activeChannel == BASS.BASS_ACTIVE_PAUSED
                ? PlaybackState.STATE_PAUSED : PlaybackState.STATE_PLAYING;
        if (state != MyAndroidAutoMusicService.sSelectedIndex) {
            MyAndroidAutoMusicService.sSelectedIndex = state;
            Intent stateIntent = new Intent("AndroidAutoNotifyIntentFilter").setAction("AndroidAutoIntentActionUpdateState");
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(stateIntent);
        }
    }

    /**
     * Rebuilds metadata only when one of the three strings differs from the cached values, and
     * always calls updatePlaybackState afterwards, which has its own change check.
     */
    private void updateMediaMetadata(String title, String artist, String album, long trackNumber, long trackCount, long duration) {
        if (!title.equals(currentTitle) || !artist.equals(currentArtist) || !album.equals(currentAlbum)) {
            currentTitle = title;
            currentArtist = artist;
            currentAlbum = album;

            MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, artist)
                    .putString(MediaMetadata.METADATA_KEY_ALBUM, album);

            // add default cover
            if (PlayFragment.defaultCoverBitmap != null) {
                // Art and display icon always use the default cover, while album art prefers the
                // current song's cover and falls back to the default one.
                metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ART, PlayFragment.defaultCoverBitmap)
                        .putBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON, PlayFragment.defaultCoverBitmap);
            }
            // set album cover (or default cover)
            if (PlayFragment.currentCoverBitmap != null) {
                metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, PlayFragment.currentCoverBitmap);
            } else if (PlayFragment.defaultCoverBitmap != null) {
                metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, PlayFragment.defaultCoverBitmap);
            }

            // mediaSession comes from the constructor and must not be null here.
            mediaSession.setMetadata(MediaMetadataCompat.fromMediaMetadata(metadataBuilder.build()));

        }

        updatePlaybackState(trackCount);
    }

    /**
     * Static entry used by PlayService and BackupWorker; it does nothing until instance has been
     * set.
     */
    public static void playCurrent() {
        if (instance != null) {
            instance.playMusic();
        }
    }

    /**
     * The URL is read before the thread starts, so a later setUrlStream does not change this open.
     * The thread is needed because opening a stream waits on the network. A stopped channel gets a
     * fresh stream, a paused one is resumed on the same handle, and a playing or stalled channel
     * is left alone.
     */
    public void playMusic() {
        String streamUrl = String.valueOf(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int activeChannel = BASS.BASS_ChannelIsActive(channelHandle);
                StreamOpener opener = new StreamOpener(streamUrl);
                if (activeChannel == BASS.BASS_ACTIVE_STOPPED) {
                    Log.d(logTag, "playMusic play");
                    opener.play();
                } else if (activeChannel == BASS.BASS_ACTIVE_PAUSED) {
                    Log.d(logTag, "playMusic resume");
                    opener.resume();
                }
            }
        }).start();
    }

    /**
     * Publishes only when the play or pause state changes, so the action set, which adds skip next
     * and previous when more than one live stream exists, is also refreshed only then. The speed
     * is 0 when paused and 1 when playing.
     */
    private void updatePlaybackState(long position) {
        int state = isStopped()?PlaybackState.STATE_PAUSED:PlaybackState.STATE_PLAYING;

        if (state !=lastPlaybackState) {
            lastPlaybackState = state;
            PlaybackState.Builder stateBuilder = new PlaybackState.Builder()
                    .setActions(RadioTelveniaApplication.getRadioResult().getAudioLiveList().size()>1 ?
                            PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE |
                                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                            : PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE);
            if (PlaybackState.STATE_PAUSED == state) {

                stateBuilder.setState(PlaybackState.STATE_PAUSED, position, 0.f);
                Log.d(logTag, "mediasession STATE_PAUSED");
            } else {
                stateBuilder.setState(PlaybackState.STATE_PLAYING, position, 1.f);
                Log.d(logTag, "mediasession STATE_PLAYING");
            }

            mediaSession.setPlaybackState(PlaybackStateCompat.fromPlaybackState(stateBuilder.build()));
        }
    }

    /**
     * Every PendingIntent uses request code 0, but each service intent has its own action, so
     * Android keeps them as separate intents. The song artist is the content title and the song
     * title the text, with the shown artist, slogan and default cover as fallbacks.
     */
    public static Notification buildNotification() {
        Log.d(logTag, "buildNotificationPlayer 1");
        int requestCode = 0;
        Intent intent = new Intent(getContext(), NotificationPlayerActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        Intent favoriteIntent = new Intent(getContext(), NotificationIntentService.class);
        favoriteIntent.setAction("net.fluidstream.radiokisskiss.favorite");
        favoriteIntent.putExtra(EXTRA_NOTIFICATION_ID, requestCode);
        PendingIntent favoritePendingIntent = PendingIntent.getService(getContext(), requestCode, favoriteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        Intent playIntent = new Intent(getContext(), NotificationIntentService.class);
        playIntent.setAction("net.fluidstream.radiokisskiss.play");
        playIntent.putExtra(EXTRA_NOTIFICATION_ID, requestCode);
        PendingIntent playPendingIntent = PendingIntent.getService(getContext(), requestCode, playIntent,
                PendingIntent.FLAG_MUTABLE);

        Intent mutePlayIntent = new Intent(getContext(), NotificationIntentService.class);
        mutePlayIntent.setAction("net.fluidstream.radiokisskiss.volume");
        mutePlayIntent.putExtra(EXTRA_NOTIFICATION_ID, requestCode);
        PendingIntent mutePlayPendingIntent = PendingIntent.getService(getContext(), requestCode, mutePlayIntent,
                PendingIntent.FLAG_MUTABLE);

        Intent previousIntent = new Intent(getContext(), NotificationIntentService.class);
        previousIntent.setAction("net.fluidstream.radiokisskiss.prev");
        previousIntent.putExtra(EXTRA_NOTIFICATION_ID, requestCode);
        PendingIntent previousPendingIntent = PendingIntent.getService(getContext(), requestCode, previousIntent,
                PendingIntent.FLAG_MUTABLE);

        Intent nextIntent = new Intent(getContext(), NotificationIntentService.class);
        nextIntent.setAction("net.fluidstream.radiokisskiss.next");
        nextIntent.putExtra(EXTRA_NOTIFICATION_ID, requestCode);
        PendingIntent nextPendingIntent = PendingIntent.getService(getContext(), requestCode, nextIntent,
                PendingIntent.FLAG_MUTABLE);

        Log.d(logTag, "buildNotificationPlayer 2");
        int icon = PlayFragment.currentSong != null && PlayFragment.currentSong.isInFavoriteList() ? R.drawable.ic_ms_heart_filled : R.drawable.ic_ms_heart;
        String title = PlayFragment.currentSong != null && PlayFragment.currentSong.isInFavoriteList() ? "REMOVE" : "ADD";
        int activeChannel = BASS.BASS_ChannelIsActive(PlayFragment.getBassChannel());
        int playIcon = activeChannel == BASS.BASS_ACTIVE_STOPPED || activeChannel == BASS.BASS_ACTIVE_PAUSED ? R.drawable.ic_if_notification_play : R.drawable.ic_if_notification_pause;
        String playTitle = activeChannel == BASS.BASS_ACTIVE_STOPPED || activeChannel == BASS.BASS_ACTIVE_PAUSED ? "PLAY" : "STOP";
        // volume must already be set by initialize, because the comparison unboxes it.
        int muteIcon = volume > 0 ? R.drawable.ic_volume_3_24dp : R.drawable.ic_volume_0_24dp;
        String muteTitle = volume > 0 ? "SILENCE" : "VOLUME UP";
        Log.d(logTag, "buildNotificationPlayer 3");
        String artist = PlayFragment.currentSong != null ? PlayFragment.currentSong.artist : PlayFragment.displayedArtist;
        String album = PlayFragment.currentSong != null ? PlayFragment.currentSong.title : PlayFragment.defaultSlogan;
        Bitmap albumCover = PlayFragment.currentCoverBitmap != null ? PlayFragment.currentCoverBitmap : PlayFragment.defaultCoverBitmap;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), String.valueOf(PlayService.NOTIFICATION_ID))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_music_note_white_24dp)
                .setColor(MainActivity.headerBackgroundColor)
                .setContentTitle(artist)
                .setContentText(album)
                .setLargeIcon(albumCover);
        // Counts the actions placed before the play action, so it is always the play action's
        // index for the compact view. Example: favorite plus one stream puts favorite at 0 and
        // play at 1, giving 1; no favorite with several streams puts previous at 0 and play at 1,
        // also 1.
        int mediaButtons = 0;
        Log.d(logTag, "buildNotificationPlayer 4");
         // In car mode the notification gets no content intent and no actions, only the media
         // style.
         if (!MyAndroidAutoMusicService.isCarMode(getContext())) {
            Log.d(logTag, "buildNotificationPlayer 5");
            builder.setContentIntent(pendingIntent);

            if (RadioTelveniaApplication.currentPodcast == null && RadioTelveniaApplication.getRadioResult().isMetaDataEnabled()) {
                mediaButtons++;
                builder.addAction(icon,title,favoritePendingIntent);
            }
            // A podcast always gets previous, play and next, even with a single live stream.
            if (RadioTelveniaApplication.currentPodcast == null && RadioTelveniaApplication.getRadioResult().getAudioLiveList().size() <=1) {
                builder.addAction(playIcon,playTitle,playPendingIntent);
            } else {
                mediaButtons++;
                builder.addAction(R.drawable.ic_skip_previous_32dp,"PREV",previousPendingIntent)
                    .addAction(playIcon,playTitle,playPendingIntent)
                    .addAction(R.drawable.ic_skip_next_32dp,"NEXT",nextPendingIntent);

            }
            if (RadioTelveniaApplication.currentPodcast == null) {
                builder.addAction(muteIcon, muteTitle, mutePlayPendingIntent);
            }
            // On R and later the session token is not attached to the style; below R it is, so the
            // session must exist there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(mediaButtons));
                Log.d(logTag, "buildNotificationPlayer 6a");
            } else {
                builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(mediaButtons)
                        .setMediaSession(mediaSession.getSessionToken()));
                Log.d(logTag, "buildNotificationPlayer 6b");
            }
        } else {
            Log.d(logTag, "buildNotificationPlayer 7");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle());
                Log.d(logTag, "buildNotificationPlayer 8a");
            }
            else {
                builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken()));
                Log.d(logTag, "buildNotificationPlayer 8b");
            }
        }

        Notification n = builder.build();
        // Clearing defaults keeps the system from adding sound, vibration or lights each time the
        // notification is reposted.
        n.defaults=0;
        Log.d(logTag, "buildNotificationPlayer 9");
         return n;
    }

    /**
     * Cancels by the same id used for notify and startForeground; a null context or manager is
     * caught and logged.
     */
    public static void cancelNotification() {
        try {
            NotificationManager nm = RadioTelveniaApplication.getAppContext().getSystemService(NotificationManager.class);
            nm.cancel(Integer.parseInt(PlayService.NOTIFICATION_ID));
        } catch (NullPointerException e) {
            Log.e(logTag, e.toString());
        }
    }

    /**
     * Foreground service that keeps playback alive. NOTIFICATION_ID serves both as the
     * notification id (parsed to 624) and as the channel id created in createNotificationChannel.
     */
    public static class PlayService extends Service {
        public static final String NOTIFICATION_ID = "624";

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
        }

        public void dismissForeground() {
            stopForeground(true);
        }

        @Override
        public void onDestroy() {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
            super.onDestroy();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Playback is started before startForeground, and playMusic hands the network work to
            // its own thread, so entering the foreground is not delayed by connecting.
            try {
                Log.d(logTag, "play step 8");
                playing = true;
                playCurrent();
                Log.d(logTag, "play step 10 " + NOTIFICATION_ID);
                foregroundActive = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(Integer.valueOf(PlayService.NOTIFICATION_ID), buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                } else {
                    startForeground(Integer.valueOf(PlayService.NOTIFICATION_ID), buildNotification());
                }

                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_START_FOREGROUND);
                filter.addAction(ACTION_STOP_FOREGROUND);
                // Unregistering first keeps repeated start commands from registering the receiver
                // twice.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
                LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver,filter);
            } catch (NullPointerException | android.app.ForegroundServiceStartNotAllowedException ex) {
                Log.e(logTag, "PlayService onStartCommand " + ex.toString());
                Log.d(logTag, "buildNotificationPlayer 11");
                playing = false;
            }
            // START_STICKY asks the system to recreate the service after it is killed, which runs
            // onStartCommand and playback again.
            return START_STICKY;
        }
        /**
         * Handles the stop and start broadcasts from stopPlayback and StreamOpener. On stop the
         * notification is detached (N and later) or removed, and the service stops itself unless
         * it was already out of the foreground on O or later; foregroundActive is cleared after
         * that check, so it sees the previous value. On start it re-enters the foreground with a
         * fresh notification.
         */
        final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ACTION_STOP_FOREGROUND)) {
                    Log.d(logTag, "stopMusicService 1");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            stopForeground(STOP_FOREGROUND_DETACH);
                        } else {
                            stopForeground(true);
                        }
                    if (!foregroundActive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Log.d(logTag, "stopMusicService 2b");
                    } else {
                        Log.d(logTag, "stopMusicService 2a");
                        stopSelf();
                    }
                    foregroundActive = false;
                } else if(intent.getAction().equals(ACTION_START_FOREGROUND)) {
                    try {
                        Log.d(logTag, "PlayService 1");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            startForeground(Integer.valueOf(PlayService.NOTIFICATION_ID), buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                        } else {
                            startForeground(Integer.valueOf(PlayService.NOTIFICATION_ID), buildNotification());
                        }
                        foregroundActive = true;
                    } catch (NumberFormatException | android.app.ForegroundServiceStartNotAllowedException exception) {
                        Log.e(logTag, exception.toString());
                        Log.d(logTag, "buildNotificationPlayer 10");
                    }
                }
            }

        };
    }

    /**
     * Falls back to the shown audio view's stream URL when none was set; with neither, nothing
     * happens.
     */
    public void playMusicService(boolean resume) {
        Log.d(logTag, "playMusicService 1 " + url);
        if (url == null && PlayFragment.currentAudioView != null) {
                url = PlayFragment.currentAudioView.streamUrl;
        }
        Log.d(logTag, "playMusicService 2 " + url);

        if (url != null) {
            playUrl(url, resume);
        }
    }

    /**
     * Empty or null URLs are ignored. When resume is true, outside car mode, with VAST enabled and
     * a non-empty tag, the video activity is started 250 ms later and audio is not started at all.
     * Otherwise an analytics event is logged and playback begins, directly when playing is set or
     * by starting PlayService.
     */
    public void playUrl(String url, boolean resume) {

        if (url == null || url.equals("")) {
            return;
        }

        this.url = url;

        // Não roda VAST no Android Auto
        if (!MyAndroidAutoMusicService.isCarMode(appContext) && resume
                && RadioUrlBuilder.isVastEnabled()) {
            String tag = RadioUrlBuilder.buildVastUrlTag(
                    PlayFragment.isPodcastMode() ? "audio_on_demand" : "audio_live");
            if (tag != null && !tag.equals("")) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> startVideo(tag), 250);
                return;
            }
        }

        Bundle params;
        String title;
        if (PlayFragment.isPodcastMode()) {
            params = new Bundle();
            params.putString("title", RadioTelveniaApplication.currentPodcast.title);
            title = "PODCAST_play";
        } else {
            params = new Bundle();
            params.putString("ViewTitle", PlayFragment.displayedArtist);
            title = "ONAIR_play_audio_stream";
        }

        RadioTelveniaApplication.logEventWithBundle(title, params);

        if (playing) {
            playMusic();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (appContext != null) {
                        try {
                            // From O on a background start needs startForegroundService, and the
                            // service must then call startForeground, which onStartCommand does;
                            // an IllegalStateException from a disallowed start is only logged.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                appContext.startForegroundService(
                                        new Intent(appContext, PlayService.class)
                                );
                            } else {
                                appContext.startService(
                                        new Intent(appContext, PlayService.class)
                                );
                            }
                        } catch (IllegalStateException ex) {
                            Log.e(logTag, ex.toString());
                        }
                    }
                }
            }).start();

        }
    }

    /**
     * The log line carries the message and BASS's last error code, while the callback receives
     * only the message.
     */
    void reportError(String msg) {
        String msgText = String.format(
                appContext.getString(R.string.error_code_log_msg),
                msg, BASS.BASS_ErrorGetCode());
        Log.e(logTag, msgText);
        callback.onErrorMessage(msg);
    }

    public void stop() {
        stopPlayback(false);
    }

    /**
     * Stops the channel but keeps its handle, so the next playMusic sees it stopped and opens a
     * new stream, freeing the old one first. Clearing playing routes the next playUrl through the
     * service, and the broadcast takes the service out of the foreground; with killService the
     * notification is also cancelled 200 ms later.
     */
    public void stopPlayback(boolean killService) {
        BASS.BASS_ChannelStop(channelHandle);
        callback.onStopped();
        callback.onPlaybackFinished();
        playing = false;

        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(ACTION_PLAY_SERVICE)
                    .setAction(ACTION_STOP_FOREGROUND));

        if (killService) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyBass.cancelNotification();
                }
            }, 200);
        }
    }

    /**
     * Pauses without freeing the handle, so a later playMusic takes the resume path; playing and
     * the foreground service are left as they are.
     */
    public void pause() {
        BASS.BASS_ChannelPause(channelHandle);
        callback.onStopped();
        callback.onPlaybackFinished();
    }

    /**
     * Swaps between 0 and the saved level and writes the result to the music stream. Example:
     * volume 7 gives 0 and keeps 7; the next call gives 7 again. Starting from 0, it restores the
     * initial lastVolume of 5.
     */
    public int toggleMute() {
        if (volume > 0) {
            lastVolume = volume;
            volume = 0;
        } else {
            volume = lastVolume;
        }
        MyBass.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        return volume;
    }

    public static int getActiveChannel() {
        return channelHandle;
    }

    public static PlayMode getPlayMode() {
        return playMode;
    }

    /**
     * Sets notificationManager on every version, so it must run before showNotification; on O and
     * later it creates a low-importance channel whose id matches the service's notifications.
     */
    public void createNotificationChannel() {
        notificationManager = appContext.getSystemService(NotificationManager.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            try {
                CharSequence name = appContext.getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel channel = new NotificationChannel(PlayService.NOTIFICATION_ID, name, importance);
                notificationManager.createNotificationChannel(channel);
            } catch (NullPointerException | IllegalArgumentException ex) {
                Log.e(logTag, ex.toString());
            }
        }
    }

    /**
     * Null when there is no instance; the audio view wins over the video view.
     */
    public RadioView getCurrentRadioView()
    {
        if (instance == null) {
            return null;
        }
        if (PlayFragment.currentAudioView != null) {
            return PlayFragment.currentAudioView;
        }
        if (PlayFragment.currentVideoView != null) {
            return PlayFragment.currentVideoView;
        }
        return null;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Only stores the URL; it is used on the next open, which happens only once the channel is
     * stopped.
     */
    public void setUrlStream(String url) {
        Log.d(logTag, "setUrlStream 1 " + url);
        this.url = url;
    }

    /**
     * A paused channel counts as stopped; a stalled one does not.
     */
    public static boolean isStopped() {
        int activeChannel = BASS.BASS_ChannelIsActive(getActiveChannel());
        return activeChannel == BASS.BASS_ACTIVE_STOPPED || activeChannel == BASS.BASS_ACTIVE_PAUSED;
    }

    /**
     * Passes resume true, so the VAST video can take over instead of audio.
     */
    public void replay()
    {
        playMusicService(true);
    }


    /**
     * Sets up notifications, the audio manager and volume, then BASS on the default device at
     * 44100 Hz. If BASS is already initialized it returns at once, before onInit and before
     * pollTimer is assigned for this instance.
     */
    public void initialize() {

        this.createNotificationChannel();

        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // initialize default output device
        if (!BASS.BASS_Init(-1, 44100, 131072)) {
            if (BASS.BASS_ErrorGetCode() == BASS.BASS_ERROR_ALREADY) {
                // already initialized
                return;
            } else { // some other error...
                reportError(appContext.getString(R.string.cant_initialize_error_msg) + "\n\n" +
                        appContext.getString(R.string.splash_dialog_check_connection_msg));
                callback.onPlaybackFinished();
                return;
            }
        } else {
            // Defaults are a 20 percent prebuffer of a 25000 ms network buffer; the station's
            // optional BASSConfig extra overrides each value on its own.
            int netPrebuffer = 20, netBuffer = 25000;
            // client custom rates if available
            JSONObject bassConfig = RadioTelveniaApplication.getRadioResult().info.getExtra().optJSONObject("BASSConfig");
            if (bassConfig != null) {
                netPrebuffer = bassConfig.optInt("NetPrebuffer", 20);
                netBuffer = bassConfig.optInt("NetBuffer", 25000);
            }

            Log.d(logTag, "step1 Init2 - netPrebuffer: " + netPrebuffer + " - netBuffer: " + netBuffer);
            BASS.BASS_SetConfig(21, 1);
            BASS.BASS_SetConfig(60, 1);
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PREBUF, netPrebuffer);
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_BUFFER, netBuffer);
            BASS.BASS_SetConfigPtr(BASS.BASS_CONFIG_NET_AGENT, "PlayerApp/Android");
            // HLS, FLAC and SSL support come from plugins loaded by file name; a failed load is
            // not checked.
            BASS.BASS_PluginLoad("libbasshls.so", 0);
            BASS.BASS_PluginLoad("libbassflac.so", 0);
            BASS.BASS_PluginLoad("libbass_ssl.so", 0);
        }
        callback.onInit(1);

        // Poll loop while a stream starts or buffers: stopped reports finished, playing reports
        // ready, and both end the loop. Anything else sets buffering and polls again in 200 ms;
        // after 300 polls, about 60 s, the stream is stopped and replayed. stallSyncProc and
        // StreamOpener restart the loop.
        pollTimer = new Runnable() {
            @Override
            public void run() {

                int activeChannel = BASS.BASS_ChannelIsActive(channelHandle);


                if (activeChannel == BASS.BASS_ACTIVE_STOPPED) {
                    Log.d(logTag, "mtimer step2 "+activeChannel);
                    callback.onPlaybackFinished();
                    stallCount=0;
                } else if (activeChannel == BASS.BASS_ACTIVE_PLAYING) {
                    Log.d(logTag, "mtimer step3 "+activeChannel);
                    callback.onPlaybackReady();
                    stallCount=0;
                    callback.onPlaybackStopped();
                } else {
                    Log.d(logTag, "mtimer step4a buffering active "+activeChannel);
                    if (BASS.BASS_ChannelIsActive(channelHandle)!= BASS.BASS_ACTIVE_PLAYING) {
                        Log.d(logTag, "mtimer step4b buffering active "+activeChannel);
                        callback.setBuffering(true);
                    }

                    stallCount++;
                    Log.d(logTag, "mtimer step4c mStallCount "+ stallCount);
                    if (stallCount <= 300.0) {
                        handler.postDelayed(pollTimer, 200);
                    } else {
                        stallCount = 0;
                        stop();
                        replay();
                    }
                }
            }
        };
    }


    /**
     * Work item that restarts playback through the static instance and always reports success.
     */
    public class BackupWorker extends Worker {
        public BackupWorker(
                @NonNull Context appContext,
                @NonNull WorkerParameters params) {
            super(appContext, params);
        }

        @NonNull
        @Override
        public Result doWork() {
            Log.d(logTag, "play step 8a");
            playCurrent();
            return Result.success();
        }
    }

    /**
     * Holds the URL for one open attempt; play opens a new stream and resume continues the paused
     * one, and both finish by registering syncs, playing, requesting focus and bringing the
     * service into the foreground.
     */
    public class StreamOpener {

        String url;

        StreamOpener(String url) {
            this.url = url;
        }

        /**
         * Takes a request number, frees the old stream, then opens the URL while blocking this
         * thread. Live streams add BASS_STREAM_BLOCK, so data is downloaded in small chunks
         * instead of whole; AUTOFREE lets BASS free the stream when it stops or ends.
         */
        public void play() {
            int requestId;
            synchronized (lock) {
                requestId = ++openCount;
            }
            BASS.BASS_StreamFree(channelHandle);

            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    callback.setBuffering(false);
                    if (PlayFragment.isPodcastMode()) {
                        callback.onPlayStarted();
                    }
                }
            });
            Log.d(logTag, "OpenUrl step12 play " + url);

            int openFlags;
            if (PlayFragment.isPodcastMode()) {
                openFlags = BASS.BASS_STREAM_STATUS | BASS.BASS_STREAM_AUTOFREE;
            } else {
                openFlags = BASS.BASS_STREAM_BLOCK | BASS.BASS_STREAM_STATUS | BASS.BASS_STREAM_AUTOFREE;
            }
            int fc = BASS.BASS_StreamCreateURL(url, 0, openFlags, downloadProc, requestId);
            Log.e(logTag, "BASS Error: " + BASS.BASS_ErrorGetCode());

            synchronized (lock) { // make sure only 1 thread at a time can do the following
                if (requestId != MyBass.this.openCount) {
                    if (fc != 0) {
                        BASS.BASS_StreamFree(fc);
                    }
                    return; // another URL has been opened, quit this thread
                }

                channelHandle = fc; // and make it the current stream
            }

            BASS.BASS_CHANNELINFO info = new BASS.BASS_CHANNELINFO();
            BASS.BASS_ChannelGetInfo(channelHandle, info); // get info on the stream

            // A failed open leaves channelHandle at 0. The message names the missing network or an
            // offline station or podcast; live streams with restart-from-stall enabled retry
            // through replay after 15 s instead of reporting and stopping.
            if (channelHandle == 0) {
                String errorMsg = appContext.getString(R.string.cant_play_error_msg) + "\n\n";
                if (!ImageUtils.isNetworkAvailable(appContext)) {
                    errorMsg += appContext.getString(R.string.splash_dialog_check_connection_msg);
                } else {
                    errorMsg += PlayFragment.isPodcastMode()?
                            appContext.getString(R.string.podcast_not_available_msg):
                            appContext.getString(R.string.radio_offline_msg);
                }

                if (!RadioTelveniaApplication.isRestartFromStallEnabled() || PlayFragment.isPodcastMode()) {
                    reportError(errorMsg);
                    stop();
                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(this::retryPlay, 15000);
                }
            } else { // start playing

                handler.postDelayed(pollTimer, 100); // start polling the stream

                BASS.BASS_ChannelSetSync(channelHandle, BASS.BASS_SYNC_META, 0, metaSyncProc, 0); // Shoutcast sync
                BASS.BASS_ChannelSetSync(channelHandle, BASS.BASS_SYNC_OGG_CHANGE, 0, metaSyncProc, 0); // Icecast sync
                BASS.BASS_ChannelSetSync(channelHandle, 66304, 0, metaSyncProc, 0); // HLS sync
                BASS.BASS_ChannelSetSync(channelHandle, BASS.BASS_SYNC_STALL, 0, stallSyncProc, 0); // set sync for buffering
                BASS.BASS_ChannelSetSync(channelHandle, BASS.BASS_SYNC_END, 0, endSyncProc, 0);
                BASS.BASS_ChannelSetSync(channelHandle, BASS.BASS_SYNC_DOWNLOAD, 0, downloadSyncProc, 0); //download finished
                // Recording the handle lets resume skip registering the same syncs a second time.
                syncedChannel = channelHandle;
                BASS.BASS_ChannelPlay(channelHandle, false); // play the stream
                PlayFragment.logoRotating = false;

                requestFocus();
                if (MyAndroidAutoMusicService.isCarMode(appContext)) {
                    callback.onPlaybackReady();
                }
                callback.onPlaybackStarted();

                // Tells PlayService to re-enter the foreground with a fresh notification for the
                // new state.
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(ACTION_PLAY_SERVICE).setAction(ACTION_START_FOREGROUND));
            }
        }

        /**
         * Both retries go through replay, so they pass resume true into playUrl.
         */
        private void retryPlay() {
            MyBass.this.replay();
        }

        private void retryResume() {
            MyBass.this.replay();
        }

        /**
         * Continues the current handle from where it was paused instead of opening the URL again;
         * the error and retry handling mirrors play.
         */
        public void resume() {
            callback.setBuffering(false);
            if (PlayFragment.isPodcastMode()) {
                callback.onPlayStarted();
            }
            Log.d(logTag, "OpenUrl step12 resume " + url);

            BASS.BASS_CHANNELINFO info = new BASS.BASS_CHANNELINFO();
            BASS.BASS_ChannelGetInfo(channelHandle, info); // get info on the stream

            if (channelHandle == 0) {
                String errorMsg = appContext.getString(R.string.cant_play_error_msg) + "\n\n";
                if (!ImageUtils.isNetworkAvailable(appContext)) {
                    errorMsg += appContext.getString(R.string.splash_dialog_check_connection_msg);
                } else {
                    errorMsg += PlayFragment.isPodcastMode()?
                            appContext.getString(R.string.podcast_not_available_msg):
                            appContext.getString(R.string.radio_offline_msg);
                }

                if (!RadioTelveniaApplication.isRestartFromStallEnabled() || PlayFragment.isPodcastMode()) {
                    reportError(errorMsg);
                    stop();
                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(this::retryResume, 15000);
                }
            } else { // start playing
                handler.postDelayed(pollTimer, 100); // start polling the stream
                if (syncedChannel != channelHandle) {
                    BASS.BASS_ChannelSetSync(channelHandle, BASS.BASS_SYNC_META, 0, metaSyncProc, 0); // Shoutcast sync
                    BASS.BASS_ChannelSetSync(channelHandle, BASS.BASS_SYNC_OGG_CHANGE, 0, metaSyncProc, 0); // Icecast sync
                    BASS.BASS_ChannelSetSync(channelHandle, 66304, 0, metaSyncProc, 0); // HLS sync
                    BASS.BASS_ChannelSetSync(channelHandle, BASS.BASS_SYNC_STALL, 0, stallSyncProc, 0); // set sync for buffering
                    BASS.BASS_ChannelSetSync(channelHandle, BASS.BASS_SYNC_END, 0, endSyncProc, 0);
                    BASS.BASS_ChannelSetSync(channelHandle, BASS.BASS_SYNC_DOWNLOAD, 0, downloadSyncProc, 0); //download finished
                    syncedChannel = channelHandle;
                }
                BASS.BASS_ChannelPlay(channelHandle, false); // play the stream
                PlayFragment.logoRotating = false;

                requestFocus();

                if (MyAndroidAutoMusicService.isCarMode(appContext)) {
                    callback.onPlaybackReady();
                }
                callback.onPlaybackStarted();

                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(ACTION_PLAY_SERVICE).setAction(ACTION_START_FOREGROUND));
            }
        }
    }

    static class PlaceholderRunnable implements Runnable {
        Object payload;

        PlaceholderRunnable(Object payload) {
            this.payload = payload;
        }

        public void run() {
        }
    }

    private static Context getContext() {
        return appContext;
    }

    /**
     * appContext and mediaSession are static, so the most recently constructed MyBass sets them
     * for every instance and for the static notification methods; instance is not set here.
     */
    public MyBass(PlayerCallback callback, Context context, MediaSessionCompat mediaSession) {
        this.callback = callback;
        appContext = context;
        this.mediaSession = mediaSession;
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
    }


}
