package com.telvenia.radioxdevel.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.ima.ImaAdsLoader;
import androidx.media3.ui.PlayerView;

import com.bumptech.glide.request.transition.Transition;
import com.facebook.share.model.ShareHashtag;
import com.google.android.material.snackbar.Snackbar;
import com.un4seen.bass.BASS;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.MyAndroidAutoMusicService;
import com.telvenia.radioxdevel.PlayVideoActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.models.News;
import com.telvenia.radioxdevel.models.Planning;
import com.telvenia.radioxdevel.models.Podcast;
import com.telvenia.radioxdevel.models.RadioResult;
import com.telvenia.radioxdevel.models.RadioView;
import com.telvenia.radioxdevel.models.Song;
import com.telvenia.radioxdevel.recyclers.PodcastAdapter;
import com.telvenia.radioxdevel.utils.ImageUtils;
import com.telvenia.radioxdevel.utils.MyBass;
import com.telvenia.radioxdevel.utils.OrientationManager;
import com.telvenia.radioxdevel.utils.RadioUrlBuilder;
import com.telvenia.radioxdevel.utils.RotateLogoAnimation;

import net.fluidstream.radiokisskiss.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayFragment extends Fragment implements OrientationManager.OrientationListener,
        MyBass.PlayerCallback {

    public static final String LOG_TAG = "w0";
    /**
     * Bundle key under which newInstance stores the tab index; onCreate reads it back into
     * channelMode.
     */
    private static final String ARG_CHANNEL_MODE = "param1";
    private static final String ARG_SECOND_PARAM = "param2";
    /**
     * RadioView.layoutType value that selects showing the background bitmap as it is; for any
     * other layout type the background, or the current cover in onResume, is drawn blurred through
     * Blurry.
     */
    public static final String LAYOUT_BG_ONAIR = "bgOnair";
    public static final int DEFAULT_LIST_LIMIT = 20;
    public static final int DEFAULT_TIMEOUT_MS = 25 * 1000;
    /**
     * Static, so every PlayFragment shares it. updateRadioChannel sets it for a video channel and
     * clears it when switching to audio; initializeFromState and syncVideoChannelTitle fill it
     * from the first entry of the video live list when it is null.
     */
    public static RadioView currentVideoView;
    /**
     * Song shown on screen. applySongInfoWithCover and loadPodcastCover set it; a channel change,
     * a failed song lookup, a parse error and leaving podcast mode clear it. refreshTitleText and
     * refreshFavoriteIcon copy it into a local before use, because Volley callbacks and background
     * loops replace it from other places at any time.
     */
    public static Song currentSong;
    /**
     * Audio channel on screen, static and shared between instances. updateRadioChannel sets it on
     * an audio change and clears it when the radio tab of an audio build turns to video; podcast
     * mode sets it to null, which the metadata and song lookup paths treat as nothing to request.
     */
    public static RadioView currentAudioView;
    /**
     * The volume slider hides once this many milliseconds pass after lastVolumeTouch; every slider
     * change moves the deadline forward, so a user who keeps dragging keeps it visible.
     */
    private static final long SLIDER_HIDE_DELAY_MS = 3000;
    /**
     * Uptime in milliseconds of the last planning fetch. It is static, so it outlives a single
     * fragment; null means no fetch has happened yet, which makes fetchPlanning send a request.
     */
    private static Long lastPlanningRequest;
    /**
     * A cached schedule is reused for 15 minutes (900000 ms) after lastPlanningRequest before
     * fetchPlanning asks the server again.
     */
    private static final long PLANNING_REFRESH_MS = 15 * 60 * 1000;
    public static final int DEFAULT_CHANNEL_INDEX = 1;
    public static final String ACTION_PLAY_SERVICE = "net.fluidstream.radiokisskiss.playservice";
    public static final String ACTION_START_FOREGROUND = "net.fluidstream.radiokisskiss.startforeground";
    public static final String ACTION_STOP_FOREGROUND = "net.fluidstream.radiokisskiss.stopforeground";
    /**
     * Static flag behind isVideoMode and setVideoMode; isVideoModeEnabled does not read it and
     * uses videoActive or the tab index instead.
     */
    public static Boolean videoModeEnabled = false;
    /**
     * Set by startVideo when a video start is requested; cleared on the ready state, on a stopping
     * player error, when a preroll takes over the start and by the delayed stop in
     * onClickPlayPauseVideo. While it is true and the player is not yet playing, the play/pause
     * button schedules a stop instead of starting again.
     */
    public static Boolean videoStarted = false;
    /**
     * Sampling and radius passed to Blurry whenever the background is blurred rather than shown as
     * is.
     */
    public static final Integer BLUR_SAMPLING = 2;
    public static final Integer BLUR_RADIUS = 25;
    /**
     * Last cover given to setLogoBitmap, that is updateLogo with rotate false, unless it was the
     * default cover itself. Null means no song cover is known: onResume then shows the default
     * cover and loadDefaultCover goes ahead. The facebook share uses it as the photo.
     */
    public static Bitmap currentCoverBitmap = null;
    /**
     * Fallback cover chosen in initializeFromState for the podcast or audio channel; shown when no
     * song cover exists, swapped in by the logo rotation loop, and used as the share photo when
     * currentCoverBitmap is null.
     */
    public static Bitmap defaultCoverBitmap = null;
    /**
     * Text shown as the title when no song title is known. The share paths compare song titles
     * against it so that the slogan itself is never offered as a song to share.
     */
    public static String defaultSlogan = "";
    /**
     * Channel or podcast name shown as the artist and in the main title when no song artist is
     * known. A song whose artist equals it counts as station filler: sharing falls back to the
     * station text, and applySongInfoWithCover (ignoring case) resets the cover instead of loading
     * one.
     */
    public static String displayedArtist = "";
    /**
     * Guard set around rotateLogo by updateLogo. While it is true another updateLogo only
     * refreshes the text; onPause clears it so a rotation interrupted by pausing cannot leave it
     * stuck.
     */
    public static Boolean logoRotating = false;
    public static Boolean bannerShown = false;
    public static Boolean newsShown = false;

    MediaPlayer mediaPlayer;
    // VIDEO PLAYER
    private PlayerView videoPlayerView;
    private ProgressBar videoProgressBar;
    private LinearLayout videoTitleLayout;
    private AppCompatTextView videoTitleView;
    private AppCompatTextView videoDateRangeView;
    private AppCompatImageButton videoPlayPauseButton;
    private AppCompatImageButton videoPrevButton;
    private AppCompatImageButton videoNextButton;
    private ProgressBar videoCircleProgress;
    private AppCompatImageButton videoFullscreenButton;
    private AppCompatImageButton videoVolumeButton;
    private FrameLayout videoFrameLayout;
    private CardView videoProgressCardView;
    private CardView videoCardView;
    private AppCompatImageButton videoShareButton;
    private AppCompatImageButton videoSecondaryButton;
    private LinearLayout tvVideoChannelsLayout;
    private CardView tvVideoChannelsCardView;
    private TextView tvVideoChannelsTextView;
    private CardView videoChannelsCardView;
    private TextView videoChannelsTextView;
    /**
     * The in-layout PlayerView remembered by launchFullScreen; exitFullScreen moves the player
     * back to it.
     */
    public PlayerView savedPlayerView;
    /**
     * Built on the first video start in updateRadioChannel and then reused across channels;
     * releaseExoPlayer in onDestroy releases it and sets it to null, so the next start builds a
     * new one.
     */
    private ExoPlayer exoPlayer;
    /**
     * IMA ads loader built together with exoPlayer and bound to it with setPlayer; getAdsLoader
     * hands this one instance to the media source factory for every ad configuration.
     */
    private ImaAdsLoader adsLoader;
    // AUDIO PLAYER
    private Drawable defaultCoverDrawable;
    public AppCompatImageView logoImageView;
    /**
     * Background drawable captured in onPause; onResume puts it back first and then recomputes the
     * background over it.
     */
    Drawable savedDrawable;
    private AppCompatImageView logoBgView;
    private Drawable placeholderDrawable;
    private FrameLayout logoFrameLayout;
    private AppCompatImageView maskImageView;
    private CardView logoCardView;
    private AppCompatImageButton audioShareButton;
    private AppCompatImageButton muteButton;
    private LinearLayout tvChannelsLayout;
    private CardView tvChannelsCardView;
    private TextView tvChannelsTextView;
    private CardView channelsCardView;
    private TextView channelsTextView;
    private AppCompatTextView artistTextView;
    private AppCompatTextView titleTextView;
    private AppCompatTextView albumTextView;
    private LinearLayout newsScrollLayout;
    public RadioTelveniaInterface mainListener;
    private AppCompatTextView newsScrollTextView;
    private View rootView;
    public AppCompatImageButton favoriteButton;
    LinearLayout audioLayout;
    public AppCompatImageButton prevButton;
    LinearLayout videoLayout;
    public AppCompatImageButton nextButton;
    /**
     * TV video card width computed in onCreateView; the card sizes are recomputed when it is null
     * or differs from the card's current layout width, which covers a recreated view with fresh
     * layout params.
     */
    private Integer cachedCardWidth;
    private FrameLayout audioSupLayout;
    private AppCompatImageButton playPauseButton;
    int channelIndex;
    private LinearLayout videoSupLayout;
    private AppCompatImageButton volumeButton;
    Runnable pendingRunnable;
    private FrameLayout podcastSupLayout;
    private LinearLayout volumeSeekBarLayout;
    private AppCompatTextView mainTitleView;
    private AppCompatSeekBar volumeSeekBar;
    private AppCompatTextView overlayView;
    private ProgressBar circleProgressBar;
    private AppCompatImageButton podcastListButton;
    private CardView backToLiveCardView;
    private AppCompatTextView backToLiveTextView;
    private AppCompatSeekBar podcastSeekBar;
    LinearLayout podcastBottomLayout;
    LinearLayout audioBottomLayout;
    private AppCompatImageButton podcastPrevButton;
    private AppCompatImageButton podcastNextButton;
    private AppCompatImageButton podcastPlayPauseButton;
    /**
     * Optional shared flag array; showCoverBitmap writes false into element 0 each time it runs
     * while the array is set.
     */
    Boolean[] coverFadeState;
    private ProgressBar podcastProgressBar;
    private AppCompatTextView podcastTimerPos;
    /**
     * Programme entry read by refreshTitleText while no song cover is shown; when its title is not
     * empty it replaces the title, and the audio channel name becomes the artist.
     */
    Planning currentPlanning;
    private AppCompatTextView podcastTimerLength;
    /**
     * BASS channel state recorded at the last focus loss or duck; on AUDIOFOCUS_GAIN playback is
     * restarted only if this was the playing state.
     */
    private int previousActiveState;
    private AppCompatImageButton podcastShareButton;
    /**
     * Music stream volume saved before ducking down to 1; AUDIOFOCUS_GAIN restores it and sets it
     * back to null, so null means no duck is in effect.
     */
    private Integer savedVolume;
    // PLAY BAR
    private AppCompatImageButton playbarPlayPauseButton;
    private ProgressBar playbarProgress;
    private AppCompatImageButton playbarVolumeButton;
    private TextView playbarArtistView;
    private TextView playbarTitleView;
    private AppCompatImageView playbarLogo;
    /**
     * Uptime of the last slider show or change; the hide thread in updateVolumeSlider polls it, so
     * each touch postpones the hide by another SLIDER_HIDE_DELAY_MS.
     */
    private long lastVolumeTouch;

    /**
     * Focus highlight used only on TV devices. A focused image button gets listTextColor1 as tint
     * and the rounded focus background; a focused card view highlights its parent instead. On
     * focus loss the tint returns to listTextColor3 for the white player theme or to white
     * otherwise, and the background is removed. On other devices focus changes are ignored.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (MainActivity.isTvDevice()) {
                if (hasFocus) {
                    if (v instanceof ImageView) {
                        ImageView imageView = (ImageView) v;
                        imageView.setColorFilter(MainActivity.listTextColor1,
                                PorterDuff.Mode.SRC_IN);
                        v.setBackgroundResource(R.drawable.focus_background_rounded);
                    } else if (v instanceof CardView) {
                        // The highlight is drawn on the card's parent, so the card's parent must
                        // be a View for this cast to hold.
                        v = (View) v.getParent();
                        v.setBackgroundResource(R.drawable.focus_background_rounded);
                    }
                } else {
                    if (v instanceof ImageView) {
                        ImageView imageView = (ImageView) v;
                        if (RadioTelveniaApplication.getRadioResult().getBaseTheme().playerBackgroundStyle.equals("white"))
                            imageView.setColorFilter(MainActivity.listTextColor3,
                                    PorterDuff.Mode.SRC_IN);
                        else
                            imageView.setColorFilter(Color.parseColor("#FFFFFF"),
                                    PorterDuff.Mode.SRC_IN);
                        v.setBackgroundResource(0);
                    } else if (v instanceof CardView) {
                        v = (View) v.getParent();
                        v.setBackgroundResource(0);
                    }
                }
            }
        }
    };
    /**
     * Marker stored in logoImageView's tag while the default cover is shown; rotateLogo checks it
     * to skip rotating when asked to show no cover and the default is already up.
     */
    private final String logoTag = "radioLogoTag";
    /**
     * Tab index this fragment serves: radioTabIndex unless newInstance passed another. It decides
     * audio versus video behaviour in isAudioPlayMode, isVideoModeEnabled, switchVideoChannel,
     * exitFullScreen and onCreateView's multi-channel check.
     */
    private int channelMode = MainActivity.radioTabIndex;
    /**
     * Set when the audio channel changes; initializeFromState reloads the stream URL, covers,
     * background style and text only while it is true, and clears it in the same pass.
     */
    private Boolean audioChannelChanged = false;
    /**
     * Whether playback should restart, captured before a stop so it reflects the state just before
     * stopping. onResume restarts a stopped or paused channel when it is set and then clears it;
     * onInit with reason 2 also reads it.
     */
    public Boolean shouldResume = false;
    /**
     * Image behind the player: the channel background for the on-air layout, otherwise the channel
     * cover or the default audio cover; shown directly or blurred depending on layoutType.
     */
    private Bitmap backgroundBitmap = null;
    /**
     * Programme schedule keyed by the three-letter day keys that getCurrentDayKey returns, from
     * "mon" to "sun"; planningListener replaces its whole content on each response.
     */
    private Map<String, ArrayList<Planning>> planningByDay = new HashMap<>();
    private ArrayList<News> newsList = new ArrayList<>();
    private final int FAVORITES_TAB = 2;
    /**
     * True while the slider hide thread runs, so further shows only push lastVolumeTouch forward
     * instead of starting another thread; the thread clears it in its finally block.
     */
    private Boolean sliderTimerRunning = false;
    /**
     * True while the marquee thread runs; onDetach clears it, which ends the thread at its next
     * loop check.
     */
    private Boolean textScrollerRunning = false;
    /**
     * Debounce for the tag read in onPlaybackStopped: set during a read and cleared 500 ms later,
     * so calls inside that window return before reading tags.
     */
    private Boolean metadataRequested = false;
    /**
     * While true, the first volume seek bar change after the view is built is dropped rather than
     * written to the stream, except in the basic version; that first change also clears it.
     */
    private Boolean creatingView = true;
    /**
     * True after an audio channel change or when the podcast layout is built; the next play start
     * passes true to playMusicService and then clears it.
     */
    private Boolean pendingAudioStart = true;
    /**
     * Lets the first started video on a TV open in full screen once; later starts leave the screen
     * mode alone.
     */
    private Boolean pendingFullScreen = true;
    /**
     * Keeps at most one buffering check pending; the check clears it in a finally block so a
     * failing check cannot block later ones.
     */
    private Boolean bufferingCheckScheduled = false;
    /**
     * Keeps at most one delayed stop pending from onClickPlayPauseVideo; cleared in a finally
     * block when that stop runs.
     */
    private Boolean pausePending = false;
    /**
     * Ends the podcast position loop at its next one-second check; stopPositionMonitoring sets it
     * and startPositionMonitoring clears it.
     */
    private Boolean fadeStopRequested = false;
    /**
     * Allows one retry per start after player error 2004; cleared on the ready state and whenever
     * an error stops the player.
     */
    private Boolean videoRetried = false;
    /**
     * True while the user drags the podcast seek bar, so updateProgress does not move the thumb
     * under the finger.
     */
    private Boolean seeking = false;
    /**
     * Set by onEndOfStream for the skip delay plus 1500 ms; end-of-stream or skip events arriving
     * in that span are dropped.
     */
    public Boolean skipping = false;
    /**
     * Set for 1500 ms after a channel switch request; switchAudioChannelDelayed and
     * switchVideoChannelDelayed ignore requests made in that span.
     */
    public Boolean switchingChannel = false;
    private Boolean mediaStopped = false;
    /**
     * Starts false, copied from mediaStopped. onPlaybackStarted sets it, and requestSongInfo then
     * sends one lookup even for an unchanged artist and title, clearing it as it does so.
     */
    private Boolean songInfoPending = mediaStopped;
    /**
     * Whether this fragment is showing video; outside the multi-channel version it is what
     * isVideoModeEnabled returns. Starts false, copied from mediaStopped.
     */
    public Boolean videoActive = mediaStopped;
    Handler handler = new Handler();
    Object monitor = new Object();
    /**
     * Each of these locks lets at most one background loop of its kind run. A loop takes its lock
     * with tryLock on its own thread and releases it in finally; when another loop already holds
     * it, the new thread ends at once, except position monitoring, which still refreshes the
     * duration once.
     */
    public Lock logoRotationLock = new ReentrantLock();
    public Lock coverFadeLock = new ReentrantLock();
    public Lock metadataLock = new ReentrantLock();
    /**
     * onEndOfStream also probes this lock from the main thread: if it can take it, no position
     * loop is running, so the podcast switch happens without delay.
     */
    public Lock positionLock = new ReentrantLock();
    public Lock planningLock = new ReentrantLock();
    double lastSeekPosition = 0;
    /**
     * Picasso target for every cover load here. A loaded bitmap goes to setLogoBitmap; a failure
     * or a null bitmap passes null instead. It lives in a field because Picasso keeps only a weak
     * reference to a Target, so a local one could be collected before the load finishes.
     */
    private com.squareup.picasso.Target coverTarget = new com.squareup.picasso.Target() {
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            setLogoBitmap(null);
            Log.d(LOG_TAG, "coverUrl 3c failded " + errorDrawable);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
            Log.d(LOG_TAG, "coverUrl 3a");
            if (bitmap != null) {
                Log.d(LOG_TAG, "coverUrl 3b");
                setLogoBitmap(bitmap);
            } else {
                setLogoBitmap(null);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.d(LOG_TAG, "coverUrl 3d");
        }
    };
    /**
     * Rebuilds the scrolling ticker: six spaces of lead-in, then each news description followed by
     * "  ||  ", so two items A and B give "      A  ||  B  ||  ". Selecting the text view starts
     * its marquee. On a JSON error the list has already been cleared, but the ticker keeps its
     * previous text.
     */
    private com.android.volley.Response.Listener<String> newsListener = new com.android.volley.Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            JSONObject jsonObject = ImageUtils.stringToJson(response);
            try {
                newsList.clear();
                newsList.addAll(News.newsListFromJsonObject(jsonObject, false));
                StringBuilder newsText = new StringBuilder();
                newsText.append("      ");
                for (News news : newsList) {
                    newsText.append(news.description);
                    newsText.append("  ||  ");
                }
                newsScrollTextView.setText(newsText.toString());
                newsScrollTextView.setSelected(true);
            } catch (JSONException exc) {
                Log.e(LOG_TAG, exc.toString());
            }
        }
    };
    String currentStreamUrl = "";
    public boolean hasCoverBitmap = false;
    /**
     * Reacts to audio focus changes for the BASS channel. A permanent or transient loss records
     * the channel state and toggles playback through onPauseRequested only if the channel was
     * playing. A duckable loss lowers the music stream to 1 and saves the old value, but only if
     * it was above 1: volume 6 is saved and set to 1, volume 1 is left alone. A gain toggles again
     * only when the recorded state was playing and the channel now sits stopped or paused, then
     * restores any saved volume.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(LOG_TAG, "AUDIOFOCUS focusChange " + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.d(LOG_TAG, "AUDIOFOCUS_LOSS");
                    previousActiveState = BASS.BASS_ChannelIsActive(getBassChannel());
                    if (previousActiveState != BASS.BASS_ACTIVE_PLAYING) {
                        return;
                    }
                    // onPauseRequested toggles; with the channel playing it stops live audio or
                    // pauses a podcast, and the recorded state lets AUDIOFOCUS_GAIN start it
                    // again.
                    onPauseRequested();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.d(LOG_TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                    previousActiveState = BASS.BASS_ChannelIsActive(getBassChannel());
                    if (previousActiveState != BASS.BASS_ACTIVE_PLAYING) {
                        return;
                    }
                    onPauseRequested();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.d(LOG_TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    previousActiveState = BASS.BASS_ChannelIsActive(getBassChannel());
                    if (previousActiveState == BASS.BASS_ACTIVE_PLAYING) {
                        AudioManager audioManager = MainActivity.audioManager;
                        Objects.requireNonNull(audioManager);
                        int foundVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        if (foundVolume > 1) {
                            savedVolume = foundVolume;
                            MainActivity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
                        }
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.d(LOG_TAG, "AUDIOFOCUS_GAIN");
                    int activeState = BASS.BASS_ChannelIsActive(getBassChannel());
                    if (previousActiveState == BASS.BASS_ACTIVE_PLAYING
                            && (activeState == BASS.BASS_ACTIVE_STOPPED
                            || activeState == BASS.BASS_ACTIVE_PAUSED)) {
                        // The channel is stopped or paused here, so the toggle starts playback
                        // again rather than stopping it.
                        onPauseRequested();
                    }
                    if (savedVolume != null) {
                        MainActivity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                        savedVolume = null;
                    }
                    break;
                default:
                    Log.d(LOG_TAG, "AUDIOFOCUS focusChange2 " + focusChange);
            }
        }
    };
    /**
     * Routes song info lookups into applySongInfo, which keeps the cover URL found in the
     * response.
     */
    private com.android.volley.Response.Listener<JSONObject> songInfoListener = new com.android.volley.Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            applySongInfo(response);
        }
    };
    /**
     * Used only for song info lookups: a failure clears currentSong, redraws the text from the
     * station fallbacks and resets the cover. A NullPointerException during that cleanup is
     * logged.
     */
    private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            try {
                Log.d(LOG_TAG, getString(R.string.connection_error_msg) + " " + error.toString());
                currentSong = null;
                refreshTitleText();
                setLogoBitmap(null);
            } catch (NullPointerException exc) {
                Log.e(LOG_TAG, exc.toString());
            }
        }
    };
    /**
     * Handles a metadata provider response. If the audio view has metadata enabled, a buffering
     * check is scheduled first. When a provider is configured and the parsed song has no cover
     * URL, fetchSongCover looks one up and then applies this response with it; in every other
     * case, including a song that fails to parse to an object, the response is applied directly.
     */
    private com.android.volley.Response.Listener<JSONObject> metadataListener = new com.android.volley.Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            try {
                if (currentAudioView != null) {
                    if (currentAudioView.metadataEnabled) {
                        scheduleBufferingCheck();
                    }
                }
                if (currentAudioView != null) {
                    if (!currentAudioView.metadataProvider.equals("")) {
                        try {
                            Song song_ = Song.getSongInfoFromJsonObject(jsonObject, true);
                            if (song_ != null) {
                                if (!song_.coverurl.equals("")) {
                                    applySongInfo(jsonObject);
                                } else {
                                    fetchSongCover(song_.artist, song_.title, jsonObject);
                                }
                            } else {
                                applySongInfo(jsonObject);
                            }
                        } catch (JSONException exc) {
                            Log.e(LOG_TAG, exc.toString());
                        }
                    } else {
                        applySongInfo(jsonObject);
                    }
                } else {
                    applySongInfo(jsonObject);
                }
            } catch (NullPointerException exc) {
                Log.e(LOG_TAG, exc.toString());
            }
        }
    };
    /**
     * Extracts the short URL from the shortener's raw text by string search instead of JSON
     * parsing: adding 11 skips the 11 characters of shortUrl":" so i lands on the value, the value
     * ends at the next "}, and backslashes are removed. For {"shortUrl":"a\/b"} this yields a/b.
     * The link is then offered through the system share chooser; any exception is logged.
     */
    private com.android.volley.Response.Listener<String> shareLinkListener = new com.android.volley.Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                int i = response.indexOf("shortUrl\":\"") + 11;
                int j = response.indexOf("\"}", i);
                String link = response.substring(i, j).replaceAll("\\\\", "");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_msg)));
            } catch (Exception exc) {
                Log.e(LOG_TAG, exc.toString());
            }
        }
    };

    /**
     * Uses the same short-link extraction, then builds a photo share. A known song (successful
     * lookup, title other than empty or the slogan, artist other than empty or the station name)
     * gives a text with title, artist and station; otherwise a fixed prefix plus the station name,
     * if that name is usable. The text and the link go together on separate lines. The photo is
     * the current cover or, lacking one, the default cover; the dialog opens only when there is
     * text or a photo.
     */
    private com.android.volley.Response.Listener<String> facebookShareListener = new com.android.volley.Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                int i = response.indexOf("shortUrl\":\"") + 11;
                int j = response.indexOf("\"}", i);
                String link = response.substring(i, j).replaceAll("\\\\", "");

                String postTitle;

                if (currentSong != null && currentSong.success
                        && !currentSong.title.equals("")
                        && !currentSong.title.equals(defaultSlogan)
                        && !currentSong.artist.equals("")
                        && !currentSong.artist.equals(displayedArtist)) {
                    postTitle = getString(
                            R.string.share_body,
                            currentSong.title,
                            currentSong.artist, displayedArtist);
                } else if (!displayedArtist.equals("")
                        && !displayedArtist.equals("null")) {
                    postTitle = getString(R.string.share_msg_1) + " "
                            + displayedArtist;
                } else {
                    postTitle = null;
                }
                Bitmap image = currentCoverBitmap;
                if (image == null) {
                    image = defaultCoverBitmap;
                }
                // set up a share container
                com.facebook.share.model.SharePhotoContent.Builder contentBuilder = new com.facebook.share.model.SharePhotoContent.Builder();
                if (postTitle != null) {
                    contentBuilder.setShareHashtag(new ShareHashtag.Builder().setHashtag(postTitle + "\n" + link).build());
                }
                if (image != null) {
                    contentBuilder.addPhoto(new com.facebook.share.model.SharePhoto.Builder().setBitmap(image).build());
                }
                // display the share dialog
                if ((postTitle != null)
                        || (image != null)) {
                    new com.facebook.share.widget.ShareDialog(getActivity())
                            .show(contentBuilder.build(), com.facebook.share.widget.ShareDialog.Mode.AUTOMATIC);
                }
            } catch (Exception exc) {
                Log.e(LOG_TAG, exc.toString());
            }
        }
    };

    /**
     * Logs a failed request and changes nothing else; shared by the news, metadata, planning,
     * cover lookup and shortener requests.
     */
    private com.android.volley.Response.ErrorListener defaultErrorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            try {
                Log.d(LOG_TAG, getString(R.string.connection_error_msg) + " " + error.toString());
            } catch (NullPointerException exc) {
                Log.e(LOG_TAG, exc.toString());
            }
        }
    };
    /**
     * True only while video is paused through pauseVideo; stopPlayer, startVideo and
     * resumeVideoPlayback clear it, and while it is set onClickPlayPauseVideo resumes the player
     * instead of starting the stream again.
     */
    boolean isPaused = false;
    /**
     * Replaces the whole schedule with the parsed response and starts the refresh loop. Because
     * the map is cleared before parsing, a JSON error leaves it empty and no loop starts.
     */
    private com.android.volley.Response.Listener<JSONObject> planningListener = new com.android.volley.Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                planningByDay.clear();
                planningByDay.putAll(
                        Planning.getPlanningMapFromJsonObject(response));
                startPlanningRefresh();
            } catch (JSONException exc) {
                Log.e(LOG_TAG, exc.toString());
            }
        }
    };
    /**
     * Set by the cover fading loop on each pass to whether the current song has a non-empty artist
     * photo URL.
     */
    boolean coverFadeActive = false;

    /**
     * Ignores the ad configuration and returns the one loader built with the player in
     * updateRadioChannel.
     */
    private androidx.media3.exoplayer.source.ads.AdsLoader getAdsLoader(MediaItem.AdsConfiguration adsConfiguration) {
        return adsLoader;
    }

    public PlayFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment PlayFragment.
     */
    public static PlayFragment newDefaultInstance() {
        return new PlayFragment();
    }

    /**
     * Stores the tab index in the fragment arguments, which the framework keeps when it recreates
     * the fragment, so onCreate can always restore channelMode from them.
     */
    public static PlayFragment newInstance(int channelMode) {
        PlayFragment fragment = new PlayFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CHANNEL_MODE, channelMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Podcast mode is not stored here: it holds exactly while the application has a current
     * podcast, so clearCurrentPodcast ends it.
     */
    public static Boolean isPodcastMode() {
        return (RadioTelveniaApplication.currentPodcast != null);
    }

    public static Boolean isVideoMode() {
        return videoModeEnabled;
    }

    public static void setVideoMode(Boolean videoModeEnabled) {
        PlayFragment.videoModeEnabled = videoModeEnabled;
    }

    /**
     * Maps the device calendar's weekday to the keys of the planning map. "mon" is the preset
     * value and no case sets it, so Monday comes out through the default branch; for example a
     * Wednesday gives "wed".
     */
    public static String getCurrentDayKey() {
        String selectedDayKey = "mon";
        Calendar cal = Calendar.getInstance();
        int dayInt = cal.get(Calendar.DAY_OF_WEEK);
        switch (dayInt) {
            case Calendar.SUNDAY:
                selectedDayKey = "sun";
                break;
            case Calendar.TUESDAY:
                selectedDayKey = "tue";
                break;
            case Calendar.WEDNESDAY:
                selectedDayKey = "wed";
                break;
            case Calendar.THURSDAY:
                selectedDayKey = "thu";
                break;
            case Calendar.FRIDAY:
                selectedDayKey = "fri";
                break;
            case Calendar.SATURDAY:
                selectedDayKey = "sat";
                break;
            default:
                break;
        }
        return selectedDayKey;
    }

    /**
     * Delegates to MyBass so each call queries whichever channel is active at that moment rather
     * than a stored handle.
     */
    public static int getBassChannel() {
        return MyBass.getActiveChannel();
    }

    /**
     * Package-level accessors that expose these private views and the background bitmap to other
     * classes in the same package.
     */
    static AppCompatImageView getPlaybarLogo(PlayFragment fragment) {
        return fragment.playbarLogo;
    }

    static AppCompatImageView getLogoBgView(PlayFragment fragment) {
        return fragment.logoBgView;
    }

    static Bitmap getBackgroundBitmap(PlayFragment fragment) {
        return fragment.backgroundBitmap;
    }

    /**
     * Builds currentSong from the current podcast: the category name as artist, or the generic
     * podcast text when the category is empty, the podcast title as title and the podcast image as
     * cover URL. A usable cover URL is loaded with rounded corners into coverTarget; an empty or
     * "null" URL resets the cover. It reads resources and views, so onPlayStarted posts it to the
     * main looper.
     */
    private void loadPodcastCover() {
        currentSong = Song.Builder.create(!RadioTelveniaApplication.currentPodcast.categoryName.equals("") ? RadioTelveniaApplication.currentPodcast.categoryName : getString(R.string.podcast),
                RadioTelveniaApplication.currentPodcast.title
        ).addCoverurl(RadioTelveniaApplication.currentPodcast.image)
                .build();
        if (currentSong != null && !currentSong.coverurl.equals("") && !currentSong.coverurl.equals("null")) {
            com.squareup.picasso.Picasso.with(getContext()).load(currentSong.coverurl).transform(ImageUtils.getRoundedTransformation())
                    .into(coverTarget);
        } else {
            setLogoBitmap(null);
        }
    }

    private void showAlbumText() {
        albumTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Writes displayedArtist into the host activity's title view; updateRadioChannel runs it 50 ms
     * after switching to a video channel.
     */
    private void setMainTitle() {
        mainTitleView.setText(displayedArtist);
    }

    /**
     * Steps relativeIndex places through the audio live list from the current channel and starts
     * the result. With 4 channels, index 3 + 1 goes to 0 and index 0 - 1 goes to 3; a step past
     * either end lands on the first or last channel. Nothing happens in podcast mode, for a
     * non-AudioLive view, for a list of one channel, or when the current view is not in the list.
     */
    private void switchAudioChannel(int relativeIndex) {
        if (!isPodcastMode() && currentAudioView.viewType.equals("AudioLive")) {
            ArrayList<RadioView> mediaList = RadioTelveniaApplication.getRadioResult().getAudioLiveList();
            if (mediaList.size() > 1) {
                int targetIndex = 0;
                for (int i = 0; i < mediaList.size(); i++) {
                    if (currentAudioView.equals(mediaList.get(i))) {
                        targetIndex = i;
                        targetIndex += relativeIndex;
                        if (relativeIndex > 0) {
                            if (targetIndex > (mediaList.size() - 1))
                                targetIndex = 0;
                        } else {
                            if (targetIndex < 0)
                                targetIndex = (mediaList.size() - 1);
                        }
                        startMediaLive(mediaList.get(targetIndex));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same wrap-around step over the list this tab serves: in the multi-channel version the audio
     * list on the radio tab and the video list on other tabs, otherwise the combined live list.
     * The starting position is the first entry equal to either currentAudioView or
     * currentVideoView, so this method also switches audio channels when the list holds them.
     */
    private void switchVideoChannel(int relativeIndex) {
        if (!isPodcastMode()) {
            ArrayList<RadioView> mediaList;
            if (MainActivity.isMultiChannelVersion()) {
                if (channelMode == MainActivity.radioTabIndex) {
                    mediaList = RadioTelveniaApplication.getRadioResult().getAudioLiveList();
                } else {
                    mediaList = RadioTelveniaApplication.getRadioResult().getVideoLiveList();
                }
            } else {
                mediaList = RadioTelveniaApplication.getRadioResult().getMediaLiveList();
            }
            if (mediaList.size() > 1) {
                int targetIndex = 0;
                for (int i = 0; i < mediaList.size(); i++) {
                    if ((currentAudioView != null && currentAudioView.equals(mediaList.get(i)))
                            || (currentVideoView != null && currentVideoView.equals(mediaList.get(i)))) {
                        targetIndex = i;
                        targetIndex += relativeIndex;
                        if (relativeIndex > 0) {
                            if (targetIndex > (mediaList.size() - 1))
                                targetIndex = 0;
                        } else {
                            if (targetIndex < 0)
                                targetIndex = (mediaList.size() - 1);
                        }
                        startMediaLive(mediaList.get(targetIndex));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Run 100 ms after a TV video start, so focus moves to the video play/pause button after the
     * start work above has finished.
     */
    private void requestPlayPauseFocus() {
        Log.d(LOG_TAG, "onResume focus 4");
        videoPlayPauseButton.requestFocus();
    }

    /**
     * Starts a background loop that shows the current programme on the UI thread at once and then
     * every 10 seconds while video mode stays on. planningLock keeps a single loop; the loop also
     * ends when the fragment has lost its activity. In audio mode nothing starts.
     */
    private void startPlanningRefresh() {
        if (!isVideoModeEnabled()) return;
        Runnable r1 = new Runnable() {
            @Override
            public void run() {
                if (planningLock.tryLock()) {
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateVideoPlanning();
                            }
                        });
                        // The mode check comes after each sleep and update, so one more update
                        // runs after video mode is turned off before the loop ends.
                        do {
                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException exc) {
                                Log.e(LOG_TAG, exc.toString());
                            }
                            androidx.fragment.app.FragmentActivity activity = getActivity();
                            if (activity == null) break;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateVideoPlanning();
                                }
                            });
                        } while (isVideoModeEnabled());
                    } finally {

                        planningLock.unlock();
                    }
                }
            }
        };
        Thread t1 = new Thread(r1);
        t1.start();
    }

    /**
     * Run 100 ms after a TV audio channel change to move focus to the screen's audio play/pause
     * button.
     */
    private void requestPlaybarFocus() {
        Log.d(LOG_TAG, "onResume focus 3");
        playPauseButton.requestFocus();
    }

    /**
     * Moves to the neighbouring podcast in PodcastDetailsFragment.podcastList after delayMillis,
     * wrapping at both ends. Playback stops at once; the index and current podcast change only
     * when the delay expires, and refreshTabs then rebuilds the tabs around the new podcast.
     * Without a podcast list nothing happens.
     */
    private void switchChannelDelayed(final int direction, final boolean needsAudible, long delayMillis) {
        if (PodcastDetailsFragment.podcastList != null) {
            // This is captured before stop runs. The next podcast therefore starts if the
            // caller forces it or if the current one was playing.
            shouldResume = needsAudible || BASS.BASS_ChannelIsActive(MyBass.getActiveChannel()) == BASS.BASS_ACTIVE_PLAYING;
            MyBass.instance.stop();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With 5 podcasts, index 4 with direction 1 gives 5, which wraps to 0; index 0
                    // with direction -1 gives -1, which wraps to 4.
                    PodcastDetailsFragment.podcastIndex = PodcastDetailsFragment.podcastIndex + direction;
                    if (PodcastDetailsFragment.podcastIndex > PodcastDetailsFragment.podcastList.size() - 1) {
                        PodcastDetailsFragment.podcastIndex = 0;
                    } else if (PodcastDetailsFragment.podcastIndex < 0) {
                        PodcastDetailsFragment.podcastIndex = PodcastDetailsFragment.podcastList.size() - 1;
                    }
                    // currentPodcast and sCurrentPodcastMediaId are both set before refreshTabs, so the
                    // handler sees the new item.
                    RadioTelveniaApplication.currentPodcast = PodcastDetailsFragment.podcastList.get(PodcastDetailsFragment.podcastIndex);
                    MyAndroidAutoMusicService.sCurrentPodcastMediaId = RadioTelveniaApplication.currentPodcast.mediaId;
                    mainListener.refreshTabs();
                }
            }, delayMillis);
        }
    }

    /**
     * Shows the title and hour range of the programme on air now; when none matches, the title bar
     * keeps whatever it showed before.
     */
    private void updateVideoPlanning() {
        Planning planning = findCurrentPlanning();
        if (planning != null) {
            videoTitleLayout.setVisibility(View.VISIBLE);
            videoTitleView.setText(planning.title);
            videoDateRangeView.setText(getString(R.string.video_planning_date_range, planning.hourStart, planning.hourEnd));
        }
    }

    /**
     * Converts the channel length from bytes to whole seconds, shows it as elapsed time and makes
     * it the seek bar's maximum: 3725.8 s becomes 3725 and shows as 1:02:05. A length of zero or
     * less shows "--:--". Runs on the UI thread because the position loop calls it from a
     * background thread.
     */
    private void updateDuration() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long len = BASS.BASS_ChannelGetLength(MyBass.getActiveChannel(), BASS.BASS_POS_BYTE); // length in bytes
                double timedouble = BASS.BASS_ChannelBytes2Seconds(MyBass.getActiveChannel(), len);
                long totaltime = (long) timedouble; // the total time length
                String formattedTime = "--:--";
                if (totaltime > 0) {
                    formattedTime = DateUtils.formatElapsedTime(totaltime);
                }

                podcastTimerLength.setText(formattedTime);
                podcastSeekBar.setMax((int) totaltime);
            }
        });
    }

    /**
     * Reads the playback position as whole seconds and moves the seek bar to it, unless the user
     * is dragging the bar; updateDuration must have set the maximum for the position to map
     * correctly.
     */
    private void updateProgress() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long pos = BASS.BASS_ChannelGetPosition(MyBass.getActiveChannel(), BASS.BASS_POS_BYTE);
                double timedouble = BASS.BASS_ChannelBytes2Seconds(MyBass.getActiveChannel(), pos);
                long curtime = (long) timedouble;
                if (!seeking) {
                    podcastSeekBar.setProgress((int) curtime);
                }
            }
        });
    }

    /**
     * Switches this fragment to radioView. For a VideoLive view it stops BASS and any video, shows
     * the video layout, records the channel, loads its background and planning, and with
     * startMedia builds the player on first use and starts the stream, opening full screen once on
     * a TV. For an audio view it acts only if the channel differs: it resets song and cover state,
     * marks the channel changed, stops both players and asks the host to refresh the tabs; the
     * audio stream is not started here.
     */
    private void updateRadioChannel(RadioView radioView, Boolean startMedia) {
        Log.d(LOG_TAG, "updateRadioChannel 0 " + isAudioPlayMode() + " " + radioView.viewTitle);
        if (radioView.viewType.equals("VideoLive")) {
            Log.d(LOG_TAG, "updateRadioChannel 1 " + radioView.viewTitle);
            MyBass.instance.stopPlayback(true);
            stopPlayer();
            setVideoActive(true);
            videoLayout.setVisibility(View.VISIBLE);
            audioLayout.setVisibility(View.GONE);
            videoProgressCardView.setVisibility(View.VISIBLE);
            videoProgressBar.setVisibility(View.VISIBLE);
            Log.d(LOG_TAG, "updateRadioChannel 2");
            videoCardView.setVisibility(View.INVISIBLE);
            refreshVideoVolumeGraphic();
            // Only the radio tab of an audio build drops its audio channel when it turns to video.
            if (isAudioPlayMode()) {
                currentAudioView = null;
            }
            currentVideoView = radioView;
            RadioResult.saveLastMediaLive(radioView);
            refreshPlanning();
            // The background is fetched only when none exists yet, so a later video channel keeps
            // the earlier background until initializeFromState replaces it.
            if (backgroundBitmap == null && currentVideoView != null) {
                backgroundBitmap = currentVideoView.getBitmapRadioBgFromUrl();
            }
            try {
                // Blurry works asynchronously; exceptions and OutOfMemoryError from decoding or
                // blurring are logged and the channel switch carries on.
                if (currentVideoView.layoutType.equals(LAYOUT_BG_ONAIR)) {
                    logoBgView.setImageBitmap(backgroundBitmap);
                } else {
                    jp.wasabeef.blurry.Blurry.with(getActivity())
                            .radius(BLUR_RADIUS)
                            .sampling(BLUR_SAMPLING)
                            .async()
                            .from(backgroundBitmap) // Bitmap
                            .into(logoBgView); // ImageView
                }
            } catch (Exception | OutOfMemoryError e) {
                Log.e(LOG_TAG, e.toString());
            }
            // Single-channel builds show the video channel's title; setMainTitle runs 50 ms later
            // on the main looper.
            if (!MainActivity.isMultiChannelVersion()) {
                displayedArtist = currentVideoView.viewTitle;
                PlayFragment fragment = this;
                new Handler(Looper.getMainLooper()).postDelayed(() -> fragment.setMainTitle(), 50);
            }
            final String playUrl = RadioUrlBuilder.getStreamUrl(currentVideoView);
            if (videoPlayerView == null) {
                videoPlayerView = (PlayerView) rootView.findViewById(R.id.player_view);
            }
            switchPlayerView(videoPlayerView);
            // Without startMedia the channel is only shown with its stopped graphic; the player is
            // neither built nor started.
            if (!startMedia) {
                showVideoStopGraphic();
                return;
            }
            // Player, ads loader and listener are built together whenever no player exists,
            // including after releaseExoPlayer has dropped the previous one.
            if (exoPlayer == null) {
                adsLoader = new ImaAdsLoader.Builder(getContext()).build();
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(),
                        androidx.media3.common.util.Util.getUserAgent(getContext(), getString(R.string.app_name)));
                // A SourceFactory capable of loading the provided ad tag.
                PlayFragment fragment = this;
                // Every media item uses the same ads loader through getAdsLoader, and ads draw on
                // videoPlayerView as it is when the factory is built.
                androidx.media3.exoplayer.source.DefaultMediaSourceFactory mediaSourceFactory =
                        new androidx.media3.exoplayer.source.DefaultMediaSourceFactory(dataSourceFactory)
                                .setAdsLoaderProvider(adsConfiguration -> fragment.getAdsLoader(adsConfiguration)).setAdViewProvider(videoPlayerView);
                exoPlayer = new ExoPlayer.Builder(getContext()).setMediaSourceFactory(mediaSourceFactory).build();

                adsLoader.setPlayer(exoPlayer);
                // listener
                Player.Listener eventListener = new Player.Listener() {
                    // Every override in this listener calls the default implementation, except
                    // onPlaybackStateChanged and onPlayerError, which hold the real handling.
                    @Override
                    public void onPlaybackSuppressionReasonChanged(int i) {
                        Player.Listener.super.onPlaybackSuppressionReasonChanged(i);
                    }

                    @Override
                    public void onLoadingChanged(boolean b) {
                        Player.Listener.super.onLoadingChanged(b);
                    }

                    @Override
                    public void onAudioSessionIdChanged(int i) {
                        Player.Listener.super.onAudioSessionIdChanged(i);
                    }

                    @Override
                    public void onPlaybackStateChanged(int playbackState) {
                        // States are matched by number, and each branch's log line names the
                        // state. Buffering and ready keep the screen on; ended and idle let it
                        // turn off.
                        switch (playbackState) {
                            case 2:
                                Log.d(LOG_TAG, "initializePlayer onPlaybackStateChanged STATE_BUFFERING");
                                // We are waiting for additional data to be buffered to continue playback
                                videoPlayerView.setKeepScreenOn(true);
                                showVideoBufferingGraphic();
                                break;
                            case 4:
                                // The player has finished playing the media
                                videoPlayerView.setKeepScreenOn(false);
                                Log.d(LOG_TAG, "initializePlayer onPlaybackStateChanged STATE_ENDED");
                                break;
                            case 1:
                                // The player has been stopped or encountered a fatal error
                                videoPlayerView.setKeepScreenOn(false);
                                Log.d(LOG_TAG, "initializePlayer onPlaybackStateChanged STATE_IDLE");
                                break;
                            // Ready ends the start: videoStarted and videoRetried are cleared so
                            // the play button acts on a running player and a later error may retry
                            // again.
                            case 3:
                                // The player is able to immediately play from its current position
                                Log.d(LOG_TAG, "initializePlayer onPlaybackStateChanged STATE_READY");
                                videoPlayerView.setKeepScreenOn(true);
                                videoStarted = false;
                                videoRetried = false;
                                showVideoPlayGraphic();
                                break;
                            default:
                                Log.d(LOG_TAG, "initializePlayer onPlaybackStateChanged default");
                                break;
                        }
                    }

                    @Override
                    public void onShuffleModeEnabledChanged(boolean b) {
                        Player.Listener.super.onShuffleModeEnabledChanged(b);
                    }

                    @Override
                    public void onDeviceVolumeChanged(int i, boolean b) {
                        Player.Listener.super.onDeviceVolumeChanged(i, b);
                    }

                    @Override
                    public void onSeekBackIncrementChanged(long l) {
                        Player.Listener.super.onSeekBackIncrementChanged(l);
                    }

                    @Override
                    public void onMediaMetadataChanged(MediaMetadata metadata) {
                        Player.Listener.super.onMediaMetadataChanged(metadata);
                    }

                    @Override
                    public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
                        Player.Listener.super.onTrackSelectionParametersChanged(parameters);
                    }

                    @Override
                    public void onRenderedFirstFrame() {
                        Player.Listener.super.onRenderedFirstFrame();
                    }

                    @Override
                    public void onRepeatModeChanged(int i) {
                        Player.Listener.super.onRepeatModeChanged(i);
                    }

                    @Override
                    public void onMediaItemTransition(MediaItem mediaItem, int i) {
                        Player.Listener.super.onMediaItemTransition(mediaItem, i);
                    }

                    @Override
                    public void onPlayerError(PlaybackException error) {
                        Log.d(LOG_TAG, "initializePlayer onPlayerError errorCode: " + error.errorCode
                                + " - " + error.getErrorCodeName());
                        int errorCode = error.errorCode;
                        if (errorCode == 2004 && !videoRetried) {
                            // retry once on bad http status, with the channel now on screen
                            videoRetried = true;
                            playVideoStream(RadioUrlBuilder.getStreamUrl(currentVideoView), RadioUrlBuilder.getAdTagUrl());
                        } else {
                            // Other errors, and a 2004 on the retry, stop the player and clear
                            // videoStarted, so the next start may retry again. Only 2001 also
                            // shows a snackbar.
                            videoRetried = false;
                            if (errorCode == 2001) {
                                String errorMessage = getString(R.string.cant_play_error_msg)
                                        + " " + getString(R.string.splash_dialog_check_connection_msg);
                                ImageUtils.showSnackbar(getContext(),
                                        rootView, errorMessage);
                            }
                            stopPlayer();
                            videoStarted = false;
                        }
                    }

                    @Override
                    public void onSurfaceSizeChanged(int i, int i1) {
                        Player.Listener.super.onSurfaceSizeChanged(i, i1);
                    }

                    @Override
                    public void onAvailableCommandsChanged(Player.Commands commands) {
                        Player.Listener.super.onAvailableCommandsChanged(commands);
                    }

                    @Override
                    public void onPositionDiscontinuity(int i) {
                        Player.Listener.super.onPositionDiscontinuity(i);
                    }

                    @Override
                    public void onVideoSizeChanged(VideoSize videoSize) {
                        Player.Listener.super.onVideoSizeChanged(videoSize);
                    }

                    @Override
                    public void onIsLoadingChanged(boolean b) {
                        Player.Listener.super.onIsLoadingChanged(b);
                    }

                    @Override
                    public void onEvents(Player player, Player.Events events) {
                        Player.Listener.super.onEvents(player, events);
                    }

                    @Override
                    public void onSkipSilenceEnabledChanged(boolean b) {
                        Player.Listener.super.onSkipSilenceEnabledChanged(b);
                    }

                    @Override
                    public void onVolumeChanged(float v) {
                        Player.Listener.super.onVolumeChanged(v);
                    }

                    @Override
                    public void onAudioAttributesChanged(androidx.media3.common.AudioAttributes attributes) {
                        Player.Listener.super.onAudioAttributesChanged(attributes);
                    }

                    @Override
                    public void onPlaybackParametersChanged(androidx.media3.common.PlaybackParameters playbackParameters) {
                        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
                    }

                    @Override
                    public void onTimelineChanged(Timeline timeline, int i) {
                        Player.Listener.super.onTimelineChanged(timeline, i);
                    }

                    @Override
                    public void onPlayerStateChanged(boolean b, int i) {
                        Player.Listener.super.onPlayerStateChanged(b, i);
                    }

                    @Override
                    public void onPlaylistMetadataChanged(MediaMetadata metadata) {
                        Player.Listener.super.onPlaylistMetadataChanged(metadata);
                    }

                    @Override
                    public void onCues(List list) {
                        Player.Listener.super.onCues(list);
                    }

                    @Override
                    public void onSeekForwardIncrementChanged(long l) {
                        Player.Listener.super.onSeekForwardIncrementChanged(l);
                    }

                    @Override
                    public void onTracksChanged(Tracks tracks) {
                        Player.Listener.super.onTracksChanged(tracks);
                    }

                    @Override
                    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
                        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
                    }

                    @Override
                    public void onPlayerErrorChanged(PlaybackException error) {
                        Player.Listener.super.onPlayerErrorChanged(error);
                    }

                    @Override
                    public void onMaxSeekToPreviousPositionChanged(long l) {
                        Player.Listener.super.onMaxSeekToPreviousPositionChanged(l);
                    }

                    @Override
                    public void onPlayWhenReadyChanged(boolean b, int i) {
                        Player.Listener.super.onPlayWhenReadyChanged(b, i);
                    }

                    @Override
                    public void onCues(androidx.media3.common.text.CueGroup cues) {
                        Player.Listener.super.onCues(cues);
                    }

                    @Override
                    public void onMetadata(Metadata metadata) {
                        Player.Listener.super.onMetadata(metadata);
                    }

                    @Override
                    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int i) {
                        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, i);
                    }

                    @Override
                    public void onIsPlayingChanged(boolean b) {
                        Player.Listener.super.onIsPlayingChanged(b);
                    }
                };
                // add listener
                exoPlayer.addListener(eventListener);
                videoPlayerView.setControllerAutoShow(false);
            }
            // The player is attached to the current view on every start, then playback starts
            // through playVideoStream.
            videoPlayerView.setPlayer(exoPlayer);
            videoPlayerView.setKeepScreenOn(true);
            // playVideoStream leaves a player that is already playing this same URL untouched.
            playVideoStream(playUrl, RadioUrlBuilder.getAdTagUrl());
            // open full screen
            if (startMedia && MainActivity.isTvDevice() && pendingFullScreen) {
                pendingFullScreen = false;
                enterFullScreen();
            }
            if (!MainActivity.isTvDevice()) {
                return;
            }
            Handler handler = new Handler();
            PlayFragment fragment = this;
            Runnable r = () -> fragment.requestPlayPauseFocus();
            handler.postDelayed(r, 100);
        } else {

            // Picking the audio channel already shown does nothing, so the stops and tab refresh
            // below only happen on a real change.
            if (radioView.equals(currentAudioView)) {
                return;
            }

            Log.d(LOG_TAG, "updateRadioChannel 3");
            setVideoActive(false);
            videoLayout.setVisibility(View.INVISIBLE);
            audioLayout.setVisibility(View.VISIBLE);
            videoProgressCardView.setVisibility(View.VISIBLE);
            videoProgressBar.setVisibility(View.VISIBLE);
            videoCardView.setVisibility(View.INVISIBLE);
            currentAudioView = radioView;
            RadioResult.saveLastMediaLive(radioView);
            currentSong = null;
            currentCoverBitmap = null;
            currentVideoView = null;
            // pendingAudioStart makes the next start pass true to playMusicService. audioChannelChanged
            // makes initializeFromState reload the channel's assets.
            pendingAudioStart = audioChannelChanged = true;
            // With the flag cleared, initVideo may open a preroll again, and onClickPlayPause
            // passes true to playMusicService.
            PlayVideoActivity.vastAdvDisplayed = false;
            // Captured before the stops below, so playback resumes on the new channel if either
            // BASS or the video player was playing.
            shouldResume = BASS.BASS_ChannelIsActive(MyBass.getActiveChannel()) == BASS.BASS_ACTIVE_PLAYING || isVideoPlaying();
            stopPlayer();
            MyBass.instance.stop();
            mainListener.refreshTabs();
            if (!MainActivity.isTvDevice()) {
                return;
            }
            Handler handler = new Handler();
            PlayFragment fragment = this;
            Runnable r = () -> fragment.requestPlaybarFocus();
            handler.postDelayed(r, 100);
        }
    }

    /**
     * Requests the ticker text for radioView into newsListener; a null view or a null ticker URL
     * sends nothing.
     */
    private void fetchNewsScroller(RadioView radioView) {
        if (radioView == null) {
            return;
        }
        if (radioView.newsScrollerUrl == null) {
            return;
        }
        Log.d(LOG_TAG, "GetUrl " + radioView.newsScrollerUrl);
        RadioTelveniaApplication.fetchString(radioView.newsScrollerUrl,
                newsListener, defaultErrorListener);
    }

    /**
     * Requests the current audio view's metadata provider URL, with results going to
     * metadataListener; no audio view or an empty or null provider sends nothing.
     */
    private void fetchMetadataProvider() {
        try {
            String metadataUrl = "";
            if (currentAudioView != null) {
                metadataUrl = (currentAudioView.metadataProvider != null) ?
                        currentAudioView.metadataProvider : "";
                if (!metadataUrl.equals("")) {
                    metadataUrl = currentAudioView.metadataProvider;
                    Log.d(LOG_TAG, "volleyGetMetadataProvider GetUrl " + metadataUrl);
                    RadioTelveniaApplication.fetchJson(metadataUrl, metadataListener, defaultErrorListener);
                }
            }
        } catch (NullPointerException exc) {
            Log.e(LOG_TAG, exc.toString());
        }
    }

    /**
     * Requests the shortener URL built for target; the raw response text goes to listener,
     * failures are only logged.
     */
    private void fetchShortLink(String target, com.android.volley.Response.Listener<String> listener) {
        String url = RadioUrlBuilder.getShortenerUrl(target);
        Log.d(LOG_TAG, "volleyGetShortenerLink GetUrl " + url);
        RadioTelveniaApplication.fetchString(url, listener, defaultErrorListener);
    }

    private void showVolumeSlider() {
        updateVolumeSlider(true);
    }

    /**
     * Looks up song info for artist and title on the station's lookup URL only to take its cover
     * URL, then applies the earlier provider response with that cover. A failed lookup goes to
     * defaultErrorListener, which only logs, so in that case the provider response is not applied
     * at all. No audio view sends nothing.
     */
    private void fetchSongCover(String songArtist, String songTitle, final JSONObject response) {
        com.android.volley.Response.Listener coverListener = new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject coverResponse) {
                try {
                    Song song_ = Song.getSongInfoFromJsonObject(coverResponse, false);
                    Log.d(LOG_TAG, "volleyGetSongCover 5 song_.coverurl " + song_.coverurl);
                    applySongInfoWithCover(response, song_.coverurl);

                } catch (JSONException exc) {
                    Log.e(LOG_TAG, exc.toString());
                }
            }
        };
        try {
            Log.d(LOG_TAG, "volleyGetSongCover 4 ");
            if (currentAudioView != null) {
                String coverLookupUrl = RadioUrlBuilder.getSongInfoUrl(songArtist, songTitle,
                        currentAudioView.inondaStationId);
                RadioTelveniaApplication.fetchJson(coverLookupUrl, coverListener, defaultErrorListener);
            }
        } catch (NullPointerException exc) {
            Log.e(LOG_TAG, exc.toString());
        }
    }

    private void fetchSongInfo(String songArtist, String songTitle) {
        Log.d(LOG_TAG, "volleyGetSongInfo 1");
        requestSongInfo(songArtist, songTitle, false);
    }

    /**
     * Applies a response with the cover URL the response itself carries.
     */
    private void applySongInfo(JSONObject jsonObject) {
        applySongInfoWithCover(jsonObject, null);
    }

    /**
     * Looks up details for artist and title unless they equal the current song. An unchanged song
     * is still looked up when forceLookup is set, or once after a playback start while
     * songInfoPending is set, which this consumes. Results go to songInfoListener and failures to
     * errorListener; without an audio view no request is sent.
     */
    private void requestSongInfo(String songArtist, String songTitle, boolean forceLookup) {
        try {
            Log.d(LOG_TAG, "volleyGetSongInfo 2");
            if (currentSong != null &&
                    (songArtist).equals(currentSong.artist)
                    && songTitle.equals(currentSong.title)) {
                if (!forceLookup) {
                    if (this.songInfoPending) {
                        this.songInfoPending = false;
                    } else {
                        Log.d(LOG_TAG, "volleyGetSongInfo song doesn't change");
                        return;
                    }
                }
            }

            Log.d(LOG_TAG, "volleyGetSongInfo 3 " + currentAudioView);
            if (currentAudioView != null) {
                String url = RadioUrlBuilder.getSongInfoUrl(songArtist, songTitle, currentAudioView.inondaStationId);

                Log.d(LOG_TAG, "volleyGetSongInfo GetUrl " + url);
                com.android.volley.Response.Listener<JSONObject> listener = this.songInfoListener;
                RadioTelveniaApplication.fetchJson(url, listener, errorListener);
            }
        } catch (NullPointerException exc) {
            Log.e(LOG_TAG, exc.toString());
        }
    }

    /**
     * Parses the response into a Song, replacing its cover URL when coverUrl is given, and makes
     * it current. For stations with a lookup id, an unchanged artist and title keep the current
     * song and cover and schedule a forced recheck in 10 s. Otherwise a channel without provider
     * shows the looking-for message until a later refresh, and a cover is loaded only for a real
     * song with a cover URL and cover search enabled; everything else resets the cover. Parse
     * errors or nulls clear the song.
     */
    private void applySongInfoWithCover(JSONObject jsonObject, String coverUrl) {
        try {
            Song song = Song.getSongInfoFromJsonObject(jsonObject, !currentAudioView.metadataProvider.equals(""));
            if (coverUrl != null) {
                song = song.setCoverUrl(coverUrl);
            }
            if (!currentAudioView.inondaStationId.equals("")) {
                if (currentSong != null && song != null) {
                    if (song.artist.equals(currentSong.artist)
                            && song.title.equals(currentSong.title)
                    ) {
                        // song doesn't change: check again later
                        Log.d(LOG_TAG, "dometa 5");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (currentSong != null) {
                                    Log.d(LOG_TAG, "dometa 6");
                                    // forceLookup skips the unchanged-song check, so as long as
                                    // the song stays the same this keeps polling every 10 s
                                    // through songInfoListener and back into this method.
                                    requestSongInfo(currentSong.artist, currentSong.title, true);
                                    scheduleBufferingCheck();
                                }
                            }
                        }, 10000);
                        return;
                    }
                }
            }
            if (currentAudioView != null) {
                if (currentAudioView.metadataProvider.equals("")) {
                    this.titleTextView.setText(R.string.buffering_msg_looking_for);
                    this.albumTextView.setText("");
                    this.playbarTitleView.setText(R.string.buffering_msg_looking_for);
                }
            }
            scheduleBufferingCheck();
            currentSong = song;
            // With displayedArtist "Station A", a song whose artist reads "station a" counts as
            // station filler, and the cover is reset instead of loaded.
            if (currentSong != null && !currentSong.artist.equalsIgnoreCase(displayedArtist)) {
                String coverUrl1 = currentSong.coverurl;
                Log.d(LOG_TAG, "coverUrl 1 " + coverUrl1);
                if (!coverUrl1.equals("")
                        && currentAudioView.searchCoverEnabled) {
                    Log.d(LOG_TAG, "coverUrl 2");
                    com.squareup.picasso.Picasso.with(getContext()).load(coverUrl1).transform(ImageUtils.getRoundedTransformation())
                            .into(coverTarget);
                    // Returns with the cover still loading; coverTarget completes it through
                    // setLogoBitmap.
                    return;
                } else {
                    Log.d(LOG_TAG, "no coverUrl 1");
                    setLogoBitmap(null);
                }
            } else {
                Log.d(LOG_TAG, "no coverUrl 2");
                setLogoBitmap(null);
            }
        } catch (NullPointerException | JSONException exc) {
            Log.e(LOG_TAG, exc.toString());
            Log.d(LOG_TAG, "no coverUrl 4");
            currentSong = null;
            setLogoBitmap(null);
        }
    }

    private void refreshPlanning() {
        fetchPlanning(false);
    }

    /**
     * Shows the video channel's cover in the stopped card, or the default video cover when no
     * video channel is set.
     */
    private void updateVideoCoverImage() {
        Bitmap bitmap = null;

        if (currentVideoView != null) {
            bitmap = currentVideoView.getBitmapRadioCoverFromUrl();
        } else {
            bitmap = RadioTelveniaApplication.getRadioResult().getDefaultBitmapVideoCover();
        }

        ((AppCompatImageView) rootView.findViewById(R.id.play_video_card_imageview))
                .setImageBitmap(bitmap);
    }

    /**
     * Reuses the cached schedule, restarting only the refresh loop, when it is non-empty,
     * forceRefresh is false and less than 15 minutes have passed: after a request at uptime
     * 1000000 ms it is reused up to 1900000 ms. Otherwise the request time is recorded first, even
     * when nothing is sent because there is no video channel or its planning URL is missing, empty
     * or "null".
     */
    private void fetchPlanning(Boolean forceRefresh) {
        long currentTime = SystemClock.uptimeMillis();
        if (!planningByDay.isEmpty() && !forceRefresh && lastPlanningRequest != null &&
                (currentTime <= lastPlanningRequest + PLANNING_REFRESH_MS))
            // data already fetched
        {
            startPlanningRefresh();
            return;
        }
        lastPlanningRequest = currentTime;
        if (currentVideoView != null) {
            String planningUrl = currentVideoView.planningUrl;
            if (planningUrl != null && !planningUrl.equals("") && !planningUrl.equals("null")) {
                Log.d(LOG_TAG, "GetUrl " + planningUrl);
                RadioTelveniaApplication.fetchJson(planningUrl, planningListener, defaultErrorListener);
            }
        }
    }

    /**
     * Three seconds later on the main looper, redraws the song text if the artist line still shows
     * the buffering check text, or the title shows the looking-for message or is empty. Calls made
     * while a check is pending add nothing.
     */
    private void scheduleBufferingCheck() {
        if (!bufferingCheckScheduled) {
            bufferingCheckScheduled = true;
            final Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (artistTextView.getText().toString().contains(
                                getString(R.string.buffering_check))
                                || titleTextView.getText().toString().contains(
                                getString(R.string.buffering_msg_looking_for))
                                || titleTextView.getText().toString().equals("")
                        ) {
                            refreshTitleText();
                        }
                    } finally {
                        bufferingCheckScheduled = false;
                    }
                }
            }, 3000);
        }
    }

    /**
     * Detaches the ads loader and the view from the player before releasing it, then drops the
     * reference so the next video start builds a new player.
     */
    private void releaseExoPlayer() {
        Log.d(LOG_TAG, "releaseExoPlayer");
        try {
            if (adsLoader != null) {
                adsLoader.setPlayer(null);
            }
            if (videoPlayerView != null) {
                videoPlayerView.setPlayer(null);
            }
            if (exoPlayer != null) {
                exoPlayer.release();
                exoPlayer = null;
            }
        } catch (NullPointerException exc) {
            Log.e(LOG_TAG, exc.toString());
        }
    }

    /**
     * On tablets without banners, sizes the cover from the orientation's dimension and the video
     * cards from the smallest screen width: 75% of it in landscape, the full width minus 32 dp in
     * portrait. The progress card's height becomes 0.5625 (9/16) of its width as last laid out, so
     * a 1000 px wide card gets 562 px.
     */
    private void adjustTabletLayout() {
        if (mainListener.isTablet() && !mainListener.hasBanners("checkTabletVideoPlayerGraphic")) {
            if (this.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                int dimen = getActivity().getResources().getDimensionPixelSize(R.dimen.play_cover_dimen_land);
                logoImageView.getLayoutParams().height = dimen;
                logoImageView.getLayoutParams().width = dimen;
                videoCardView.getLayoutParams().width = (int) (ImageUtils.dpToPx(this.getResources().getConfiguration().smallestScreenWidthDp) * 0.75);
                videoProgressCardView.getLayoutParams().width = (int) (ImageUtils.dpToPx(this.getResources().getConfiguration().smallestScreenWidthDp) * 0.75);
            } else {
                int dimen = getActivity().getResources().getDimensionPixelSize(R.dimen.play_cover_dimen);
                logoImageView.getLayoutParams().height = dimen;
                logoImageView.getLayoutParams().width = dimen;
                videoCardView.getLayoutParams().width = ImageUtils.dpToPx(this.getResources().getConfiguration().smallestScreenWidthDp - 32);
                videoProgressCardView.getLayoutParams().width = ImageUtils.dpToPx(this.getResources().getConfiguration().smallestScreenWidthDp - 32);
            }
            videoProgressCardView.getLayoutParams().height = (int) (videoProgressCardView.getWidth() * 0.5625);
        }
    }

    /**
     * Asks for permanent music focus with audioFocusListener as the callback; the result is logged
     * and returned to the caller unchanged.
     */
    private int requestAudioFocus() {
        int result = MainActivity.audioManager.requestAudioFocus(audioFocusListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d(LOG_TAG, "requestAudioFocus AUDIOFOCUS REQUEST GRANTED");
        } else {
            Log.d(LOG_TAG, "requestAudioFocus AUDIOFOCUS REQUEST NOTGRANTED " + result);
        }
        return result;
    }

    /**
     * Podcasts share a text with the podcast title and media URL through the system chooser. Live
     * audio with a real song goes through the link shortener: the share string is Base64 encoded,
     * and the chooser opens later from shareLinkListener once the short link returns. Otherwise
     * the station name and home URL are shared; with no usable station name nothing opens.
     */
    private void shareCurrentSong() {
        Intent sendIntent = null;
        if (isPodcastMode()) {
            String postTitle = getString(R.string.share_msg_1) +
                    (!RadioTelveniaApplication.currentPodcast.title.equals("") ?
                            " " + RadioTelveniaApplication.currentPodcast.title + " " + getString(R.string.share_msg_3) : "") +
                    " " + getString(R.string.app_name) + "\n" + RadioTelveniaApplication.currentPodcast.media;
            sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, postTitle);
            sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_msg));
        } else {
            // A real song here has a successful lookup, a non-empty title other than the slogan
            // and a non-empty artist other than the station name.
            if (currentSong != null
                    && !currentSong.title.equals("")
                    && !currentSong.title.equals(defaultSlogan)
                    && !currentSong.artist.equals("")
                    && !currentSong.artist.equals(displayedArtist)
                    && currentSong.success) {
                String shareString = RadioUrlBuilder.getShareString(
                        "624",
                        currentSong.artist, currentSong.title, currentSong.coverurl
                );
                String link_base64 = Base64.encodeToString(
                        shareString.getBytes(), Base64.DEFAULT);
                fetchShortLink(link_base64, shareLinkListener);
                return;
            } else if (!displayedArtist.equals("")
                    && !displayedArtist.equals("null")) {
                String postTitle = getString(R.string.share_msg_1) +
                        " " + displayedArtist;
                sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, postTitle + "\n"
                        + RadioTelveniaApplication.getRadioResult().info.homeUrl);
                sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_msg));
            }
        }
        if (sendIntent != null)
            startActivity(sendIntent);
    }

    /**
     * Leaves podcast mode: isPodcastMode turns false, the podcast list and index reset, and the
     * current song is dropped.
     */
    private void clearCurrentPodcast() {
        RadioTelveniaApplication.currentPodcast = null;
        PodcastDetailsFragment.podcastList = null;
        PodcastDetailsFragment.podcastIndex = 0;
        PlayFragment.currentSong = null;
    }

    /**
     * Shares the station name with the store link, falling back to the home URL, or with no link
     * when both are empty; an empty or "null" station name shares nothing.
     */
    private void shareStationLink() {
        if (!displayedArtist.equals("")
                && !displayedArtist.equals("null")) {
            StringBuilder postTitle = new StringBuilder();
            postTitle.append(getString(R.string.share_msg_4));
            postTitle.append(" ");
            postTitle.append(displayedArtist);
            if (!RadioTelveniaApplication.getRadioResult().info.playStoreUrl.equals("")) {
                postTitle.append("\n");
                postTitle.append(RadioTelveniaApplication.getRadioResult().info.playStoreUrl);
            } else if (!RadioTelveniaApplication.getRadioResult().info.homeUrl.equals("")) {
                postTitle.append("\n");
                postTitle.append(RadioTelveniaApplication.getRadioResult().info.homeUrl);
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, postTitle.toString());
            sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_msg));
            startActivity(sendIntent);
        }
    }

    /**
     * Finds today's entry whose hour range contains the current time. Times are zero-padded
     * "HH:mm" strings, so string comparison orders them like times, and both bounds count: at
     * 10:00 the entries 09:00 to 10:00 and 10:00 to 11:00 both match, and the one listed first
     * wins. An empty map gives null.
     */
    private Planning findCurrentPlanning() {
        if (!planningByDay.isEmpty()) {
            ArrayList<Planning> planningList = planningByDay.get(
                    getCurrentDayKey()
            );
            String currentHour = new SimpleDateFormat(
                    "HH:mm", Locale.ITALY).format(Calendar.getInstance().getTime());
            for (Planning planning : planningList) {
                if (currentHour.compareTo(planning.hourStart) >= 0
                        && currentHour.compareTo(planning.hourEnd) <= 0) {
                    return planning;
                }
            }
        }
        return null;
    }

    /**
     * The white player theme gets a light overlay and listTextColor3 on every control; other
     * themes keep the layout's colours.
     */
    private void applyPlayerBackgroundTheme() {
        if (RadioTelveniaApplication.getRadioResult().getBaseTheme().playerBackgroundStyle.equals("white")) {
            int colorHeader = R.color.transparent_white;
            tintControls(colorHeader, MainActivity.listTextColor3);
        }
    }

    /**
     * Sets the screen up for the current state. A podcast clears the live channels, sets up the
     * stream with optional OAuth header lines and the default covers, and calls onResume directly
     * while the app is paused. An audio channel loads its stream, covers, background style and
     * text once per change, then sets the favourite button and news ticker on every pass; a video
     * tab additionally shows the first video channel without starting it. Anything else goes
     * through startMediaLive with the default channel.
     */
    private void initializeFromState() {
        RadioResult result = RadioTelveniaApplication.getRadioResult();
        if (isPodcastMode()) {
            currentAudioView = null;
            currentVideoView = null;
            defaultSlogan = result.getBaseRadioSlogan();
            String podcastMeta = RadioTelveniaApplication.currentPodcast.categoryName;
            displayedArtist = (podcastMeta != null && !podcastMeta.equals("") ? RadioTelveniaApplication.currentPodcast.categoryName : getString(R.string.podcast));
            Podcast podcast = RadioTelveniaApplication.currentPodcast;
            // With a token, the stream string becomes the media URL followed by an accept line and
            // an OAuth Authorization line, each ending in \r\n; without a token the plain media
            // URL is used.
            final String mediaUrl = podcast.token != null
                    && !podcast.token.equals("") ?
                    podcast.media + "\r\n" +
                            "accept: application/json; charset=utf-8\r\n" +
                            "Authorization: OAuth " + RadioTelveniaApplication.currentPodcast.token + "\r\n"
                    : podcast.media;
            MyBass.instance.setUrlStream(mediaUrl);
            defaultCoverBitmap = result.getDefaultBitmapAudioCover();
            backgroundBitmap = result.getDefaultBitmapAudioCover();
            defaultCoverDrawable = new BitmapDrawable(getResources(), defaultCoverBitmap);
            if (mainListener.isPaused()) {
                Log.d(LOG_TAG, "onCreateView3");
                onResume();
            }
        } else if ((audioChannelChanged && isAudioPlayMode()) || result.getDefaultMediaLiveView().viewType.equals("AudioLive")) {
            // Without a current audio view the default one is taken and treated as a change, so
            // its assets load just below.
            if (currentAudioView == null) {
                currentAudioView = result.getDefaultMediaLiveView();
                audioChannelChanged = true;
            }
            if (audioChannelChanged) {
                audioChannelChanged = false;
                defaultSlogan = currentAudioView.getRadioClaim();
                if (!currentAudioView.viewTitle.equals("null")) {
                    displayedArtist = currentAudioView.viewTitle;
                }
                MyBass.instance.setUrlStream(RadioUrlBuilder.getStreamUrl(currentAudioView));
                defaultCoverBitmap = currentAudioView.getBitmapRadioCoverFromUrl();
                if (currentAudioView.layoutType.equals(LAYOUT_BG_ONAIR)) {
                    Log.d(LOG_TAG, "BG_ONAIR 1 ");
                    backgroundBitmap = currentAudioView.getBitmapRadioBgFromUrl();
                    Log.d(LOG_TAG, "BG_ONAIR 1b " + backgroundBitmap);
                    if (result.getBaseTheme().playerBackgroundStyle.equals("white")) {
                        int backgroundDrawable = R.drawable.bg_onair_background_light;
                        tintControls(backgroundDrawable, MainActivity.listTextColor3);
                        overlayView.setVisibility(View.GONE);
                        Log.d(LOG_TAG, "BG_ONAIR 2 ");
                    } else {
                        int backgroundDrawable = R.drawable.bg_onair_background_dark;
                        tintControls(backgroundDrawable, MainActivity.listTextColor3);
                        Log.d(LOG_TAG, "BG_ONAIR 3 ");
                    }
                } else {
                    Log.d(LOG_TAG, "BG_ONAIR 4 ");
                    backgroundBitmap = currentAudioView.getBitmapRadioCoverFromUrl();
                }
                defaultCoverDrawable = new BitmapDrawable(getResources(), defaultCoverBitmap);
                // showCoverBitmap(null) puts up the default cover, or loads it as an animated
                // image when its URL is a GIF.
                showCoverBitmap(null);
                if (currentAudioView.hideThumbnail) {
                    logoImageView.setVisibility(View.INVISIBLE);
                    artistTextView.setVisibility(View.INVISIBLE);
                    titleTextView.setVisibility(View.INVISIBLE);
                    albumTextView.setVisibility(View.INVISIBLE);
                }
                refreshTitleText();
            }
            // The heart is hidden when the channel has no metadata, since there is then no song to
            // save, and on TV devices in every case.
            if (!currentAudioView.metadataEnabled || MainActivity.isTvDevice())
                favoriteButton.setVisibility(View.INVISIBLE);
            if (!currentAudioView.newsScrollerUrl.equals("")) {
                newsScrollLayout.setVisibility(View.VISIBLE);
                // Phones shrink the cover by 28 dp to make room for the ticker; tablets keep the
                // full size.
                if (!mainListener.isTablet()) {
                    this.resizeLogoForNews(ImageUtils.dpToPx(28));
                }
                fetchNewsScroller(currentAudioView);
            } else {
                newsScrollLayout.setVisibility(View.GONE);
            }
            if (channelMode == MainActivity.videoTabIndex) {
                if (currentVideoView == null) {
                    currentVideoView = (RadioView) RadioTelveniaApplication.getRadioResult().getVideoLiveList().get(0);
                }
                Log.d(LOG_TAG, "updateRadioChannelAAA 1 " + 0);
                updateRadioChannel(currentVideoView, false);
            }
        } else {

            Log.d(LOG_TAG, "updateRadioChannelAAA B 6 " + channelMode);
            startMediaLive(result.getDefaultMediaLiveView());
        }
        // TV devices also push the default cover through loadDefaultCover when no song cover
        // exists.
        if (MainActivity.isTvDevice()) loadDefaultCover();
    }

    /**
     * Sets the overlay background and gives one tint to the audio, podcast and video controls,
     * seek bars and texts, so a light theme gets controls in listTextColor.
     */
    private void tintControls(int backgroundResource, int listTextColor) {
        overlayView.setBackgroundResource(backgroundResource);
        audioShareButton.setColorFilter(listTextColor, PorterDuff.Mode.SRC_IN);
        artistTextView.setTextColor(listTextColor);
        titleTextView.setTextColor(listTextColor);
        albumTextView.setTextColor(listTextColor);
        volumeSeekBar.getProgressDrawable().setColorFilter(listTextColor, PorterDuff.Mode.SRC_IN);
        favoriteButton.setColorFilter(listTextColor, PorterDuff.Mode.SRC_IN);
        prevButton.setColorFilter(listTextColor, PorterDuff.Mode.SRC_IN);
        nextButton.setColorFilter(listTextColor, PorterDuff.Mode.SRC_IN);
        playPauseButton.setColorFilter(listTextColor, PorterDuff.Mode.SRC_IN);
        volumeButton.setColorFilter(listTextColor, PorterDuff.Mode.SRC_IN);
        podcastListButton.setColorFilter(listTextColor, PorterDuff.Mode.SRC_IN);
        podcastSeekBar.getProgressDrawable().setColorFilter(listTextColor, PorterDuff.Mode.SRC_IN);
        podcastPrevButton.setColorFilter(listTextColor, PorterDuff.Mode.SRC_IN);
        podcastNextButton.setColorFilter(listTextColor, PorterDuff.Mode.SRC_IN);
        podcastPlayPauseButton.setColorFilter(listTextColor, PorterDuff.Mode.SRC_IN);
        podcastTimerPos.setTextColor(listTextColor);
        podcastTimerLength.setTextColor(listTextColor);
        podcastShareButton.setColorFilter(listTextColor, PorterDuff.Mode.SRC_IN);
        videoShareButton.setColorFilter(listTextColor, PorterDuff.Mode.SRC_IN);
        videoPlayPauseButton.setColorFilter(listTextColor, PorterDuff.Mode.SRC_IN);
        videoPrevButton.setColorFilter(listTextColor, PorterDuff.Mode.SRC_IN);
        videoNextButton.setColorFilter(listTextColor, PorterDuff.Mode.SRC_IN);
        videoFullscreenButton.setColorFilter(listTextColor, PorterDuff.Mode.SRC_IN);
        videoVolumeButton.setColorFilter(listTextColor, PorterDuff.Mode.SRC_IN);
        videoTitleView.setTextColor(listTextColor);
        videoDateRangeView.setTextColor(listTextColor);
    }

    /**
     * Starts streamUrl in the player unless it already plays that URL. With a tag URL, advertising
     * and preroll enabled and no preroll shown yet, the player stops and, 250 ms later,
     * PlayVideoActivity plays the stream together with the ad. Otherwise the URL becomes the
     * player's only media item and is prepared, starting when ready if playWhenReady is set. The
     * player must already exist.
     */
    private void initVideo(String streamUrl, String tagUrl, boolean playWhenReady) {
        Log.d(LOG_TAG, "initializePlayer initVideo " + " sPlayer " + (exoPlayer != null) + " streamUrl " + streamUrl + " tagUrl " + tagUrl);
        // A stopped or paused player with the same URL does not match here and is loaded again.
        if (exoPlayer.isPlaying() && currentStreamUrl.equals(streamUrl)) {
            Log.d(LOG_TAG, "initializePlayer initVideo 2 exit");
            return;
        }
        // Recorded before branching, so openVideoActivity, which runs 250 ms later, passes this
        // URL.
        currentStreamUrl = streamUrl;
        Log.d(LOG_TAG, "initializePlayer initVideo 2b sVastAdvDisplayed " + PlayVideoActivity.vastAdvDisplayed);
        if (tagUrl != null && !tagUrl.equals("") && RadioUrlBuilder.isAdvertisingEnabled() && RadioUrlBuilder.shouldShowPreroll() && !PlayVideoActivity.vastAdvDisplayed) {
            stopPlayer();
            // The start is handed over, so none is in progress here any more.
            videoStarted = false;
            PlayFragment fragment = this;
            new Handler().postDelayed(() -> fragment.openVideoActivity(tagUrl), 250);
        } else {
            Log.d(LOG_TAG, "initializePlayer initVideo 3 tagUrl " + tagUrl);
            exoPlayer.setMediaItem(new MediaItem.Builder()
                    .setUri(Uri.parse(streamUrl))
                    .build());
            exoPlayer.prepare();
            if (playWhenReady)
                exoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Audio play mode means the build has an audio channel and this fragment serves the radio tab.
     */
    private boolean isAudioPlayMode() {
        boolean audioPlay = RadioTelveniaApplication.getRadioResult().existAudioChannel() && channelMode == MainActivity.radioTabIndex;
        Log.d(LOG_TAG, "checkStationGraphics isPlayAudioIndex " + audioPlay);
        return audioPlay;
    }

    /**
     * Shows the on-screen controls only for media of at least 180000 ms, three minutes; shorter
     * media and an unknown duration, which the player reports as a negative value, hide them, so
     * live streams get no controller.
     */
    private void updateControllerVisibility() {
        videoPlayerView.setUseController(exoPlayer.getDuration() >= 180000);
    }

    private void openVideoActivity(String tagUrl) {
        PlayVideoActivity.startVideoWithType(MainActivity.getInstance(), currentStreamUrl, tagUrl, "video");
    }

    /**
     * Short snackbar with the app icon beside the message. Its action opens the favourites tab in
     * the layout-6 version, otherwise the user tab and its second inner tab.
     */
    private void showFavoriteSnackbar(Boolean added) {
        Snackbar snackbar = Snackbar.make(
                rootView,
                (added ? R.string.added_favorites_snack_msg : R.string.removed_favorites_snack_msg),
                -1);
        TextView textView = (TextView) snackbar.getView()
                .findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_launcher, 0, 0, 0);
        textView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.snackbar_icon_padding));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        snackbar.setAction(R.string.goto_favorites_snack_msg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.isLayout6Version())
                    mainListener.selectTab(MainActivity.favoritesTabIndex);
                else {
                    mainListener.selectTab(MainActivity.userTabIndex);
                    try {
                        ((UserFragment) mainListener.getFragmentAt(MainActivity.userTabIndex))
                                .selectTab(1);
                    } catch (NullPointerException exc) {
                        Log.e(LOG_TAG, exc.toString());
                    }
                }
            }
        });
        snackbar.show();
    }

    private void enterFullScreenDelayed() {
        launchFullScreen();
    }

    private void onFullscreenClick(View view) {
        enterFullScreen();
    }

    /**
     * Turns the marquee off on all five text views, then, if no scroller thread runs, starts one
     * that waits 10 s and afterwards restarts the marquee every 30 s by selecting the views and
     * deselecting them again. The thread ends when textScrollerRunning is cleared or the activity
     * is no longer reachable.
     */
    private void startTextScroller() {
        artistTextView.setSelected(false);
        titleTextView.setSelected(false);
        albumTextView.setSelected(false);
        playbarArtistView.setSelected(false);
        playbarTitleView.setSelected(false);
        if (!textScrollerRunning) {
            textScrollerRunning = true;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException exc) {
                        Log.e(LOG_TAG, exc.toString());
                        textScrollerRunning = false;
                        return;
                    }
                    while (true) {
                        if (!textScrollerRunning) return;
                        requireActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                artistTextView.setSelected(true);
                                titleTextView.setSelected(true);
                                albumTextView.setSelected(true);
                                playbarArtistView.setSelected(true);
                                playbarTitleView.setSelected(true);
                            }
                        });
                        try {
                            Thread.sleep(30000);
                        } catch (InterruptedException exc) {
                            Log.e(LOG_TAG, exc.toString());
                            break;
                        }
                        try {
                            requireActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    artistTextView.setSelected(false);
                                    titleTextView.setSelected(false);
                                    albumTextView.setSelected(false);
                                    playbarArtistView.setSelected(false);
                                    playbarTitleView.setSelected(false);
                                }
                            });
                        } catch (NullPointerException | IllegalStateException exc) {
                            Log.e(LOG_TAG, exc.toString());
                            break;
                        }
                    }
                    textScrollerRunning = false;
                }
            });

            t.start();
        }
    }

    /**
     * Entry point for switching to a live channel. Leaving a podcast clears it and resets the
     * cover first. A new audio channel goes to updateRadioChannel; a video channel that is not
     * already playing starts at once through startVideoView under autoplay, or is only shown
     * otherwise. The audio channel already current, or the video channel already playing, returns
     * without change; a null view does nothing.
     */
    public void startMediaLive(final RadioView radioView) {
        if (radioView != null) {
            if (isPodcastMode()) {
                clearCurrentPodcast();
                this.setLogoBitmap(null);
            }
            Log.d(LOG_TAG, "startMediaLive 1 " + radioView.viewType.equals("AudioLive") + " " + !radioView.equals(currentAudioView));
            Boolean startMedia;
            if (radioView.viewType.equals("AudioLive") && !radioView.equals(currentAudioView)) {
                Log.d(LOG_TAG, "startMediaLive 2 ");
                startMedia = mainListener.isAutoplayEnabled();
            } else if (radioView.viewType.equals("VideoLive") && !(radioView.equals(currentVideoView) && isVideoPlaying())) {
                if (mainListener.isAutoplayEnabled()) {
                    startVideoView(radioView);
                    return;
                } else {
                    startMedia = false;
                }
            } else {
                return;
            }
            updateRadioChannel(radioView, startMedia);
        }
    }

    /**
     * Polls the metadata provider every 15 s on a background thread while the channel plays; each
     * response reaches metadataListener. The first request goes out before the playing state is
     * checked. metadataLock keeps a single poller, and the loop also ends when the audio view goes
     * away or loses its provider. Without a provider nothing starts.
     */
    public void startMetadataMonitoring() {
        String metadataUrl = "";
        if (currentAudioView != null) {
            metadataUrl = currentAudioView.metadataProvider;
        }
        Log.d(LOG_TAG, "startMetadataProviderMonitoring 1 " + metadataUrl);
        if (metadataUrl.equals("")) {
            return;
        }
        Log.d(LOG_TAG, "startMetadataProviderMonitoring 2");
        Runnable r1 = new Runnable() {
            @Override
            public void run() {
                if (metadataLock.tryLock()) {
                    try {
                        do {
                            if (currentAudioView != null) {
                                if (currentAudioView.metadataProvider == null) break;
                                else if (currentAudioView.metadataProvider.equals(""))
                                    break;
                            } else
                                break;
                            fetchMetadataProvider();
                            try {
                                Thread.sleep(15000);
                            } catch (InterruptedException exc) {
                                Log.e(LOG_TAG, exc.toString());
                            }
                        } while (BASS.BASS_ChannelIsActive(MyBass.getActiveChannel()) == BASS.BASS_ACTIVE_PLAYING);
                    } finally {

                        metadataLock.unlock();
                    }
                }
            }
        };
        Thread t1 = new Thread(r1);
        t1.start();
    }

    /**
     * Podcasts only: on a background thread, sets the duration once, then moves the seek bar every
     * second while the channel plays and no stop was requested. A second call while a loop runs
     * only refreshes the duration.
     */
    public void startPositionMonitoring() {
        if (!isPodcastMode()) return;
        // Cleared before the thread starts, so a stop requested earlier does not end the new loop
        // at its first check.
        this.fadeStopRequested = false;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (positionLock.tryLock()) {
                    try {

                        updateDuration();
                        do {
                            updateProgress();
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException exc) {
                                Log.e(LOG_TAG, exc.toString());
                            }

                        } while (BASS.BASS_ChannelIsActive(MyBass.getActiveChannel()) == BASS.BASS_ACTIVE_PLAYING
                                && !fadeStopRequested);
                    } finally {

                        positionLock.unlock();
                    }
                } else {

                    updateDuration();
                }
            }
        };
        Thread t = new Thread(r);
        t.start();
    }

    /**
     * Playing video goes full screen at once. Otherwise the video starts, through the existing
     * player or through startVideo, and full screen is tried 500 ms later; launchFullScreen itself
     * checks that the live tab is selected and the screen is not already full screen.
     */
    public void enterFullScreen() {
        if (isVideoPlaying()) {
            Log.d(LOG_TAG, "enterFullScreen launchFullScreen 1 " + channelMode);
            launchFullScreen();
        } else {
            if (exoPlayer != null && currentVideoView != null) {
                Log.d(LOG_TAG, "enterFullScreen launchFullScreen 2 " + channelMode);
                playVideoStream(RadioUrlBuilder.getStreamUrl(currentVideoView),
                        RadioUrlBuilder.getAdTagUrl());
            } else {
                Log.d(LOG_TAG, "enterFullScreen launchFullScreen 3 " + channelMode);
                startVideo();
            }
            PlayFragment fragment = this;
            new Handler().postDelayed(() -> fragment.enterFullScreenDelayed(), 500);
        }
    }

    /**
     * With the theme's logoAnimationLoop at 1, a background loop waits 20 s, swaps to the default
     * cover, 3 s later back to the song cover, then waits 20 s again, repeating while the channel
     * plays. Both swaps use updateLogo with rotate set, which leaves currentCoverBitmap unchanged.
     * logoRotationLock keeps a single loop.
     */
    public void startLogoRotation() {
        if (RadioTelveniaApplication.getRadioResult().getBaseTheme().logoAnimationLoop == 1) {
            Log.d(LOG_TAG, "startRotationLoop");
            Runnable r1 = new Runnable() {
                @Override
                public void run() {
                    if (logoRotationLock.tryLock()) {
                        try {
                            try {
                                Thread.sleep(20000);
                            } catch (InterruptedException exc) {
                                Log.e(LOG_TAG, exc.toString());
                            }
                            do {
                                updateLogo(defaultCoverBitmap, true);
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException exc) {
                                    Log.e(LOG_TAG, exc.toString());
                                }
                                updateLogo(currentCoverBitmap, true);

                                try {
                                    Thread.sleep(20000);
                                } catch (InterruptedException exc) {
                                    Log.e(LOG_TAG, exc.toString());
                                }

                            } while (BASS.BASS_ChannelIsActive(MyBass.getActiveChannel()) == BASS.BASS_ACTIVE_PLAYING);
                        } finally {

                            logoRotationLock.unlock();
                        }
                    }
                }
            };
            Thread t1 = new Thread(r1);
            t1.start();
        }
    }

    /**
     * Marks a video start in progress, clears the paused flag and loads the current video channel
     * with playback on; the buffering graphic stays until the player reports ready. Without a
     * video channel nothing happens.
     */
    public void startVideo() {
        if (currentVideoView != null) {
            isPaused = false;
            updateRadioChannel(currentVideoView, videoStarted = true);
            showVideoBufferingGraphic();
        }
    }

    /**
     * Only VideoLive views are taken; any other view type is ignored.
     */
    public void startVideoView(RadioView radioView) {
        if (radioView.viewType.equals("VideoLive")) {
            currentVideoView = radioView;
            Log.d(LOG_TAG, "initializePlayer startVideo 4");
            startVideo();
        }
    }

    /**
     * Takes effect at the position loop's next one-second check, not at once.
     */
    public void stopPositionMonitoring() {
        fadeStopRequested = true;
    }

    public void onClickFavorite() {
        toggleFavorite(true);
    }

    /**
     * Stops the video player but keeps it for reuse, and shows the stopped card; without a player
     * nothing changes.
     */
    public void stopPlayer() {
        if (exoPlayer != null) {
            isPaused = false;
            exoPlayer.stop();
            showVideoStopGraphic();
        }
    }

    /**
     * Adds the current song to favourites, or removes it when adding reports false, sets the heart
     * to match and, with snack set, shows a snackbar; then refreshes the notification and the
     * favourites list. Without a song nothing happens.
     */
    public void toggleFavorite(Boolean snack) {
        if (currentSong != null) {
            if (currentSong.addToFavoriteList(getContext())) {
                favoriteButton.setImageResource(R.drawable.ic_ms_heart_filled);
                if (snack) {
                    showFavoriteSnackbar(true);
                }
            } else if (currentSong.removeFromFavoriteList(getContext())) {
                favoriteButton.setImageResource(R.drawable.ic_ms_heart);
                if (snack) {
                    showFavoriteSnackbar(false);
                }
            }
            MyBass.instance.showNotification();
            mainListener.refreshFavorites();
        }
    }

    /**
     * Makes newPlayerView the player's view. With no current view it simply attaches the player;
     * otherwise it hides the old view, shows the new one and moves the player across, keeping the
     * screen on. A null target is ignored.
     */
    public void switchPlayerView(PlayerView newPlayerView) {
        Log.d(LOG_TAG, "switchView ");
        if (videoPlayerView == null) {
            Log.d(LOG_TAG, "switchView setPlayerView");
            setPlayerView(newPlayerView);
        } else if (newPlayerView != null) {
            videoPlayerView.setVisibility(View.INVISIBLE);
            newPlayerView.setVisibility(View.VISIBLE);
            Log.d(LOG_TAG, "switchView " + videoPlayerView.getTag() + " -> " + newPlayerView.getTag());
            // set the player for the new view
            PlayerView.switchTargetView(exoPlayer, videoPlayerView, newPlayerView);
            videoPlayerView = newPlayerView;
            newPlayerView.setKeepScreenOn(true);
        }
    }

    /**
     * Mutes by saving the volume in lastVolume and setting 0, or unmutes by restoring it: volume 7
     * becomes 0 with 7 saved, and the next tap brings back 7. The host's play bar also swaps from
     * its volume layout back to its info layout, and the slider hides.
     */
    public void onClickMuteButton() {
        Log.d(LOG_TAG, "onClickMuteButton sCurVolume " + MainActivity.currentVolume);
        if (MainActivity.currentVolume > 0) {
            MainActivity.lastVolume = MainActivity.currentVolume;
            MainActivity.currentVolume = 0;
        } else {
            MainActivity.currentVolume = MainActivity.lastVolume;
        }
        ((LinearLayout) getActivity().findViewById(R.id.playbar_volume_layout))
                .setVisibility(View.GONE);
        ((LinearLayout) getActivity().findViewById(R.id.playbar_info_layout))
                .setVisibility(View.VISIBLE);
        volumeSeekBar.setVisibility(View.INVISIBLE);
        MainActivity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, MainActivity.currentVolume, 0);
        ((MainActivity) getActivity()).updateVolumeIcons();
    }

    /**
     * Debounced channel step: the first request switches, logs the event and blocks further
     * requests for 1500 ms; the unblock is scheduled in finally, so it happens even if the switch
     * throws.
     */
    public void switchAudioChannelDelayed(int relativeIndex) {
        if (switchingChannel) return;
        try {
            switchingChannel = true;
            RadioTelveniaApplication.logEvent("ONAIR_switch_channels");
            switchAudioChannel(relativeIndex);
        } finally {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchingChannel = false;
                }
            }, 1500);
        }
    }

    /**
     * Same debounce for the video list; the audio prev and next buttons call it too, since
     * switchVideoChannel steps the audio list on the radio tab.
     */
    public void switchVideoChannelDelayed(int relativeIndex) {
        if (switchingChannel) return;
        try {
            switchingChannel = true;
            RadioTelveniaApplication.logEvent("ONAIR_switch_channels");
            switchVideoChannel(relativeIndex);
        } finally {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchingChannel = false;
                }
            }, 1500);
        }
    }

    /**
     * Goes through onEndOfStream so manual skips share its debounce and delay; forcePlay false
     * means the next podcast plays only if the current one was playing.
     */
    public void skipTrack(int direction) {
        onEndOfStream(direction, false);
    }

    /**
     * Toggles BASS playback and the media session. With the channel active, or a start still
     * connecting, podcasts pause and live audio stops. Otherwise playback starts and
     * pendingAudioStart is consumed; in the multi-channel version syncAudioChannelTitle then stops
     * the video tab's player, and a manual tap lifts a muted volume to 2.
     */
    public void onClickPlayPause(Boolean manual) {
        final int activeChannel = BASS.BASS_ChannelIsActive(MyBass.getActiveChannel());
        Log.d(LOG_TAG, "onClickPlayPauseButton 1 isActive " + activeChannel
                + " isPlayerStarting " + MyBass.paused);
        // Active means any BASS state other than stopped and paused, so playing and stalled both
        // lead to the stop branch.
        if ((activeChannel != BASS.BASS_ACTIVE_STOPPED && activeChannel != BASS.BASS_ACTIVE_PAUSED) || MyBass.paused) {
            Log.d(LOG_TAG, "onClickPlayPauseButton 3");
            if (MainActivity.mediaSession.isActive()) {
                MainActivity.mediaSession.setActive(false);
            }
            if (isPodcastMode()) {
                Log.d(LOG_TAG, "playMusic pauseMusic");
                MyBass.instance.pause();
            } else {
                Log.d(LOG_TAG, "playMusic stopMusic");
                MyBass.instance.stop();
            }
        } else {
            if (!MainActivity.mediaSession.isActive()) {
                MainActivity.mediaSession.setActive(true);
            }
            // Set before playMusicService so that a second tap during connection takes the stop branch.
            // onPlaybackReady and onPlaybackFinished clear it.
            MyBass.paused = true;
            // Passes true when a channel change left a start pending or no preroll has been shown
            // yet.
            MyBass.instance.playMusicService(pendingAudioStart || !PlayVideoActivity.vastAdvDisplayed);
            pendingAudioStart = false;
            syncAudioChannelTitle();
            if (manual) raiseVolumeIfMuted();
            Log.d(LOG_TAG, "onClickPlayPauseButton 2");
        }
    }

    public Boolean isPaused() {
        return isPaused;
    }

    /**
     * For a podcast from a list, opens the podcast list on the podcast tab in the podcast version
     * when the adapter flag is off, otherwise on the menu tab, adding it to that tab's back stack.
     * A podcast tied to a source song opens the last songs tab instead.
     */
    public void openPodcastList() {
        if (RadioTelveniaApplication.currentPodcast.sourceSong == null) {
            FragmentTransaction transaction;
            PodcastListFragment podcastListFragment;
            String tag;
            int anchorId;
            if (MainActivity.isPodcastVersion() && !PodcastAdapter.enabled) {
                mainListener.selectTab(MainActivity.podcastTabIndex);
                // add podcast list
                transaction = ((PodcastWrapperFragment) mainListener.getFragmentAt(MainActivity.podcastTabIndex)).getChildFragmentManager().beginTransaction();
                podcastListFragment = PodcastListFragment.newInstanceWithPodcasts(PodcastDetailsFragment.podcastList);
                tag = PodcastListFragment.TAG;
                anchorId = R.id.podcast_wrapper_anchor;
            } else {
                mainListener.selectTab(MainActivity.menuTabIndex);
                // add podcast list
                transaction = ((MenuWrapperFragment) mainListener.getFragmentAt(MainActivity.menuTabIndex)).getChildFragmentManager().beginTransaction();
                podcastListFragment = PodcastListFragment.newInstanceWithPodcasts(PodcastDetailsFragment.podcastList);
                tag = PodcastListFragment.TAG;
                anchorId = R.id.menu_wrapper_anchor;
            }
            transaction.replace(anchorId, podcastListFragment, tag).addToBackStack(tag).commit();
        } else
            mainListener.selectTab(MainActivity.lastSongsTabIndex);
    }

    public Boolean isVideoPlaying() {
        return exoPlayer != null && exoPlayer.isPlaying();
    }

    /**
     * When stopped, or within the first 2 seconds, goes to the previous podcast; later it rewinds
     * the current one to the start. At 1.5 s the previous item loads, at 40 s the current one
     * restarts from 0.
     */
    public void onClickPrevious() {
        if (BASS.BASS_ChannelIsActive(MyBass.getActiveChannel()) == BASS.BASS_ACTIVE_STOPPED ||
                BASS.BASS_ChannelBytes2Seconds(MyBass.getActiveChannel(),
                        BASS.BASS_ChannelGetPosition(MyBass.getActiveChannel(), BASS.BASS_POS_BYTE)) < 2) {
            skipTrack(-1);
        } else {
            podcastSeekBar.setProgress(0);
            BASS.BASS_ChannelSetPosition(MyBass.getActiveChannel(), 0, BASS.BASS_POS_BYTE);
        }
    }

    /**
     * Same mute toggle as the audio button, for the video screen: saves or restores the volume and
     * updates the video volume icon.
     */
    public void toggleVolumeMute() {
        if (MainActivity.currentVolume != 0) {
            MainActivity.lastVolume = MainActivity.currentVolume;
            MainActivity.currentVolume = 0;
        } else {
            MainActivity.currentVolume = MainActivity.lastVolume;
        }
        MainActivity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, MainActivity.currentVolume, 0);
        refreshVideoVolumeGraphic();
    }

    /**
     * Three cases. A playing video pauses when advertising is enabled and stops otherwise. A start
     * still in progress shows the stopped graphic at once and stops the player 1500 ms later, with
     * pausePending keeping one such stop. Otherwise the video starts: a paused player resumes,
     * anything else starts the stream fresh.
     */
    public void onClickPlayPauseVideo() {
        if (exoPlayer != null && exoPlayer.isPlaying()) {
            if (RadioUrlBuilder.isAdvertisingEnabled()) {
                pauseVideo();
            } else {
                stopPlayer();
            }
        } else if (videoStarted) {
            showVideoStopGraphic();
            if (!pausePending) {
                pausePending = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            videoStarted = false;
                            stopPlayer();
                        } finally {
                            pausePending = false;
                        }
                    }
                }, 1500);
            }
        } else {
            RadioTelveniaApplication.logEvent("ONAIR_play_video_stream");
            syncVideoChannelTitle();
            if (isPaused())
                resumeVideoPlayback();
            else
                startVideo();
        }
    }

    /**
     * Syncs the slider to the current volume. If hidden, it shows it, focusing it on TV, and
     * starts a thread that sleeps in 250 ms steps until 3 s pass without a touch, then hides it;
     * touches at 0 s and 2 s therefore hide it at about 5 s. If already shown and hideOnly is set,
     * it hides it at once.
     */
    public void updateVolumeSlider(Boolean hideOnly) {
        volumeSeekBar.setMax(MainActivity.maxVolume);
        volumeSeekBar.setProgress(MainActivity.currentVolume);
        if (volumeSeekBar.getVisibility() == View.INVISIBLE) {
            volumeSeekBar.setVisibility(View.VISIBLE);
            if (MainActivity.isTvDevice()) {
                // focus on volume slider
                volumeSeekBar.requestFocus();
            }
            this.lastVolumeTouch = SystemClock.uptimeMillis();
            if (sliderTimerRunning) return;
            sliderTimerRunning = true;
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        while (SystemClock.uptimeMillis() < (
                                PlayFragment.this.lastVolumeTouch
                                        + SLIDER_HIDE_DELAY_MS)) {
                            Thread.sleep(250);
                        }
                        requireActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                volumeSeekBar.setVisibility(View.INVISIBLE);
                                if (MainActivity.isTvDevice())
                                    volumeButton.requestFocus();
                            }
                        });
                    } catch (InterruptedException exc) {
                        Log.e(LOG_TAG, exc.toString());
                    } finally {
                        sliderTimerRunning = false;
                    }
                }
            };
            t.start();
        } else if (hideOnly) {
            volumeSeekBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Logs message together with the current BASS error code, then shows it to the user in a
     * dialog.
     */
    void showBassError(String message) {
        String logMessage = String.format(getString(R.string.error_code_log_msg), message,
                Integer.valueOf(BASS.BASS_ErrorGetCode()));
        Log.e(LOG_TAG, logMessage);
        onErrorMessage(message);
    }

    /**
     * Pauses rather than stops, so onClickPlayPauseVideo can resume the same stream through
     * resumeVideoPlayback.
     */
    public void pauseVideo() {
        if (exoPlayer != null) {
            isPaused = true;
            exoPlayer.pause();
            showVideoStopGraphic();
        }
    }

    /**
     * Lists every live channel by title. In the multi-channel version a pick goes to the player
     * controller with the audio or video tab it belongs to; otherwise the radio tab is selected
     * and the channel starts here.
     */
    public void showChannelDialog(View view) {
        final ArrayList<RadioView> mediaList = RadioTelveniaApplication.getRadioResult().getMediaLiveList();
        List<String> titles = new ArrayList<>();
        for (RadioView radioView : mediaList) {
            titles.add(radioView.viewTitle);
        }
        String[] items = titles.toArray(new String[titles.size()]);
        String baseRadioName = RadioTelveniaApplication.getRadioResult().getBaseRadioName();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireContext());
        builder.setTitle(baseRadioName).setIcon(R.mipmap.ic_launcher)
                .setNegativeButton(R.string.dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.cancel();
                            }
                        }).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                        RadioTelveniaApplication.logEvent("ONAIR_switch_channels");
                        if (MainActivity.isMultiChannelVersion()) {
                            int tabIndex = mediaList.get(which).viewType.equals("AudioLive") ? MainActivity.radioTabIndex : MainActivity.videoTabIndex;
                            mainListener.getPlayerController().refreshFragmentView(mediaList.get(which), tabIndex);
                        } else {
                            mainListener.selectTab(MainActivity.radioTabIndex);
                            startMediaLive(mediaList.get(which));
                        }
                    }
                });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        ListView listView = dialog.getListView();
        listView.setDivider(new ColorDrawable(MainActivity.dialogDividerColor));
        listView.setDividerHeight(2);
        dialog.show();
    }

    /**
     * On the main looper, picks artist, title and album: the song's values, with a year prefixed
     * to the album as "(1999) Album", else the station name and slogan. Without a cover shown, a
     * current programme with a title replaces title and artist, and its short description, when
     * different from the title, becomes the album, commas shown as " - " in the web radio version.
     * Views are rewritten only when the text changed, so unchanged text keeps its marquee running;
     * the heart and notification are refreshed too.
     */
    public void refreshTitleText() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Song song = currentSong;
                String artist = null;
                String title = null;
                String album = null;
                if (song != null) {
                    try {
                        artist = song.artist;
                        title = song.title;
                        album = song.album;
                        String year = song.year;
                        if (year != null && !year.equals("")) {
                            album = "(" + currentSong.year + ") " + album;
                        }
                    } catch (NullPointerException exc) {
                        Log.e(LOG_TAG, exc.toString());
                    }
                }
                if (artist == null) {
                    artist = displayedArtist;
                }
                if (title == null) {
                    title = defaultSlogan;
                }
                if (!hasCoverBitmap) {
                    Planning planning = currentPlanning;
                    if (planning != null) {
                        if (!planning.title.equals("")) {
                            title = currentPlanning.title;
                            if (currentAudioView != null) {
                                artist = currentAudioView.viewTitle;
                            } else {
                                artist = "";
                            }
                        }
                        if (!currentPlanning.shortDescription.equals("")
                                && !currentPlanning.shortDescription.equalsIgnoreCase(title)) {
                            albumTextView.setVisibility(View.VISIBLE);
                            if (MainActivity.isWebRadioVersion()) {
                                album = currentPlanning.shortDescription.replaceAll(",", " - ");
                            } else {
                                album = currentPlanning.shortDescription;
                            }
                        }
                    }
                }
                if (album == null || album.equals("null")) {
                    album = "";
                }
                // When both end up empty, the station name and slogan fill in again.
                if (artist.equals("") && title.equals("")) {
                    artist = displayedArtist;
                    title = defaultSlogan;
                }
                Log.d(LOG_TAG, "refreshArtistTitleTextView " + artist + " - " + title + " - " + album);
                if (!artistTextView.getText().toString().equals(artist)) {
                    artistTextView.setText(artist);
                    playbarArtistView.setText(artist);
                    artistTextView.setSelected(false);
                    playbarArtistView.setSelected(false);
                }
                if (!titleTextView.getText().toString().equals(title)) {
                    titleTextView.setText(title);
                    playbarTitleView.setText(title);
                    titleTextView.setSelected(false);
                    playbarTitleView.setSelected(false);
                }
                if (!albumTextView.getText().toString().equals(album)) {
                    albumTextView.setText(album);
                    albumTextView.setSelected(false);
                }
                Song favoriteSong = currentSong;
                if (favoriteSong != null && favoriteSong.isInFavoriteList()) {
                    favoriteButton.setImageResource(R.drawable.ic_ms_heart_filled);
                } else {
                    favoriteButton.setImageResource(R.drawable.ic_ms_heart);
                }
                MyBass.instance.showNotification();
            }
        });
    }

    /**
     * Podcasts load their cover on the main looper once playback starts; live channels get covers
     * through the metadata path.
     */
    @Override
    public void onPlayStarted() {
        if (isPodcastMode()) {
            PlayFragment fragment = this;
            new Handler(Looper.getMainLooper()).post(() -> fragment.loadPodcastCover());
        }
    }

    public void refreshFavoriteIcon() {
        Song song = currentSong;
        if (song != null && song.isInFavoriteList()) {
            this.favoriteButton.setImageResource(R.drawable.ic_ms_heart_filled);
        } else {
            this.favoriteButton.setImageResource(R.drawable.ic_ms_heart);
        }
        MyBass.instance.showNotification();
    }

    /**
     * Schedules an autoplay check 250 ms later in two cases, since && binds tighter than ||:
     * reason 1 with autoplay on, outside car mode and with an audio default channel; or reason 2
     * when playback should resume and the app is paused. The check toggles only a stopped or
     * paused channel, so it cannot stop one that is already playing.
     */
    @Override
    public void onInit(int reason) {
        if (reason == 1 && mainListener.isAutoplayEnabled() && !MyAndroidAutoMusicService.isCarMode(getContext())
                && RadioTelveniaApplication.getRadioResult().getDefaultMediaLiveView().viewType.equals("AudioLive")
                || reason == 2 && shouldResume && mainListener.isPaused()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int isActive = BASS.BASS_ChannelIsActive(MyBass.getActiveChannel());
                    if (isActive == BASS.BASS_ACTIVE_STOPPED || isActive == BASS.BASS_ACTIVE_PAUSED) {
                        Log.d(LOG_TAG, "autoPlayCheck");
                        onPauseRequested();
                    }
                }
            }, 250);
        }
    }

    /**
     * Multi-channel version only: shows the audio channel's title, and when video channels exist
     * and the video tab's fragment exists, stops that fragment's player and marks this fragment as
     * not showing video.
     */
    public void syncAudioChannelTitle() {
        Log.d(LOG_TAG, "checkStationGraphics 1a " + currentAudioView);
        if (MainActivity.isMultiChannelVersion()) {
            if (currentAudioView != null) {
                displayedArtist = currentAudioView.viewTitle;
            }
            mainTitleView.setText(displayedArtist);
            Log.d(LOG_TAG, "checkStationGraphics 1b " + channelMode);
            if (!RadioTelveniaApplication.getRadioResult().getVideoLiveList().isEmpty()) {
                Log.d(LOG_TAG, "checkStationGraphics 1c ");
                PlayFragment videoFragment = (PlayFragment) mainListener.getFragmentAt(MainActivity.videoTabIndex);
                if (videoFragment != null) {
                    Log.d(LOG_TAG, "checkStationGraphics 2");
                    videoFragment.stopPlayer();
                    setVideoActive(false);
                    Log.d(LOG_TAG, "checkStationGraphics 3");
                }
            }
        }
    }

    /**
     * Shows the muted icon at volume 0 or below and the full-volume icon otherwise.
     */
    public void refreshVideoVolumeGraphic() {
        Log.d(LOG_TAG, "refreshVideoVolumeGraphic " + MainActivity.currentVolume);
        ((AppCompatImageButton) rootView.findViewById(R.id.play_video_volume_button))
                .setImageResource(MainActivity.currentVolume <= 0
                        ? R.drawable.ic_volume_0_24dp
                        : R.drawable.ic_volume_3_24dp);
    }

    /**
     * Mirror of syncAudioChannelTitle for the video tab of the multi-channel version: picks the
     * first video channel when none is set, shows its title, and stops audio on the radio tab's
     * fragment.
     */
    public void syncVideoChannelTitle() {
        if (MainActivity.isMultiChannelVersion() && channelMode == MainActivity.videoTabIndex
                && !RadioTelveniaApplication.getRadioResult().getVideoLiveList().isEmpty()
                && (PlayFragment) mainListener.getFragmentAt(MainActivity.videoTabIndex) != null) {
            if (currentVideoView == null) {
                currentVideoView = (RadioView) RadioTelveniaApplication.getRadioResult().getVideoLiveList().get(0);
            }
            displayedArtist = currentVideoView.viewTitle;
            mainTitleView.setText(displayedArtist);
            PlayFragment audioFragment = (PlayFragment) mainListener.getFragmentAt(MainActivity.radioTabIndex);
            if (audioFragment != null) {
                audioFragment.onPlaybackFinished();
                audioFragment.stopPlayer();
            }
        }
    }

    /**
     * Shows message in an OK dialog 50 ms later on the main looper, so it can be called from any
     * thread.
     */
    @Override
    public void onErrorMessage(final String message) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                new androidx.appcompat.app.AlertDialog.Builder(getContext())
                        .setTitle(R.string.app_name)
                        .setIcon(R.mipmap.ic_launcher).setMessage(message)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        }, 50);
    }

    /**
     * Shows bitmap as the cover, animated unless skipped. With no bitmap while the default marker
     * tag is set, or a non-rotating call with the same bitmap already shown, only the text
     * refreshes. When the play bar is visible its logo gets the bitmap, or the default cover. A
     * paused app sets the cover directly; otherwise RotateLogoAnimation runs and
     * LogoAnimationListener receives the bitmap and flag.
     */
    void rotateLogo(Bitmap bitmap, Boolean rotate) {
        RadioTelveniaApplication.getRadioResult().getBaseTheme().logoAnimationLoop.intValue();
        if (bitmap == null) {
            if (logoImageView.getTag() != null && logoImageView.getTag().equals(logoTag)) {
                Log.d(LOG_TAG, "rotateLogo 3 don't turn");
                refreshTitleText();
                return;
            }
        } else if (!rotate) {
            try {
                Log.d(LOG_TAG, "rotateLogo 4 don't turn");
                // A GIF drawable is checked first because it is not a BitmapDrawable; any other
                // drawable type throws ClassCastException, which is logged and lets the animation
                // run.
                if (!(logoImageView.getDrawable() instanceof com.bumptech.glide.load.resource.gif.GifDrawable)
                        && ((BitmapDrawable) logoImageView.getDrawable()).getBitmap().equals(bitmap)) {
                    refreshTitleText();
                    return;
                }
            } catch (NullPointerException | ClassCastException exc) {
                Log.e(LOG_TAG, exc.toString());
            }
        }
        Log.d(LOG_TAG, "rotateLogo 5");
        if (((LinearLayout) getActivity().findViewById(R.id.play_bar_view))
                .getVisibility() == View.VISIBLE) {
            Log.d(LOG_TAG, "rotateLogo 5b");
            refreshTitleText();
            if (playbarLogo != null) {
                if (bitmap != null) {
                    playbarLogo.setImageBitmap(bitmap);
                } else {
                    playbarLogo.setImageBitmap(defaultCoverBitmap);
                }
            }
        }
        if (mainListener.isPaused()) {
            Log.d(LOG_TAG, "rotateLogo appIsInPause 1");
            showCoverBitmap(bitmap);
            refreshTitleText();
            return;
        }
        Animation animation = new RotateLogoAnimation();
        animation.setAnimationListener(new LogoAnimationListener(this, bitmap, rotate, animation));
        logoFrameLayout.startAnimation(animation);
    }

    /**
     * Muted volume is raised to 2 so a manual play is audible; any other volume is left unchanged.
     */
    public void raiseVolumeIfMuted() {
        if (MainActivity.currentVolume == 0) {
            MainActivity.currentVolume = 2;
            MainActivity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, MainActivity.currentVolume, 0);
            ((MainActivity) getActivity()).updateVolumeIcons();
        }
    }

    /**
     * Turning to 90 or 270 degrees while video plays on the visible pager and not yet full screen
     * enters full screen; other angles only log.
     */
    @Override
    public void onOrientationChange(int degrees) {
        if (degrees != 90 && degrees != 270) {
            Log.d(LOG_TAG, "onOrientationChange portrait " + degrees);
        } else {
            Log.d(LOG_TAG, "enterFullScreen 0 A " + channelMode);
            if (isVideoPlaying() && mainListener.getViewPager().getVisibility() == View.VISIBLE
                    && !mainListener.getPlayerController().isFullscreen()) {
                Log.d(LOG_TAG, "enterFullScreen 0 B " + channelMode);
                enterFullScreen();
            }
        }
    }

    /**
     * Playback has begun: clears MyBass.paused, shows pause on all three play/pause buttons, hides
     * their spinners, refreshes the notification and keeps the screen on for TV. MyBass may call
     * it from any thread, so the work runs on the UI thread.
     */
    @Override
    public void onPlaybackReady() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MyBass.paused = false;
                    playPauseButton.setVisibility(View.VISIBLE);
                    playPauseButton.setImageResource(R.drawable.ic_ms_pause);
                    circleProgressBar.setVisibility(View.GONE);
                    podcastPlayPauseButton.setVisibility(View.VISIBLE);
                    podcastPlayPauseButton.setImageResource(R.drawable.ic_ms_pause);
                    podcastProgressBar.setVisibility(View.GONE);
                    playbarPlayPauseButton.setVisibility(View.VISIBLE);
                    playbarPlayPauseButton.setImageResource(R.drawable.ic_ms_pause);
                    playbarProgress.setVisibility(View.GONE);
                    MyBass.instance.showNotification();
                    if (MainActivity.isTvDevice()) {
                        Log.d(LOG_TAG, "setKeepScreenOn true");
                        rootView.setKeepScreenOn(true);
                    }
                } catch (NullPointerException exc) {
                    Log.e(LOG_TAG, exc.toString());
                }
            }
        });
    }

    public void resetLogoSize() {
        resizeLogoForBanner(null);
    }

    /**
     * Acts only on the live tab when not already full screen: locks landscape except on TV, shows
     * the full-screen layout in place of the main container, sets window flag 1024, remembers the
     * in-layout view and moves the player to the full-screen view. Controller visibility is
     * decided 2 s later, once the duration is known.
     */
    public void launchFullScreen() {
        Log.d(LOG_TAG, "enterFullScreen 1 " + channelMode);
        if (!mainListener.getPlayerController().isFullscreen() && mainListener.getPlayerController().isLiveTabSelected()) {
            Log.d(LOG_TAG, "enterFullScreen 2 " + channelMode);
            if (!MainActivity.isTvDevice()) {
                mainListener.getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            mainListener.getMainActivity().findViewById(R.id.fullscreen_layout).setVisibility(View.VISIBLE);
            mainListener.getMainActivity().findViewById(R.id.container).setVisibility(View.GONE);
            mainListener.getMainActivity().getWindow().setFlags(1024, 1024);
            savedPlayerView = videoPlayerView;
            switchPlayerView((PlayerView) mainListener.getMainActivity().findViewById(R.id.player_view_fullscreen));
            PlayFragment fragment = this;
            new Handler(Looper.getMainLooper()).postDelayed(() -> fragment.updateControllerVisibility(), 2000);
        }
    }

    /**
     * Shrinks the cover by offset pixels, bannerHeight when null, in both directions when ads are
     * enabled and a banner exists or an ad has loaded: a 300 px cover with a 50 px banner becomes
     * 250 px square.
     */
    public void resizeLogoForBanner(Integer offset) {
        if (mainListener.isAdMobEnabled()) {
            if (offset == null) {
                offset = MainActivity.bannerHeight;
            }
            if (mainListener.hasBanners("resizeLogoForBanner") || mainListener.isAdLoaded()) {
                Log.d(LOG_TAG, "resizeLogoForBanner offset " + offset);
                logoImageView.getLayoutParams().height = (int) getResources()
                        .getDimension(R.dimen.play_cover_dimen) - offset.intValue();
                logoImageView.getLayoutParams().width = (int) getResources()
                        .getDimension(R.dimen.play_cover_dimen) - offset.intValue();
            }
        }
    }

    /**
     * Acts only in the fragment that owns full-screen video, the video tab in the multi-channel
     * version and the radio tab otherwise. Restores portrait except on TV, swaps the containers
     * back, clears flag 1024, returns the player to the saved view and hides its controls.
     */
    public void exitFullScreen() {
        Log.d(LOG_TAG, "enterFullScreen exitFullScreen 3 " + channelMode);
        if (mainListener.getPlayerController().isFullscreen()
                && (MainActivity.isMultiChannelVersion() && channelMode == MainActivity.videoTabIndex
                || !MainActivity.isMultiChannelVersion() && channelMode == MainActivity.radioTabIndex)) {
            Log.d(LOG_TAG, "enterFullScreen exitFullScreen 4 " + channelMode);
            if (!MainActivity.isTvDevice()) {
                mainListener.getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            mainListener.getMainActivity().findViewById(R.id.fullscreen_layout).setVisibility(View.GONE);
            mainListener.getMainActivity().findViewById(R.id.container).setVisibility(View.VISIBLE);
            mainListener.getMainActivity().getWindow().clearFlags(1024);
            switchPlayerView(savedPlayerView);
            videoPlayerView.setUseController(false);
        }
    }

    /**
     * Shrinks the cover by offset pixels in both directions when the channel has a ticker; without
     * one the size is left alone.
     */
    public void resizeLogoForNews(Integer offset) {
        if (!currentAudioView.newsScrollerUrl.equals("")) {
            Log.d(LOG_TAG, "resizeLogoForNews offset " + offset);
            logoImageView.getLayoutParams().height = (int) getResources()
                    .getDimension(R.dimen.play_cover_dimen) - offset.intValue();
            logoImageView.getLayoutParams().width = (int) getResources()
                    .getDimension(R.dimen.play_cover_dimen) - offset.intValue();
        }
    }

    /**
     * Reads song tags from the stream when no metadata provider is set; provider channels return
     * at once, as startMetadataMonitoring polls those. Metadata-disabled channels return after
     * scheduling a buffering check, and metadataRequested limits reads to one per 500 ms. The
     * stream title tag is tried first, then OGG comments, then the last tag type; each usable
     * result goes to fetchSongInfo.
     */
    @Override
    public void onPlaybackStopped() {
        RadioView radioView = currentAudioView;
        if (radioView != null && !radioView.metadataProvider.equals("")) {
            return;
        }
        Log.d(LOG_TAG, "dometa 2");
        if (currentAudioView != null) {
            scheduleBufferingCheck();
        }
        RadioView metadataView = currentAudioView;
        if (metadataView != null && !metadataView.metadataEnabled) {
            return;
        }
        if (metadataRequested) {
            return;
        }
        metadataRequested = true;
        // shoutcast/icecast metadata
        String meta = (String) BASS.BASS_ChannelGetTags(MyBass.getActiveChannel(), 5);
        if (meta != null) {
            Log.d(LOG_TAG, "dometa 2a meta " + meta);
            // StreamTitle=' is 13 characters long, so index + 13 points at the first character of
            // the value.
            int index = meta.indexOf("StreamTitle='");
            String artist;
            String title;
            if (index >= 0) {
                String rawArtist;
                String rawTitle;
                try {
                    index += 13;
                    // Three or more "~" parts take the first two as artist and title:
                    // StreamTitle='Artist~Song~42'; gives Artist and Song. Otherwise a "-" splits
                    // artist from title, so 'Artist - Song' gives Artist and Song; with neither,
                    // the whole value is the artist, the station name if empty, and the slogan is
                    // the title.
                    String[] parts = meta.substring(index).split("~");
                    if (parts.length > 2) {
                        rawArtist = parts[0];
                        rawTitle = parts[1];
                        Log.d(LOG_TAG, "dometa 2b meta " + rawArtist + " " + rawTitle);
                    } else if (meta.contains("-")) {
                        rawArtist = meta.substring(index, meta.indexOf("-", index)).trim();
                        rawTitle = meta.substring(meta.indexOf("-") + 1, meta.indexOf("';", index)).trim();
                        Log.d(LOG_TAG, "dometa 2c meta " + rawArtist + " " + rawTitle);
                    } else {
                        rawArtist = meta.substring(index, meta.indexOf("';", index)).trim();
                        if (rawArtist.equals("")) {
                            rawArtist = displayedArtist;
                        }
                        rawTitle = defaultSlogan;
                        Log.d(LOG_TAG, "dometa 2d meta " + rawArtist + " " + rawTitle);
                    }
                } catch (StringIndexOutOfBoundsException exc) {
                    rawArtist = displayedArtist;
                    rawTitle = defaultSlogan;
                    Log.e(LOG_TAG, exc.toString());
                }
                // HTML entities in the tags are decoded, so "&amp;" reaches the lookup as "&".
                artist = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(rawArtist);
                title = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(rawTitle);
                if (artist.isEmpty() && title.isEmpty()) {
                    artist = displayedArtist;
                    title = defaultSlogan;
                }
            } else {
                artist = displayedArtist;
                title = defaultSlogan;
            }
            fetchSongInfo(artist, title);
        } else {
            // OGG comments
            String[] tags = (String[]) BASS.BASS_ChannelGetTags(MyBass.getActiveChannel(), 2);
            if (tags != null) {
                String title = null;
                String artist = null;
                for (String tag : tags) {
                    if (tag.regionMatches(true, 0, "artist=", 0, 7)) {
                        artist = tag.substring(7);
                    } else if (tag.regionMatches(true, 0, "title=", 0, 6)) {
                        title = tag.substring(6);
                    }
                }
                String songTitle = title != null ? org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(title) : defaultSlogan;
                fetchSongInfo(artist != null ? org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(artist) : displayedArtist, songTitle);
            } else {
                // Only the text after the first comma is used, as the title with the station name
                // as artist: "12,Song" gives Song. A comma at position 0, or no comma, sends
                // nothing.
                String extInfo = (String) BASS.BASS_ChannelGetTags(MyBass.getActiveChannel(), 81920);
                if (extInfo != null) {
                    int commaIndex = extInfo.indexOf(',');
                    if (commaIndex > 0) {
                        fetchSongInfo(displayedArtist, org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(extInfo.substring(commaIndex + 1)));
                    }
                }
            }
        }
        // The flag clears after a fixed 500 ms rather than when the lookup finishes, so it only
        // absorbs rapid repeated calls.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                metadataRequested = false;
            }
        }, 500);
    }

    /**
     * Only without a song cover: routes a load through Picasso into coverTarget with the default
     * drawable as placeholder and error image, with rounded corners; an IllegalArgumentException
     * from building the request is logged.
     */
    public void loadDefaultCover() {
        if (currentCoverBitmap == null) {
            try {
                com.squareup.picasso.Picasso.with(getContext()).load("http://").placeholder(defaultCoverDrawable).error(defaultCoverDrawable)
                        .transform(ImageUtils.getRoundedTransformation()).into(coverTarget);
            } catch (IllegalArgumentException exc) {
                Log.e(LOG_TAG, exc.toString());
            }
        }
    }

    /**
     * TV devices enlarge the cover by 48 dp in both directions.
     */
    public void resizeLogoForTV() {
        if (MainActivity.isTvDevice()) {
            Integer offset = ImageUtils.dpToPx(48);
            Log.d(LOG_TAG, "resizeLogoForTV offset " + offset);
            logoImageView.getLayoutParams().height = (int) getResources()
                    .getDimension(R.dimen.play_cover_dimen) + offset.intValue();
            logoImageView.getLayoutParams().width = (int) getResources()
                    .getDimension(R.dimen.play_cover_dimen) + offset.intValue();
        }
    }

    /**
     * Marks a pending song lookup so the next tag read fetches info even for an unchanged song,
     * then starts the meter, position monitoring, podcast cover, metadata polling and logo
     * rotation; each of these checks its own mode or lock.
     */
    @Override
    public void onPlaybackStarted() {
        songInfoPending = true;
        mainListener.startMeter();
        startPositionMonitoring();
        onPlayStarted();
        startMetadataMonitoring();
        startLogoRotation();
    }

    /**
     * Resumes the paused stream in place and shows the playing card; without a player nothing
     * happens.
     */
    public void resumeVideoPlayback() {
        if (exoPlayer != null) {
            isPaused = false;
            exoPlayer.play();
            showVideoPlayGraphic();
        }
    }

    /**
     * The video player's on-screen controls, toggled by the TV remote's centre key.
     */
    public boolean areControlsShown() {
        return videoPlayerView != null && videoPlayerView.isControllerFullyVisible();
    }

    public void hideControls() {
        if (videoPlayerView != null) {
            videoPlayerView.hideController();
        }
    }

    public void showControls() {
        if (videoPlayerView != null) {
            videoPlayerView.showController();
        }
    }

    /**
     * A non-rotating update, so the bitmap also becomes currentCoverBitmap unless it is the
     * default cover.
     */
    void setLogoBitmap(Bitmap bitmap) {
        updateLogo(bitmap, false);
    }

    public RadioView getCurrentAudioView() {
        return currentAudioView;
    }

    /**
     * On the main looper, schedules a buffering check, records the cover when not rotating, and
     * hands it to rotateLogo unless a rotation is already underway, in which case only the text
     * refreshes. The guard is reset in finally, so an exception in rotateLogo cannot leave it set.
     */
    void updateLogo(final Bitmap bitmap, final Boolean rotate) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                scheduleBufferingCheck();
                Log.d(LOG_TAG, "rotateLogo 1a");
                if (!rotate) {
                    if (bitmap != defaultCoverBitmap) {
                        currentCoverBitmap = bitmap;
                    }
                }
                if (!logoRotating) {
                    Log.d(LOG_TAG, "rotateLogo b");
                    logoRotating = true;
                    try {
                        rotateLogo(bitmap, rotate);
                    } finally {
                        Log.d(LOG_TAG, "rotateLogo 8b finally");
                        logoRotating = false;
                    }
                } else {
                    Log.d(LOG_TAG, "rotateLogo 2 don't turn");
                    refreshTitleText();
                }
            }
        });
    }

    /**
     * Shows the connecting state on the UI thread: marks MyBass as started and still connecting,
     * shows the spinners with pause icons, and with showPercent writes a buffering percentage of
     * 100 minus the value BASS_StreamGetFilePosition returns. If the title still shows the
     * looking-for message, the artist line shows buffering completed instead.
     */
    @Override
    public void setBuffering(final Boolean showPercent) {
        Log.d(LOG_TAG, "setBufferingGraphic");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyBass.started = MyBass.paused = true;
                circleProgressBar.setVisibility(View.VISIBLE);
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageResource(R.drawable.ic_ms_pause);
                podcastProgressBar.setVisibility(View.VISIBLE);
                podcastPlayPauseButton.setVisibility(View.VISIBLE);
                podcastPlayPauseButton.setImageResource(R.drawable.ic_ms_pause);
                playbarProgress.setVisibility(View.VISIBLE);
                playbarPlayPauseButton.setVisibility(View.VISIBLE);
                playbarPlayPauseButton.setImageResource(R.drawable.ic_ms_pause);
                if (showPercent) {
                    int percent = 100 - (int) BASS.BASS_StreamGetFilePosition(MyBass.getActiveChannel(), 9);
                    artistTextView.setText(String.format(getString(R.string.buffering_msg),
                            Integer.valueOf(percent)));
                    playbarArtistView.setText(String.format(getString(R.string.buffering_msg),
                            Integer.valueOf(percent)));
                    if (titleTextView.getText().toString()
                            .contains(getString(R.string.buffering_msg_looking_for))) {
                        artistTextView.setText(R.string.buffering_completed);
                        albumTextView.setText("");
                        playbarArtistView.setText(R.string.buffering_completed);
                    }
                }
            }
        });
    }

    /**
     * Entry point for MyBass, audio focus and the play buttons; toggles without the manual volume
     * raise.
     */
    @Override
    public void onPauseRequested() {
        onClickPlayPause(false);
    }

    /**
     * Always asks for playback to start once the player is ready.
     */
    public void playVideoStream(String streamUrl, String tagUrl) {
        initVideo(streamUrl, tagUrl, true);
    }

    /**
     * Detaches the player from the previous view before attaching it to playerView and making that
     * the current view.
     */
    public void setPlayerView(PlayerView playerView) {
        if (videoPlayerView != null) {
            videoPlayerView.setPlayer(null);
        }
        videoPlayerView = playerView;
        playerView.setPlayer(exoPlayer);
    }

    /**
     * Advances to the neighbouring podcast, debounced by skipping. When the position loop is
     * running, found by failing to take its lock, the switch waits 1100 ms, just over the loop's
     * one-second sleep; otherwise it runs at once. skipping clears 1500 ms after that delay, so
     * 2600 ms with a running loop and 1500 ms without.
     */
    @Override
    public void onEndOfStream(int direction, boolean forcePlay) {
        if (!skipping) {
            long delay;
            if (positionLock.tryLock()) {
                positionLock.unlock();
                delay = 0;
            } else {
                delay = 1100;
            }
            try {
                skipping = true;
                switchChannelDelayed(direction, forcePlay, delay);
            } finally {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        skipping = false;
                    }
                }, delay + 1500);
            }
        }
    }

    /**
     * Null shows the default cover, from the channel's own default URL when set or else the app's:
     * a non-GIF URL shows defaultCoverBitmap cropped, a GIF URL loads animated through Glide with
     * full disk caching. A bitmap shows the song cover, centred inside for podcasts and cropped
     * otherwise, loading the song's URL as an animated GIF when it is one. hasCoverBitmap records
     * which case ran.
     */
    public void showCoverBitmap(@Nullable Bitmap bitmap) {
        try {
            Boolean[] fadeState = this.coverFadeState;
            if (fadeState != null) {
                fadeState[0] = false;
            }
            com.bumptech.glide.RequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable> request;
            AppCompatImageView target;
            if (bitmap == null) {
                hasCoverBitmap = false;
                String defaultCoverImageUrl;
                if (currentAudioView != null && !currentAudioView.defaultCoverImageUrl.equals("")) {
                    defaultCoverImageUrl = currentAudioView.defaultCoverImageUrl;
                } else {
                    defaultCoverImageUrl = RadioTelveniaApplication.getRadioResult().getDefaultUrlAudioCover();
                }
                if (!ImageUtils.isGifUrl(defaultCoverImageUrl)) {
                    logoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    logoImageView.setImageBitmap(defaultCoverBitmap);
                    return;
                }
                request = (com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(getContext()).asGif().load(defaultCoverImageUrl)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                target = logoImageView;
            } else {
                if (fadeState != null) {
                    fadeState[0] = false;
                }
                hasCoverBitmap = true;
                logoImageView.setScaleType(isPodcastMode() ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP);
                if (!ImageUtils.isGifUrl(currentSong.coverurl)) {
                    logoImageView.setImageBitmap(bitmap);
                    return;
                }
                request = (com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(getContext()).asGif().load(currentSong.coverurl)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                target = logoImageView;
            }
            request.into(target);
        } catch (NullPointerException exc) {
            Log.e(LOG_TAG, exc.toString());
        }
    }

    /**
     * Playback has stopped: the meter stops and the position loop ends at its next check.
     */
    @Override
    public void onStopped() {
        mainListener.stopMeter();
        stopPositionMonitoring();
    }

    /**
     * Keeps the stopped card up with a spinner and a pause icon while the player buffers.
     */
    public void showVideoBufferingGraphic() {
        Log.d(LOG_TAG, "initializePlayer setVideoBufferingGraphic");
        videoProgressCardView.setVisibility(View.VISIBLE);
        videoCardView.setVisibility(View.INVISIBLE);
        videoPlayPauseButton.setVisibility(View.VISIBLE);
        videoPlayPauseButton.setImageResource(R.drawable.ic_ms_pause);
        videoCircleProgress.setVisibility(View.VISIBLE);
        videoProgressBar.setVisibility(View.VISIBLE);
    }

    public void setVideoActive(Boolean videoActive) {
        this.videoActive = videoActive;
    }

    @Override
    public void onResumeRequested() {
        volumeButton.setImageResource(R.drawable.ic_volume_1_24dp);
        playbarVolumeButton.setImageResource(R.drawable.ic_volume_1_24dp);
    }

    /**
     * In the multi-channel version the tab decides: anything but the radio tab is video. Other
     * builds use videoActive, which updateRadioChannel and syncAudioChannelTitle set.
     */
    public Boolean isVideoModeEnabled() {
        if (MainActivity.isMultiChannelVersion()) {
            Log.d(LOG_TAG, "isVideoModeEnabled 1 " + channelMode + " " + MainActivity.radioTabIndex);
            if (channelMode == MainActivity.radioTabIndex) {
                Log.d(LOG_TAG, "isVideoModeEnabled 2");
                return false;
            }
            Log.d(LOG_TAG, "isVideoModeEnabled 3");
            return true;
        }
        Log.d(LOG_TAG, "isVideoModeEnabled 4 " + videoActive);
        return videoActive;
    }

    /**
     * Shows the live video card, moves the player to the full-screen or in-layout view that
     * matches the current screen mode, and keeps the controller hidden.
     */
    public void showVideoPlayGraphic() {
        Log.d(LOG_TAG, "initializePlayer setVideoPlayGraphic");
        videoProgressCardView.setVisibility(View.INVISIBLE);
        videoCardView.setVisibility(View.VISIBLE);
        int playerViewId;
        if (mainListener.getPlayerController().isFullscreen()) {
            playerViewId = R.id.player_view_fullscreen;
        } else {
            playerViewId = R.id.player_view;
        }
        switchPlayerView((PlayerView) rootView.findViewById(playerViewId));
        videoPlayPauseButton.setVisibility(View.VISIBLE);
        videoPlayPauseButton.setImageResource(R.drawable.ic_ms_pause);
        videoCircleProgress.setVisibility(View.INVISIBLE);
        videoProgressBar.setVisibility(View.VISIBLE);
        videoPlayerView.setUseController(false);
    }

    /**
     * Shows the stopped card with a play icon and no spinner, and refreshes the channel cover
     * shown on it.
     */
    public void showVideoStopGraphic() {
        Log.d(LOG_TAG, "initializePlayer setVideoStopGraphic");
        videoProgressCardView.setVisibility(View.VISIBLE);
        videoCardView.setVisibility(View.INVISIBLE);
        videoPlayPauseButton.setVisibility(View.VISIBLE);
        videoPlayPauseButton.setImageResource(R.drawable.ic_ms_play);
        videoCircleProgress.setVisibility(View.INVISIBLE);
        videoProgressBar.setVisibility(View.INVISIBLE);
        updateVideoCoverImage();
    }

    /**
     * Playback has ended: clears MyBass.paused at once, then on the UI thread shows play on all
     * three buttons, hides spinners, refreshes the text and lets the TV screen turn off.
     */
    @Override
    public void onPlaybackFinished() {
        MyBass.paused = false;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    playPauseButton.setVisibility(View.VISIBLE);
                    playPauseButton.setImageResource(R.drawable.ic_ms_play);
                    circleProgressBar.setVisibility(View.GONE);
                    podcastPlayPauseButton.setVisibility(View.VISIBLE);
                    podcastPlayPauseButton.setImageResource(R.drawable.ic_ms_play);
                    podcastProgressBar.setVisibility(View.GONE);
                    playbarPlayPauseButton.setVisibility(View.VISIBLE);
                    playbarPlayPauseButton.setImageResource(R.drawable.ic_ms_play);
                    playbarProgress.setVisibility(View.GONE);
                    refreshTitleText();
                    if (MainActivity.isTvDevice()) {
                        Log.d(LOG_TAG, "setKeepScreenOn false");
                        rootView.setKeepScreenOn(false);
                    }
                } catch (NullPointerException exc) {
                    Log.e(LOG_TAG, exc.toString());
                }
                MyBass.instance.showNotification();
            }
        });
    }

    /**
     * With logoAnimationLoop at 1, shows the album line and starts a background loop that, while
     * the channel plays, cross-fades the cover to the artist photo and 15 s later back to the song
     * cover, every 15 s. Glide loads each image on the main looper with a 3 s cross-fade and the
     * drawable is also stored in the view's tag. coverFadeLock keeps a single loop.
     */
    public void startCoverFading() {
        if (RadioTelveniaApplication.getRadioResult().getBaseTheme().logoAnimationLoop == 1) {
            PlayFragment fragment = this;
            new Handler(Looper.getMainLooper()).post(() -> fragment.showAlbumText());
            Runnable r1 = new Runnable() {
                @Override
                public void run() {
                    if (coverFadeLock.tryLock()) {
                        final CrossFadeFactory crossFadeFactory = new CrossFadeFactory();
                        try {
                            while (true) {
                                try {
                                    Thread.sleep(15000);
                                } catch (InterruptedException exc) {
                                    Log.e(LOG_TAG, exc.toString());
                                }
                                if (BASS.BASS_ChannelIsActive(MyBass.getActiveChannel()) != BASS.BASS_ACTIVE_PLAYING) {
                                    break;
                                }
                                String artistPhotoUrl;
                                if (currentSong != null) {
                                    artistPhotoUrl = currentSong.artistPhotoUrl;
                                } else {
                                    artistPhotoUrl = "";
                                }
                                Log.d(LOG_TAG, "startCoverFading 1 " + artistPhotoUrl);
                                coverFadeActive = artistPhotoUrl != null && !artistPhotoUrl.equals("");
                                if (coverFadeActive) {
                                    final String photoUrl = artistPhotoUrl;
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            final Drawable[] previousDrawable = {null};
                                            ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(getContext())
                                                    .load(photoUrl).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.with(crossFadeFactory))
                                                    .placeholder(previousDrawable[0]))
                                                    .into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                                                        @Override
                                                        public void onResourceReady(@androidx.annotation.NonNull Drawable drawable,
                                                                      @Nullable Transition<? super Drawable> transition) {
                                                            previousDrawable[0] = PlayFragment.this.logoImageView.getDrawable();
                                                            transition.transition(drawable,
                                                                    new com.bumptech.glide.request.target.DrawableImageViewTarget(PlayFragment.this.logoImageView));
                                                            PlayFragment.this.logoImageView.setTag(drawable);
                                                        }

                                                        @Override
                                                        public void onLoadCleared(@Nullable Drawable drawable) {
                                                        }
                                                    });
                                        }
                                    });
                                }
                                try {
                                    Thread.sleep(15000);
                                } catch (InterruptedException exc) {
                                    Log.e(LOG_TAG, exc.toString());
                                }
                                String coverUrl;
                                if (currentSong != null) {
                                    coverUrl = currentSong.coverurl;
                                } else {
                                    coverUrl = "";
                                }
                                if (!coverUrl.equals("")) {
                                    final String imageUrl = coverUrl;
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            final Drawable[] previousDrawable = {null};
                                            ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(getContext())
                                                    .load(imageUrl).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.with(crossFadeFactory))
                                                    .placeholder(previousDrawable[0]))
                                                    .into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                                                        @Override
                                                        public void onResourceReady(@androidx.annotation.NonNull Drawable drawable,
                                                                      @Nullable Transition<? super Drawable> transition) {
                                                            previousDrawable[0] = PlayFragment.this.logoImageView.getDrawable();
                                                            transition.transition(drawable,
                                                                    new com.bumptech.glide.request.target.DrawableImageViewTarget(PlayFragment.this.logoImageView));
                                                            PlayFragment.this.logoImageView.setTag(drawable);
                                                        }

                                                        @Override
                                                        public void onLoadCleared(@Nullable Drawable drawable) {
                                                        }
                                                    });
                                        }
                                    });
                                }
                            }
                        } finally {
                            coverFadeLock.unlock();
                        }
                    }
                }
            };
            Thread t1 = new Thread(r1);
            t1.start();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement RadioTelveniaInterface; any other host throws here.
        if (context instanceof RadioTelveniaInterface) {
            mainListener = (RadioTelveniaInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioTelveniaInterface");
        }
    }

    /**
     * After a rotation, tablets resize the cover and video cards for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustTabletLayout();
    }

    /**
     * Restores channelMode from the arguments; without arguments the radio tab is assumed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelMode = (getArguments() != null) ? getArguments().getInt(ARG_CHANNEL_MODE)
                : MainActivity.radioTabIndex;
    }

    /**
     * Inflates the phone or TV layout, binds every control and listener, including views in the
     * host activity's play bar, applies the player theme, creates the shared MyBass instance when
     * none exists and sets up the current state, directly on the audio tab and posted to the root
     * view otherwise. It ends with onInit(2), which restarts playback that should resume while the
     * app is paused.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int layoutId = R.layout.fragment_play;
        if (MainActivity.isTvDevice()) {
            layoutId = R.layout.fragment_play_tv;
        }
        rootView = inflater.inflate(layoutId, container,
                false);
        Log.d(LOG_TAG, "onCreateView isMultiChannel 1 " + channelMode);
        logoBgView = (AppCompatImageView) rootView.findViewById(R.id.logo_bg);
        logoFrameLayout = (FrameLayout) rootView.findViewById(
                R.id.logo_radio_frame_layout);
        maskImageView = (AppCompatImageView) rootView.findViewById(R.id.mask_imageview);
        logoCardView = (CardView) rootView.findViewById(
                R.id.logo_radio_card_view);
        logoCardView.setCardElevation(0);
        // The channel selector and prev/next buttons appear only when the list this tab serves has
        // more than one entry.
        boolean isMultiChannel = false;
        if (MainActivity.isMultiChannelVersion()) {
            if (channelMode == MainActivity.videoTabIndex)
                isMultiChannel = RadioTelveniaApplication.getRadioResult()
                        .getVideoLiveList().size() > 1;
            else
                isMultiChannel = RadioTelveniaApplication.getRadioResult()
                        .getAudioLiveList().size() > 1;
        } else
            isMultiChannel = RadioTelveniaApplication.getRadioResult()
                    .getMediaLiveList().size() > 1;
        overlayView = (AppCompatTextView) rootView.findViewById(R.id.play_overlay);
        audioLayout = (LinearLayout) rootView.findViewById(R.id.play_audio_layout);
        audioSupLayout = (FrameLayout) rootView.findViewById(R.id.play_audio_sup_layout);
        videoSupLayout = (LinearLayout) rootView.findViewById(R.id.play_video_sup_layout);
        audioBottomLayout = (LinearLayout) rootView.findViewById(R.id.play_audio_bottom_layout);
        podcastSupLayout = (FrameLayout) rootView.findViewById(R.id.play_podcast_sup_layout);
        podcastBottomLayout = (LinearLayout) rootView.findViewById(R.id.play_podcast_bottom_layout);
        videoLayout = (LinearLayout) rootView.findViewById(R.id.play_video_layout);
        if (isAudioPlayMode()) {
            audioLayout.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.INVISIBLE);
        } else {
            audioLayout.setVisibility(View.INVISIBLE);
            videoLayout.setVisibility(View.VISIBLE);
        }
        // The host activity's back button is hidden each time this view is built.
        getActivity().findViewById(R.id.back_imagebutton).setVisibility(View.GONE);
        creatingView = true;

        mainTitleView = (AppCompatTextView) requireActivity().findViewById(R.id.main_textview_title);
        // video layout
        videoFrameLayout = (FrameLayout) rootView.findViewById(R.id.play_video_frame_layout);
        videoProgressCardView = (CardView) rootView.findViewById(R.id.play_video_progress_card_view);
        videoCardView = (CardView) rootView.findViewById(R.id.play_video_card_view);
        videoProgressBar = ((ProgressBar) rootView.findViewById(
                R.id.play_video_card_progress_bar));
        videoTitleLayout = (LinearLayout) rootView.findViewById(R.id.play_video_title_layout);
        videoTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the details of the programme on air now; nothing happens when none matches
                // or no listener is attached.
                Planning planning = findCurrentPlanning();
                RadioTelveniaInterface listener = mainListener;
                if (listener != null && planning != null) {
                    listener.showFragment(PlanningDetailsFragment.newInstanceWithArgs(planning, PlayFragment.getCurrentDayKey()));
                }
            }
        });
        videoTitleView = (AppCompatTextView) rootView.findViewById(R.id.play_video_title);
        videoDateRangeView = (AppCompatTextView) rootView.findViewById(R.id.play_video_date_range);
        if (mainListener.isH600dp()) {
            AppCompatImageView videoLogoImageView = (AppCompatImageView) rootView.findViewById(R.id.play_video_logo_image_view);
        }
        // Every touch event on the video frame acts: TV goes full screen, other devices toggle
        // play/pause. Returning false lets the event pass on.
        videoFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MainActivity.isTvDevice()) {
                    enterFullScreen();
                } else {
                    onClickPlayPauseVideo();
                }
                return false;
            }
        });
        videoShareButton = (AppCompatImageButton) rootView.findViewById(R.id.play_video_share_button);
        videoShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioTelveniaApplication.logEvent("ONAIR_share_video");
                shareStationLink();
            }
        });
        tvVideoChannelsLayout = (LinearLayout) rootView.findViewById(R.id.tv_video_channels_layout);
        tvVideoChannelsLayout.setVisibility(isMultiChannel && MainActivity.isTvDevice() ?
                View.VISIBLE : View.GONE);
        tvVideoChannelsCardView = (CardView)
                rootView.findViewById(R.id.tv_video_channels_cardview);
        tvVideoChannelsCardView.setCardBackgroundColor(
                MainActivity.segmentedControlColor);
        tvVideoChannelsCardView.setOnFocusChangeListener(focusListener);
        tvVideoChannelsCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChannelDialog(view);
            }
        });
        tvVideoChannelsTextView = (TextView) rootView.findViewById(R.id.tv_video_channels_textview);
        tvVideoChannelsTextView.setTextColor(MainActivity.segmentedControlTextColor);
        videoChannelsCardView = (CardView) rootView.findViewById(R.id.play_video_channels_cardview);
        videoChannelsCardView.setCardBackgroundColor(
                MainActivity.segmentedControlColor);
        videoChannelsCardView.setVisibility(isMultiChannel &&
                !MainActivity.isTvDevice() ? View.VISIBLE : View.INVISIBLE);
        videoChannelsCardView.setOnFocusChangeListener(focusListener);
        videoChannelsCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChannelDialog(view);
            }
        });
        videoChannelsTextView = (TextView) rootView.findViewById(R.id.play_video_channels_textview);
        videoChannelsTextView.setTextColor(MainActivity.segmentedControlTextColor);
        videoPlayPauseButton = (AppCompatImageButton) rootView.findViewById(R.id.play_video_play_pause_button);
        videoPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickPlayPauseVideo();
            }
        });
        videoPlayPauseButton.setOnFocusChangeListener(focusListener);
        videoPrevButton = (AppCompatImageButton) rootView.findViewById(R.id.play_video_prev_button);
        videoPrevButton.setVisibility(isMultiChannel ? View.VISIBLE : View.GONE);
        videoPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchVideoChannelDelayed(-1);
            }
        });
        videoPrevButton.setOnFocusChangeListener(focusListener);
        videoNextButton = (AppCompatImageButton) rootView.findViewById(R.id.play_video_next_button);
        videoNextButton.setVisibility(isMultiChannel ? View.VISIBLE : View.GONE);
        videoNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchVideoChannelDelayed(1);
            }
        });
        videoNextButton.setOnFocusChangeListener(focusListener);
        videoCircleProgress = (ProgressBar) rootView.findViewById(R.id.play_video_circle_progress_bar);
        videoFullscreenButton = (AppCompatImageButton) rootView.findViewById(R.id.play_video_fullscreen_button);
        videoFullscreenButton.setOnClickListener(view -> onFullscreenClick(view));
        videoFullscreenButton.setOnFocusChangeListener(focusListener);
        videoVolumeButton = (AppCompatImageButton) rootView.findViewById(R.id.play_video_volume_button);
        videoVolumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleVolumeMute();
            }
        });
        videoVolumeButton.setOnFocusChangeListener(focusListener);
        videoVolumeButton.setVisibility(MainActivity.isTvDevice() ? View.GONE : View.VISIBLE);
        // audio layout
        audioShareButton = (AppCompatImageButton) rootView.findViewById(R.id.play_share_button);
        audioShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioTelveniaApplication.logEvent("ONAIR_share_audio");
                shareCurrentSong();
            }
        });
        podcastShareButton = (AppCompatImageButton) rootView.findViewById(R.id.podcast_share_button);
        podcastShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioTelveniaApplication.logEvent("PODCAST_share");
                shareCurrentSong();
            }
        });
        this.tvChannelsLayout = (LinearLayout) rootView.findViewById(R.id.tv_channels_layout);
        tvChannelsLayout.setVisibility(isMultiChannel && MainActivity.isTvDevice() ?
                View.VISIBLE : View.GONE);
        tvChannelsCardView = (CardView)
                rootView.findViewById(R.id.tv_channels_cardview);
        this.tvChannelsTextView = (TextView) rootView.findViewById(R.id.tv_channels_textview);
        tvChannelsCardView.setCardBackgroundColor(MainActivity.segmentedControlColor);
        this.tvChannelsCardView.setOnFocusChangeListener(focusListener);
        tvChannelsCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChannelDialog(view);
            }
        });
        this.tvChannelsTextView.setTextColor(MainActivity.segmentedControlTextColor);
        channelsCardView = (CardView) rootView.findViewById(R.id.play_channels_cardview);
        channelsCardView.setCardBackgroundColor(MainActivity.segmentedControlColor);
        channelsCardView.setVisibility(isMultiChannel && !MainActivity.isTvDevice() ?
                View.VISIBLE : View.INVISIBLE);
        channelsCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChannelDialog(view);
            }
        });
        channelsCardView.setOnFocusChangeListener(focusListener);
        channelsTextView = (TextView) rootView.findViewById(R.id.play_channels_textview);
        channelsTextView.setTextColor(MainActivity.segmentedControlTextColor);
        if (MainActivity.isWebRadioVersion())
            channelsTextView.setText(getString(R.string.play_channels_webradio));
        logoImageView = (AppCompatImageView) rootView.findViewById(R.id.logo_radio);
        logoImageView.setNextFocusUpId(isPodcastMode() ?
                R.id.play_podcast_back_to_live_cardview :
                R.id.play_channels_cardview);

        // The cover is clickable when the brand type is not "0" or the audio channel has a
        // metadata provider. A click opens the channel's link when one is set, then shows details
        // of the live song, or of the podcast's source song.
        if (!RadioTelveniaApplication.getRadioResult().info.brandType.equals("0")
                || (currentAudioView != null && !currentAudioView.metadataProvider.equals("")))
            logoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioTelveniaApplication
                            .logEvent("ONAIR_display_song_info");
                    if (currentAudioView != null) {
                        if (!currentAudioView.url.equals("")
                                && !currentAudioView.url.equals("null")) {
                            mainListener.openLink(currentAudioView.url);
                        }
                    }
                    if (!isPodcastMode() && currentSong != null) {
                        mainListener.showSongDetails(currentSong, false);
                    } else if (isPodcastMode() && RadioTelveniaApplication.currentPodcast.sourceSong != null) {
                        mainListener.showSongDetails(RadioTelveniaApplication.currentPodcast.sourceSong, true);
                    }
                }
            });
        logoImageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The highlight goes on the cover's grandparent view.
                v = (View) v.getParent().getParent();
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.focus_background_rounded);
                } else {
                    v.setBackgroundResource(0);
                }
            }
        });
        if (!mainListener.isTablet() && !MainActivity.isTvDevice()) {
            resetLogoSize();
        }
        artistTextView = (AppCompatTextView) rootView.findViewById(R.id.play_artist_text_view);
        titleTextView = (AppCompatTextView) rootView.findViewById(R.id.play_title_text_view);
        albumTextView = (AppCompatTextView) rootView.findViewById(R.id.play_album_text_view);
        newsScrollLayout = (LinearLayout) rootView.findViewById(R.id.play_audio_news_scroll_layout);
        newsScrollLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // start news
                mainListener.selectTab(MainActivity.menuTabIndex);

                // A ticker tap opens the menu tab and puts the news category on its back stack.
                Fragment menuWrapperFragment = (MenuWrapperFragment)
                        mainListener.getFragmentAt(MainActivity.menuTabIndex);
                if (menuWrapperFragment != null) {
                    // add news category
                    FragmentTransaction transaction = menuWrapperFragment.getChildFragmentManager().beginTransaction();
                    NewsCategoryFragment newsFragment = NewsCategoryFragment.newInstance();
                    String tag = NewsListFragment.LOG_TAG;
                    transaction.replace(R.id.menu_wrapper_anchor, newsFragment, tag).addToBackStack(tag)
                            .commit();
                }
            }
        });
        newsScrollTextView = (AppCompatTextView) rootView.findViewById(R.id.play_audio_news_scroll_textview);
        this.favoriteButton = (AppCompatImageButton) rootView.findViewById(R.id.play_heart_button);
        this.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickFavorite();
            }
        });
        this.favoriteButton.setOnFocusChangeListener(focusListener);
        // These buttons use switchVideoChannelDelayed, which on the radio tab of the multi-channel
        // version steps the audio list and matches currentAudioView.
        this.prevButton = (AppCompatImageButton) rootView.findViewById(R.id.play_prev_button);
        prevButton.setVisibility(isMultiChannel ? View.VISIBLE : View.GONE);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchVideoChannelDelayed(-1);
            }
        });
        this.prevButton.setOnFocusChangeListener(focusListener);
        this.nextButton = (AppCompatImageButton) rootView.findViewById(R.id.play_next_button);
        nextButton.setVisibility(isMultiChannel ? View.VISIBLE : View.GONE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchVideoChannelDelayed(1);
            }
        });
        this.nextButton.setOnFocusChangeListener(focusListener);
        playPauseButton = (AppCompatImageButton) rootView.findViewById(R.id.play_play_pause_button);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPauseRequested();
            }
        });
        playPauseButton.setOnFocusChangeListener(focusListener);
        circleProgressBar = (ProgressBar) rootView.findViewById(R.id.play_circle_progress_bar);
        MainActivity.setMeterColor(circleProgressBar, MainActivity.bottomBarBackgroundColor);
        circleProgressBar.setVisibility(View.GONE);
        volumeButton = (AppCompatImageButton) rootView.findViewById(R.id.play_volume_button);
        MainActivity mainActivity = ((MainActivity) getActivity());
        mainActivity.updateVolumeIcons();
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVolumeSlider();
            }
        });
        volumeButton.setOnFocusChangeListener(focusListener);
        volumeButton.setVisibility(MainActivity.isTvDevice() ? View.GONE : View.VISIBLE);
        Log.d(LOG_TAG, "sCurVolume " + MainActivity.currentVolume);
        volumeSeekBar = (AppCompatSeekBar) rootView.findViewById(R.id.play_volume_seek_bar);
        volumeSeekBar.setMax(MainActivity.maxVolume);
        volumeSeekBar.setProgress(MainActivity.currentVolume);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (creatingView && !MainActivity.isBasicVersion()) {
                    Log.d(LOG_TAG, "sCurVolume setStreamVolume mCreatingView "
                            + progress);
                    creatingView = false;
                    return;
                }
                // Each change after the first writes the stream volume, pushes the slider's hide
                // deadline forward and updates the volume icons.
                MainActivity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                Log.d(LOG_TAG, "sCurVolume setStreamVolume "
                        + progress);
                lastVolumeTouch = SystemClock.uptimeMillis();
                MainActivity.currentVolume = progress;
                ((MainActivity) getActivity()).updateVolumeIcons();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {

            }
        });
        // The play bar belongs to the host activity, so its views are looked up there, not in
        // rootView.
        playbarPlayPauseButton = (AppCompatImageButton) requireActivity().findViewById(R.id.playbar_play_pause_button);
        playbarPlayPauseButton.setColorFilter(MainActivity.playerTintColor,
                PorterDuff.Mode.SRC_IN);
        playbarProgress = (ProgressBar) getActivity().findViewById(
                R.id.playbar_circle_progress_bar);
        MainActivity.setMeterColor(playbarProgress, MainActivity.bottomBarBackgroundColor);
        playbarVolumeButton = (AppCompatImageButton) getActivity().findViewById(R.id.playbar_volume_button);
        playbarVolumeButton.setColorFilter(MainActivity.playerTintColor,
                PorterDuff.Mode.SRC_IN);
        playbarArtistView = (TextView) getActivity().findViewById(R.id.playbar_artist_text_view);
        playbarArtistView.setTextColor(MainActivity.playerTintColor);
        playbarTitleView = (TextView) getActivity().findViewById(R.id.playbar_title_text_view);
        playbarTitleView.setTextColor(MainActivity.playerTintColor);
        playbarLogo = (AppCompatImageView) getActivity().findViewById(
                R.id.playbar_logo);
        playbarPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPauseRequested();
            }
        });
        Log.d(LOG_TAG, "onCreateView 1");
        // podcast specific
        podcastListButton = (AppCompatImageButton) rootView.findViewById(R.id.play_podcast_list_button);
        backToLiveCardView = (CardView) rootView.findViewById(R.id.play_podcast_back_to_live_cardview);
        backToLiveTextView = (AppCompatTextView) rootView.findViewById(R.id.play_podcast_back_to_live_textview);
        podcastPrevButton = (AppCompatImageButton) rootView.findViewById(R.id.play_podcast_prev_button);
        podcastPlayPauseButton = (AppCompatImageButton) rootView.findViewById(R.id.play_podcast_play_pause_button);
        podcastProgressBar = (ProgressBar) rootView.findViewById(R.id.play_podcast_circle_progress_bar);
        podcastNextButton = (AppCompatImageButton) rootView.findViewById(R.id.play_podcast_next_button);
        podcastSeekBar = (AppCompatSeekBar) rootView.findViewById(R.id.play_podcast_slider_seek_bar);
        podcastTimerPos = (AppCompatTextView) rootView.findViewById(R.id.play_podcast_timer_pos);
        podcastTimerLength = (AppCompatTextView) rootView.findViewById(R.id.play_podcast_timer_length);
        podcastListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPodcastList();
            }
        });
        podcastListButton.setOnFocusChangeListener(focusListener);
        backToLiveTextView.setText(R.string.podcast_back_to_live);
        backToLiveTextView.setTextColor(MainActivity.segmentedControlTextColor);
        backToLiveCardView.setCardBackgroundColor(MainActivity.segmentedControlColor);
        backToLiveCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startMediaLive(RadioTelveniaApplication.getRadioResult().getDefaultMediaLiveView());
            }
        });
        backToLiveCardView.setOnFocusChangeListener(focusListener);
        podcastProgressBar.setVisibility(View.GONE);
        podcastPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPauseRequested();
            }
        });
        podcastPlayPauseButton.setOnFocusChangeListener(focusListener);
        // The previous and next podcast buttons are hidden for a podcast tied to a source song.
        podcastPrevButton.setVisibility(RadioTelveniaApplication.currentPodcast != null
                && RadioTelveniaApplication.currentPodcast.sourceSong != null ?
                View.GONE : View.VISIBLE);
        podcastPrevButton.setOnClickListener(new View.OnClickListener() {
            private void requestButtonFocus() {
                podcastPrevButton.requestFocus();
            }

            @Override
            public void onClick(View view) {
                onClickPrevious();
                if (MainActivity.isTvDevice()) {
                    Handler handler = new Handler();
                    Runnable r = () -> requestButtonFocus();
                    handler.postDelayed(r, 100);
                }
            }
        });
        podcastPrevButton.setOnFocusChangeListener(focusListener);
        podcastNextButton.setVisibility(RadioTelveniaApplication.currentPodcast != null
                && RadioTelveniaApplication.currentPodcast.sourceSong != null ?
                View.GONE : View.VISIBLE);
        podcastNextButton.setOnClickListener(new View.OnClickListener() {
            private void requestButtonFocus() {
                podcastNextButton.requestFocus();
            }

            @Override
            public void onClick(View view) {
                skipTrack(1);
                if (MainActivity.isTvDevice()) {
                    Handler handler = new Handler();
                    Runnable r = () -> requestButtonFocus();
                    handler.postDelayed(r, 100);
                }
            }
        });
        podcastNextButton.setOnFocusChangeListener(focusListener);
        // The podcast layout appears only on the radio tab of an audio build. pendingAudioStart
        // and the cleared preroll flag make the next start pass true to playMusicService.
        if (isPodcastMode() && isAudioPlayMode()) {
            Log.d(LOG_TAG, "onCreateView 2");
            audioSupLayout.setVisibility(View.GONE);
            audioBottomLayout.setVisibility(View.GONE);
            podcastSupLayout.setVisibility(View.VISIBLE);
            newsScrollLayout.setVisibility(View.GONE);
            podcastBottomLayout.setVisibility(View.VISIBLE);
            artistTextView.setVisibility(View.GONE);
            this.pendingAudioStart = true;
            PlayVideoActivity.vastAdvDisplayed = false;
        } else {

            Log.d(LOG_TAG, "onCreateView 3");
            audioSupLayout.setVisibility(View.VISIBLE);
            audioBottomLayout.setVisibility(View.VISIBLE);
            podcastSupLayout.setVisibility(View.GONE);
            podcastBottomLayout.setVisibility(View.GONE);
            artistTextView.setVisibility(View.VISIBLE);
        }
        if (MainActivity.isTvDevice()) {
            // TV sizes both video cards to 75% of the screen width with a height of 0.5625 of
            // that: a width of 960 gives 720 by 405.
            if (cachedCardWidth == null
                    || cachedCardWidth != videoCardView.getLayoutParams().width) {
                cachedCardWidth = (int) (RadioTelveniaApplication.getScreenWidthDp() * 0.75);
                videoCardView.getLayoutParams().width = (int) (RadioTelveniaApplication.getScreenWidthDp() * 0.75);

                videoCardView.getLayoutParams().height = (int) (RadioTelveniaApplication.getScreenWidthDp() * 0.75 * 0.5625);
                videoProgressCardView.getLayoutParams().width = (int) (RadioTelveniaApplication.getScreenWidthDp() * 0.75);
                videoProgressCardView.getLayoutParams().height = (int) (RadioTelveniaApplication.getScreenWidthDp() * 0.75 * 0.5625);
            }
            volumeSeekBarLayout = (LinearLayout) rootView.findViewById(R.id.play_volume_seek_bar_layout);
            volumeSeekBarLayout.setVisibility(View.GONE);
            audioShareButton.setVisibility(View.GONE);
            videoShareButton.setVisibility(View.GONE);
            podcastShareButton.setVisibility(View.GONE);
            audioSupLayout.setVisibility(View.GONE);

            videoSupLayout.setVisibility(View.GONE);
        }
        podcastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar,
                                          int progress, boolean fromuser) {
                podcastTimerPos.setText(DateUtils.formatElapsedTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Releasing the bar seeks to the chosen second, converted to bytes. A position
                // BASS cannot reach shows a snackbar; other seek errors pass silently. seeking is
                // cleared either way, so the position loop resumes moving the bar.
                long current_playing_position = BASS.BASS_ChannelSeconds2Bytes(
                        MyBass.getActiveChannel(), bar.getProgress());
                final boolean setCurrentPlaybackPositionSuccess = BASS
                        .BASS_ChannelSetPosition(MyBass.getActiveChannel(),
                                current_playing_position, 0);
                if (!setCurrentPlaybackPositionSuccess) {
                    int errc = BASS.BASS_ErrorGetCode();
                    if (errc == BASS.BASS_ERROR_POSITION) {
                        Snackbar.make(
                                        rootView,
                                        R.string.podcast_no_position_snack_error_msg,
                                        -1)
                                .setAction(
                                        "Action",
                                        null).show();
                    }
                }
                seeking = false;
            }
        });
        applyPlayerBackgroundTheme();
        // The instance is created here with this fragment and the media session only when none
        // exists yet, then initialised.
        if (MyBass.instance == null) {
            Log.d(LOG_TAG, "onCreate 2b");
            MyBass.instance = new MyBass(this, getContext(), MainActivity.mediaSession);
            MyBass.instance.initialize();
        }
        // The audio tab sets up at once; other tabs post the setup to the root view's queue.
        if (isAudioPlayMode()) {
            initializeFromState();
        } else {

            rootView.post(new Runnable() {
                @Override
                public void run() {
                    initializeFromState();
                }
            });
        }
        onInit(2);
        // Inflate the layout for this fragment
        return rootView;
    }

    /**
     * Frees BASS, gives up audio focus and releases the video player before the fragment goes.
     */
    @Override
    public void onDestroy() {
        BASS.BASS_Free();
        MainActivity.audioManager.abandonAudioFocus(audioFocusListener);
        Log.d(LOG_TAG, "onDestroy abandon AUDIOFOCUS");
        releaseExoPlayer();
        super.onDestroy();
    }

    /**
     * The marquee loop ends at its next check, and the activity reference is dropped.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        textScrollerRunning = false;
        mainListener = null;
    }

    /**
     * In builds with audio, or on TV, pauses the video when advertising is enabled and stops it
     * otherwise. Then ends position monitoring, keeps the background drawable for onResume, clears
     * the rotation guard and stops orientation events.
     */
    @Override
    public void onPause() {
        Log.d(LOG_TAG, "onPause");
        if (RadioTelveniaApplication.getRadioResult().existAudioChannel() || MainActivity.isTvDevice()) {
            if (RadioUrlBuilder.isAdvertisingEnabled()) {
                pauseVideo();
            } else {
                stopPlayer();
            }
        }
        this.stopPositionMonitoring();
        savedDrawable = logoBgView.getDrawable();
        logoRotating = false;
        super.onPause();
        OrientationManager.getInstance().unregister(this);
    }

    /**
     * Restores the screen: the title for the visible tab, orientation events and a scroll to the
     * bottom. Video mode restarts video only when full screen on the live tab, then resizes for
     * tablets. Audio and podcast tabs resync play state, volume, text, marquee, background and
     * cover, restart a channel that should resume, and restart position monitoring and the podcast
     * cover unless a resume flag was just consumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        RadioTelveniaApplication.logEvent("ONAIR_display");
        // Only the fragment on the visible tab writes its name into the shared title view.
        if (channelMode == this.mainListener.getCurrentPosition()) {

            mainTitleView.setText(displayedArtist);
        }
        OrientationManager.getInstance().register(this);
        Log.d(LOG_TAG, "onResume");
        final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.play_scroll_view);
        if (scrollView != null) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
        if (isVideoModeEnabled()) {
            Log.d(LOG_TAG, "onResume 2");
            if (this.mainListener.getPlayerController().isLiveTabSelected() &&
                    this.mainListener.getPlayerController().isFullscreen()) {
                Log.d(LOG_TAG, "onResume 3");
                startVideo();
            }
            adjustTabletLayout();
            return;
        }
        adjustTabletLayout();
        if (!isAudioPlayMode() && !isPodcastMode()) {
            return;
        }
        int isActive = BASS.BASS_ChannelIsActive(MyBass.getActiveChannel());
        // TV restarts any stopped or paused channel; other devices only when shouldResume is set.
        if ((shouldResume || MainActivity.isTvDevice())
                && (isActive == BASS.BASS_ACTIVE_STOPPED || isActive == BASS.BASS_ACTIVE_PAUSED)
        ) {
            onPauseRequested();
        }
        // The buttons follow the channel state: playing shows pause, stalled shows the buffering
        // state, other states show play.
        if (isActive == BASS.BASS_ACTIVE_PLAYING)
            onPlaybackReady();
        else if (isActive != BASS.BASS_ACTIVE_STALLED && !mediaStopped)
            onPlaybackFinished();
        else setBuffering(false);
        AudioManager audioManager = MainActivity.audioManager;
        Objects.requireNonNull(audioManager);
        MainActivity.currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        ((MainActivity) getActivity()).updateVolumeIcons();
        refreshTitleText();
        startTextScroller();
        if (savedDrawable != null) logoBgView.setImageDrawable(savedDrawable);
        if (currentCoverBitmap != null) {
            try {
                if (currentAudioView.layoutType.equals(LAYOUT_BG_ONAIR)) {
                    logoBgView.setImageBitmap(backgroundBitmap);
                } else {
                    jp.wasabeef.blurry.Blurry.with(getActivity())
                            .radius(BLUR_RADIUS)
                            .sampling(BLUR_SAMPLING)
                            .async()
                            .from(currentCoverBitmap) // Bitmap
                            .into(logoBgView); // ImageView
                }
            } catch (Exception | OutOfMemoryError e) {
                Log.e(LOG_TAG, e.toString());
            }
            showCoverBitmap(currentCoverBitmap);
            logoImageView.setTag(currentCoverBitmap);
            playbarLogo.setImageBitmap(currentCoverBitmap);
        } else {
            try {
                if (currentAudioView.layoutType.equals(LAYOUT_BG_ONAIR)) {
                    logoBgView.setImageBitmap(backgroundBitmap);
                } else {
                    jp.wasabeef.blurry.Blurry.with(getActivity())
                            .radius(BLUR_RADIUS)
                            .sampling(BLUR_SAMPLING)
                            .async()
                            .from(backgroundBitmap) // Bitmap
                            .into(logoBgView); // ImageView
                }
            } catch (Exception | OutOfMemoryError e) {
                Log.e(LOG_TAG, e.toString());
            }
            showCoverBitmap(null);
            logoImageView.setTag(logoTag);
            playbarLogo.setImageBitmap(defaultCoverBitmap);
        }
        // resume playing procedure
        if (!shouldResume) {
            startPositionMonitoring();
            onPlayStarted();
        } else {
            shouldResume = false;
        }
    }

    /**
     * Gives every Glide load here a 3000 ms cross-fade with cross-fading enabled, whatever the
     * data source and whether or not it is the first resource.
     */
    private static class CrossFadeFactory implements com.bumptech.glide.request.transition.TransitionFactory<Drawable> {
        @Override
        public Transition<Drawable> build(com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
            return new com.bumptech.glide.request.transition.DrawableCrossFadeTransition(3000, true);
        }
    }

    class PayloadRunnable implements Runnable {

        Object payload;

        PayloadRunnable(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {

        }
    }
}
