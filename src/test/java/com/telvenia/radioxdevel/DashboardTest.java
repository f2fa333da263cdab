/*
 * Drives the app's menu tab under Robolectric against a backend started once for the class. For
 * each theme layout number it checks which dashboard fragment lands in the menu wrapper, what its
 * header shows, and that its buttons open the expected screens. Each test gets a fresh process
 * from ScreensTest.freshProcess and ends it through AppDriver.endProcess, so statics from one
 * launch do not carry into the next. SCREENS maps a view type to the simple class name of the
 * screen its button must open, which is handed to ScreensTest.opens. Every header check compares
 * against the title ScreensTest.programmeOnAir reports.
 */
package com.telvenia.radioxdevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvenia.radioxdevel.fragments.DashboardFragment;
import com.telvenia.radioxdevel.fragments.DashboardFragment2;
import com.telvenia.radioxdevel.fragments.DefaultPlayerFragment;
import com.telvenia.radioxdevel.fragments.PlayFragment;
import com.telvenia.radioxdevel.models.RadioView;

import net.fluidstream.radiokisskiss.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The menu tab's dashboard for each theme layoutType, from the start on the backend's config. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /** The screen each view type's button opens (by the tag it is placed under). */
    private static final Map<String, String> SCREENS = new HashMap<>();

    static {
        // News and Feed share one screen. View types missing from this map, such as Contacts,
        // MediaTab, Chart and the Live types, are handled by their own branches in the tests or
        // skipped.
        SCREENS.put("Menu", "LastSongsFragment");
        SCREENS.put("Planning", "PlanningListFragment");
        SCREENS.put("News", "NewsCategoryFragment");
        SCREENS.put("Feed", "NewsCategoryFragment");
        SCREENS.put("Podcast", "PodcastCategoryFragment2");
        SCREENS.put("VideoPodcast", "VideoPodcastCategoryFragment");
        SCREENS.put("Html", "WebViewFragment");
        SCREENS.put("JsonFeed", "PodcastCategoryFragment3");
        SCREENS.put("Frequencies", "FrequencyListFragment");
    }

    @BeforeClass
    public static void backend() throws Exception {
        // Started once per class, so every test and every launch inside a test uses the same
        // backend.
        Backend.start();
    }

    @AfterClass
    public static void leave() {
        ScreensTest.leaveProcess();
    }

    @Before
    public void process() throws Exception {
        // Runs before each launch-based test so it begins from a process with no leftover app
        // statics.
        ScreensTest.freshProcess();
    }

    @After
    public void end() {
        // Paired with freshProcess: every test ends its process, even after a failed assertion.
        AppDriver.endProcess();
    }

    @Test
    public void layout1ButtonsOpenTheirScreensAndHeaderShowsProgrammeOnAir() throws Exception {
        // The number given to launch is the theme layoutType under test.
        MainActivity main = ScreensTest.launch(1).get();
        Fragment menu = main.getFragmentAt(MainActivity.menuTabIndex);
        Fragment dashboard = ScreensTest.child(menu, R.id.menu_wrapper_anchor);
        assertTrue(dashboard instanceof DashboardFragment);
        String title = ScreensTest.programmeOnAir();
        // The header fills in asynchronously, so it is polled for up to 5000 ms. The expected text
        // is the localised prefix, a colon and a space, then the title in upper case: a title
        // "Morning Show" must read "<prefix>: MORNING SHOW".
        assertTrue(AppDriver.waitUntil(() -> text(dashboard.getView(), R.id.dashboard_onair_textview)
                .equals(main.getString(R.string.dashboard_on_air_now) + ": " + title.toUpperCase()), 5000));

        // One button per view of the first channel, in the same order, so button i is checked
        // against views.get(i).
        List<RadioView> views = RadioTelveniaApplication.getRadioResult().getRadioChannelList().get(0).getRadioViewList();
        int buttons = ((ViewGroup) dashboard.getView().findViewById(R.id.dashboard_buttons_layout)).getChildCount();
        assertEquals(views.size(), buttons);
        for (int i = 0; i < buttons; i++) {
            RadioView view = views.get(i);
            // The grid is read again on every pass rather than reused from the count above, so
            // each pass works on the dashboard as it stands after the previous click's navigation.
            ViewGroup grid = ScreensTest.child(menu, R.id.menu_wrapper_anchor).getView().findViewById(R.id.dashboard_buttons_layout);
            View button = grid.getChildAt(i).findViewById(R.id.dashboard_button_image);
            boolean shown = grid.getChildAt(i).findViewById(R.id.dashboard_button_layout).getVisibility() == View.VISIBLE;
            // Contacts and MediaTab views still take a grid slot (the count check above includes
            // them), but their button layout must not be visible.
            if (view.viewType.equals("Contacts") || view.viewType.equals("MediaTab")) {
                assertTrue(view.viewType, !shown);
            } else if (view.viewType.endsWith("Live")) {
                // A Live view's button switches to the radio tab and must become the player's
                // current view of its kind within 3000 ms.
                button.performClick();
                assertTrue(view.viewTitle, AppDriver.waitUntil(() -> main.getCurrentPosition() == MainActivity.radioTabIndex
                        && isCurrent(view), 3000));
                // The test goes back to the menu tab and idles so the next button is found on a
                // settled dashboard.
                main.selectTab(MainActivity.menuTabIndex);
                AppDriver.idle(300);
            } else if (SCREENS.containsKey(view.viewType)) {
                // A view type that matches no branch is neither clicked nor checked.
                ScreensTest.opens(menu, () -> button.performClick(), SCREENS.get(view.viewType));
            }
        }

        View top = ScreensTest.child(menu, R.id.menu_wrapper_anchor).getView().findViewById(R.id.dashboard_top_layout);
        // Tapping the header opens the details of the programme on air, whose title must equal the
        // one the header showed.
        Fragment details = ScreensTest.open(menu, top::performClick, "PlanningDetailsFragment");
        assertEquals(title, text(details.getView(), R.id.planning_details_title_textview));
    }

    @Test
    public void layouts2And3And5ShowTheirHeaderAndOpenTheProgrammeOnAir() throws Exception {
        // Each layout gets its own launch inside one test; only the header check differs, and all
        // three then open the on-air programme from the header.
        for (int layout : new int[] {2, 3, 5}) {
            MainActivity main = ScreensTest.launch(layout).get();
            Fragment menu = main.getFragmentAt(MainActivity.menuTabIndex);
            View dashboard = ScreensTest.child(menu, R.id.menu_wrapper_anchor).getView();
            String title = ScreensTest.programmeOnAir();
            if (layout == 2) {
                // Layout 2 shows the plain title, not upper-cased.
                assertTrue(AppDriver.waitUntil(() -> text(dashboard, R.id.dashboard_top_name_textview).equals(title), 5000));
                // Layout 2 also shows a time range such as "08:00 - 10:00", two HH:MM times joined
                // by " - ".
                assertTrue(text(dashboard, R.id.dashboard_top_time_textview).matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));
            } else if (layout == 3) {
                // Layout 3 keeps the on-air text invisible, not gone, so it still takes its space.
                assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.dashboard_onair_textview).getVisibility());
            } else {
                // Layout 5 names the station instead of the programme: the localised prefix, a
                // space, then the app name in upper case.
                assertEquals(main.getString(R.string.dashboard_on_air_on) + " " + main.getString(R.string.app_name).toUpperCase(),
                        text(dashboard, R.id.dashboard_onair_textview));
                // Layout 5: the live channels in their own row, the other views below.
                ViewGroup channels = dashboard.findViewById(R.id.dashboard_channels_layout);
                ViewGroup others = dashboard.findViewById(R.id.dashboard_buttons_layout);
                assertEquals(RadioTelveniaApplication.getRadioResult().getMediaLiveList().size(), channels.getChildCount());
                // Every view that is not a live channel goes in the lower grid. For example, 8
                // views with 2 live channels leave 6 buttons.
                assertEquals(RadioTelveniaApplication.getRadioResult().getRadioChannelList().get(0).getRadioViewList().size()
                        - channels.getChildCount(), others.getChildCount());
            }
            // The header opens details only for a known programme, so the test waits for
            // DashboardFragment's current planning first. The wait's result is not asserted; the
            // title check below reports a failure instead.
            AppDriver.waitUntil(() -> DashboardFragment.getCurrentPlanning() != null, 5000);
            Fragment details = ScreensTest.open(menu, dashboard.findViewById(R.id.dashboard_top_layout)::performClick,
                    "PlanningDetailsFragment");
            assertEquals(title, text(details.getView(), R.id.planning_details_title_textview));
        }
    }

    @Test
    @Config(qualifiers = "television")
    public void layout4OpensDashboard2WithItsButtonsOnTv() throws Exception {
        // ScreensTest.tv, together with the television qualifier, is called before launch so the
        // app starts in TV mode.
        ScreensTest.tv();
        MainActivity main = ScreensTest.launch(4).get();
        Fragment menu = main.getFragmentAt(MainActivity.menuTabIndex);
        // On TV, layout 4 uses DashboardFragment2, whose buttons sit in a flexbox and are labelled
        // in upper case.
        assertTrue(ScreensTest.child(menu, R.id.menu_wrapper_anchor) instanceof DashboardFragment2);
        List<String> labels = new ArrayList<>();
        ViewGroup list = ScreensTest.child(menu, R.id.menu_wrapper_anchor).getView().findViewById(R.id.dashboard_kisskiss_flexbox_layout);
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(text(list.getChildAt(i), R.id.button_textview));
        }
        // The channels button first on TV; no live or podcast views; ON DEMAND at index 3.
        assertEquals(main.getString(R.string.play_channels).toUpperCase(), labels.get(0));
        // ON DEMAND is the only label matched by literal text, since it comes from no config view.
        assertEquals("ON DEMAND", labels.get(3));
        assertTrue(!labels.contains("RADIO TEST LIVE") && !labels.contains("PODCASTS"));

        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i);
            ViewGroup buttons = ScreensTest.child(menu, R.id.menu_wrapper_anchor).getView().findViewById(R.id.dashboard_kisskiss_flexbox_layout);
            View button = buttons.getChildAt(i).findViewById(R.id.dashboard_kisskiss_button_layout);
            // Hidden buttons keep their slot, so indices stay aligned with labels, but they are
            // not clicked.
            if (button.getVisibility() != View.VISIBLE) {
                continue;
            }
            // The view is found by comparing its upper-cased title with the label. If several
            // titles match, the last one wins. No match leaves null, which the branches below
            // treat as the channels button.
            RadioView view = null;
            for (RadioView v : RadioTelveniaApplication.getRadioResult().getRadioChannelList().get(0).getRadioViewList()) {
                if (v.viewTitle.toUpperCase().equals(label)) {
                    view = v;
                }
            }
            // ON DEMAND is checked before the null case because its label matches no view either.
            if (label.equals("ON DEMAND")) {
                Fragment onDemand = ScreensTest.open(menu, button::performClick, "OnDemandFragment");
                View podcast = ((ViewGroup) onDemand.getView().findViewById(R.id.dashboard_kisskiss_flexbox_layout))
                        .getChildAt(0).findViewById(R.id.dashboard_kisskiss_button_layout);
                ScreensTest.opens(menu, podcast::performClick, "PodcastCategoryFragment2");
                // Pops one entry off the menu's child back stack after the podcast screen has been
                // checked.
                menu.getChildFragmentManager().popBackStackImmediate();
            } else if (view == null) {
                // The channels button: PlayFragment's channel dialog.
                button.performClick();
                AppDriver.idle(300);
                assertTrue(label, ShadowDialog.getLatestDialog().isShowing());
                // Dismissed so the next channels check does not see this dialog as the latest one.
                ShadowDialog.getLatestDialog().dismiss();
            } else if (view.viewType.equals("Chart")) {
                // A Chart view's button switches to the chart tab; the test then returns to the
                // menu tab and idles before the next button.
                button.performClick();
                assertTrue(AppDriver.waitUntil(() -> main.getCurrentPosition() == MainActivity.chartTabIndex, 2000));
                main.selectTab(MainActivity.menuTabIndex);
                AppDriver.idle(300);
            } else if (SCREENS.containsKey(view.viewType)) {
                ScreensTest.opens(menu, button::performClick, SCREENS.get(view.viewType));
            }
        }
    }

    @Test
    public void otherLayoutOpensTheDefaultPlayerCards() throws Exception {
        // Layout 0 has no dashboard, so the menu wrapper holds DefaultPlayerFragment with its
        // cards.
        MainActivity main = ScreensTest.launch(0).get();
        Fragment menu = main.getFragmentAt(MainActivity.menuTabIndex);
        assertTrue(ScreensTest.child(menu, R.id.menu_wrapper_anchor) instanceof DefaultPlayerFragment);
        // cards and screens are parallel arrays: card i must be visible and open screens[i]. For
        // example, index 6, the first JSON feed card, must open PodcastCategoryFragment, not the
        // PodcastCategoryFragment3 that the dashboards use for JsonFeed.
        int[] cards = {R.id.menu_last_songs_card_view, R.id.menu_planning_card_view, R.id.menu_news_card_view,
                R.id.menu_podcast_card_view, R.id.menu_html_card_view, R.id.menu_video_podcast_card_view,
                R.id.menu_jsonfeed1_card_view};
        String[] screens = {"LastSongsFragment", "PlanningListFragment", "NewsCategoryFragment",
                "PodcastCategoryFragment2", "WebViewFragment", "VideoPodcastCategoryFragment", "PodcastCategoryFragment"};
        for (int i = 0; i < cards.length; i++) {
            // The wrapper's view is read again for each card because each opened screen changes
            // what the wrapper shows.
            View card = ScreensTest.child(menu, R.id.menu_wrapper_anchor).getView().findViewById(cards[i]);
            assertEquals(screens[i], View.VISIBLE, card.getVisibility());
            ScreensTest.opens(menu, card::performClick, screens[i]);
        }
        // One Html view and no second JSON feed in the config: those cards stay hidden, as does
        // the channels card off TV.
        View root = ScreensTest.child(menu, R.id.menu_wrapper_anchor).getView();
        // The Html2 card stays hidden because the config has only one Html view.
        assertEquals(View.GONE, root.findViewById(R.id.menu_html2_card_view).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.menu_channels_card_view).getVisibility());
    }

    @Test
    @Config(qualifiers = "television")
    public void dashboardLayoutOnTvOpensTheDefaultPlayerWithTheChannelsCard() throws Exception {
        // TV mode with layout 1 still gets DefaultPlayerFragment, not a dashboard. returningUser
        // is called before the launch.
        ScreensTest.tv();
        AppDriver.returningUser();
        MainActivity main = ScreensTest.launch(1).get();
        Fragment menu = main.getFragmentAt(MainActivity.menuTabIndex);
        Fragment player = ScreensTest.child(menu, R.id.menu_wrapper_anchor);
        assertTrue(player instanceof DefaultPlayerFragment);
        View channels = player.getView().findViewById(R.id.menu_channels_card_view);
        assertEquals(View.VISIBLE, channels.getVisibility());
        // No dialog exists before the click, so the dialog checked below can only come from the
        // channels card.
        assertNull(ShadowDialog.getLatestDialog());
        channels.performClick();
        AppDriver.idle(300);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The player's current channel of the view's kind is that view. */
    private static boolean isCurrent(RadioView view) {
        // AudioLive is compared with the audio slot; every other Live type is compared with the
        // video slot. The match is by title only, so two views with the same title both pass.
        RadioView current = view.viewType.equals("AudioLive") ? PlayFragment.currentAudioView : PlayFragment.currentVideoView;
        return current != null && current.viewTitle.equals(view.viewTitle);
    }

    /**
     * Reads the text of the TextView with that id below root. A missing id or a view that is not a
     * TextView throws, which fails the calling test.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
