/*
 * Drives the app end to end under Robolectric against the local Backend's live streams, checking
 * play and stop, the now-playing details, the notification's actions and the media session's
 * transport controls. Before each test, newProcess resets the player statics, the session, the
 * song and the preferences to what a fresh process has; AppDriver.start then launches
 * MainActivity, and endProcess ends the stream after the test. All waiting goes through await,
 * which polls a condition and, on each poll, runs any services the app has started, because
 * Robolectric only records those starts. DeviceMediaSession shadows MediaSession so the tests can
 * read the published metadata and call the session's callback directly.
 */
package com.telvenia.radioxdevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvenia.radioxdevel.fragments.PlayFragment;
import com.telvenia.radioxdevel.models.Song;
import com.telvenia.radioxdevel.utils.MyBass;
import com.un4seen.bass.BASS;

import net.fluidstream.radiokisskiss.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Live radio through MyBass and the BASS replacement, on the backend's /stream/ WAV+ICY streams. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTimeAudioTrack.class, LiveRadioTest.DeviceMediaSession.class})
public class LiveRadioTest {

    /**
     * The device's media session service: it keeps the metadata a session publishes and calls the
     * session's callback for the transport controls (Robolectric's does neither).
     */
    @Implements(MediaSession.class)
    public static class DeviceMediaSession extends ShadowMediaSession {
        /**
         * The MediaSession this shadow is attached to, injected by Robolectric; the reflector
         * needs it to reach the real implementation.
         */
        @RealObject
        private MediaSession session;
        /**
         * The last callback the app registered; mediaSessionControls calls it directly in place of
         * a headset or a car.
         */
        MediaSession.Callback callback;
        /**
         * The last metadata the app published; it stays null until the app's first setMetadata
         * call.
         */
        MediaMetadata metadata;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            this.callback = callback;
            reflector(SessionReflector.class, session).setCallback(callback, handler);
        }

        /**
         * Only records the metadata; the real setMetadata is not run.
         */
        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
        }
    }

    // Gives @Direct access to MediaSession's real setCallback, bypassing the shadow above.
    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);
    }

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /** What a new process would have: no player, no session, no song; autoplay off. */
    @Before
    public void newProcess() throws Exception {
        // Robolectric ends each test's application with onTerminate, which stops the static
        // request queue (a device never calls it); and the status is of this test's config fetch
        RadioTelveniaApplication.getRequestQueue().start();
        // A config result already fetched in this JVM is kept; without one, the status is set to
        // PROGRESS so it holds no outcome left over from an earlier test.
        if (RadioTelveniaApplication.getRadioResult() == null) {
            RadioTelveniaApplication.fetchStatus = RadioTelveniaApplication.FetchStatus.PROGRESS;
        }
        // Releases any BASS channel an earlier test left open; MyBass's statics, which outlive
        // that test's app, are then cleared by hand to match.
        BASS.BASS_Free();
        MyBass.instance = null;
        MyBass.playing = MyBass.paused = MyBass.started = false;
        // Without this, session() could read the session of an earlier test's activity.
        MainActivity.mediaSession = null;
        PlayFragment.currentSong = null;
        PlayFragment.currentCoverBitmap = null;
        PlayFragment.currentAudioView = null;
        // The private now-playing strings in MyBass are set to empty by reflection, and
        // lastPlaybackState is set to -1.
        for (String name : new String[] {"currentTitle", "currentArtist", "currentAlbum"}) {
            staticField(name).set(null, "");
        }
        staticField("lastPlaybackState").set(null, -1);
        // With autoplay off, nothing plays until a test clicks play or calls the session; commit
        // writes the value before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("sp_key_settings_autoplay", false).commit();
        // a device's music volume is seldom at 0, Robolectric's is
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
    }

    /** No stream left playing for the tests that follow. */
    @After
    public void endProcess() {
        // AppDriver.endProcess ends what the app left running; BASS_Free then releases the BASS
        // device and its channels.
        AppDriver.endProcess();
        BASS.BASS_Free();
    }

    /** The next test class starts as a new process would, with a running queue and no config yet. */
    @AfterClass
    public static void leaveAsFound() {
        // The last test's onTerminate stopped the static queue, so it is restarted, and the config
        // is marked as pending for the next test class.
        RadioTelveniaApplication.getRequestQueue().start();
        RadioTelveniaApplication.fetchStatus = RadioTelveniaApplication.FetchStatus.PROGRESS;
    }

    // Finds a declared static field of MyBass, private or not, and makes it writable; throws
    // NoSuchFieldException for an unknown name.
    private static Field staticField(String name) throws NoSuchFieldException {
        Field f = MyBass.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Idles until the condition holds, running the services the app started as the device would. */
    private static boolean await(BooleanSupplier condition, long ms) {
        // Started services are run before the condition is judged on each poll, so a start issued
        // since the last poll takes effect first; false means ms passed without the condition
        // holding.
        return AppDriver.waitUntil(() -> {
            runStartedServices();
            return condition.getAsBoolean();
        }, ms);
    }

    private static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the recorded service starts; each intent is taken once, so a service started
        // twice runs twice.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(MyBass.PlayService.class.getName())) {
                // Every start builds a new PlayService, then calls create and one onStartCommand
                // with flags 0 and startId 1.
                Robolectric.buildService(MyBass.PlayService.class, i).create().startCommand(0, 1);
            } else if (i.getComponent().getClassName().equals(NotificationIntentService.class.getName())) {
                // Starts of any other service are taken off the queue and dropped.
                Robolectric.buildIntentService(NotificationIntentService.class, i).create().handleIntent();
            }
        }
    }

    // The BASS state of MyBass's current channel, compared by the tests with BASS_ACTIVE_PLAYING
    // or BASS_ACTIVE_STOPPED.
    private static int channelState() {
        return BASS.BASS_ChannelIsActive(MyBass.getActiveChannel());
    }

    private static PlayFragment player(ActivityController<MainActivity> main) {
        return (PlayFragment) main.get().getFragmentAt(MainActivity.radioTabIndex);
    }

    // The resource id of the drawable an ImageView shows, read from its shadow; this tells the
    // play icon from the pause icon.
    private static int shownResource(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // The notification posted under id 624, or null while none is posted.
    private static Notification notification() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(624);
    }

    @Test
    public void playAndStopCurrentChannel() throws Exception {
        ActivityController<MainActivity> main = AppDriver.start();
        View root = player(main).getView();
        View progress = root.findViewById(R.id.play_circle_progress_bar);
        assertEquals(View.GONE, progress.getVisibility());

        root.findViewById(R.id.play_play_pause_button).performClick();
        // The circle must first show and then hide once the channel plays, so a start that never
        // shows buffering fails here.
        assertTrue("buffering shows", await(() -> progress.getVisibility() == View.VISIBLE, 5000));
        assertTrue("the stream plays", await(() -> channelState() == BASS.BASS_ACTIVE_PLAYING
                && progress.getVisibility() == View.GONE, 15000));
        assertEquals(R.drawable.ic_ms_pause, shownResource(root, R.id.play_play_pause_button));
        assertTrue(MyBass.playing);

        root.findViewById(R.id.play_play_pause_button).performClick();
        assertTrue("stopped", await(() -> channelState() == BASS.BASS_ACTIVE_STOPPED, 5000));
        // Gives the main looper 300 ms to update the button after BASS reports the stop, before
        // the icon is checked.
        AppDriver.idle(300);
        assertEquals(R.drawable.ic_ms_play, shownResource(root, R.id.play_play_pause_button));
        assertEquals(View.GONE, progress.getVisibility());
        assertFalse(MyBass.playing);
    }

    /** Presses play on the player page and waits until the stream plays. */
    private static View play(ActivityController<MainActivity> main) {
        View root = player(main).getView();
        root.findViewById(R.id.play_play_pause_button).performClick();
        assertTrue("the stream plays", await(() -> channelState() == BASS.BASS_ACTIVE_PLAYING, 15000));
        return root;
    }

    private static DeviceMediaSession session() {
        // Works only once the app has set MainActivity.mediaSession; before that this throws.
        return Shadow.extract(MainActivity.mediaSession.getMediaSession());
    }

    private static Bitmap logo(View root) {
        // Assumes the logo shows a BitmapDrawable; its bitmap is compared by identity with the
        // current cover.
        return ((BitmapDrawable) ((ImageView) root.findViewById(R.id.logo_radio)).getDrawable()).getBitmap();
    }

    private static String nowPlaying(View root) {
        Song song = PlayFragment.currentSong;
        Notification n = notification();
        MediaMetadata md = session().metadata;
        // A one-line account of every place the song appears, used as the failure message; a null
        // song, notification or metadata prints as null instead of throwing.
        return "tag " + BASS.BASS_ChannelGetTags(MyBass.getActiveChannel(), BASS.BASS_TAG_META)
                + " | song " + (song == null ? null : song.artist + " / " + song.title + " / " + song.album + " / " + song.coverurl)
                + " | shown " + text(root, R.id.play_artist_text_view) + " / " + text(root, R.id.play_title_text_view)
                + " / " + text(root, R.id.play_album_text_view) + " / " + logo(root) + " (cover " + PlayFragment.currentCoverBitmap + ")"
                + " | notification " + (n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " / " + n.getLargeIcon())
                + " | session " + (md == null ? null : md.getString(MediaMetadata.METADATA_KEY_ARTIST) + " / "
                        + md.getString(MediaMetadata.METADATA_KEY_TITLE) + " / " + md.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART));
    }

    @Test
    public void nowPlayingFromTheStreamTitle() throws Exception {
        ActivityController<MainActivity> main = AppDriver.start();
        // a Bluetooth head unit shows what the media session carries
        ((AudioManager) main.get().getSystemService(Context.AUDIO_SERVICE)).setBluetoothA2dpOn(true);
        View root = play(main);
        // The song on air: the stream's "Artist - Title" split in two, looked up on the backend
        // (album, cover), on the player, in the notification and in the media session.
        boolean shown = await(() -> {
            Song song = PlayFragment.currentSong;
            Bitmap cover = PlayFragment.currentCoverBitmap;
            Notification n = notification();
            MediaMetadata md = session().metadata;
            // All parts must agree on the same poll: the ICY tag must read exactly
            // "StreamTitle='artist - title';" rebuilt from the split song, the album must be
            // non-empty and shown, and the cover is checked only when the song has a cover URL.
            return song != null
                    && ("StreamTitle='" + song.artist + " - " + song.title + "';")
                            .equals(BASS.BASS_ChannelGetTags(MyBass.getActiveChannel(), BASS.BASS_TAG_META))
                    && text(root, R.id.play_artist_text_view).equals(song.artist)
                    && text(root, R.id.play_title_text_view).equals(song.title)
                    && !song.album.isEmpty() && text(root, R.id.play_album_text_view).contains(song.album)
                    && (song.coverurl.isEmpty() || cover != null && logo(root) == cover)
                    && n != null && song.artist.equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
                    && song.title.equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
                    && n.getLargeIcon() != null
                    && md != null && song.artist.equals(md.getString(MediaMetadata.METADATA_KEY_ARTIST))
                    && song.title.equals(md.getString(MediaMetadata.METADATA_KEY_TITLE))
                    && md.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART) != null;
        }, 10000);
        // The message is built only after the wait, so it shows the state at the time of failure.
        assertTrue(nowPlaying(root), shown);
    }

    /** Taps the notification's action with one of the given titles. */
    private static void tapAction(String... titles) throws Exception {
        // Sends the PendingIntent of the first action whose title is any of those given; several
        // titles let one call match a button whose label depends on state, as with the mute button
        // later.
        for (Notification.Action action : notification().actions) {
            if (java.util.Arrays.asList(titles).contains(action.title.toString())) {
                action.actionIntent.send();
                return;
            }
        }
        // With no match, the failure lists the titles that are present.
        StringBuilder all = new StringBuilder();
        for (Notification.Action action : notification().actions) {
            all.append(action.title).append(' ');
        }
        throw new AssertionError("no notification action " + String.join("/", titles) + " in " + all);
    }

    // Exact title match; throws if no notification is posted, since notification() then returns
    // null.
    private static boolean hasAction(String title) {
        for (Notification.Action action : notification().actions) {
            if (action.title.toString().equals(title)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void notificationActionsAndTap() throws Exception {
        ActivityController<MainActivity> main = AppDriver.start();
        AudioManager audio = (AudioManager) main.get().getSystemService(Context.AUDIO_SERVICE);
        play(main);
        assertTrue(await(() -> PlayFragment.currentSong != null && hasAction("ADD"), 10000));

        tapAction("ADD");
        // After ADD, the song is a favourite and the same button becomes REMOVE.
        assertTrue("favourite", await(() -> PlayFragment.currentSong.isInFavoriteList() && hasAction("REMOVE"), 3000));

        // The volume before muting, 7 from newProcess unless the app has changed it, is what
        // unmuting must restore.
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        tapAction("SILENCE");
        assertTrue("muted", await(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0, 3000));
        tapAction("SILENCE", "VOLUME UP");
        assertTrue("unmuted", await(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == volume, 3000));

        tapAction("NEXT");
        assertTrue("next channel", await(() -> "Radio Test Two".equals(PlayFragment.currentAudioView.viewTitle), 3000));
        AppDriver.idle(1600);
        tapAction("PREV");
        assertTrue("previous channel", await(() -> "Radio Test Live".equals(PlayFragment.currentAudioView.viewTitle), 3000));

        // After switching back, the test waits for the stream to play and for STOP to be offered
        // before tapping it.
        assertTrue(await(() -> channelState() == BASS.BASS_ACTIVE_PLAYING && hasAction("STOP"), 15000));
        tapAction("STOP");
        assertTrue("stopped", await(() -> channelState() == BASS.BASS_ACTIVE_STOPPED && hasAction("PLAY"), 5000));
        tapAction("PLAY");
        assertTrue("playing again", await(() -> channelState() == BASS.BASS_ACTIVE_PLAYING, 15000));

        // the tap, with the app's task open below: back to the main screen
        notification().contentIntent.send();
        // The content intent starts NotificationPlayerActivity; its start is taken from the
        // application's recorded starts.
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationPlayerActivity.class.getName(), tap.getComponent().getClassName());
        ActivityController<NotificationPlayerActivity> router = Robolectric.buildActivity(NotificationPlayerActivity.class, tap);
        // Not being the task root stands for the app's task already being open; the activity must
        // then bring MainActivity forward with REORDER_TO_FRONT and finish itself.
        shadowOf(router.get()).setIsTaskRoot(false);
        router.setup();
        Intent next = shadowOf(router.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(router.get().isFinishing());
    }

    // False before any channel is chosen, since currentAudioView is null then.
    private static boolean onChannel(String title) {
        return PlayFragment.currentAudioView != null && title.equals(PlayFragment.currentAudioView.viewTitle);
    }

    @Test
    public void mediaSessionControls() throws Exception {
        AppDriver.start();
        // what a headset, a car or the lock screen sends through the media session service
        MediaSession.Callback controls = session().callback;
        // With autoplay off, nothing plays before this call.
        controls.onPlay();
        assertTrue("play", await(() -> channelState() == BASS.BASS_ACTIVE_PLAYING, 15000));
        controls.onSkipToNext();
        assertTrue("next", await(() -> onChannel("Radio Test Two") && channelState() == BASS.BASS_ACTIVE_PLAYING, 15000));
        AppDriver.idle(1600);
        controls.onSkipToPrevious();
        assertTrue("previous", await(() -> onChannel("Radio Test Live") && channelState() == BASS.BASS_ACTIVE_PLAYING, 15000));
        // Media id "1" must select "Radio Test Two"; the channel was just switched back to "Radio
        // Test Live", so the change can be seen.
        controls.onPlayFromMediaId("1", null);
        assertTrue("from media id", await(() -> onChannel("Radio Test Two") && channelState() == BASS.BASS_ACTIVE_PLAYING, 15000));
        controls.onPause();
        // Pause must leave the channel STOPPED in BASS, not paused.
        assertTrue("pause", await(() -> channelState() == BASS.BASS_ACTIVE_STOPPED, 5000));
    }
}
