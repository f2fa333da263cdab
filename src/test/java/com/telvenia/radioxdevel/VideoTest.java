/*
 * Exercises video playback end to end in Robolectric against the local Backend. It covers the
 * inline live player on the video tab with its programme title, a VAST pre-roll that goes through
 * PlayVideoActivity once, and retries on a stream that answers 404. It also covers full screen
 * from the button or from an accelerometer reading, picture-in-picture, and video podcasts opened
 * from the menu dashboard. The class runs with the RealTimeAudioTrack shadow, and newProcess
 * clears static players, flags and singletons and registers an accelerometer before each test.
 * Tests reach the video tab through videoTab, and startWith lets a test edit the fetched config
 * between the splash and MainActivity.
 */
package com.telvenia.radioxdevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.telvenia.radioxdevel.fragments.PlayFragment;
import com.telvenia.radioxdevel.models.RadioInfo;
import com.telvenia.radioxdevel.models.RadioView;
import com.telvenia.radioxdevel.utils.MyBass;
import com.telvenia.radioxdevel.utils.OrientationManager;
import com.telvenia.radioxdevel.utils.RadioUrlBuilder;
import com.un4seen.bass.BASS;

import net.fluidstream.radiokisskiss.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/** Live video, its pre-roll, full screen and picture-in-picture, and video podcasts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTimeAudioTrack.class)
public class VideoTest {

    /**
     * A new sensor is registered in newProcess for each test; the landscape test sends its reading
     * through it.
     */
    private Sensor accelerometer;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /** What a new process on a phone with an accelerometer has. */
    @Before
    public void newProcess() throws Exception {
        // Static state left by the previous test: the BASS device, the player, the media session,
        // the fragment's current views and started flag, and the video activity's ad, end and
        // current-instance flags.
        BASS.BASS_Free();
        MyBass.instance = null;
        MainActivity.mediaSession = null;
        PlayFragment.currentAudioView = null;
        PlayFragment.currentVideoView = null;
        PlayFragment.videoStarted = false;
        PlayVideoActivity.vastAdvDisplayed = false;
        PlayVideoActivity.mediaEnded = false;
        PlayVideoActivity.currentActivity = null;
        // MainActivity and OrientationManager each keep a private static field named instance;
        // reflection clears it, and getDeclaredField throws if the field is missing.
        for (Class<?> type : new Class<?>[] {MainActivity.class, OrientationManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The sensor is added before MainActivity starts, so any listener the app registers for it
        // can receive the test's readings.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(accelerometer);
        AppDriver.freshFetch();
    }

    @After
    public void endProcess() {
        AppDriver.endProcess();
    }

    @Test
    public void liveVideoPlaysInlineUnderTheProgrammeOfTheHour() throws Exception {
        // The default zone is swapped so that local time falls in a chosen hour of the planning;
        // the finally block restores it for later tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Local time 08:20, which the test expects to fall in the Morning Show slot of the
            // backend's planning.
            TimeZone.setDefault(zoneWhereItIs(8));
            MainActivity main = AppDriver.start().get();
            PlayFragment video = videoTab(main);
            TextView title = video.getView().findViewById(R.id.play_video_title);
            assertTrue(AppDriver.waitUntil(() -> "Morning Show".equals(title.getText().toString()), 5000));

            video.getView().findViewById(R.id.play_video_play_pause_button).performClick();
            Player player = ((PlayerView) video.getView().findViewById(R.id.player_view)).getPlayer();
            // Playing is not enough: a position past 500 ms shows that media actually arrived.
            assertTrue("plays", AppDriver.waitUntil(() -> video.isVideoPlaying() && player.getCurrentPosition() > 500, 10000));
            // The played item is the URL RadioUrlBuilder builds for the current video view, and
            // that URL ends with the backend's /stream/video path.
            assertEquals(RadioUrlBuilder.getStreamUrl(PlayFragment.currentVideoView),
                    player.getCurrentMediaItem().localConfiguration.uri.toString());
            assertTrue(player.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("/stream/video"));

            // Four hours on, the next programme of the planning is on air.
            TimeZone.setDefault(zoneWhereItIs(12));
            // The 11 second wait means the title must refresh from the planning on its own, with
            // no further action by the test.
            assertTrue("title refreshed", AppDriver.waitUntil(() -> "Midday Hits".equals(title.getText().toString()), 11000));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void vastPreRollGoesThroughTheVideoActivityOnce() throws Exception {
        MainActivity main = AppDriver.start().get();
        // The Android part of the config's extra JSON is switched on and written back into
        // RadioInfo's private extra string, so the first play asks for a pre-roll.
        RadioInfo info = RadioTelveniaApplication.getRadioResult().info;
        JSONObject extra = info.getExtra();
        extra.getJSONObject("Android").put("Enabled", true);
        set(info, "extra", extra.toString());
        PlayFragment video = videoTab(main);

        View play = video.getView().findViewById(R.id.play_video_play_pause_button);
        play.performClick();
        // The first play starts PlayVideoActivity instead of playing inline; its extras carry the
        // stream (param1), the VAST tag (param2) and the kind "video" (param3).
        assertTrue(AppDriver.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 3000));
        Intent preRoll = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), preRoll.getComponent().getClassName());
        assertTrue(preRoll.getStringExtra("param1").endsWith("/stream/video"));
        assertTrue(preRoll.getStringExtra("param2").endsWith("/vast/video_live"));
        assertEquals("video", preRoll.getStringExtra("param3"));

        // The IMA stand-in has no ad for the tag: the content plays at once.
        ActivityController<PlayVideoActivity> activity = Robolectric.buildActivity(PlayVideoActivity.class, preRoll).setup();
        Player player = ((PlayerView) activity.get().findViewById(R.id.player_view)).getPlayer();
        assertTrue("content plays", AppDriver.waitUntil(() -> player.isPlaying() && player.getCurrentPosition() > 500, 10000));
        assertFalse(player.isPlayingAd());
        // The static flag is set once the pre-roll step is over, even though no ad ran, and the
        // destroy below does not clear it.
        assertTrue(PlayVideoActivity.vastAdvDisplayed);
        activity.pause().stop().destroy();

        // Back on the video tab, the next play is inline, with no second pre-roll.
        play.performClick();
        Player inline = ((PlayerView) video.getView().findViewById(R.id.player_view)).getPlayer();
        assertTrue("plays inline", AppDriver.waitUntil(() -> video.isVideoPlaying(), 10000));
        // Null: no second PlayVideoActivity was started.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(inline.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("/stream/video"));
    }

    @Test
    public void videoErrorRetriesTheCurrentChannel() throws Exception {
        // A second live video channel, whose stream is off the air (the server answers 404).
        MainActivity main = startWith(() -> {
            // Built with the config's own JSON builder, with a stream path the backend answers 404
            // for and the shared planning URL.
            JSONObject json = new JSONObject().put("MobileAppViewId", "V3b").put("MobileAppThemeId", "T1")
                    .put("ViewType", "VideoLive").put("ViewTitle", "Radio Test TV Two")
                    .put("StreamUrl", "http://127.0.0.1:" + Backend.port() + "/offair/video")
                    .put("LayoutType", "").put("NewsScrollerUrl", "").put("MetadataProvider", "")
                    .put("PlanningUrl", "http://127.0.0.1:" + Backend.port() + "/planning.json");
            // Added to the live video list before MainActivity is built, so the video tab has two
            // channels.
            RadioTelveniaApplication.getRadioResult().getVideoLiveList().add(RadioView.Builder.fromJsonObject(json).build());
        });
        PlayFragment video = videoTab(main);
        video.getView().findViewById(R.id.play_video_play_pause_button).performClick();
        Player player = ((PlayerView) video.getView().findViewById(R.id.player_view)).getPlayer();
        // Only bad-HTTP-status errors are counted, so other failures cannot raise the count.
        AtomicInteger errors = new AtomicInteger();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                if (error.errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS) {
                    errors.incrementAndGet();
                }
            }
        });
        // Gives the first channel time to start before the switch.
        AppDriver.idle(1600);

        // Next moves to the second, off-air channel.
        video.getView().findViewById(R.id.play_video_next_button).performClick();
        assertEquals("Radio Test TV Two", PlayFragment.currentVideoView.viewTitle);
        // A failed start is retried once with the channel on screen; the second failure stops it.
        assertTrue("retried", AppDriver.waitUntil(() -> errors.get() >= 2, 15000));
        assertTrue(player.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("/offair/video"));
        // Eight more seconds with no third error shows the attempts stop at two: the first start
        // and one retry.
        AppDriver.idle(8000);
        assertEquals(2, errors.get());
        // After the second failure the player is idle and videoStarted is false.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertFalse(PlayFragment.videoStarted);

        // The video activity too reloads such a stream once, and then stops asking.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                .putExtra("param1", "http://127.0.0.1:" + Backend.port() + "/offair/video");
        // The activity gets the same 404 URL directly, and here every error counts; after two
        // errors it must stay quiet for eight seconds.
        Player activityPlayer = ((PlayerView) Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get()
                .findViewById(R.id.player_view)).getPlayer();
        AtomicInteger activityErrors = new AtomicInteger();
        activityPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                activityErrors.incrementAndGet();
            }
        });
        assertTrue("reloaded", AppDriver.waitUntil(() -> activityErrors.get() >= 2, 15000));
        AppDriver.idle(8000);
        assertEquals(2, activityErrors.get());
    }

    @Test
    public void fullScreenFromTheButtonOrLandscapeAndBack() throws Exception {
        MainActivity main = AppDriver.start().get();
        PlayFragment video = videoTab(main);
        video.getView().findViewById(R.id.play_video_play_pause_button).performClick();
        assertTrue(AppDriver.waitUntil(video::isVideoPlaying, 10000));
        PlayerView inline = video.getView().findViewById(R.id.player_view);
        PlayerView fullScreen = main.findViewById(R.id.player_view_fullscreen);
        Player player = inline.getPlayer();

        // Full screen moves the same Player into player_view_fullscreen rather than creating a
        // second one.
        video.getView().findViewById(R.id.play_video_fullscreen_button).performClick();
        assertFullScreen(main, true);
        assertSame(player, fullScreen.getPlayer());

        // Back through onKeyDown returns the player to the inline view and asks for portrait.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFullScreen(main, false);
        assertSame(player, inline.getPlayer());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        // The phone turned on its side (gravity along the x axis).
        assertTrue(AppDriver.waitUntil(video::isVideoPlaying, 5000));
        // Without any click, this one reading must bring back full screen with the same player.
        shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {9.8f, 0f, 0f})
                        .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        assertFullScreen(main, true);
        assertSame(player, fullScreen.getPlayer());
    }

    @Test
    public void pictureInPictureFromTheButtonShownWithTheControls() throws Exception {
        // The activity gets only the live stream URL, with no VAST tag or kind extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                .putExtra("param1", "http://127.0.0.1:" + Backend.port() + "/stream/video");
        PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        PlayerView playerView = activity.findViewById(R.id.player_view);
        View pip = activity.findViewById(R.id.pip_button);
        assertTrue(AppDriver.waitUntil(() -> playerView.getPlayer().isPlaying(), 10000));

        // The pip button follows the controller: visible when it is shown and GONE when it is
        // hidden, each waited for up to 2 seconds.
        playerView.showController();
        assertTrue(AppDriver.waitUntil(() -> pip.getVisibility() == View.VISIBLE, 2000));
        playerView.hideController();
        assertTrue("hidden with the controls", AppDriver.waitUntil(() -> pip.getVisibility() == View.GONE, 2000));
        playerView.showController();
        assertTrue(AppDriver.waitUntil(() -> pip.getVisibility() == View.VISIBLE, 2000));
        // Entering picture-in-picture also turns the player's controller off.
        pip.performClick();
        assertTrue(activity.isInPictureInPictureMode());
        assertFalse(playerView.getUseController());

        // The system reports the mode changes to the activity.
        activity.onPictureInPictureModeChanged(true, new Configuration());
        // The callback is called directly with an empty Configuration: in the mode the button
        // stays hidden, and leaving it turns the controller back on.
        assertEquals(View.GONE, pip.getVisibility());
        activity.onPictureInPictureModeChanged(false, new Configuration());
        assertTrue(playerView.getUseController());
    }

    @Test
    public void videoPodcastOpensTheVideoActivityAndPlays() throws Exception {
        MainActivity main = AppDriver.start().get();
        main.selectTab(MainActivity.menuTabIndex);
        AppDriver.idle(300);
        // The dashboard's button for the VideoPodcast view (its index in the channel's views).
        View dashboard = main.getFragmentAt(MainActivity.menuTabIndex).getView();
        // findByTag compares with equals, so the button's tag must be the Integer 7 for it to be
        // found.
        View button = findByTag(dashboard, 7);
        assertNotNull(button);
        button.performClick();
        // The feed has one category, whose episodes are listed at once.
        RecyclerView episodes = shownList(main);
        // A tap on the first episode in the shown list opens the player.
        episodes.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertTrue(AppDriver.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 3000));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), intent.getComponent().getClassName());
        // param1 carries the episode's media URL from the feed.
        assertTrue(intent.getStringExtra("param1").endsWith("/audio/video.wav"));
        PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        Player player = ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
        assertTrue("plays", AppDriver.waitUntil(() -> player.isPlaying() && player.getCurrentPosition() > 500, 10000));
        // For a podcast the controls stay on and the window is flagged full screen.
        assertTrue(((PlayerView) activity.findViewById(R.id.player_view)).getUseController());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    /** The video tab, shown. */
    private static PlayFragment videoTab(MainActivity main) {
        // selectTab and then 300 ms of idle, so the fragment and its view exist before getView is
        // called.
        main.selectTab(MainActivity.videoTabIndex);
        AppDriver.idle(300);
        return (PlayFragment) main.getFragmentAt(MainActivity.videoTabIndex);
    }

    /**
     * After 100 ms of idle, full screen is checked three ways: the full-screen layout against the
     * normal container, and the window's FLAG_FULLSCREEN bit.
     */
    private static void assertFullScreen(MainActivity main, boolean on) {
        AppDriver.idle(100);
        assertEquals(on ? View.VISIBLE : View.GONE, main.findViewById(R.id.fullscreen_layout).getVisibility());
        assertEquals(on ? View.GONE : View.VISIBLE, main.findViewById(R.id.container).getVisibility());
        assertEquals(on, (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    /** A time zone in which it is now hour:20 (any day: the planning's days are alike). */
    private static TimeZone zoneWhereItIs(int hour) {
        // now is the time since UTC midnight in milliseconds, seconds dropped. At 05:10 UTC with
        // hour 8, 500 minus 310 minutes gives +03:10, so local time is 08:20. At 22:00 UTC, -820
        // minutes wraps to 620, which is +10:20. At 05:10 UTC with hour 20, 910 minutes is 12 h or
        // more, so it becomes -530 minutes, which is 20:20 local on the day before.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long now = (utc.get(Calendar.HOUR_OF_DAY) * 60L + utc.get(Calendar.MINUTE)) * 60000L;
        long offset = (hour * 60L + 20) * 60000L - now;
        long day = 24 * 3600000L;
        offset = ((offset % day) + day) % day;
        if (offset >= 12 * 3600000L) {
            offset -= day;
        }
        // The offset lies between -12 h and just under +12 h, at most 43,200,000 ms in size, so it
        // fits the int that SimpleTimeZone takes.
        return new SimpleTimeZone((int) offset, "Test");
    }

    /** The launcher's start, with the fetched config changed before the main screen is built. */
    static MainActivity startWith(ConfigEdit edit) throws Exception {
        // The splash's started intent is only recorded, so edit runs before MainActivity exists;
        // MainActivity is then built from that same intent.
        ActivityController<SplashActivity> splash = AppDriver.splash(20000);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(next);
        edit.apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // 500 ms of idle for the tab fragments to settle.
        AppDriver.idle(500);
        return main;
    }

    /**
     * Like Runnable, but it may throw checked exceptions, which JSONObject.put inside the lambda
     * needs.
     */
    interface ConfigEdit {
        void apply() throws Exception;
    }

    /** The list with items on the menu tab's screen. */
    private static RecyclerView shownList(MainActivity main) {
        // A one-element array, so the lambda can store what it finds.
        RecyclerView[] found = new RecyclerView[1];
        assertTrue(AppDriver.waitUntil(() -> {
            java.util.List<RecyclerView> lists = new java.util.ArrayList<>();
            collect(main.getFragmentAt(MainActivity.menuTabIndex).getView(), lists);
            for (RecyclerView list : lists) {
                // A list counts only if it is shown and has its first item bound; when several
                // qualify, the last one in tree order wins.
                if (list.isShown() && list.findViewHolderForAdapterPosition(0) != null) {
                    found[0] = list;
                }
            }
            return found[0] != null;
        }, 5000));
        return found[0];
    }

    /**
     * Walks the view tree depth-first and collects every RecyclerView, nested ones included.
     */
    private static void collect(View view, java.util.List<RecyclerView> lists) {
        if (view instanceof RecyclerView) {
            lists.add((RecyclerView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    /**
     * Depth-first search that returns the first view whose tag equals the given one, or null if no
     * view matches.
     */
    private static View findByTag(View view, Object tag) {
        if (tag.equals(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByTag(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Writes a private field declared on target's own class; a field that is only inherited is not
     * found, and NoSuchFieldException is thrown.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
