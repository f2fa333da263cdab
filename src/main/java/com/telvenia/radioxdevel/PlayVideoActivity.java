/*
 * Plays a stream URL full screen in an ExoPlayer, optionally with an IMA ad tag, and for the
 * "audio" media type restarts the MyBass player once the first track group's id is no longer "0".
 * Callers use startVideoWithType, which passes the stream, tag and type as intent extras. onCreate
 * copies these into static fields that initializePlayer, loadMedia and the player listener read
 * later. The player is built in onStart above API 23 and in onResume otherwise. onPause or onStop
 * then pauses, stops or releases it, depending on TV mode, the VAST setting and mediaEnded. Static
 * fields wasPlaying, mediaEnded, vastAdvDisplayed and currentActivity carry state out to other
 * classes.
 */
package com.telvenia.radioxdevel;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Rational;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.ima.ImaAdsLoader;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.ads.AdsLoader;
import androidx.media3.ui.PlayerView;
import androidx.multidex.MultiDex;

import com.telvenia.radioxdevel.utils.ImageUtils;
import com.telvenia.radioxdevel.utils.MyBass;
import com.telvenia.radioxdevel.utils.RadioUrlBuilder;

import net.fluidstream.radiokisskiss.R;

/**
 * Only the latest instance is tracked in currentActivity. Because streamUrl, tagUrl and mediaType
 * are static, a newer instance overwrites the values an older one still reads.
 */
public class PlayVideoActivity extends FragmentActivity {
    public static final String TAG = PlayVideoActivity.class.getSimpleName();
    /**
     * Stays null until the first onPause stores player.isPlaying().
     */
    public static Boolean wasPlaying = null;

    public static PlayVideoActivity currentActivity = null;
    /**
     * Set from the intent in onCreate and reused for every load, including the single retry in
     * onPlayerError.
     */
    private static String streamUrl;
    private static String tagUrl;
    /**
     * Null means plain playback with controls. Any non-null value hides the controls and makes
     * STATE_ENDED finish the activity; "audio" also forces portrait and the VAST layout.
     */
    private static String mediaType = null;
    /**
     * Set by onTracksChanged. While it is false and VAST is enabled, onPause and onStop only pause
     * the player instead of stopping or releasing it.
     */
    public static boolean mediaEnded = false;
    /**
     * Whether the VAST pre-roll has been shown. PlayFragment reads it before asking for a
     * pre-roll and clears it.
     */
    public static boolean vastAdvDisplayed = false;

    private FrameLayout playerLayout;
    private PlayerView playerView;
    private ImageView pipButton;

    private ExoPlayer player;
    private ImaAdsLoader adsLoader;
    /**
     * Reloads tried since the player last reached STATE_READY; onPlayerError retries only while it
     * is 0, so it never exceeds 1.
     */
    int counter = 0;
    /**
     * Starts empty so the first loadMedia never takes the early return; after that it holds the
     * last URL handed to the player.
     */
    String currentStreamUrl = "";
    boolean paused = false;

    /**
     * Keys are read back with getSerializableExtra. putExtra with a String stores a Serializable
     * value, so the casts in onCreate hold.
     */
    public interface IntentExtras {
        String EXTRA_STREAM_URL = "param1";
        String EXTRA_TAG_URL = "param2";
        String EXTRA_MEDIA_TYPE = "param3";
    }

    /**
     * Builds the player only once while player is null, but rebinds the view and loads or resumes
     * on every call. adsLoader must already exist from onCreate, or setPlayer below throws.
     */
    private void initializePlayer() {

        Log.d(TAG, "initializePlayer 1");

        if (player == null) {

            Log.d(TAG, "initializePlayer 2 ");

            DefaultDataSourceFactory dataSourceFactory =
                    new DefaultDataSourceFactory(
                            this, Util.getUserAgent(this, getString(R.string.app_name)));
            // Every media item with an ad tag gets the one adsLoader created in onCreate, whatever
            // its ad configuration, and ads are drawn over playerView.
            DefaultMediaSourceFactory mediaSourceFactory =
                    new DefaultMediaSourceFactory(dataSourceFactory)
                            .setAdsLoaderProvider(adsConfiguration -> this.getAdsLoader(adsConfiguration))
                            .setAdViewProvider(playerView);

            player = new ExoPlayer.Builder(this)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .build();

            player.addListener(new Player.Listener() {
                @Override
                public void onPlayerError(PlaybackException error) {
                    Log.d(TAG, "initializePlayer onPlayerError errorCode: " + error.errorCode + " - " + error.getErrorCodeName());
                    // Code 2004 reloads the same stream and ad tag once; counter allows the next
                    // reload only after the stream was ready again. Code 2001 shows a connection
                    // message. Any other code, and a second 2004, is only logged.
                    if (error.errorCode == 2004 && counter == 0) {
                        counter++;
                        loadMedia(streamUrl, tagUrl);
                    } else if (error.errorCode == 2001) {
                        String message = getString(R.string.cant_play_error_msg) + " " + getString(R.string.splash_dialog_check_connection_msg);
                        ImageUtils.showSnackbar(currentActivity, findViewById(R.id.player_layout), message);
                    }
                }

                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    Log.d(TAG, "initializePlayer onPlaybackStateChanged " + playbackState);
                    switch (playbackState) {
                        case 1: // idle
                            Log.d(TAG, "initializePlayer onPlaybackStateChanged STATE_IDLE");
                            playerView.setKeepScreenOn(false);
                            break;
                        case 2: // buffering
                            playerView.setKeepScreenOn(true);
                            Log.d(TAG, "initializePlayer onPlaybackStateChanged STATE_BUFFERING");
                            break;
                        case 3: // ready
                            playerView.setKeepScreenOn(true);
                            Log.d(TAG, "initializePlayer onPlaybackStateChanged STATE_READY");
                            // Resetting here re-arms the one reload that onPlayerError allows, so
                            // a later failure after a good start can retry again.
                            counter = 0;
                            break;
                        case 4: // ended
                            Log.d(TAG, "initializePlayer onPlaybackStateChanged STATE_ENDED");
                            playerView.setKeepScreenOn(false);
                            // Only typed runs close on end; a plain stream leaves the activity
                            // open on an idle player.
                            if(mediaType!=null) {
                                finish();
                            }
                            break;
                        default:
                            Log.d(TAG, "initializePlayer onPlaybackStateChanged default");
                            break;

                    }
                }

                @Override
                public void onTracksChanged(Tracks tracksInfo) {
                    Log.d(TAG, "initializePlayer onTracksChanged A " + tracksInfo.getGroups());
                    try {
                        // Empty track lists are skipped so that get(0) below cannot fail.
                        if(tracksInfo.getGroups().size()>0) {
                            Log.d(TAG, "initializePlayer onTracksChanged B " + tracksInfo.getGroups().get(0).getMediaTrackGroup().id);
                            Player.Listener.super.onTracksChanged(tracksInfo);
                            if (mediaType!=null && mediaType.equals("audio")) {
                                // A first group whose id is not "0" is taken as the end of this
                                // run. Volume goes to zero before MyBass restarts, so the two
                                // never sound at once.
                                if (!tracksInfo.getGroups().get(0).getMediaTrackGroup().id.equals("0")) {
                                    player.setVolume(0f);
                                    Log.d(TAG, "initializePlayer onTracksChanged audio end");

                                    mediaEnded = true;
                                    vastAdvDisplayed = true;

                                    MyBass bass = MyBass.instance;
                                    bass.playUrl(bass.getUrl(), false);
                                    finish();
                                }
                            } else if (mediaType!=null && mediaType.equals("video")) {
                                if (!tracksInfo.getGroups().get(0).getMediaTrackGroup().id.equals("0")) {
                                    Log.d(TAG, "initializePlayer onTracksChanged video end");
                                    mediaEnded = true;
                                    vastAdvDisplayed = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }

                @Override
                public void onEvents(Player player, Player.Events events) {
                    Log.d(TAG, "initializePlayer onEvents " + events.contains(0));
                    Player.Listener.super.onEvents(player, events);
                }
            });

            // Links the ad loader to this player; releaseExoPlayer undoes this link before the
            // player is released.
            adsLoader.setPlayer(player);
        }

        // Rebound on every call because releaseExoPlayer clears the view's player.
        playerView.setPlayer(player);
        // For example, startVideo passes a null type, so the controller is shown;
        // startVideoWithType with "video" hides it.
        setControllerVisible(mediaType==null);
        Log.d(TAG, "initializePlayer 3 " + (mediaType==null));

        // paused is true only after pausePlayer actually paused a playing player. Otherwise
        // loadMedia runs, and it returns early when the same URL is already playing.
        if (isPaused()) {
            Log.d(TAG, "initializePlayer 4a resumeVideo");
            resumePlayer();
        } else {
            Log.d(TAG, "initializePlayer 4b initVideo");
            loadMedia(streamUrl, tagUrl);
        }
    }

    /**
     * Shows the PiP button if it was hidden and schedules it to hide again after 3000 ms. A
     * visible button is hidden at once with nothing scheduled.
     */
    private void toggleButtonVisibility() {
        boolean isVisible = pipButton.getVisibility() == View.VISIBLE;
        pipButton.setVisibility(isVisible ? View.GONE : View.VISIBLE);

        if (!isVisible) {
            //schedule button hiding after 3 seconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pipButton.setVisibility(View.GONE);
                }
            }, 3000);
        }
    }

    /**
     * Detaches the ad loader and the view before releasing the player. Nulling player lets the
     * next initializePlayer build a fresh one, and lets onResume see that it must.
     */
    private void releaseExoPlayer() {
        Log.d(TAG, "releaseExoPlayer");
        try {
            if (adsLoader != null) {
                adsLoader.setPlayer(null);
            }
            if (playerView != null) {
                playerView.setPlayer(null);
            }
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
    }

    private void setControllerVisible(boolean visible) {
        if (playerView != null) {
            playerView.setUseController(visible);
        }
    }

    public static void setWasPlaying(Boolean wasPlaying) {
        PlayVideoActivity.wasPlaying = wasPlaying;
    }

    public static void startVideo(Context context, String streamUrl, String tagUrl) {
        startVideoWithType(context,  streamUrl,  tagUrl, null);
    }

    public static void startVideoWithType(Context context, String streamUrl, String tagUrl, String mediaType) {
        Log.d(TAG, "startVideoActivity 1");
        // A new intent is sent when no instance exists or the current one is not finishing. A call
        // made while the tracked instance is finishing is dropped.
        if (currentActivity == null || !currentActivity.isFinishing()) {
            Log.d(TAG, "startVideoActivity 2 " + streamUrl + " " + tagUrl + " " + mediaType);
            Intent intent = new Intent(context, PlayVideoActivity.class);
            intent.putExtra(IntentExtras.EXTRA_STREAM_URL, streamUrl);
            intent.putExtra(IntentExtras.EXTRA_TAG_URL, tagUrl);
            intent.putExtra(IntentExtras.EXTRA_MEDIA_TYPE, mediaType);
            context.startActivity(intent);
        }
    }

    public static Boolean getWasPlaying() {
        return wasPlaying;
    }

    /**
     * The ad configuration is ignored; every ad-tagged item shares the single loader.
     */
    private AdsLoader getAdsLoader(MediaItem.AdsConfiguration adTagUri) {
        return adsLoader;
    }

    @Override
    public boolean isInPictureInPictureMode() {
        // Picture-in-picture exists only from API 24, so older devices always report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return super.isInPictureInPictureMode();
        }
        return false;
    }

    // Activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each new intent overwrites the static values used by the listener and by reloads.
        PlayVideoActivity.streamUrl = (String) getIntent().getSerializableExtra(IntentExtras.EXTRA_STREAM_URL);
        PlayVideoActivity.tagUrl = (String) getIntent().getSerializableExtra(IntentExtras.EXTRA_TAG_URL);
        try {
            PlayVideoActivity.mediaType = (String) getIntent().getSerializableExtra(IntentExtras.EXTRA_MEDIA_TYPE);
        } catch (NullPointerException npe) {
            PlayVideoActivity.mediaType = null;
        }

        // requestWindowFeature must run before setContentView, which is called in both branches
        // below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if(mediaType!=null && mediaType.equals("audio")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_play_video_vast);
            // When colorPrimaryDark is white, the layout, the player view and its shutter take
            // colorPrimary instead.
            if(this.getColor(R.color.colorPrimaryDark)== Color.parseColor("#ffffff")) {
                findViewById(R.id.player_constraint_layout).setBackgroundColor(this.getColor(R.color.colorPrimary));
                findViewById(R.id.player_view).setBackgroundColor(this.getColor(R.color.colorPrimary));
                ((PlayerView)findViewById(R.id.player_view)).setShutterBackgroundColor(this.getColor(R.color.colorPrimary));
            }
        } else {
            if (!MainActivity.isTvDevice()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            setContentView(R.layout.activity_play_video);
        }

        // Set before the views are bound, so closeActivity and startVideoWithType see this
        // instance from here on.
        currentActivity = this;

        MultiDex.install(this);

        playerLayout = findViewById(R.id.player_layout);
        playerView = findViewById(R.id.player_view);
        pipButton = findViewById(R.id.pip_button);
        // The PiP button comes and goes with the player's controls.
        playerView.setControllerVisibilityListener((PlayerView.ControllerVisibilityListener) visibility -> pipButton.setVisibility(visibility));
        pipButton.setOnClickListener(view -> enterPip());

        // Built here, before onStart or onResume calls initializePlayer, which attaches it to the
        // new player.
        adsLoader = new ImaAdsLoader.Builder(this).build();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart 1");
        // Above API 23 the player is created in onStart and let go in onStop; the onResume and
        // onPause paths handle API 23 and below.
        if (Util.SDK_INT > 23) {
            initializePlayer();

            if (playerView != null) {
                Log.d(TAG, "onStart 2");
                playerView.onResume();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume 1");
        // The player == null test also rebuilds it above API 23 when onStop released it and
        // onStart has not run since.
        if (Util.SDK_INT <= 23 || player == null) {
            Log.d(TAG, "onResume 2");
            initializePlayer();
            if (playerView != null) {
                Log.d(TAG, "onResume 3");
                playerView.onResume();
            }
        }
        // Orientation is requested again because onStop switches non-TV devices to portrait.
        if(mediaType!=null && mediaType.equals("audio")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Log.d(TAG, "onResume 4");
        } else {
            if (!MainActivity.isTvDevice()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            Log.d(TAG, "onResume 6");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // Recorded on every API level before any pause, stop or release changes the player's
        // state.
        wasPlaying = player.isPlaying();
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            if (MainActivity.isTvDevice()) { // Si es android tv cierra el player
                releaseExoPlayer();
            } else {
                // With VAST on and the run not ended, the player is only paused, so
                // initializePlayer can resume it rather than reload it.
                if(RadioUrlBuilder.isVastEnabled() && player!=null && !mediaEnded) {
                    pausePlayer();
                } else {
                    stopPlayer();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            if (MainActivity.isTvDevice()) {
                releaseExoPlayer();
            } else {
                // Same choice as onPause, but a release replaces the stop used there.
                if(RadioUrlBuilder.isVastEnabled() && player!=null && !mediaEnded) {
                    pausePlayer();
                } else {
                    releaseExoPlayer();
                }
            }
        }
        // Leaves non-TV devices in portrait for whatever screen comes next.
        if (!MainActivity.isTvDevice()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Frees the IMA loader before the player itself is released.
        adsLoader.release();
        releaseExoPlayer();
        // Cleared so closeActivity and startVideoWithType stop treating this instance as live.
        currentActivity = null;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Drops everything the super call saved, views included, so a recreated activity starts
        // only from its intent extras.
        bundle.clear();
    }

    private void enterPip()
    {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                Log.d(TAG, "enterInPip 1 " + playerView.getWidth() + " " + playerView.getHeight());
                try {
                    // The ratio follows the view's pixel size; a 1920 by 1080 view gives 16/9.
                    Rational pipAspectRatio = new Rational(playerView.getWidth(), playerView.getHeight());
                    PictureInPictureParams mPipParams = new PictureInPictureParams.Builder()
                            .setAspectRatio(pipAspectRatio)
                            .build();
                    // Controls are hidden before entering the window;
                    // onPictureInPictureModeChanged turns them back on when it is left.
                    setControllerVisible(false);
                    enterPictureInPictureMode(mPipParams);
                } catch (IllegalStateException ise) {
                    Log.e(TAG, ise.toString());
                }
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) // Android API 24
            {
                Log.d(TAG, "enterInPip 2");
                setControllerVisible(false);
                enterPictureInPictureMode();
            }
            else
            {
                Toast.makeText(this, "API 26 needed to perform PiP", Toast.LENGTH_SHORT).show();
            }
        } catch (IllegalStateException | NullPointerException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        try {
            Log.d(TAG, "onPictureInPictureModeChanged " + isInPictureInPictureMode);
            if (isInPictureInPictureMode) {
                pipButton.setVisibility(View.GONE);
            } else {
                // Controls come back on exit whatever the media type, and focus returns to the
                // view.
                setControllerVisible(true);
                playerView.requestFocus();
            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Finishes the tracked instance if there is one; it does nothing when none exists.
     */
    public static void closeActivity() {
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        Log.d(TAG, "onUserLeaveHint");
    }

    // functions

    private void loadMedia(String streamUrl, String tagUrl) {
        loadMediaWithOptions(streamUrl, tagUrl, true);
    }

    private void loadMediaWithOptions(String streamUrl, String tagUrl, boolean autoPlay) {
        Log.d(TAG, "initializePlayer initVideo  sPlayer " + (player != null) + " streamUrl " + streamUrl + " tagUrl " + tagUrl);
        // Returns early only when player.isPlaying() is true and the URL matches the last one loaded.
        // currentStreamUrl is updated before the new item is set.
        if (player.isPlaying()
                && (currentStreamUrl.equals(streamUrl))) {
            // Same stream is already playing, no need to load
            Log.d(TAG, "initializePlayer initVideo 2 exit");
            return;
        }
        currentStreamUrl = streamUrl;
        // A null tagUrl builds an item with no ad tag, so no ad is requested.
        MediaItem.Builder mediaInfo = new MediaItem.Builder()
                .setUri(Uri.parse(streamUrl));
        if (tagUrl!=null) {
            mediaInfo.setAdTagUri(Uri.parse(tagUrl));
        }
        player.setMediaItem(mediaInfo.build());
        player.prepare();
        // With autoPlay false, playWhenReady keeps whatever value the player already had.
        if(autoPlay) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * paused is set only when player.isPlaying() was true, so isPaused stays false if nothing was
     * running.
     */
    public void pausePlayer() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                paused = true;
            }
        }
    }

    /**
     * play is called only when the player is not playing, and only then is paused cleared; a null
     * player leaves paused unchanged.
     */
    public void resumePlayer() {
        if (player != null) {
            if (!player.isPlaying()) {
                player.play();
                paused = false;
            }
        }
    }

    /**
     * Stops only a playing player. One paused earlier is not playing, so it is left as it is and
     * paused stays true.
     */
    public void stopPlayer() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
                paused = false;
            }
        }
    }

    public Boolean isPaused() {
        return paused;
    }
}
