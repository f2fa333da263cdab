/*
 * Checks casting end to end: the route button's selector, a session started while a stream plays,
 * the queue sent to the receiver, stopping the cast from the notification, and the CastOptions the
 * app supplies. Setup installs Google Play services and the Play Store as system packages signed
 * with the certificate read from the library, and resets the player statics. Tests start the app,
 * press play on the player fragment, then drive the SessionManager. await starts
 * MyBass.PlayService by hand whenever the app asks for it, because Robolectric only records
 * started services.
 */
package com.telvenia.radioxdevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.ImageView;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.telvenia.radioxdevel.fragments.PlayFragment;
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

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Casting through the Cast framework stand-in, which plays Google Play services and the Chromecast;
 * the test host plays a device that has Google Play services installed.
 */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    /** The channel's GoogleCastAppId in the backend's config. */
    private static final String RECEIVER_APP_ID = "4F8E2D1A";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept in a field so leave can pause the activity after each test; it stays null when a test
     * fails before the start.
     */
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /**
     * A device with Google Play services and the Play Store, both signed with the certificate the
     * served Play services library checks them against, and current enough for it.
     */
    @Before
    public void playServicesDevice() throws Exception {
        // Player statics are reset before the packages are installed.
        newProcess();
        Signature google = new Signature(googleCertificate());
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // Taken from the library's own version constant, so its availability check finds the
            // installed version current.
            info.versionCode = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[] {google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            // Enabled and flagged FLAG_SYSTEM, so both packages look preinstalled.
            info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // Only the packages are installed: their advertising id service is not there to bind.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /**
     * What a new process has, though static fields live on between the tests in one JVM: no player
     * and no current channel. Robolectric ends each test with the application's onTerminate, which
     * stops the static request queue that the next test's application goes on using: start it again.
     */
    static void newProcess() {
        // Volley's start stops any running dispatchers before starting new ones, so calling it on
        // a queue that still runs just replaces them.
        RadioTelveniaApplication.getRequestQueue().start();
        // Releases what the BASS library holds from an earlier test in this JVM; MyBass's flags,
        // the current view, song and podcast go back to their empty start values.
        BASS.BASS_Free();
        MyBass.instance = null;
        MyBass.playing = MyBass.paused = MyBass.started = false;
        PlayFragment.currentAudioView = null;
        PlayFragment.currentSong = null;
        RadioTelveniaApplication.currentPodcast = null;
    }

    /** Google's release certificate, as the served library (play-services-basement) holds it. */
    private static byte[] googleCertificate() throws Exception {
        // Reads the first element of a static array in the library by reflection and converts it
        // to bytes with the library's own method, so the signature matches what the bundled
        // library compares against.
        Field certificates = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        certificates.setAccessible(true);
        Object release = ((Object[]) certificates.get(null))[0];
        Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
        bytes.setAccessible(true);
        return (byte[]) bytes.invoke(release);
    }

    @After
    public void leave() {
        // The session ends first, with true so the receiver stops too, while the activity is still
        // resumed.
        SessionManager sessions = CastContext.getSharedInstance(app).getSessionManager();
        sessions.endCurrentSession(true);
        if (main != null) {
            main.pause(); // CastManager leaves the session manager
        }
        // Playback is stopped before idling, so no player thread keeps running into the next test.
        if (MyBass.instance != null) {
            MyBass.instance.stop();
        }
        // 200 ms lets the work these stops post run before endProcess takes the windows down.
        AppDriver.idle(200);
        AppDriver.endProcess();
    }

    @Test
    public void castSessionQueuesLiveViewsFromCurrentChannelOpensControlsAndStopsLocalPlayback() throws Exception {
        main = AppDriver.start();
        MediaRouteButton button = main.get().findViewById(R.id.media_route_button);
        // The selector must carry the Cast control category for RECEIVER_APP_ID, the id from the
        // backend's config.
        assertTrue(button.getRouteSelector().hasControlCategory(CastMediaControlIntent.categoryForCast(RECEIVER_APP_ID)));

        View player = player().getView();
        // Moving to the second channel lets the test prove that the receiver gets the channel
        // played here and not the first in the list.
        player.findViewById(R.id.play_next_button).performClick();
        assertTrue(await(() -> "Radio Test Two".equals(PlayFragment.currentAudioView.viewTitle), 5000));
        playLocally(player);

        SessionManager sessions = CastContext.getSharedInstance(app).getSessionManager();
        // The session is started directly on the SessionManager; the app is then expected to open
        // ExpandedControlsActivity, which await polls for.
        sessions.startSession(new Intent());
        assertTrue(await(() -> startedActivity(ExpandedControlsActivity.class) != null, 5000));

        MediaStatus status = sessions.getCurrentCastSession().getRemoteMediaClient().getMediaStatus();
        List<String> titles = new ArrayList<>();
        List<String> types = new ArrayList<>();
        // Each channel becomes a live item whose first image is the default cover; the TV channel
        // is sent as video/mp4.
        for (MediaQueueItem item : status.getQueueItems()) {
            MediaInfo media = item.getMedia();
            titles.add(media.getMetadata().getString(MediaMetadata.KEY_TITLE));
            types.add(media.getContentType());
            assertEquals(MediaInfo.STREAM_TYPE_LIVE, media.getStreamType());
            assertEquals(backendUrl("/img/default_cover.png"), media.getMetadata().getImages().get(0).getUrl().toString());
        }
        assertEquals(Arrays.asList("Radio Test Live", "Radio Test Two", "Radio Test TV"), titles);
        assertEquals(Arrays.asList("audio/mp3", "audio/mp3", "video/mp4"), types);
        // the receiver plays the channel that played here, and the phone is silent
        assertEquals(backendUrl("/stream/live2"), status.getMediaInfo().getContentId());
        // The local BASS channel must reach STOPPED and MyBass.playing be false: casting takes
        // playback off the phone.
        assertTrue(await(() -> BASS.BASS_ChannelIsActive(MyBass.getActiveChannel()) == BASS.BASS_ACTIVE_STOPPED, 5000));
        assertFalse(MyBass.playing);
    }

    @Test
    public void stopCastingFromTheNotificationReturnsToLocalPlayback() throws Exception {
        main = AppDriver.start();
        View player = player().getView();
        playLocally(player);
        SessionManager sessions = CastContext.getSharedInstance(app).getSessionManager();
        sessions.startSession(new Intent());
        assertTrue(await(() -> startedActivity(ExpandedControlsActivity.class) != null, 5000));
        // Built from the intent the app started, so the activity exists and the test can later
        // check that it finishes.
        ActivityController<ExpandedControlsActivity> controls =
                Robolectric.buildActivity(ExpandedControlsActivity.class, startedActivity(ExpandedControlsActivity.class)).setup();
        assertTrue(await(() -> BASS.BASS_ChannelIsActive(MyBass.getActiveChannel()) == BASS.BASS_ACTIVE_STOPPED, 5000));

        // the cast notification's stop button goes to the media intent receiver the app names
        CastMediaOptions media = CastContext.getSharedInstance(app).getCastOptions().getCastMediaOptions();
        // Addressed to the receiver class named in the options, as the notification's stop button
        // would send it.
        app.sendBroadcast(new Intent(MediaIntentReceiver.ACTION_STOP_CASTING)
                .setComponent(new ComponentName(app, media.getMediaIntentReceiverClassName())));
        // Both must hold: the session is gone and the controls activity is finishing.
        assertTrue(await(() -> sessions.getCurrentCastSession() == null && controls.get().isFinishing(), 5000));

        // back on the phone: the player offers play, and play plays here
        assertEquals(R.drawable.ic_ms_play, shownResource(player, R.id.play_play_pause_button));
        playLocally(player);
        assertEquals(R.drawable.ic_ms_pause, shownResource(player, R.id.play_play_pause_button));
    }

    @Test
    public void castOptionsNameReceiverAppNotificationActionsAndExpandedController() throws Exception {
        main = AppDriver.start();
        // the framework reads the options from the provider the manifest names
        CastOptions options = CastContext.getSharedInstance(app).getCastOptions();
        assertEquals(RECEIVER_APP_ID, options.getReceiverApplicationId());

        CastMediaOptions media = options.getCastMediaOptions();
        NotificationOptions notification = media.getNotificationOptions();
        assertEquals(Arrays.asList(MediaIntentReceiver.ACTION_REWIND, MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
                MediaIntentReceiver.ACTION_FORWARD, MediaIntentReceiver.ACTION_STOP_CASTING), notification.getActions());
        // Indices 0 to 2 pick rewind, toggle and forward for the compact notification, leaving
        // stop out.
        assertTrue(Arrays.equals(new int[] {0, 1, 2}, notification.getCompatActionIndices()));
        // The rewind and forward step, in milliseconds.
        assertEquals(10000L, notification.getSkipStepMs());
        assertEquals(ExpandedControlsActivity.class.getName(), notification.getTargetActivityClassName());
        assertEquals(ExpandedControlsActivity.class.getName(), media.getExpandedControllerActivityClassName());
        assertEquals(CastOptionsProvider.CastMediaReceiver.class.getName(), media.getMediaIntentReceiverClassName());
        // and the app declares what it names
        app.getPackageManager().getActivityInfo(new ComponentName(app, media.getExpandedControllerActivityClassName()), 0);
        app.getPackageManager().getReceiverInfo(new ComponentName(app, media.getMediaIntentReceiverClassName()), 0);
    }

    private static String backendUrl(String path) {
        // Uses Backend.port, so the expected URLs follow the port in the resource file.
        return "http://127.0.0.1:" + Backend.port() + path;
    }

    private PlayFragment player() {
        // The fragment at the radio tab; the cast to PlayFragment fails if that tab holds another
        // fragment.
        return (PlayFragment) main.get().getFragmentAt(MainActivity.radioTabIndex);
    }

    /** Presses play on the player page and waits until the stream plays here. */
    private void playLocally(View player) {
        player.findViewById(R.id.play_play_pause_button).performClick();
        // Up to 15 s, longer than the other waits, for the stream to connect and play, then 300 ms
        // for the screen to follow.
        assertTrue("the stream plays", await(() -> BASS.BASS_ChannelIsActive(MyBass.getActiveChannel()) == BASS.BASS_ACTIVE_PLAYING, 15000));
        AppDriver.idle(300);
    }

    private Intent startedActivity(Class<?> activity) {
        Intent next = shadowOf(main.get()).peekNextStartedActivity();
        // peek leaves the intent in place, so the second test can take the same intent again to
        // build the controls activity.
        return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())
                ? next : null;
    }

    private static int shownResource(View root, int id) {
        // getCreatedFromResId returns the resource the ImageView's drawable was created from,
        // which is compared with drawable ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Idles until the condition holds, running the player service when the app starts it. */
    private boolean await(BooleanSupplier condition, long ms) {
        return AppDriver.waitUntil(() -> {
            // Every pending service start is drained on each check; only the player service is
            // created and given a start command with start id 1, and other intents are dropped.
            for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(MyBass.PlayService.class.getName())) {
                    Robolectric.buildService(MyBass.PlayService.class, i).create().startCommand(0, 1);
                }
            }
            return condition.getAsBoolean();
        }, ms);
    }
}
