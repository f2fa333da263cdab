package com.telvenia.radioxdevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telvenia.radioxdevel.fragments.ChartListFragment;
import com.telvenia.radioxdevel.fragments.ChartListFragment2;
import com.telvenia.radioxdevel.fragments.DashboardFragment;
import com.telvenia.radioxdevel.fragments.FavoriteListFragment;
import com.telvenia.radioxdevel.fragments.FrequencyListFragment;
import com.telvenia.radioxdevel.fragments.LastSongsFragment;
import com.telvenia.radioxdevel.fragments.NewsCategoryFragment;
import com.telvenia.radioxdevel.fragments.NewsListFragment;
import com.telvenia.radioxdevel.fragments.NewsPagerFragment;
import com.telvenia.radioxdevel.fragments.PlayFragment;
import com.telvenia.radioxdevel.fragments.PodcastCategoryFragment;
import com.telvenia.radioxdevel.fragments.PodcastCategoryFragment2;
import com.telvenia.radioxdevel.fragments.PodcastDetailsFragment;
import com.telvenia.radioxdevel.fragments.PodcastListFragment;
import com.telvenia.radioxdevel.fragments.PodcastListFragment2;
import com.telvenia.radioxdevel.fragments.SongDetailsFragment;
import com.telvenia.radioxdevel.fragments.WebViewFragment;
import com.telvenia.radioxdevel.models.Podcast;
import com.telvenia.radioxdevel.models.RadioView;
import com.telvenia.radioxdevel.models.Song;
import com.telvenia.radioxdevel.utils.MyBass;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTimeAudioTrack.class)
public class ListsTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /**
     * A new process starts with the config not yet fetched; the statics of an earlier test in this
     * JVM would send the splash screen on before the fetch of this test's application is done.
     */
    @Before
    public void newProcess() {
        RadioTelveniaApplication.fetchStatus = RadioTelveniaApplication.FetchStatus.PROGRESS;
    }

    /**
     * What a test here leaves in the app's statics, which a new process would not have: the
     * request queue (bound to this test's application), the TV mode and layout, the podcast being
     * played.
     */
    @After
    public void reset() throws Exception {
        AppDriver.endProcess();
        setStatic(RadioTelveniaApplication.class, "requestQueue", null);
        MainActivity.cachedTvMode = null;
        MainActivity.layoutMode = 1;
        RadioTelveniaApplication.currentPodcast = null;
        PodcastDetailsFragment.podcastList = null;
        PodcastDetailsFragment.podcastIndex = 0;
        // the player, made by the first player page of a process and bound to it
        BASS.BASS_ChannelStop(MyBass.getActiveChannel());
        MyBass.instance = null;
        MyBass.playing = false;
        MyBass.foregroundActive = false;
        MyBass.paused = false;
        MyBass.started = false;
    }

    /** The screen on top of the menu tab's wrapper. */
    private static Fragment menuTop(MainActivity main) {
        Fragment wrapper = main.getFragmentAt(MainActivity.menuTabIndex);
        return wrapper.getChildFragmentManager().findFragmentById(R.id.menu_wrapper_anchor);
    }

    /** Taps the menu dashboard's button for the first view of the type, then waits for the screen. */
    private static Fragment openFromDashboard(MainActivity main, String viewType, Class<? extends Fragment> screen) {
        List<RadioView> views = RadioTelveniaApplication.getRadioResult().getRadioChannelList().get(0).getRadioViewList();
        int index = -1;
        for (int i = 0; i < views.size() && index < 0; i++) {
            index = views.get(i).viewType.equals(viewType) ? i : -1;
        }
        final int tag = index;
        AppDriver.waitUntil(() -> menuTop(main).getView() != null && menuTop(main).getView().findViewWithTag(tag) != null, 5000);
        View button = menuTop(main).getView().findViewWithTag(tag);
        assertNotNull("dashboard button for " + viewType + " in " + menuTop(main), button);
        button.performClick();
        assertTrue(screen.getSimpleName() + " shown", AppDriver.waitUntil(() -> screen.isInstance(menuTop(main)), 5000));
        return menuTop(main);
    }

    /** The texts of a list's rows once it shows at least min rows. */
    private static List<String> rows(RecyclerView list, int textId, int min) {
        AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= min
                && list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1) != null, 8000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The row that shows the list's item at that position. */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a view and returns the new screen it shows over the pager (MainActivity.showFragment). */
    private static Fragment tapToOverlay(MainActivity main, View view, Class<? extends Fragment> screen) {
        Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.main_anchor_point);
        view.performClick();
        AppDriver.waitUntil(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_anchor_point);
            return f != before && f != null && f.isResumed();
        }, 5000);
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_anchor_point);
        assertTrue(screen.getSimpleName() + " shown, not " + f, screen.isInstance(f) && f != before);
        AppDriver.idle(300);
        return f;
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** The colour in the middle of an image view's picture, 0 when it shows no bitmap. */
    private static int color(ImageView image) {
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** The toolbar's back button. */
    private static void back(MainActivity main) {
        main.findViewById(R.id.back_imagebutton).performClick();
        AppDriver.idle(300);
    }

    /** A finger drawn leftwards across a view, at height y. */
    private static void swipeLeft(View list, float y) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() * 0.9f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - list.getWidth() * 0.08f * i, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - list.getWidth() * 0.8f, y, 0));
    }

    private static List<String> favourites() {
        List<String> titles = new ArrayList<>();
        for (Song s : RadioTelveniaApplication.getFavoriteSongs()) {
            titles.add(s.title);
        }
        return titles;
    }

    /** Sets a field of a view of the loaded config (they are final). */
    private static void set(RadioView view, String field, String value) throws Exception {
        java.lang.reflect.Field f = RadioView.class.getField(field);
        f.setAccessible(true);
        f.set(view, value);
    }

    /** The lines of the backend's log of data-file requests ("path Authorization"). */
    private static List<String> requests() throws Exception {
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + Backend.port() + "/requests").openStream()) {
            return List.of(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).split("\n"));
        }
    }

    /** Sets a static field of an app class (its caches outlive a test). */
    private static void setStatic(Class<?> c, String field, Object value) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** ChartListFragment's cache of the charts document (static, it outlives a test). */
    private static java.util.Map<?, ?> chartsCache() throws Exception {
        java.lang.reflect.Field f = ChartListFragment.class.getDeclaredField("chartsCache");
        f.setAccessible(true);
        return (java.util.Map<?, ?>) f.get(null);
    }

    /** The screen on top of the chart tab's wrapper. */
    private static Fragment chartTop(MainActivity main) {
        Fragment wrapper = main.getFragmentAt(MainActivity.chartTabIndex);
        return wrapper == null ? null : wrapper.getChildFragmentManager().findFragmentById(R.id.chart_wrapper_anchor);
    }

    /**
     * True once the player plays. The device runs the services the app starts: here the player's
     * foreground service (MyBass.PlayService), which opens the stream.
     */
    private static boolean playing() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent i = app.getNextStartedService(); i != null; i = app.getNextStartedService()) {
            if (i.getComponent().getClassName().equals(MyBass.PlayService.class.getName())) {
                Robolectric.buildService(MyBass.PlayService.class, i).create().startCommand(0, 1);
            }
        }
        return BASS.BASS_ChannelIsActive(MyBass.getActiveChannel()) == BASS.BASS_ACTIVE_PLAYING;
    }

    /** True once the player plays the episode of that title. */
    private static boolean playing(String title) {
        return playing() && RadioTelveniaApplication.currentPodcast != null
                && RadioTelveniaApplication.currentPodcast.title.equals(title);
    }

    /** A finger put on a seek bar and lifted at the given fraction of its track. */
    private static void dragSeekBar(SeekBar bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 60, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 30, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The page of a details pager that is shown. */
    private static Fragment shownPage(Fragment pager) {
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) {
                return page;
            }
        }
        return null;
    }

    @Test
    public void lastSongsInBothFormsWithCoversAndDetails() throws Exception {
        MainActivity main = AppDriver.start().get();
        Fragment screen = openFromDashboard(main, "Menu", LastSongsFragment.class);
        RecyclerView list = screen.getView().findViewById(R.id.last_song_list_recycler_view);
        assertEquals(List.of("Alba Rossi", "The Lanterns", "Marco Venti"), rows(list, R.id.artist_name, 3));
        // each row's cover comes from the song-info lookup (the feed has none)
        ImageView cover = row(list, 0).findViewById(R.id.song_cover);
        assertTrue("cover from song info", AppDriver.waitUntil(() -> color(cover) == 0xFFC62828, 8000));
        // the lookup also makes the row tappable: the details show what song info knows
        Fragment details = tapToOverlay(main, row(list, 0), SongDetailsFragment.class);
        assertEquals("Notti", text(details, R.id.song_details_album_text_view));
        assertEquals("Luna Records", text(details, R.id.song_details_label_text_view));
        // made with the empty factory, the details have no song to fetch and show empty
        back(main);
        main.showFragment(SongDetailsFragment.newInstance());
        AppDriver.idle(300);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_anchor_point).isResumed());

        // the other form of the feed: {"success":true,"result":[{artist,title,artworkLarge,...}]}
        back(main);
        RadioView menuView = RadioTelveniaApplication.getRadioResult().getLastSongsMenuView();
        String url = menuView.url;
        set(menuView, "url", url.replace("lastsongs.json", "lastsongs2.json"));
        try {
            back(main);
            screen = openFromDashboard(main, "Menu", LastSongsFragment.class);
            list = screen.getView().findViewById(R.id.last_song_list_recycler_view);
            assertEquals(List.of("Nina Blue", "The Lanterns"), rows(list, R.id.artist_name, 2));
            ImageView cover2 = row(list, 1).findViewById(R.id.song_cover);
            assertTrue("cover from song info", AppDriver.waitUntil(() -> color(cover2) == 0xFF1565C0, 8000));
            details = tapToOverlay(main, row(list, 1), SongDetailsFragment.class);
            assertEquals("Paper Boats", text(details, R.id.song_details_title_text_view));
            assertEquals("Harbour", text(details, R.id.song_details_album_text_view));
        } finally {
            set(menuView, "url", url);
        }
    }

    /** Charts have their own tab in the TV versions (on phones the app is the kisskiss version). */
    @Test
    @Config(qualifiers = "television")
    public void chartsListSingleChartSongsAndPreview() throws Exception {
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        MainActivity.cachedTvMode = null;
        chartsCache().clear();
        MainActivity main = AppDriver.start().get();
        main.findViewById(R.id.tv_tab_chart).performClick();
        assertTrue(AppDriver.waitUntil(() -> chartTop(main) instanceof ChartListFragment, 5000));
        RecyclerView list = chartTop(main).getView().findViewById(R.id.podcast_category_list_recycler_view);
        assertEquals(List.of("Top 3", "New Entries"), rows(list, R.id.podcast_category_title_textview, 2));

        // a chart's songs
        row(list, 0).performClick();
        assertTrue(AppDriver.waitUntil(() -> chartTop(main) instanceof ChartListFragment2, 3000));
        list = chartTop(main).getView().findViewById(R.id.podcast_list_recycler_view);
        assertEquals(List.of("Sole di Mezzanotte", "Paper Boats", "Strade Bianche"), rows(list, R.id.song_title, 3));
        assertEquals(List.of("1", "2", "3"), rows(list, R.id.favorite_item_pos_textview, 3));

        // a song without media shows its details
        Fragment details = tapToOverlay(main, row(list, 1), SongDetailsFragment.class);
        assertTrue(AppDriver.waitUntil(() -> text(details, R.id.song_details_album_text_view).equals("Harbour"), 5000));
        back(main);

        // a song with a media URL plays as a preview, on the radio tab
        row(list, 0).performClick();
        assertTrue("preview playing", AppDriver.waitUntil(() -> RadioTelveniaApplication.currentPodcast != null
                && playing(), 10000));
        assertTrue(RadioTelveniaApplication.currentPodcast.media.endsWith("/audio/preview.wav"));
        assertEquals(MainActivity.radioTabIndex, main.getCurrentPosition());
        assertTrue(requests().contains("/audio/preview.wav "));
        MyBass.instance.stop();

        // a single chart opens directly with its songs: the list reloads when the user comes
        // back to it from a chart
        main.findViewById(R.id.tv_tab_chart).performClick();
        assertTrue(AppDriver.waitUntil(() -> chartTop(main) instanceof ChartListFragment, 3000));
        list = chartTop(main).getView().findViewById(R.id.podcast_category_list_recycler_view);
        rows(list, R.id.podcast_category_title_textview, 2);
        row(list, 1).performClick();
        assertTrue(AppDriver.waitUntil(() -> chartTop(main) instanceof ChartListFragment2, 3000));
        RadioView chartView = RadioTelveniaApplication.getRadioResult().getChartView();
        String url = chartView.url;
        set(chartView, "url", url.replace("charts.json", "charts_one.json"));
        try {
            // as in a new session: nothing cached yet
            chartsCache().clear();
            Fragment songs = chartTop(main);
            back(main);
            assertTrue(AppDriver.waitUntil(() -> chartTop(main) instanceof ChartListFragment2 && chartTop(main) != songs, 5000));
            list = chartTop(main).getView().findViewById(R.id.podcast_list_recycler_view);
            assertEquals(List.of("Sole di Mezzanotte", "Paper Boats"), rows(list, R.id.song_title, 2));
        } finally {
            set(chartView, "url", url);
        }
    }

    @Test
    public void favouritesSwipeRemovesWithUndoAndLongPressDeletes() throws Exception {
        ArrayList<Song> saved = new ArrayList<>();
        saved.add(Song.Builder.create("Alba Rossi", "Sole di Mezzanotte").build());
        saved.add(Song.Builder.create("The Lanterns", "Paper Boats").build());
        saved.add(Song.Builder.create("Marco Venti", "Strade Bianche").build());
        RadioTelveniaApplication.setFavoriteSongs(saved, RuntimeEnvironment.getApplication());
        MainActivity main = AppDriver.start().get();
        main.selectTab(MainActivity.userTabIndex);
        AppDriver.idle(300);
        Fragment screen = main.getSupportFragmentManager().findFragmentByTag(FavoriteListFragment.TAG);
        RecyclerView list = screen.getView().findViewById(R.id.favorite_list_recycler_view);
        assertEquals(List.of("Sole di Mezzanotte", "Paper Boats", "Strade Bianche"), rows(list, R.id.song_title, 3));

        View row = row(list, 1);
        swipeLeft(list, row.getTop() + row.getHeight() / 2f);
        AppDriver.waitUntil(() -> favourites().size() == 2, 3000);
        assertEquals(List.of("Sole di Mezzanotte", "Strade Bianche"), favourites());
        View bar = main.getWindow().getDecorView();
        TextView message = bar.findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(message.getText().toString().startsWith(main.getString(R.string.song_removed)));
        View undo = bar.findViewById(com.google.android.material.R.id.snackbar_action);
        assertNotNull("undo snackbar", undo);
        undo.performClick();
        AppDriver.idle(300);
        assertEquals(List.of("Sole di Mezzanotte", "Paper Boats", "Strade Bianche"), favourites());
        assertEquals(3, list.getAdapter().getItemCount());

        row(list, 0).performLongClick();
        AppDriver.idle(200);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(300);
        assertEquals(List.of("Paper Boats", "Strade Bianche"), favourites());
        assertEquals(List.of("Paper Boats", "Strade Bianche"), rows(list, R.id.song_title, 2));
    }

    @Test
    public void frequenciesListOrHtmlPage() throws Exception {
        MainActivity main = AppDriver.start().get();
        View button = main.findViewById(R.id.freq_imagebutton);
        Fragment screen = tapToOverlay(main, button, FrequencyListFragment.class);
        RecyclerView list = screen.getView().findViewById(R.id.frequence_list_recycler_view);
        assertEquals(List.of("Roma", "Milano", "Napoli"), rows(list, R.id.frequence_desc_textview, 3));
        assertEquals(List.of("103.5 FM", "99.1 FM", "101.7 FM"), rows(list, R.id.frequence_freq_textview, 3));

        // Content "HTML": the view's Url is a page, shown in the web view
        RadioView view = RadioTelveniaApplication.getRadioResult().getFrequenceView();
        String url = view.url;
        back(main);
        set(view, "content", "HTML");
        set(view, "url", url.replace(".json", ".html"));
        try {
            screen = tapToOverlay(main, button, WebViewFragment.class);
            WebView web = screen.getView().findViewById(R.id.myWebView);
            assertEquals(url.replace(".json", ".html"), shadowOf(web).getLastLoadedUrl());
        } finally {
            set(view, "content", "");
            set(view, "url", url);
        }
    }

    @Test
    public void newsCategoriesListAndSwipeableDetails() throws Exception {
        MainActivity main = AppDriver.start().get();
        Fragment screen = openFromDashboard(main, "News", NewsCategoryFragment.class);
        RecyclerView list = screen.getView().findViewById(R.id.news_category_list_recycler_view);
        assertEquals(List.of("Events", "Station"), rows(list, R.id.news_category_title_textview, 2));

        row(list, 1).performClick();
        assertTrue(AppDriver.waitUntil(() -> menuTop(main) instanceof NewsListFragment, 3000));
        list = menuTop(main).getView().findViewById(R.id.news_list_recycler_view);
        assertEquals(List.of("New morning show", "Chart update"), rows(list, R.id.news_title_textview, 2));

        Fragment pager = tapToOverlay(main, row(list, 0), NewsPagerFragment.class);
        assertEquals("New morning show", text(shownPage(pager), R.id.news_details_title_textview));
        ViewPager pages = pager.getView().findViewById(R.id.news_details_pager);
        swipeLeft(pages, pages.getHeight() / 2f);
        // the host draws no frames: run the ones that carry the pager's scroll to its end
        for (int i = 0; i < 10; i++) {
            AppDriver.idle(50);
            pages.computeScroll();
        }
        assertEquals(1, pages.getCurrentItem());
        assertEquals("Chart update", text(shownPage(pager), R.id.news_details_title_textview));
    }

    @Test
    public void podcastCategoriesEpisodesPlayerAndDetails() throws Exception {
        MainActivity main = AppDriver.start().get();
        RadioView podcastView = RadioTelveniaApplication.getRadioResult().getPodcastView();
        String url = podcastView.url;
        // main categories: {"items":{"<main>":{"<category>":[...]}}}
        set(podcastView, "url", url.replace("podcasts.json", "podcasts_main.json"));
        Fragment screen;
        RecyclerView list;
        try {
            screen = openFromDashboard(main, "Podcast", PodcastCategoryFragment2.class);
            list = screen.getView().findViewById(R.id.podcast_category_list_recycler_view);
            assertEquals(List.of("Interviews", "Shows"), rows(list, R.id.podcast_category_title_textview, 2));
            // a main category with one category opens its episodes directly
            row(list, 1).performClick();
            assertTrue(AppDriver.waitUntil(() -> menuTop(main) instanceof PodcastListFragment, 3000));
            back(main);
            back(main);
            back(main);
            assertTrue(AppDriver.waitUntil(() -> menuTop(main) instanceof DashboardFragment, 3000));
        } finally {
            set(podcastView, "url", url);
        }

        // a flat feed is one main category: its categories show at once
        screen = openFromDashboard(main, "Podcast", PodcastCategoryFragment.class);
        list = menuTop(main).getView().findViewById(R.id.podcast_category_list_recycler_view);
        assertEquals(List.of("Morning Show", "Members Only"), rows(list, R.id.podcast_category_title_textview, 2));
        // categories follow their first episode's _index, and one without episodes counts as 0
        JSONObject feed = new JSONObject("{\"items\":{\"A\":[{\"_index\":5}],\"B\":[],\"C\":[{\"_index\":1}]}}");
        assertEquals(List.of("B", "C", "A"), new ArrayList<>(Podcast.podcastMapFromJsonObject(feed, "default").keySet()));
        row(list, 0).performClick();
        assertTrue(AppDriver.waitUntil(() -> menuTop(main) instanceof PodcastListFragment, 3000));
        RecyclerView episodes = menuTop(main).getView().findViewById(R.id.podcast_list_recycler_view);
        assertEquals(List.of("Episode 1", "Episode 2"), rows(episodes, R.id.podcast_title_textview, 2));

        // an episode with a description opens its details
        row(episodes, 1).performClick();
        assertTrue(AppDriver.waitUntil(() -> menuTop(main) instanceof PodcastDetailsFragment, 3000));
        assertEquals("Episode 2", text(menuTop(main), R.id.podcast_details_title_textview));
        assertEquals("Guests and music.", text(menuTop(main), R.id.podcast_details_description_textview).trim());

        // one without plays at once, in the player with seek, next/previous and auto-next
        back(main);
        assertTrue(AppDriver.waitUntil(() -> menuTop(main) instanceof PodcastListFragment, 3000));
        episodes = menuTop(main).getView().findViewById(R.id.podcast_list_recycler_view);
        rows(episodes, R.id.podcast_title_textview, 2);
        row(episodes, 0).performClick();
        assertTrue("episode 1 playing", AppDriver.waitUntil(() -> playing("Episode 1"), 8000));
        assertEquals(MainActivity.radioTabIndex, main.getCurrentPosition());
        View player = main.getFragmentAt(MainActivity.radioTabIndex).getView();
        SeekBar seek = player.findViewById(R.id.play_podcast_slider_seek_bar);
        assertTrue(AppDriver.waitUntil(() -> seek.getMax() == 4, 3000));
        dragSeekBar(seek, 0.8f);
        assertTrue(BASS.BASS_ChannelBytes2Seconds(MyBass.getActiveChannel(),
                BASS.BASS_ChannelGetPosition(MyBass.getActiveChannel(), BASS.BASS_POS_BYTE)) >= 3);
        // the end of an episode starts the next one
        assertTrue("auto-next", AppDriver.waitUntil(() -> playing("Episode 2"), 6000));
        PlayFragment playFragment = (PlayFragment) main.getFragmentAt(MainActivity.radioTabIndex);
        // a skip is taken once the one before has settled
        assertTrue(AppDriver.waitUntil(() -> !playFragment.skipping, 3000));
        playFragment.getView().findViewById(R.id.play_podcast_next_button).performClick();
        assertTrue("next (wraps)", AppDriver.waitUntil(() -> playing("Episode 1"), 6000));
        // within its first two seconds, previous goes to the episode before
        assertTrue(AppDriver.waitUntil(() -> !playFragment.skipping, 3000));
        playFragment.getView().findViewById(R.id.play_podcast_prev_button).performClick();
        assertTrue("previous", AppDriver.waitUntil(() -> playing("Episode 2"), 6000));

        // a protected episode is asked for with its OAuth token
        main.selectTab(MainActivity.menuTabIndex);
        AppDriver.idle(200);
        openFromDashboard(main, "Podcast", PodcastCategoryFragment.class);
        list = menuTop(main).getView().findViewById(R.id.podcast_category_list_recycler_view);
        rows(list, R.id.podcast_category_title_textview, 2);
        row(list, 1).performClick();
        assertTrue(AppDriver.waitUntil(() -> menuTop(main) instanceof PodcastListFragment, 3000));
        episodes = menuTop(main).getView().findViewById(R.id.podcast_list_recycler_view);
        assertEquals(List.of("Bonus episode"), rows(episodes, R.id.podcast_title_textview, 1));
        row(episodes, 0).performClick();
        assertTrue("bonus episode playing", AppDriver.waitUntil(() -> playing("Bonus episode"), 8000));
        assertTrue(requests().contains("/audio/episode1.wav OAuth secret-token"));
        MyBass.instance.stop();
    }

    @Test
    public void videoPodcastEpisodesOpenTheVideoActivityOrYouTube() throws Exception {
        MainActivity main = AppDriver.start().get();
        // the one category of the feed opens at once
        Fragment screen = openFromDashboard(main, "VideoPodcast", PodcastListFragment.class);
        assertEquals("Live Sessions", text(screen, R.id.podcast_list_category_title_textview));
        RecyclerView episodes = screen.getView().findViewById(R.id.podcast_list_recycler_view);
        assertEquals(List.of("Session 1", "Session 2 clips"), rows(episodes, R.id.podcast_title_textview, 2));

        ShadowActivity activity = shadowOf(main);
        while (activity.getNextStartedActivity() != null) {
            // what the start opened before
        }
        row(episodes, 0).performClick();
        assertTrue(AppDriver.waitUntil(() -> activity.peekNextStartedActivity() != null, 3000));
        Intent video = activity.getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra(PlayVideoActivity.IntentExtras.EXTRA_STREAM_URL).endsWith("/audio/video.wav"));

        // an episode of clips lists them; a clip opens its YouTube link
        row(episodes, 1).performClick();
        assertTrue(AppDriver.waitUntil(() -> menuTop(main) instanceof PodcastListFragment2, 3000));
        RecyclerView clips = menuTop(main).getView().findViewById(R.id.podcast_list_recycler_view);
        assertEquals(List.of("Clip"), rows(clips, R.id.news_title_textview, 1));
        row(clips, 0).performClick();
        assertTrue(AppDriver.waitUntil(() -> activity.peekNextStartedActivity() != null, 3000));
        Intent youtube = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("https://www.youtube.com/embed/abc123", youtube.getDataString());
    }
}
