/*
 * Launches the app through AppDriver and checks the radio page's controls against the local
 * Backend's streams: channel arrows and the channel dialog, the channel kept on TV, volume and
 * mute, the level meter, favourites, sharing, the sleep timer and the news ticker. freshPlayer
 * clears the player statics and favourites before each test; leaveApp takes down the activity,
 * BASS, pending looper work and the static Volley queue afterwards, so no test sees another's
 * state. Service starts are served by posting them to the main looper, and one PlayService
 * instance is reused until it stops itself. waitPlaying is the main synchronisation: it serves
 * those starts and polls until BASS plays a given /stream/ path.
 */
package com.telvenia.radioxdevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.google.android.material.tabs.TabLayout;
import com.telvenia.radioxdevel.fragments.MenuWrapperFragment;
import com.telvenia.radioxdevel.fragments.NewsListFragment;
import com.telvenia.radioxdevel.fragments.PlayFragment;
import com.telvenia.radioxdevel.fragments.PodcastDetailsFragment;
import com.telvenia.radioxdevel.utils.MyBass;
import com.un4seen.bass.BASS;

import net.fluidstream.radiokisskiss.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The live player's controls, from the app's start with the backend stand-in streaming. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTimeAudioTrack.class)
public class PlayerControlsTest {
    /**
     * The PlayService instance reused across starts; it is replaced in serveStartedServices once
     * it has stopped itself.
     */
    private ServiceController<MyBass.PlayService> service;
    /**
     * The running MainActivity's controller, set by start and cleared by leaveApp; non-null means
     * there is an app to take down.
     */
    private ActivityController<MainActivity> app;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /** The player's statics outlive the app of an earlier test in this JVM, as in one process. */
    @Before
    public void freshPlayer() throws Exception {
        BASS.BASS_Free();
        // Cleared so the UI mode is read again; otherwise the TV mode set by one test would carry
        // over.
        MainActivity.cachedTvMode = null;
        MyBass.instance = null;
        MyBass.playing = false;
        MyBass.paused = false;
        PlayFragment.currentAudioView = null;
        PlayFragment.currentVideoView = null;
        PlayFragment.currentSong = null;
        RadioTelveniaApplication.currentPodcast = null;
        PodcastDetailsFragment.podcastList = null;
        // Emptied through the application, so the heart test starts with the song not yet a
        // favourite.
        RadioTelveniaApplication.setFavoriteSongs(new ArrayList<>(), RuntimeEnvironment.getApplication());
        AppDriver.freshFetch();
    }

    @Test
    public void arrowsAndChannelDialogSwitchTheLiveChannel() throws Exception {
        MainActivity main = start();
        assertTrue("autoplay plays the first channel", waitPlaying("live1", 15000));

        player(main).getView().findViewById(R.id.play_next_button).performClick();
        assertTrue("the next arrow plays the second channel", waitPlaying("live2", 15000));
        // The new channel must show both in the player's state and in the main title bar.
        assertEquals("Radio Test Two", PlayFragment.currentAudioView.viewTitle);
        assertEquals("Radio Test Two", text(main.findViewById(R.id.main_textview_title)));

        player(main).getView().findViewById(R.id.play_channels_cardview).performClick();
        // The dialog lists the channels in order; item 0 is the first channel, so choosing it goes
        // back to live1.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Radio Test Live", dialog.getListView().getAdapter().getItem(0).toString());
        dialog.getListView().performItemClick(null, 0, 0);
        assertTrue("the dialog's choice plays", waitPlaying("live1", 15000));
        assertEquals("Radio Test Live", PlayFragment.currentAudioView.viewTitle);
    }

    @Test
    public void channelChosenOnTvIsPlayedAgainAtTheNextStart() throws Exception {
        // Set before the start, so the app takes its TV path, where channels are chosen from the
        // menu tab.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UiModeManager.class))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        MainActivity main = start();
        assertTrue(waitPlaying("live1", 15000));
        selectTab(main, MainActivity.menuTabIndex);
        main.findViewById(R.id.menu_channels_card_view).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Radio Test Two", dialog.getListView().getAdapter().getItem(1).toString());
        dialog.getListView().performItemClick(null, 1, 1);
        assertTrue(waitPlaying("live2", 15000));
        // The choice is kept under sp_key_last_medialive as the channel's title.
        assertEquals("Radio Test Two", PreferenceManager.getDefaultSharedPreferences(main)
                .getString(main.getString(R.string.sp_key_last_medialive), ""));

        // Takes the app down and up again by hand to play a second start within one test;
        // preferences are not cleared by either step, so the kept channel survives.
        leaveApp();
        freshPlayer();
        start();
        assertTrue("the next start plays the kept channel", waitPlaying("live2", 15000));
        assertEquals("Radio Test Two", PlayFragment.currentAudioView.viewTitle);
    }

    @Test
    public void volumeSliderSetsTheMusicVolumeAndMuteTogglesIt() throws Exception {
        MainActivity main = start();
        AudioManager audio = main.getSystemService(AudioManager.class);
        View page = player(main).getView();
        SeekBar slider = page.findViewById(R.id.play_volume_seek_bar);
        page.findViewById(R.id.play_volume_button).performClick();
        assertEquals(View.VISIBLE, slider.getVisibility());
        // Moves the slider one step at a time, as a drag would; the final 6 is written to
        // STREAM_MUSIC as it stands.
        for (int step = 1; step <= 6; step++) {
            slider.setProgress(step);
        }
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        AppDriver.idle(300);
        // At volume 6 the button shows ic_volume_1_24dp; the 300 ms idle lets the icon update
        // first.
        assertEquals(R.drawable.ic_volume_1_24dp, shadowOf(((ImageView)
                page.findViewById(R.id.play_volume_button)).getDrawable()).getCreatedFromResId());
        // This wait asserts nothing itself; the next line checks that the slider ends INVISIBLE,
        // not GONE.
        AppDriver.waitUntil(() -> slider.getVisibility() != View.VISIBLE, 5000);
        assertEquals("the slider hides itself", View.INVISIBLE, slider.getVisibility());

        selectTab(main, MainActivity.videoTabIndex);
        View videoPage = ((Fragment) main.getFragmentAt(MainActivity.videoTabIndex)).getView();
        View mute = videoPage.findViewById(R.id.play_video_volume_button);
        // The first press mutes to 0; the second restores the 6 set by the slider, with
        // ic_volume_3_24dp on this page.
        mute.performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_volume_0_24dp,
                shadowOf(((ImageView) mute).getDrawable()).getCreatedFromResId());
        mute.performClick();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_volume_3_24dp,
                shadowOf(((ImageView) mute).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void levelMeterShowsThePlayedLevelsOnlyWithItsSetting() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.settings_imagebutton).performClick();
        AppDriver.idle(300);
        SwitchCompat meterSwitch = main.findViewById(R.id.settings_meter_switch);
        // Turned off before playback starts, so the first check can see no levels at all.
        meterSwitch.setChecked(false);
        assertTrue(waitPlaying("live1", 15000));
        ProgressBar left = main.findViewById(R.id.db_level_progress_bar_left);
        ProgressBar right = main.findViewById(R.id.db_level_progress_bar_right);
        // 1.5 s of playback, time in which the bars would move if the meter were on.
        AppDriver.idle(1500);
        assertEquals("no levels with the setting off", 0, left.getProgress());

        meterSwitch.setChecked(true);
        assertTrue("the meter reads the stream's tone (peak 8000 of 32768)",
                AppDriver.waitUntil(() -> left.getProgress() > 200 && left.getProgress() < 290, 5000));
        // Right is checked only once, after left has reached the same 200 to 290 window.
        assertTrue(right.getProgress() > 200 && right.getProgress() < 290);
    }

    @Test
    public void heartKeepsTheSongInFavouritesAndItsSnackbarOpensThem() throws Exception {
        MainActivity main = start();
        assertTrue(waitPlaying("live1", 15000));
        assertTrue("the song on air is looked up", AppDriver.waitUntil(
                () -> PlayFragment.currentSong != null && PlayFragment.currentSong.success, 10000));
        String artist = PlayFragment.currentSong.artist;
        ImageView heart = player(main).getView().findViewById(R.id.play_heart_button);
        heart.performClick();
        assertTrue(RadioTelveniaApplication.getFavoriteSongs().contains(PlayFragment.currentSong));
        assertTrue("kept in the preferences", PreferenceManager.getDefaultSharedPreferences(main)
                .getString(main.getString(R.string.sp_key_favorite_songs), "").contains(artist));
        assertEquals(R.drawable.ic_ms_heart_filled, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // The snackbar's action is found by Material's snackbar_action id; the wait asserts
        // nothing, so if the snackbar never shows, the click on the next line throws.
        AppDriver.waitUntil(() -> main.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_action) != null, 3000);
        main.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        AppDriver.idle(500);
        assertEquals("the favourites' tab", MainActivity.userTabIndex, main.getViewPager().getCurrentItem());
        // Any TextView on the favourites page that contains the artist counts.
        TextView favourite = findText(main.getFragmentAt(MainActivity.userTabIndex).getView(), artist);
        assertNotNull("the favourites list shows the song", favourite);
    }

    @Test
    public void shareSendsTheSongsShortLinkAndTheStationLink() throws Exception {
        MainActivity main = start();
        assertTrue(waitPlaying("live1", 15000));
        assertTrue(AppDriver.waitUntil(
                () -> PlayFragment.currentSong != null && PlayFragment.currentSong.success, 10000));
        String artist = PlayFragment.currentSong.artist;
        String title = PlayFragment.currentSong.title;
        // Drains the activity starts made during startup, so the next recorded start is the share
        // chooser.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start opened is not the share
        }
        player(main).getView().findViewById(R.id.play_share_button).performClick();
        assertTrue(AppDriver.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 5000));
        String link = sharedText(shadowOf(main).getNextStartedActivity());
        assertTrue(link, link.startsWith("http://127.0.0.1:" + Backend.port() + "/s/"));
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        // Redirects are not followed so the Location header can be read; it is URL-decoded so
        // artist and title compare as plain text.
        connection.setInstanceFollowRedirects(false);
        String target = URLDecoder.decode(connection.getHeaderField("Location"), StandardCharsets.UTF_8.name());
        assertTrue(target, target.contains("/share/624?artist=" + artist + "&title=" + title + "&cover="));

        selectTab(main, MainActivity.videoTabIndex);
        // From the video page the share carries the displayed artist, a newline, and the store URL
        // from the config.
        main.getFragmentAt(MainActivity.videoTabIndex).getView().findViewById(R.id.play_video_share_button).performClick();
        String station = sharedText(shadowOf(main).getNextStartedActivity());
        assertTrue(station, station.contains(PlayFragment.displayedArtist + "\n"
                + RadioTelveniaApplication.getRadioResult().info.playStoreUrl));
    }

    @Test
    public void sleepTimerSetInSettingsStopsPlaybackAtItsTime() throws Exception {
        MainActivity main = start();
        assertTrue(waitPlaying("live1", 15000));
        main.findViewById(R.id.settings_imagebutton).performClick();
        AppDriver.idle(300);
        TimeZone zone = TimeZone.getDefault();
        try {
            // The device's clock is set so that the minute turns 2.5 s after the time is set.
            long turn = System.currentTimeMillis() + 2500;
            // The zone's raw offset is (60000 − turn mod 60000) mod 60000 ms, so local time at
            // turn lands on a whole minute. Example: turn mod 60000 = 42000 gives an offset of
            // 18000, and 42 s + 18 s = 60 s, that is :00. The outer mod keeps the offset at 0 when
            // turn is already on a minute.
            TimeZone.setDefault(new SimpleTimeZone((int) ((60000 - turn % 60000) % 60000), "sleep"));
            Calendar at = Calendar.getInstance();
            // The picker takes only hours and minutes; reading them at turn + 500 ms gives the
            // minute that begins at turn, so the timer falls due about 2.5 s after it is set.
            at.setTimeInMillis(turn + 500);
            ((SwitchCompat) main.findViewById(R.id.settings_sleeptime_switch)).setChecked(true);
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The hour is unpadded and the minute has two digits, as in 9:05.
            assertEquals(at.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", at.get(Calendar.MINUTE)),
                    main.getSleepTimeValue());
            // At 1.5 s the minute has not turned; after 4 s more, 5.5 s in all, it has, and
            // finishing MainActivity is taken as the stop.
            idleInRealTime(1500);
            assertTrue("still playing before its time", !main.isFinishing()
                    && BASS.BASS_ChannelIsActive(MyBass.getActiveChannel()) == BASS.BASS_ACTIVE_PLAYING);
            idleInRealTime(4000);
            assertTrue("the app closes at the set time, which ends its process and playback",
                    main.isFinishing());
        } finally {
            // Restores the zone even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void newsTickerShowsTheChannelsNewsAndAProviderViewPollsItsMetadata() throws Exception {
        MainActivity main = start();
        TextView ticker = player(main).getView().findViewById(R.id.play_audio_news_scroll_textview);
        // Waits for the "||" separator before comparing the whole text, including its leading
        // spaces and the trailing separator.
        assertTrue(AppDriver.waitUntil(() -> text(ticker).contains("||"), 10000));
        assertEquals("      The morning show starts at six  ||  Free concert on Saturday  ||  "
                + "This week's chart is out  ||  ", text(ticker));
        player(main).getView().findViewById(R.id.play_audio_news_scroll_layout).performClick();
        AppDriver.idle(500);
        assertEquals(MainActivity.menuTabIndex, main.getViewPager().getCurrentItem());
        MenuWrapperFragment menu = (MenuWrapperFragment) main.getFragmentAt(MainActivity.menuTabIndex);
        assertNotNull("the news opens in the menu tab",
                menu.getChildFragmentManager().findFragmentByTag(NewsListFragment.LOG_TAG));

        // Autoplay has been starting live1 meanwhile; the test then goes back to the radio tab for
        // the arrow.
        assertTrue(waitPlaying("live1", 15000));
        selectTab(main, MainActivity.radioTabIndex);
        player(main).getView().findViewById(R.id.play_next_button).performClick();
        assertTrue(waitPlaying("live2", 15000));
        // The provider's metadata is read before and after the song shows, because the song on air
        // can change in between; either response may hold the shown artist and title.
        String before = get("/metadata/live2");
        assertTrue("the provider's song is shown", AppDriver.waitUntil(() -> PlayFragment.currentSong != null
                && text(player(main).getView().findViewById(R.id.play_title_text_view))
                .equals(PlayFragment.currentSong.title), 10000));
        String after = get("/metadata/live2");
        String shown = "\"artist\":\"" + PlayFragment.currentSong.artist + "\",\"title\":\""
                + PlayFragment.currentSong.title + "\"";
        assertTrue(shown + " on air: " + after, before.contains(shown) || after.contains(shown));
    }

    /**
     * The app goes to the background and its process ends with its stream and window; what it
     * still had queued runs out. (Destroying MainActivity would end the test's JVM:
     * RadioTelveniaApplication calls System.exit then.)
     */
    @After
    public void leaveApp() throws Exception {
        // Runs only when a test started the app; clearing app means a second run, as after the TV
        // test's own call, does not take it down twice.
        if (app != null) {
            app.pause().stop();
            AppDriver.endProcess();
            app = null;
        }
        BASS.BASS_Free();
        // Runs 30 s of looper time so the ended app's delayed posts run now and not inside the
        // next test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        MainActivity.cachedTvMode = null;
        RadioTelveniaApplication.fetchStatus = RadioTelveniaApplication.FetchStatus.PROGRESS;
        // The private static queue is stopped and set to null by reflection, so the next test has
        // none left from this one.
        Field queue = RadioTelveniaApplication.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        if (queue.get(null) != null) {
            ((RequestQueue) queue.get(null)).stop();
        }
        queue.set(null, null);
    }

    /** From the launcher to the player's tab. */
    private MainActivity start() throws Exception {
        app = AppDriver.start();
        // Autoplay may already be starting before the tab is selected.
        selectTab(app.get(), MainActivity.radioTabIndex);
        return app.get();
    }

    /** The user taps the tab. */
    private static void selectTab(MainActivity main, int index) {
        ((TabLayout) main.findViewById(R.id.tbl)).getTabAt(index).select();
        // Gives the page change 300 ms on the main looper.
        AppDriver.idle(300);
    }

    private static PlayFragment player(MainActivity main) {
        return (PlayFragment) main.getFragmentAt(MainActivity.radioTabIndex);
    }

    /**
     * The device runs the player's foreground service whenever the app starts it: the system hands
     * the start to the app's main thread as a message of its own.
     */
    private void serveStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (MyBass.PlayService.class.getName().equals(intent.getComponent().getClassName())) {
                // An effectively final copy for the lambda, since the loop variable is reassigned.
                Intent start = intent;
                // Posted rather than run at once, so the start runs as its own message after the
                // one the app is handling.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // A new service is built only when none exists or the last one stopped itself;
                    // otherwise the start goes to the running instance, as Android delivers
                    // repeated starts.
                    if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                        service = Robolectric.buildService(MyBass.PlayService.class, start).create();
                    }
                    service.withIntent(start).startCommand(0, 1);
                });
            }
        }
    }

    /** Until BASS plays the named backend stream (or ms pass). */
    private boolean waitPlaying(String stream, long ms) {
        // Both must hold: BASS plays, and the player's URL is that of the named stream, so a
        // previous channel still playing does not count.
        return AppDriver.waitUntil(() -> {
            serveStartedServices();
            return BASS.BASS_ChannelIsActive(MyBass.getActiveChannel()) == BASS.BASS_ACTIVE_PLAYING
                    && MyBass.instance.getUrl().contains("/stream/" + stream);
        }, ms);
    }

    /** Runs the main looper's clock in step with real time, as on a device. */
    private static void idleInRealTime(long ms) throws InterruptedException {
        long start = System.currentTimeMillis();
        long looperStart = SystemClock.uptimeMillis();
        while (System.currentTimeMillis() - start < ms) {
            // Real time elapsed minus looper time elapsed; e.g. after 40 ms real and 30 ms of
            // looper time, the looper is idled 10 ms. The 10 ms sleeps let the streaming threads
            // run in real time.
            long behind = (System.currentTimeMillis() - start) - (SystemClock.uptimeMillis() - looperStart);
            if (behind > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(behind));
            }
            Thread.sleep(10);
        }
    }

    private static String sharedText(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser must wrap a SEND intent; its EXTRA_TEXT is returned.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Depth-first, returning the first match in child order, or null when none is found.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }


    /**
     * Reads a Backend path into a UTF-8 string, closing the stream afterwards.
     */
    private static String get(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + Backend.port() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
