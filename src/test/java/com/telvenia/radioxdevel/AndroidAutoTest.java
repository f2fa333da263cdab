/*
 * Drives the app's Android Auto support end to end under Robolectric. Each test gets a fresh Car
 * that has bound the media browser service, waited for the app's config and the session's first
 * metadata, and opened the root folder. Tests browse folders through subscriptions and send
 * transport commands through the session's callback binder. They check both the session's
 * published state and metadata and the player's URL in MyBass. Waits go through Car.waitFor, which
 * also creates any player service the app has started, and statics the app keeps between tests are
 * reset after each one.
 */
package com.telvenia.radioxdevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.session.ISessionCallback;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.telvenia.radioxdevel.fragments.PlayFragment;
import com.telvenia.radioxdevel.utils.MyBass;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Android Auto: the car is a media browser client bound to MyAndroidAutoMusicService. Robolectric has
 * no system media session service, so {@link Car} also plays that part: it hands the car's commands
 * to the session's binder (as the system does) and reads the state the session publishes, and it
 * runs the player service that the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTimeAudioTrack.class)
public class AndroidAutoTest {
    /**
     * Media ids read podcast_id~series~category~index, so this is the second episode (index 1) of
     * the Morning Show category in the default series.
     */
    private static final String EPISODE_2 = "podcast_id~default~Morning Show~1";

    private Car car;

    /**
     * Runs once before all tests, so Backend stays up across them.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /**
     * Each test starts from a newly connected car; a failed connect throws AssertionError, and the
     * test fails before its body runs.
     */
    @Before
    public void connect() throws Exception {
        CastTest.newProcess();
        car = Car.connect();
    }

    @After
    public void disconnect() {
        // The null check covers a connect that threw, which leaves car unset.
        if (car != null) {
            car.disconnect();
        }
        // These statics outlive the car and the service, so car mode or a chosen podcast would
        // otherwise carry into the next test.
        MyAndroidAutoMusicService.sCarUiMode = false;
        RadioTelveniaApplication.currentPodcast = null;
    }

    @Test
    public void browseTreeListsChannelsThenPodcastSeriesCategoriesAndEpisodes() {
        // The root lists the channel folder first and then the podcast folder.
        assertEquals(Arrays.asList("radioxdevel_channels_id", "radioxdevel_podcasts_id"), ids(car.children(car.root())));

        List<MediaBrowserCompat.MediaItem> channels = car.children("radioxdevel_channels_id");
        // Channel media ids are 0 and 1, so the id 1 used in the other tests is the second
        // channel.
        assertEquals(Arrays.asList("0", "1"), ids(channels));
        assertEquals("Radio Test Two", channels.get(1).getDescription().getTitle().toString());
        assertTrue(channels.get(1).isPlayable());

        // podcasts.json holds one series, so the podcast folder lists its categories directly
        List<String> categories = Arrays.asList("podcast_category_id~default~Morning Show", "podcast_category_id~default~Members Only");
        // The podcast list loads asynchronously, so the folder is polled for up to 5 s instead of
        // being read once.
        assertTrue(car.waitFor(() -> ids(car.children("radioxdevel_podcasts_id")).equals(categories), 5000));
        // The series folder, opened by its own id, lists the same categories.
        assertEquals(categories, ids(car.children("podcast_series_id~default")));

        List<MediaBrowserCompat.MediaItem> episodes = car.children("podcast_category_id~default~Morning Show");
        assertEquals(Arrays.asList("podcast_id~default~Morning Show~0", EPISODE_2), ids(episodes));
        assertEquals("Episode 2", episodes.get(1).getDescription().getTitle().toString());
        assertTrue(episodes.get(1).isPlayable());

        // An unknown parent gives an empty list.
        assertEquals(new ArrayList<String>(), ids(car.children("no_such_folder")));
    }

    @Test
    public void playsLiveChannelAndEpisodeByMediaId() {
        // Media id 1 is the second channel, so the player should open /stream/live2.
        car.session("onPlayFromMediaId", "1", new Bundle());
        assertTrue(car.playing("/stream/live2"));
        assertEquals("Radio Test Two", PlayFragment.currentAudioView.viewTitle);

        // An episode can be played by id only once the podcasts have loaded.
        assertTrue(car.waitFor(() -> !car.children("radioxdevel_podcasts_id").isEmpty(), 10000));
        car.session("onPlayFromMediaId", EPISODE_2, new Bundle());
        assertTrue(car.playing("/audio/episode2.wav"));
        assertEquals(EPISODE_2, car.metadata().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
        assertEquals("Episode 2", car.metadata().getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE));
        assertEquals("Episode 2", RadioTelveniaApplication.currentPodcast.title);
        // previous steps back from the episode chosen by id
        car.session("onPrevious");
        assertTrue(car.playing("/audio/episode1.wav"));
        // an index the category no longer has (its list came back shorter) changes nothing
        car.session("onPlayFromMediaId", "podcast_id~default~Morning Show~9", new Bundle());
        // Gives the app 200 ms to react before checking that the first episode still plays.
        AppDriver.idle(200);
        assertTrue(car.playing("/audio/episode1.wav"));
    }

    @Test
    public void playPauseNextAndPreviousDriveThePlayer() {
        car.session("onPlayFromMediaId", "0", new Bundle());
        // Both the session state and MyBass's active channel are checked, so the session reporting
        // playing is not enough on its own.
        assertTrue(car.waitFor(() -> car.state() == PlaybackStateCompat.STATE_PLAYING && MyBass.getActiveChannel() != 0, 10000));

        car.session("onPause");
        // The pause counts as done only when the session shows paused and the player has stopped.
        assertTrue(car.waitFor(() -> car.state() == PlaybackStateCompat.STATE_PAUSED && MyBass.isStopped(), 5000));
        car.session("onPlay");
        assertTrue(car.waitFor(() -> car.state() == PlaybackStateCompat.STATE_PLAYING && !MyBass.isStopped(), 10000));

        // From the first channel, next moves to the second.
        car.session("onNext");
        assertTrue(car.waitFor(() -> playingUrl().endsWith("/stream/live2") && !MyBass.isStopped(), 10000));
        assertEquals("Radio Test Two", PlayFragment.currentAudioView.viewTitle);
        AppDriver.idle(1600); // a channel switch ignores the next one for 1.5 s
        // After the wait, previous goes back from the second channel to the first.
        car.session("onPrevious");
        assertTrue(car.waitFor(() -> playingUrl().endsWith("/stream/live1") && !MyBass.isStopped(), 10000));
        assertEquals("Radio Test Live", PlayFragment.currentAudioView.viewTitle);
    }

    @Test
    public void sessionMetadataAndStateFollowTheStreamTitles() throws Exception {
        // before playing, the session shows the first channel with its claim
        assertEquals("The live channel", car.metadata().getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE));
        // Each line of the stub playlist holds one song as artist - title, the form rebuilt from
        // the metadata below.
        List<String> playlist = Files.readAllLines(new File("stubs/backend/data/playlist.txt").toPath());

        car.session("onPlayFromMediaId", "0", new Bundle());
        // Waits up to 15 s until the session is playing and shows a song from the playlist, with
        // the artist as subtitle and the title as title.
        assertTrue(car.waitFor(() -> car.state() == PlaybackStateCompat.STATE_PLAYING
                && playlist.contains(car.metadata().getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)
                + " - " + car.metadata().getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE)), 15000));
        // The album carries the channel name.
        assertEquals("Radio Test Live", car.metadata().getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
    }

    @Test
    public void voiceSearchPlaysChannelOrEpisodeByName() {
        Bundle extras = new Bundle();
        // The focus marks this as an audio search, as a car's voice request does.
        extras.putString(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Media.ENTRY_CONTENT_TYPE);
        // The lower-case query still finds Radio Test Two, so the match ignores case.
        car.session("onPlayFromSearch", "radio test two", extras);
        assertTrue(car.playing("/stream/live2"));

        assertTrue(car.waitFor(() -> !car.children("radioxdevel_podcasts_id").isEmpty(), 10000));
        // Episodes are searched only after the podcasts have loaded.
        car.session("onPlayFromSearch", "episode 2", extras);
        assertTrue(car.playing("/audio/episode2.wav"));
        assertEquals("Episode 2", RadioTelveniaApplication.currentPodcast.title);
    }

    private static String playingUrl() {
        // With no player this gives "", so endsWith checks fail instead of throwing; a null URL
        // becomes the text null.
        return MyBass.instance == null ? "" : String.valueOf(MyBass.instance.getUrl());
    }

    private static List<String> ids(List<MediaBrowserCompat.MediaItem> items) {
        List<String> ids = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : items) {
            ids.add(item.getMediaId());
        }
        return ids;
    }

    /** The car, bound to the app's media browser service. */
    static final class Car {
        /**
         * Sent as the calling package with every session command.
         */
        private static final String CAR_PACKAGE = "com.google.android.projection.gearhead";

        private final Application app = RuntimeEnvironment.getApplication();
        private ServiceController<MyAndroidAutoMusicService> service;
        private MediaBrowserCompat browser;
        /**
         * The session object behind the browser's token, read by reflection both for commands and
         * for metadata.
         */
        private Object sessionImpl;

        static Car connect() throws Exception {
            Car car = new Car();
            Application app = car.app;
            // (the status is static: a test before this one may have left it DONE)
            AppDriver.waitUntil(() -> RadioTelveniaApplication.fetchStatus == RadioTelveniaApplication.FetchStatus.DONE
                    && RadioTelveniaApplication.getRadioResult() != null, 15000);
            ComponentName name = new ComponentName(app, MyAndroidAutoMusicService.class);
            Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(name);
            car.service = Robolectric.buildService(MyAndroidAutoMusicService.class, bind).create();
            // onBind with the browser-service intent returns the binder MediaBrowserCompat
            // expects; registering it under the component makes the browser's bindService receive
            // it.
            IBinder binder = car.service.get().onBind(bind);
            shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
            // One-element arrays let the callbacks and lambdas set a flag, since captured locals
            // must be effectively final.
            boolean[] connected = new boolean[1];
            car.browser = new MediaBrowserCompat(app, name, new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    connected[0] = true;
                }
            }, null);
            // Connecting is asynchronous, so the wait runs until onConnected sets the flag or 5 s
            // have passed.
            car.browser.connect();
            if (!AppDriver.waitUntil(() -> connected[0], 5000)) {
                throw new AssertionError("the car could not connect to the media browser service");
            }
            // the system finds the session behind the token the service handed to the car
            car.sessionImpl = field(car.browser.getSessionToken().getExtraBinder(), "this$0");
            // once the config is there the service shows the first channel
            if (!car.waitFor(() -> car.metadata() != null, 5000)) {
                throw new AssertionError("the service published no metadata");
            }
            // as a car does on connecting, it opens the root folder
            car.children(car.root());
            return car;
        }

        void disconnect() {
            // The player is stopped first so that no stream keeps running after the service is
            // destroyed.
            if (MyBass.instance != null) {
                MyBass.instance.stop();
            }
            browser.disconnect();
            service.destroy();
            // Idles for 200 ms so that work posted during teardown runs before the next test.
            AppDriver.idle(200);
        }

        String root() {
            return browser.getRoot();
        }

        /** The folder's items as the service answers a subscription. */
        List<MediaBrowserCompat.MediaItem> children(String parentId) {
            List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
            boolean[] loaded = new boolean[1];
            MediaBrowserCompat.SubscriptionCallback callback = new MediaBrowserCompat.SubscriptionCallback() {
                @Override
                public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                    items.addAll(children);
                    loaded[0] = true;
                }
            };
            // Subscribing makes the service load the folder and answer through onChildrenLoaded.
            browser.subscribe(parentId, callback);
            // The wait's result is ignored, so a folder that does not answer within 5 s comes back
            // as an empty list.
            AppDriver.waitUntil(() -> loaded[0], 5000);
            // Unsubscribing keeps this callback from receiving later loads of the same folder.
            browser.unsubscribe(parentId, callback);
            return items;
        }

        /**
         * A transport command from the car, handed to the session's callback binder as the system's
         * media session service does: the method of ISessionCallback with the caller's package, pid
         * and uid first.
         */
        void session(String command, Object... args) {
            try {
                MediaSession session = (MediaSession) field(sessionImpl, "mSessionFwk");
                ISessionCallback callback = (ISessionCallback) field(session, "mCbStub");
                // For example, onPlayFromMediaId with an id and a Bundle makes five values,
                // matched below to the five-parameter method.
                Object[] all = new Object[args.length + 3];
                all[0] = CAR_PACKAGE;
                all[1] = 1;
                all[2] = 1000;
                System.arraycopy(args, 0, all, 3, args.length);
                for (java.lang.reflect.Method m : ISessionCallback.class.getMethods()) {
                    // Name and parameter count together pick the method; for example onPause with
                    // no arguments matches the three-parameter method.
                    if (m.getName().equals(command) && m.getParameterCount() == all.length) {
                        m.invoke(callback, all);
                        return;
                    }
                }
                // A name or count with no matching method is reported as IllegalArgumentException
                // rather than AssertionError.
                throw new IllegalArgumentException(command);
            } catch (ReflectiveOperationException e) {
                // Reflection failures, including an exception thrown by the callback itself,
                // become AssertionError so the test fails.
                throw new AssertionError(e);
            }
        }

        /** Whether the session comes to show playing, with the player on the given path. */
        boolean playing(String path) {
            // Waits up to 15 s for both conditions together.
            return waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING && playingUrl().endsWith(path), 15000);
        }

        int state() {
            // A new controller on each call reads the current state; no state yet counts as
            // STATE_NONE.
            PlaybackStateCompat state = new MediaControllerCompat(app, browser.getSessionToken()).getPlaybackState();
            return state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
        }

        MediaMetadataCompat metadata() {
            try {
                // Read straight from the session object rather than through a controller, so it
                // stays null until the service publishes metadata.
                return (MediaMetadataCompat) field(sessionImpl, "mMetadata");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }

        /** Idles until the condition holds, starting the player service when the app asks for it. */
        boolean waitFor(BooleanSupplier condition, long ms) {
            return AppDriver.waitUntil(() -> {
                // Runs on every poll, so a player service that the app starts during the wait is
                // created before the condition is checked.
                runStartedServices();
                return condition.getAsBoolean();
            }, ms);
        }

        private void runStartedServices() {
            // Drains the queue of started-service intents; only MyBass.PlayService is created and
            // given a start command, and the other intents are dropped.
            for (Intent started = shadowOf(app).getNextStartedService(); started != null;
                 started = shadowOf(app).getNextStartedService()) {
                if (started.getComponent() != null
                        && MyBass.PlayService.class.getName().equals(started.getComponent().getClassName())) {
                    // startCommand(0, 1) passes no flags and start id 1.
                    Robolectric.buildService(MyBass.PlayService.class, started).create().startCommand(0, 1);
                }
            }
        }

        private static Object field(Object o, String name) throws ReflectiveOperationException {
            // Walks up the class chain because getDeclaredField sees only the fields of the exact
            // class; the first class that declares the name wins.
            for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    java.lang.reflect.Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(o);
                } catch (NoSuchFieldException e) {
                    // declared further up
                }
            }
            // Reached only when no class in the chain declares the name.
            throw new NoSuchFieldException(name);
        }
    }
}
