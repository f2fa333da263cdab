/*
 * Drives the app's start in Robolectric against the local Backend, through the real splash and
 * main activities, and checks what the user sees. It covers the tab titles and theme colours, the
 * retry dialog after failed fetches, and reuse or replacement of the config kept in
 * SharedPreferences. It also covers the toolbar screens, back handling while the radio plays, the
 * TV layout and the notification permission prompt. Each test starts from freshStatics and ends
 * with AppDriver.endProcess, and restart re-runs Application.onCreate inside a test to act as a
 * new process start. Asynchronous fetches, dialogs and playback are followed by polling with
 * AppDriver.waitUntil, each poll with its own timeout.
 */
package com.telvenia.radioxdevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.telvenia.radioxdevel.RadioTelveniaApplication.FetchStatus;
import com.telvenia.radioxdevel.fragments.FrequencyListFragment;
import com.telvenia.radioxdevel.fragments.InfoFragment;
import com.telvenia.radioxdevel.fragments.SettingsFragment;
import com.telvenia.radioxdevel.models.RadioTheme;
import com.telvenia.radioxdevel.utils.CustomViewPager;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start: splash, kept config, toolbar and back, TV layout, notification permission. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * The current test's Robolectric application; JUnit creates a new instance of the class for
     * each test, so this field never points at an earlier test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs once before any test of the class, so all tests share one server, and Backend.refuses
     * changes how it answers a given path.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /**
     * Resetting before each test keeps one test's statics from leaking into the next within this
     * JVM.
     */
    @Before
    public void freshProcess() {
        freshStatics();
    }

    @After
    public void endProcess() {
        AppDriver.endProcess();
    }

    /** The next test class in this JVM finds what a new process has, too. */
    @AfterClass
    public static void leaveFreshProcess() {
        freshStatics();
    }

    /**
     * What a new process has: Robolectric ends each test's application with onTerminate, which
     * stops the static request queue (the next application's fetch sits in it), and statics keep
     * the last test's fetch status, player, audio device and UI mode.
     */
    private static void freshStatics() {
        // PROGRESS is the state a fresh fetch starts in; awaitFetch waits for it to change, so a
        // leftover DONE or failure from the last test would let it return before this test's fetch
        // ends.
        RadioTelveniaApplication.fetchStatus = FetchStatus.PROGRESS;
        // Restarts the shared queue that the previous application's onTerminate stopped; without
        // this, the new fetch would stay queued and never finish.
        RadioTelveniaApplication.getRequestQueue().start();
        MyBass.instance = null;
        MyBass.playing = false;
        MyBass.paused = false;
        // After the player instance and its playing and paused flags are dropped, the BASS device
        // the last test initialised is released.
        BASS.BASS_Free();
        // A null cache means MainActivity has no TV-mode answer from an earlier test to reuse,
        // which keeps the television-qualified test and the phone tests apart; the layout mode
        // goes back to 1.
        MainActivity.cachedTvMode = null;
        MainActivity.layoutMode = 1;
    }

    @Test
    public void startShowsTheVersionTypeTabsInTheThemeColours() throws Exception {
        // AppDriver.start takes the app through the splash to a built MainActivity; the theme then
        // read is the fetched config's base theme.
        MainActivity main = AppDriver.start().get();
        RadioTheme theme = RadioTelveniaApplication.getRadioResult().getBaseTheme();
        TabLayout tabs = main.findViewById(R.id.tbl);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        // The expected titles in order (menu, social, radio, TV, favourites), upper-cased the way
        // the tabs show them.
        List<String> kissKiss = new ArrayList<>();
        for (int title : new int[]{R.string.tab_menu, R.string.tab_social, R.string.tab_radio, R.string.tab_tv,
                R.string.tab_favorites}) {
            kissKiss.add(main.getString(title).toUpperCase());
        }
        assertEquals(kissKiss, titles);
        // colour casts the background to ColorDrawable, so these checks also require plain colour
        // backgrounds on the tab bar and the toolbar.
        assertEquals(Color.parseColor(theme.bottomBarBackgroundColor), colour(tabs));
        assertEquals(Color.parseColor(theme.headerBackgroundColor), colour(main.findViewById(R.id.toolbar)));
        TextView title = main.findViewById(R.id.main_textview_title);
        assertEquals(Color.parseColor(theme.headerTextColor), title.getCurrentTextColor());
    }

    @Test
    public void failedFetchShowsRetryDialogAndRetryGoesOnOnceTheBackendAnswers() throws Exception {
        // Lets the fetch started by this test's own application finish first, so the refusals set
        // next reach only the restarted fetch.
        awaitFetch();
        // Two refusals, traced: the restarted fetch fails (first dialog), the first retry fails
        // (second dialog), and the second retry gets an answer and moves on to MainActivity.
        Backend.refuses("/radio/624", 2);
        try {
            // restart sets PROGRESS and re-runs onCreate, whose fetch meets the first refusal.
            restart();
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            // null means any showing dialog counts, because no dialog has been shown yet in this
            // test.
            AlertDialog failed = awaitDialog(null);
            assertEquals(app.getString(R.string.splash_dialog_check_connection_msg), message(failed));
            assertEquals(View.INVISIBLE, splash.get().findViewById(R.id.splash_progress_bar).getVisibility());

            // Retry: this fetch is refused too, so a new dialog that is not failed appears, and no
            // activity has been started yet.
            failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AlertDialog again = awaitDialog(failed);
            assertNull(shadowOf(splash.get()).peekNextStartedActivity());

            // Second retry: the refusals are used up, the fetch succeeds, and the splash starts
            // MainActivity and finishes.
            again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(AppDriver.waitUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null, 20000));
            assertEquals(MainActivity.class.getName(),
                    shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.get().isFinishing());
        } finally {
            // A count of zero ends the refusals, so later tests get answers even if an assertion
            // above failed.
            Backend.refuses("/radio/624", 0);
        }
    }

    @Test
    public void keptConfigIsUsedOnTheNextStartAndReplacedWhenLastModifiedChanges() throws Exception {
        // The kept config is the JSON saved under this key after a fetch.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String key = app.getString(R.string.sp_key_radio_result);
        awaitFetch();
        String kept = prefs.getString(key, "");
        // The kept JSON carries the backend's LastModified, the value the next start compares
        // with.
        assertTrue(kept.contains("\"lastModified\":\"2026-12-01 10:00:00\""));
        String served = RadioTelveniaApplication.getRadioResult().getBaseTheme().headerBackgroundColor;
        // The served header colour is swapped for the marker #123456, so the toolbar colour shows
        // which copy a start used. The match needs the JSON's exact compact form; if nothing
        // matches, kept is unchanged and the marker asserts below fail.
        kept = kept.replace("\"headerBackgroundColor\":\"" + served + "\"", "\"headerBackgroundColor\":\"#123456\"");

        // Same LastModified: the kept copy stays, and the main screen is coloured by its theme.
        prefs.edit().putString(key, kept).commit();
        // With an equal LastModified the restarted start keeps the stored copy, and MainActivity
        // is coloured by its theme.
        restart();
        MainActivity main = AppDriver.start().get();
        assertEquals(Color.parseColor("#123456"), colour(main.findViewById(R.id.toolbar)));
        assertEquals("#123456", RadioTelveniaApplication.getRadioResult().getBaseTheme().headerBackgroundColor);

        // The backend's LastModified differs from the kept one: its config replaces it, in prefs too.
        prefs.edit().putString(key, kept.replace("2026-12-01 10:00:00", "2026-11-01 10:00:00")).commit();
        // Right after this restart the stored copy is in use. Once the fetch reaches DONE, the
        // served config has replaced it: the backend's colour and LastModified are back, and prefs
        // no longer hold the marker.
        restart();
        assertEquals("#123456", RadioTelveniaApplication.getRadioResult().getBaseTheme().headerBackgroundColor);
        assertTrue(AppDriver.waitUntil(() -> RadioTelveniaApplication.fetchStatus == FetchStatus.DONE, 20000));
        assertEquals(served, RadioTelveniaApplication.getRadioResult().getBaseTheme().headerBackgroundColor);
        assertEquals("2026-12-01 10:00:00", RadioTelveniaApplication.getRadioResult().info.lastModified);
        assertFalse(prefs.getString(key, "").contains("#123456"));
    }

    @Test
    public void toolbarButtonsOpenTheirScreensBackClosesThemAndAsksBeforeExitingWhilePlaying() throws Exception {
        MainActivity main = AppDriver.start().get();
        View pager = main.findViewById(R.id.pager);
        // Each button is paired by index with the fragment class it opens in main_anchor_point.
        int[] buttons = {R.id.settings_imagebutton, R.id.info_imagebutton, R.id.freq_imagebutton};
        Class<?>[] screens = {SettingsFragment.class, InfoFragment.class, FrequencyListFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Idle lets the fragment transaction and the visibility changes run before the checks.
            AppDriver.idle(300);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_anchor_point);
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(shown));
            assertEquals(View.GONE, pager.getVisibility());
            // Here back closes the opened screen and shows the pager again; it does not leave the
            // app.
            back(main);
            assertEquals(View.VISIBLE, pager.getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.main_anchor_point).getVisibility());
        }

        // Autoplay has asked for the player service: the system starts it and the radio plays.
        assertTrue(AppDriver.waitUntil(() -> shadowOf(app).peekNextStartedService() != null, 5000));
        // Robolectric records started services but does not run them; building PlayService from
        // the recorded intent and calling startCommand is what makes the radio play.
        Robolectric.buildService(MyBass.PlayService.class, shadowOf(app).getNextStartedService()).create()
                .startCommand(0, 1);
        // Polls BASS directly until the active channel reports playing, for up to 15 seconds.
        assertTrue(AppDriver.waitUntil(() -> BASS.BASS_ChannelIsActive(MyBass.getActiveChannel())
                == BASS.BASS_ACTIVE_PLAYING, 15000));
        // Clears the latest dialog, so awaitDialog(null) finds the exit dialog and not the
        // notification prompt shown at start.
        ShadowDialog.reset();
        back(main);
        AlertDialog exit = awaitDialog(null);
        assertEquals(main.getString(R.string.exit_dialog_msg), message(exit));
        // The negative answer keeps the activity open.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle(100);
        assertFalse(main.isFinishing());

        // Stopped from the play bar, back leaves for the home screen without asking.
        main.findViewById(R.id.playbar_play_pause_button).performClick();
        // Stopped rather than paused: the channel must be stopped and the paused flag false before
        // back leaves without the exit dialog.
        assertTrue(AppDriver.waitUntil(() -> BASS.BASS_ChannelIsActive(MyBass.getActiveChannel())
                == BASS.BASS_ACTIVE_STOPPED && !MyBass.paused, 10000));
        ShadowDialog.reset();
        // Cleared so that the next started activity read is the one back launches.
        shadowOf(main).clearNextStartedActivities();
        back(main);
        Intent home = shadowOf(main).getNextStartedActivity();
        assertNotNull(home);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // No dialog has appeared since the reset, so back did not ask.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(qualifiers = "television")
    public void tvShowsTheButtonTabBarTheLockedPagerAndTheClock() throws Exception {
        // The resource qualifier and the UiModeManager's mode type both say television before the
        // start.
        UiModeManager uiMode = (UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        AppDriver.returningUser();
        MainActivity main = AppDriver.start().get();
        assertNull("no notification prompt on TV", ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, main.findViewById(R.id.tbl).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_tab).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.settings_imagebutton).getVisibility());
        // On TV the version type comes from the config's views: menu, radio, chart and user tabs.
        for (int id : new int[]{R.id.tv_tab_menu, R.id.tv_tab_play, R.id.tv_tab_chart, R.id.tv_tab_user}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, main.findViewById(R.id.tv_tab_media).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_tab_play_video).getVisibility());

        CustomViewPager pager = main.findViewById(R.id.pager);
        main.findViewById(R.id.tv_tab_chart).performClick();
        AppDriver.idle(300);
        int chart = pager.getCurrentItem();
        // chartTabIndex is the page the chart button should have moved the pager to.
        assertEquals(MainActivity.chartTabIndex, chart);
        // On TV the pager is locked: a touch and a D-pad right key are both refused, and the page
        // stays on chart.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertFalse(pager.executeKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        assertEquals(chart, pager.getCurrentItem());

        TextView clock = main.findViewById(R.id.tv_clock);
        assertEquals(View.VISIBLE, clock.getVisibility());
        // The theme's header and segmented colours match, so the clock takes the header text colour.
        assertEquals(Color.parseColor(RadioTelveniaApplication.getRadioResult().getBaseTheme().headerTextColor),
                clock.getCurrentTextColor());
        String shown = clock.getText().toString();
        // The clock shows HH:MM:SS, and after 1.5 seconds of idle its text must have changed, so
        // it ticks at least once in that time.
        assertTrue(shown, shown.matches("\\d\\d:\\d\\d:\\d\\d"));
        AppDriver.idle(1500);
        assertFalse(shown.equals(clock.getText().toString()));
    }

    @Test
    public void notificationPermissionIsAskedAndTheNotificationShownOnceGranted() throws Exception {
        MainActivity main = AppDriver.start().get();
        // On a phone, MainActivity shows its own explanation dialog before the system permission
        // request.
        AlertDialog prompt = awaitDialog(null);
        assertEquals(main.getString(R.string.notification_permission_required), message(prompt));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        // The positive button leads to a runtime request for POST_NOTIFICATIONS alone.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(request.requestedPermissions));

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Cleared, so a notification found at the end can only come from the grant callback and
        // not from playback that began earlier.
        notifications.cancelAll();
        // Robolectric does not answer permission requests, so the grant is recorded in the shadow
        // and then delivered by calling the result callback directly.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // NOTIFICATION_ID is a String in PlayService; it is parsed to the int id that the
        // notification is looked up by.
        assertNotNull(shadowOf(notifications).getNotification(Integer.parseInt(MyBass.PlayService.NOTIFICATION_ID)));
    }

    /** The running start's config fetch is over. */
    private static void awaitFetch() {
        // Returns once the status leaves PROGRESS, whether DONE or failed, and fails after 20
        // seconds.
        assertTrue(AppDriver.waitUntil(() -> RadioTelveniaApplication.fetchStatus != FetchStatus.PROGRESS, 20000));
    }

    /** The process starting again: a fresh fetch status, then Application.onCreate anew. */
    private void restart() {
        // PROGRESS comes first because onCreate's fetch is tracked through it; otherwise
        // awaitFetch and the waits for DONE would see the previous outcome.
        RadioTelveniaApplication.fetchStatus = FetchStatus.PROGRESS;
        app.onCreate();
    }

    /** The next dialog shown that is not the given one. */
    private static AlertDialog awaitDialog(AlertDialog previous) {
        // The dialog must also be showing; the same object as previous, or a dismissed one, does
        // not count.
        assertTrue(AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing(), 20000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // Reads the standard message view, where an AlertDialog places its message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static int colour(View view) {
        // Throws ClassCastException if the background is not a ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static void back(MainActivity main) {
        // Only ACTION_DOWN is sent; the 300 ms idle lets the back handling and any dialog settle.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.idle(300);
    }
}
