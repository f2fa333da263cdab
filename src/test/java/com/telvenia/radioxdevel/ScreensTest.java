/*
 * Launches the radio app under Robolectric and drives its media, social, contest, contact, user,
 * settings, info, web-view and schedule screens, checking what each shows and what each tap
 * starts. Every test goes through launch(), which turns autoplay off, waits for the application's
 * config, runs the splash screen and builds MainActivity from the intent the splash started.
 * Static state lives on across tests and classes in one JVM, so the class and test hooks reset it
 * before and after each run. Helpers find fragments in wrapper anchors or the main overlay and
 * wait for screens to appear on a child back stack. started() drains the list of started
 * activities, so tests call it once before a tap and once after it to see only that tap's intent.
 */
package com.telvenia.radioxdevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.telvenia.radioxdevel.fragments.CameraFragment;
import com.telvenia.radioxdevel.fragments.ContactFragment;
import com.telvenia.radioxdevel.fragments.ContestFragment;
import com.telvenia.radioxdevel.fragments.DashboardFragment;
import com.telvenia.radioxdevel.fragments.FavoriteListFragment;
import com.telvenia.radioxdevel.fragments.MediaFragment;
import com.telvenia.radioxdevel.fragments.PlanningDetailsFragment;
import com.telvenia.radioxdevel.fragments.PlanningListFragment;
import com.telvenia.radioxdevel.fragments.SettingsFragment;
import com.telvenia.radioxdevel.fragments.SocialFragment;
import com.telvenia.radioxdevel.fragments.WebViewFragment;
import com.telvenia.radioxdevel.models.RadioInfo;
import com.telvenia.radioxdevel.models.RadioResult;
import com.telvenia.radioxdevel.models.RadioView;
import com.telvenia.radioxdevel.models.RadioTheme;
import com.telvenia.radioxdevel.utils.ExternalAppLauncher;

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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The media tab, contest, contact, user, settings, info, web view and schedule screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Runs once, before any test and any launch, so every launch in the class finds Backend
     * already started.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /**
     * Runs after the last test of the class, so the next class starts from the state leaveProcess
     * sets.
     */
    @AfterClass
    public static void leave() {
        leaveProcess();
    }

    /**
     * Together with end(), every test runs between freshProcess's reset and AppDriver.endProcess.
     */
    @Before
    public void process() throws Exception {
        freshProcess();
    }

    @After
    public void end() {
        AppDriver.endProcess();
    }

    /**
     * What a new process would have: Robolectric ends each test with Application.onTerminate,
     * which stops the static Volley queue that the next test's application keeps using; the TV
     * mode is cached in a static; and the main screen an earlier test class left behind still has
     * its window, which the app's endless threads would get laid out again with this test's tab
     * indices (static too).
     */
    static void freshProcess() throws Exception {
        RadioTelveniaApplication.getRequestQueue().start();
        // Clearing the cache makes the next MainActivity read the UI mode again, so a mode set by
        // tv() is seen.
        MainActivity.cachedTvMode = null;
        MainActivity stale = MainActivity.getInstance();
        // peekDecorView gives null when no window content was ever made, and getViewRootImpl gives
        // null when the view is not attached, so the reflective step runs only on a stale window
        // that is still attached.
        View decor = stale == null ? null : stale.getWindow().peekDecorView();
        if (decor != null && decor.getViewRootImpl() != null) {
            // Marked as no longer added, so its traversals stop (its receivers are already gone).
            java.lang.reflect.Field added = android.view.ViewRootImpl.class.getDeclaredField("mAdded");
            added.setAccessible(true);
            added.setBoolean(decor.getViewRootImpl(), false);
        }
    }

    /**
     * Hands the JVM on to the next test class as a new process would find it: the shared Volley
     * queue running and the config fetch not yet done.
     */
    static void leaveProcess() {
        // This is the same restart as in freshProcess, because this class's last teardown stopped
        // the shared queue.
        RadioTelveniaApplication.getRequestQueue().start();
        // Setting PROGRESS rather than leaving DONE makes the next class wait for its own fetch
        // instead of reading a result fetched here.
        RadioTelveniaApplication.fetchStatus = RadioTelveniaApplication.FetchStatus.PROGRESS;
        MainActivity.cachedTvMode = null;
    }

    /**
     * From the launcher to the main screen like AppDriver.start() (after taking down what an
     * earlier launch in the test showed), with the loaded theme's layoutType set in between (null
     * keeps the config's). Autoplay is off so no stream starts.
     */
    static ActivityController<MainActivity> launch(Integer layoutType) throws Exception {
        // Lets a test launch twice, as the TV test does, with each launch starting again from the
        // launcher.
        AppDriver.endProcess();
        // commit() writes at once rather than in the background, so autoplay is already off when
        // the splash and main screens read it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.sp_key_settings_autoplay), false)
                .commit();
        // fetchStatus is static and may still say DONE from an earlier test: let this
        // application's own fetch land first.
        assertTrue(AppDriver.waitUntil(() -> RadioTelveniaApplication.getRadioResult() != null, 20000));
        ActivityController<SplashActivity> splash = AppDriver.splash(20000);
        // The intent the splash started is taken off the list and reused below, so the main screen
        // gets the same extras a real hand-over would give it.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull("the splash screen started nothing", next);
        // The tests pass 1 to get a MediaFragment in the media wrapper and 4 to get a
        // SocialFragment, as their asserts show.
        if (layoutType != null) {
            RadioTheme theme = RadioTelveniaApplication.getRadioResult().getBaseTheme();
            // The value is set on the loaded base theme before MainActivity is built, so the main
            // screen lays out its tabs with it.
            java.lang.reflect.Field field = RadioTheme.class.getField("layoutType");
            field.setAccessible(true);
            field.set(theme, layoutType);
        }
        // setup() takes the activity through create, start and resume, and it becomes visible;
        // idle then lets the posted work settle.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        AppDriver.idle(500);
        return main;
    }

    @Test
    public void mediaTabSelfieShowsTheFrameAndWhatsAppOpensTheChat() throws Exception {
        MainActivity main = launch(1).get();
        main.selectTab(MainActivity.mediaTabIndex);
        AppDriver.idle(300);
        Fragment media = main.getFragmentAt(MainActivity.mediaTabIndex);
        assertTrue(child(media, R.id.media_wrapper_anchor) instanceof MediaFragment);

        View selfie = child(media, R.id.media_wrapper_anchor).getView().findViewById(R.id.media_photo_card_view);
        // open waits for the camera screen's entry on the media wrapper's child back stack and
        // returns that fragment once it has a view.
        Fragment camera = open(media, selfie::performClick, CameraFragment.TAG);
        ImageView frame = camera.getView().findViewById(R.id.camera_frame_imageview);
        // The frame image loads after the screen is shown, so the test polls until a bitmap is
        // set.
        assertTrue(AppDriver.waitUntil(() -> frame.getDrawable() instanceof BitmapDrawable, 5000));
        // The MediaTab view's image (img/frame.png, 120 x 200).
        assertEquals(200, ((BitmapDrawable) frame.getDrawable()).getBitmap().getHeight());
        // Popping the camera screen makes the media screen current again, so its WhatsApp card can
        // be found.
        media.getChildFragmentManager().popBackStackImmediate();

        // With WhatsApp installed the card opens the chat link; without it the app points to the
        // store page, as the social test's first expected URI shows.
        install("com.whatsapp");
        // Drains earlier starts, so the next call returns only the card's intent.
        started();
        child(media, R.id.media_wrapper_anchor).getView().findViewById(R.id.media_whatsapp_card_view).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=+" + RadioTelveniaApplication.getRadioResult().info.mobilePhone,
                started().getDataString());
    }

    @Test
    public void socialButtonsOpenTheAppsOrTheirPages() throws Exception {
        // Layout type 4 puts the social screen in the media wrapper.
        MainActivity main = launch(4).get();
        main.selectTab(MainActivity.mediaTabIndex);
        AppDriver.idle(300);
        Fragment media = main.getFragmentAt(MainActivity.mediaTabIndex);
        assertTrue(child(media, R.id.media_wrapper_anchor) instanceof SocialFragment);
        install("com.facebook.katana");
        install("com.instagram.android");
        RadioView contacts = RadioTelveniaApplication.getRadioResult().getContactsView();
        // WhatsApp first, then the contacts view's socials in order, then the selfie.
        String[] expected = {"market://details?id=com.whatsapp", "fb://page/" + contacts.getFacebookPageId(),
                contacts.getTwitterPageUrl(), contacts.getInstagramPageUrl(), contacts.getYoutubePageUrl(),
                contacts.getTiktokPageUrl(), ContestFragment.TAG, CameraFragment.TAG};
        // Entries without a colon are treated as screen tags and are opened and popped back with
        // opens; the others are URIs checked against the started intent, in button order.
        started();
        for (int i = 0; i < expected.length; i++) {
            // The buttons are looked up again on every pass rather than once, because opens pushes
            // a screen onto the wrapper's child stack and pops it between passes.
            ViewGroup buttons = child(media, R.id.media_wrapper_anchor).getView().findViewById(R.id.dashboard_kisskiss_flexbox_layout);
            View button = buttons.getChildAt(i).findViewById(R.id.dashboard_kisskiss_button_layout);
            if (!expected[i].contains(":")) {
                opens(media, button::performClick, expected[i]);
            } else {
                button.performClick();
                Intent intent = started();
                assertEquals(expected[i], intent.getDataString());
                // Index 3 is the Instagram URL; with the Instagram package installed, the intent
                // must be addressed to that app.
                if (i == 3) {
                    assertEquals("com.instagram.android", intent.getPackage());
                }
            }
        }
    }

    @Test
    public void contestSendsBothTextsAndShowsTheAnswerOnlyWhenBothAreFilled() throws Exception {
        MainActivity main = launch(4).get();
        main.selectTab(MainActivity.mediaTabIndex);
        AppDriver.idle(300);
        Fragment media = main.getFragmentAt(MainActivity.mediaTabIndex);
        ViewGroup buttons = child(media, R.id.media_wrapper_anchor).getView().findViewById(R.id.dashboard_kisskiss_flexbox_layout);
        // The contest button is second to last, matching the expected list in the social test;
        // with eight buttons that is child 6.
        View interact = buttons.getChildAt(buttons.getChildCount() - 2).findViewById(R.id.dashboard_kisskiss_button_layout);
        View form = open(media, interact::performClick, ContestFragment.TAG).getView();
        EditText name = form.findViewById(R.id.kisskiss_a_te_text1);
        EditText answer = form.findViewById(R.id.kisskiss_a_te_text2);
        View next = form.findViewById(R.id.kisskiss_a_te_continue_button);

        // Each text change is followed by a Done action, and the button's state is checked after
        // it.
        name.setText("Anna");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(next.isEnabled());
        // A whitespace-only answer must still leave the button disabled, so blanks count as empty.
        answer.setText("  ");
        answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(next.isEnabled());
        answer.setText("Blue");
        answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(next.isEnabled());

        // The result screen is looked up by its name string, "ContestResultFragment".
        View result = open(media, next::performClick, "ContestResultFragment").getView();
        assertEquals("Anna", ((TextView) result.findViewById(R.id.contest_result_text1)).getText().toString());
        // The answer line is filled in after the screen appears, so the test polls for the full
        // sentence.
        assertTrue(AppDriver.waitUntil(() -> ((TextView) result.findViewById(R.id.contest_result_answer_textview)).getText()
                .toString().equals("Thank you Anna, your answer \"Blue\" was received."), 5000));
    }

    @Test
    public void contactRowsOpenTheirTargets() throws Exception {
        // null keeps the config's own layout type.
        MainActivity main = launch(null).get();
        install("com.whatsapp");
        install("com.facebook.katana");
        // Nothing opens the contact screen in this build (phones are always the kisskiss type,
        // whose user tab shows the favourites; TVs show the settings there): it is shown the way
        // the toolbar shows its screens.
        main.showFragment(ContactFragment.newInstance());
        AppDriver.idle(300);
        // overlay returns whatever fragment sits in the main screen's main anchor.
        View contact = overlay(main).getView();
        RadioInfo info = RadioTelveniaApplication.getRadioResult().info;
        RadioView contacts = RadioTelveniaApplication.getRadioResult().getContactsView();
        int[] rows = {R.id.contact_site_layout, R.id.contact_site_layout2, R.id.contact_whatsapp_layout,
                R.id.contact_phone_layout, R.id.contact_facebook_image_button, R.id.contact_twitter_image_button,
                R.id.contact_instagram_image_button, R.id.contact_youtube_image_button, R.id.contact_tiktok_image_button};
        String[] targets = {info.homeUrl, info.homeUrl2, "https://api.whatsapp.com/send?phone=+" + info.mobilePhone,
                "tel:+" + info.phone, "fb://page/" + contacts.getFacebookPageId(), contacts.getTwitterPageUrl(),
                contacts.getInstagramPageUrl(), contacts.getYoutubePageUrl(), contacts.getTiktokPageUrl()};
        // Drains earlier starts, so each pass's started() sees only that row's intent.
        started();
        for (int i = 0; i < rows.length; i++) {
            contact.findViewById(rows[i]).performClick();
            Intent intent = started();
            assertEquals(targets[i], intent.getDataString());
            // Only the phone row (index 3) dials; every other row views its URI.
            assertEquals(i == 3 ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, intent.getAction());
        }
        // No Telegram user in the config.
        assertEquals(View.GONE, contact.findViewById(R.id.contact_telegram_image_button).getVisibility());

        // The mail row starts no activity: it shows a WebViewFragment in the overlay, loading the
        // contacts view's url.
        contact.findViewById(R.id.contact_mail_layout).performClick();
        AppDriver.idle(300);
        assertTrue(overlay(main) instanceof WebViewFragment);
        assertEquals(contacts.url, shadowOf((WebView) overlay(main).getView().findViewById(R.id.myWebView)).getLastLoadedUrl());
    }

    @Test
    public void userTabShowsFavouritesOnPhonesAndSettingsOnTv() throws Exception {
        MainActivity phone = launch(null).get();
        // On a phone the user anchor holds the favourites list right after launch, without
        // selecting the user tab.
        assertTrue(MainActivity.isKissKissVersion());
        assertTrue(phone.getSupportFragmentManager().findFragmentById(R.id.user_fragment_anchor_point) instanceof FavoriteListFragment);

        // The UI mode is set to TV before the second launch; that launch selects the user tab and
        // then finds the settings screen in the same anchor.
        tv();
        MainActivity tv = launch(null).get();
        tv.selectTab(MainActivity.userTabIndex);
        AppDriver.idle(300);
        assertTrue(tv.getSupportFragmentManager().findFragmentById(R.id.user_fragment_anchor_point) instanceof SettingsFragment);
    }

    @Test
    public void settingsAreKeptAndReadBackByThePlayer() throws Exception {
        // The controller is kept so the test can pause and resume the screen later.
        ActivityController<MainActivity> controller = launch(null);
        MainActivity main = controller.get();
        main.findViewById(R.id.settings_imagebutton).performClick();
        AppDriver.idle(300);
        View settings = overlay(main).getView();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);

        ((CompoundButton) settings.findViewById(R.id.settings_autoplay_switch)).toggle();
        // Autoplay was turned off by launch, so one toggle turns it on; the stored value and the
        // main screen's reader must agree.
        assertTrue(prefs.getBoolean(main.getString(R.string.sp_key_settings_autoplay), false));
        assertTrue(main.isAutoplayEnabled());
        CompoundButton meter = settings.findViewById(R.id.settings_meter_switch);
        // The meter switch starts checked, and the reader's default of true matches that.
        assertTrue(meter.isChecked());
        meter.toggle();
        assertFalse(prefs.getBoolean(main.getString(R.string.sp_key_settings_meter), true));
        assertFalse(main.isMeterEnabled());

        ((CompoundButton) settings.findViewById(R.id.settings_sleeptime_switch)).toggle();
        // Turning the sleep-time switch on opens a TimePickerDialog, which is the latest dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 23 and 5 must come back zero-padded as "23:05".
        picker.updateTime(23, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        assertTrue(prefs.getBoolean(main.getString(R.string.sp_key_settings_sleeptime), false));
        assertEquals("23:05", main.getSleepTimeValue());
        // The player's controller now watches for that time to close the app.
        assertNotNull(ExternalAppLauncher.finishHandler);

        CompoundButton notifications = settings.findViewById(R.id.settings_onesignal_switch);
        // Drains earlier starts before the touch.
        started();
        // A single ACTION_DOWN at (0, 0) is enough for this switch to open the system's
        // notification settings for the app rather than toggle.
        notifications.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent intent = started();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", intent.getAction());
        assertEquals(main.getPackageName(), intent.getStringExtra("android.provider.extra.APP_PACKAGE"));
        // With notifications turned off in the system, a pause and resume makes the screen read
        // the state again, and the switch must follow it to unchecked.
        shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        controller.pause().resume();
        AppDriver.idle(400);
        assertFalse(notifications.isChecked());
    }

    @Test
    public void infoShowsTheStationAndOpensPrivacyAndCookiePages() throws Exception {
        MainActivity main = launch(null).get();
        main.findViewById(R.id.info_imagebutton).performClick();
        AppDriver.idle(300);
        View info = overlay(main).getView();
        RadioResult result = RadioTelveniaApplication.getRadioResult();
        assertEquals(result.getBaseRadioName(), ((TextView) info.findViewById(R.id.info_radio_name)).getText().toString());
        // Drains earlier starts, so each link's intent is read alone.
        started();
        info.findViewById(R.id.info_privacy_layout).performClick();
        assertEquals(result.info.privacyUrl, started().getDataString());
        info.findViewById(R.id.info_cookie_layout).performClick();
        assertEquals(result.info.cookieUrl, started().getDataString());
    }

    @Test
    public void webViewShowsTheBackendPageFollowsLinksAndGoesBackWithinIt() throws Exception {
        // Layout type 1 puts the dashboard in the menu wrapper; the test returns to it at the end.
        MainActivity main = launch(1).get();
        Fragment menu = main.getFragmentAt(MainActivity.menuTabIndex);
        RadioView html = RadioTelveniaApplication.getRadioResult().getHtmlView();
        // The grid's buttons follow the first channel's view list, so the HTML view's position
        // there is its button's index: if it is third in the list, grid child 2 is tapped.
        int index = RadioTelveniaApplication.getRadioResult().getRadioChannelList().get(0).getRadioViewList().indexOf(html);
        ViewGroup grid = child(menu, R.id.menu_wrapper_anchor).getView().findViewById(R.id.dashboard_buttons_layout);
        View button = grid.getChildAt(index).findViewById(R.id.dashboard_button_image);
        // The web screen is found on the menu wrapper's child stack under the name
        // "WebViewFragment".
        WebView web = open(menu, button::performClick, "WebViewFragment").getView().findViewById(R.id.myWebView);
        assertEquals(html.url, shadowOf(web).getLastLoadedUrl());
        // The web engine records each page it shows.
        shadowOf(web).pushEntryToHistory(html.url);
        // Opening the web screen also sets the main toolbar title to the view's title.
        assertEquals(html.viewTitle, ((TextView) main.findViewById(R.id.main_textview_title)).getText().toString());

        // The link is a second page on the same site as the loaded one.
        String link = html.url.replace("page.html", "contact.html");
        // The client returns true and loads the link in the same WebView, so no outside activity
        // is started.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(link);
        // Drains the started-activity list after the link is followed.
        started();
        assertNull(started());

        // With two pages in history, the first Back goes back to the first page and leaves the web
        // screen in place; the second Back, at the first page, pops the web screen off to the
        // dashboard.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(html.url, web.getUrl());
        assertTrue(child(menu, R.id.menu_wrapper_anchor) instanceof WebViewFragment);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.idle(200);
        assertTrue(child(menu, R.id.menu_wrapper_anchor) instanceof DashboardFragment);
    }

    @Test
    public void scheduleShowsTheWeekAndARemindersNotificationOpensTheApp() throws Exception {
        ActivityController<MainActivity> controller = launch(1);
        MainActivity main = controller.get();
        Fragment menu = main.getFragmentAt(MainActivity.menuTabIndex);
        RadioView planning = RadioTelveniaApplication.getRadioResult().getPlanningView();
        int index = RadioTelveniaApplication.getRadioResult().getRadioChannelList().get(0).getRadioViewList().indexOf(planning);
        ViewGroup grid = child(menu, R.id.menu_wrapper_anchor).getView().findViewById(R.id.dashboard_buttons_layout);
        View button = grid.getChildAt(index).findViewById(R.id.dashboard_button_image);
        // The schedule screen is reached from the dashboard grid in the same way as the web screen
        // above.
        View list = open(menu, button::performClick, "PlanningListFragment").getView();
        TabLayout days = list.findViewById(R.id.planning_tab_layout);
        // Seven day tabs; a resume that added the days again would leave 14.
        assertEquals(7, days.getTabCount());
        // Leaving the app and coming back shows the same week.
        controller.pause().resume();
        assertEquals(7, days.getTabCount());
        RecyclerView programmes = list.findViewById(R.id.planning_list_recycler_view);
        // Today's list loads after the screen appears and holds five programmes, the same count as
        // the slots programmeOnAir walks through.
        assertTrue(AppDriver.waitUntil(() -> programmes.getAdapter() != null && programmes.getAdapter().getItemCount() == 5, 5000));

        // Tomorrow's programmes.
        days.getTabAt(1).select();
        // Tab 1 is tomorrow's day.
        AppDriver.idle(300);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // The day key is the lower-case US short weekday name of tomorrow, for example "tue",
        // which is how planningByDay is keyed.
        String dayKey = new SimpleDateFormat("EEE", Locale.US).format(tomorrow.getTime()).toLowerCase();
        assertEquals(PlanningListFragment.planningByDay.get(dayKey).size(), programmes.getAdapter().getItemCount());

        // Today's first programme: its details, and a reminder for it. It started at 00:00, so
        // the reminder is for the same day next week.
        days.getTabAt(0).select();
        AppDriver.idle(300);
        // The show on air wears the badge, also once a refresh brings new planning objects.
        assertEquals(List.of(DashboardFragment.getCurrentPlanning().title), onAir(programmes));
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection and
        // called directly, as a pull would call it.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        // The current planning object is kept by identity; the wait below ends once the refresh
        // has put a new object in its place.
        Object shown = DashboardFragment.getCurrentPlanning();
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(list.findViewById(R.id.planning_list_swipe_refresh_layout))).onRefresh();
        assertTrue(AppDriver.waitUntil(() -> DashboardFragment.getCurrentPlanning() != shown, 5000));
        AppDriver.idle(300);
        assertEquals(List.of(DashboardFragment.getCurrentPlanning().title), onAir(programmes));
        // Position 0 has a view because onAir has just laid the list out.
        View first = programmes.getLayoutManager().findViewByPosition(0);
        View details = open(menu, first::performClick, PlanningDetailsFragment.logTag).getView();
        // "Night Lines" is the programme starting at 00:00.
        assertEquals("Night Lines", ((TextView) details.findViewById(R.id.planning_details_title_textview)).getText().toString());
        // Tapping the note card asks whether to set a reminder, and the positive button confirms
        // it.
        details.findViewById(R.id.planning_details_note_cardview).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        AppDriver.idle(100);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // Local midnight today plus 7 days of milliseconds (604800000) is when the reminder must
        // fire, since today's 00:00 has already passed.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        assertEquals(today.getTimeInMillis() + 7 * 24 * 3600 * 1000L, alarm.getTriggerAtMs());

        // Sending the alarm's PendingIntent stands in for the alarm firing; the reminder then
        // appears as notification 1.
        alarm.operation.send();
        AppDriver.idle(100);
        Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).contains("Night Lines"));
        started();
        // Tapping the notification starts NotificationPlayerActivity, which in turn opens the app
        // at either the splash or the main screen, so both are accepted.
        notification.contentIntent.send();
        Intent tap = started();
        assertEquals(NotificationPlayerActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(NotificationPlayerActivity.class, tap).setup();
        String app = started().getComponent().getClassName();
        assertTrue(app, app.equals(SplashActivity.class.getName()) || app.equals(MainActivity.class.getName()));
    }

    /** The titles of the programmes shown with the on-air badge. */
    private static List<String> onAir(RecyclerView programmes) {
        // The list is measured and laid out at 1000 x 2000 so its rows exist as children; only
        // rows that fit in that height are checked.
        programmes.measure(0, 0);
        programmes.layout(0, 0, 1000, 2000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < programmes.getChildCount(); i++) {
            View row = programmes.getChildAt(i);
            // A row counts as on air when its badge card is visible.
            if (row.findViewById(R.id.planning_onair_cardview).getVisibility() == View.VISIBLE) {
                titles.add(((TextView) row.findViewById(R.id.planning_title_textview)).getText().toString());
            }
        }
        return titles;
    }

    private static Fragment overlay(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_anchor_point);
    }

    private static void install(String packageName) {
        // A minimal enabled package entry is enough for the app's package checks to find the app
        // as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The activity started last (null if none), clearing the list of started activities. */
    private static Intent started() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent last = null;
        // Pulls entries until none is left and keeps the last one, so the list is empty afterwards
        // and a second call returns null.
        for (Intent next = app.getNextStartedActivity(); next != null; next = app.getNextStartedActivity()) {
            last = next;
        }
        return last;
    }

    /** The device is a TV (the UI mode the app reads). */
    static void tv() {
        // The app reads this mode type to decide whether it runs on a TV.
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    /** The fragment shown in a wrapper's anchor. */
    static Fragment child(Fragment wrapper, int anchor) {
        // Gives null when nothing is shown in that anchor.
        return wrapper.getChildFragmentManager().findFragmentById(anchor);
    }

    /**
     * Taps, then waits until the wrapper's child back stack gains an entry under the given name
     * (the opened screen's class name); returns that screen.
     */
    static Fragment open(Fragment wrapper, Runnable tap, String name) {
        FragmentManager fm = wrapper.getChildFragmentManager();
        // The count before the tap is the index the new entry gets: with one entry already there,
        // the opened screen must be entry 1 and named as given.
        int before = fm.getBackStackEntryCount();
        tap.run();
        assertTrue(name + " not opened", AppDriver.waitUntil(() -> fm.getBackStackEntryCount() > before
                && name.equals(fm.getBackStackEntryAt(before).getName()), 5000));
        // The result of this wait is not checked, so the fragment may be returned before its view
        // exists if it has none within the limit.
        AppDriver.waitUntil(() -> fm.findFragmentByTag(name) != null && fm.findFragmentByTag(name).getView() != null, 2000);
        return fm.findFragmentByTag(name);
    }

    /** Like open, then goes back to where the wrapper's stack was. */
    static void opens(Fragment wrapper, Runnable tap, String name) {
        FragmentManager fm = wrapper.getChildFragmentManager();
        int before = fm.getBackStackEntryCount();
        open(wrapper, tap, name);
        // Pops by the opened entry's id, inclusive, removing it and anything pushed after it, so
        // the stack is back to its earlier depth.
        fm.popBackStackImmediate(fm.getBackStackEntryAt(before).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        AppDriver.idle(200);
    }

    /** The title of the backend's planning.json programme on air now (Rome time, every day alike). */
    static String programmeOnAir() {
        // Time is taken in Rome; zero-padded "HH:mm" strings compare in time order, and each bound
        // is inclusive: "06:00" still gives Night Lines, and "15:20" is past "14:00" but not past
        // "19:00", so it gives Afternoon Drive.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ITALY);
        format.setTimeZone(TimeZone.getTimeZone("Europe/Rome"));
        String now = format.format(new Date());
        return now.compareTo("06:00") <= 0 ? "Night Lines" : now.compareTo("10:00") <= 0 ? "Morning Show"
                : now.compareTo("14:00") <= 0 ? "Midday Hits" : now.compareTo("19:00") <= 0 ? "Afternoon Drive"
                : "Evening Live";
    }
}
