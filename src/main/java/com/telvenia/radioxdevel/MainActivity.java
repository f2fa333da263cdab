/*
 * Runs the main screen: a ViewPager of tab pages whose positions are chosen at startup from the
 * loaded RadioResult, an overlay anchor for pushed fragments, a themed header, a bottom play bar
 * with a volume slider, a stereo level meter, and a strip that shows either rotating banners or an
 * AdMob ad. onCreate fixes the order of setup: tab indexes, theme colours, views and their
 * listeners, then the pager adapter, the start tab and the banners or ads, and finally the TV
 * layout. Fragments reach it through the static instance, the RadioTelveniaInterface methods, and
 * the public static tab indexes, theme colours and volume values that all of them share. The meter
 * and the banner rotation each run on a background thread, and a lock keeps each to one running
 * copy; the volume bar has its own hide-timer thread. Media-session callbacks, hardware keys and
 * the back button are routed either to the PlayFragment on the radio tab or to
 * handleBackNavigation.
 */
package com.telvenia.radioxdevel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.un4seen.bass.BASS;
import com.telvenia.radioxdevel.fragments.ChartListFragment;
import com.telvenia.radioxdevel.fragments.ChartWrapperFragment;
import com.telvenia.radioxdevel.fragments.ContactFragment;
import com.telvenia.radioxdevel.fragments.DashboardFragment;
import com.telvenia.radioxdevel.fragments.DefaultPlayerFragment;
import com.telvenia.radioxdevel.fragments.FavoriteListFragment;
import com.telvenia.radioxdevel.fragments.FrequencyListFragment;
import com.telvenia.radioxdevel.fragments.InfoFragment;
import com.telvenia.radioxdevel.fragments.LastSongsFragment;
import com.telvenia.radioxdevel.fragments.MediaFragment;
import com.telvenia.radioxdevel.fragments.MediaWrapperFragment;
import com.telvenia.radioxdevel.fragments.MenuWrapperFragment;
import com.telvenia.radioxdevel.fragments.PlanningFragmentWrapper;
import com.telvenia.radioxdevel.fragments.PlanningListFragment;
import com.telvenia.radioxdevel.fragments.PlayFragment;
import com.telvenia.radioxdevel.fragments.PodcastCategoryFragment;
import com.telvenia.radioxdevel.fragments.PodcastWrapperFragment;
import com.telvenia.radioxdevel.fragments.SettingsFragment;
import com.telvenia.radioxdevel.fragments.SongDetailsFragment;
import com.telvenia.radioxdevel.fragments.UserFragment;
import com.telvenia.radioxdevel.fragments.WebViewFragment;
import com.telvenia.radioxdevel.models.RadioBanner;
import com.telvenia.radioxdevel.models.RadioResult;
import com.telvenia.radioxdevel.models.RadioTheme;
import com.telvenia.radioxdevel.models.RadioView;
import com.telvenia.radioxdevel.models.Song;
import com.telvenia.radioxdevel.utils.AdsUtils;
import com.telvenia.radioxdevel.utils.BitmapDataObject;
import com.telvenia.radioxdevel.utils.CastManager;
import com.telvenia.radioxdevel.utils.CustomViewPager;
import com.telvenia.radioxdevel.utils.ExternalAppLauncher;
import com.telvenia.radioxdevel.utils.ImageUtils;
import com.telvenia.radioxdevel.utils.MyBass;
import com.telvenia.radioxdevel.utils.OneSignalHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.fluidstream.radiokisskiss.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RadioTelveniaInterface for the fragments, the consent change listener for GartetroCMP
 * and CastManager.ContentTypeListener for cast content choices; the static field instance tracks
 * only the most recently created activity.
 */
public class MainActivity extends FragmentActivity implements RadioTelveniaInterface, com.gartetro.iab.GartetroCMPChangeListener,
        CastManager.ContentTypeListener {

    /**
     * Null until isTvDevice() first runs; after that the TV answer is fixed for the life of the
     * process.
     */
    public static Boolean cachedTvMode;
    /**
     * Banner strip height in pixels, set in initBannersOrAds() before any banner is shown and
     * applied to the banner view in startBannerTurnover().
     */
    public static int bannerHeight;
    /**
     * The page the back button returns to before it offers to exit; onCreate sets it to either the
     * menu tab or the radio tab.
     */
    public static int startTabIndex;
    /**
     * Static and created once per process by initMediaSession(); its MediaSessionCallback relays
     * transport controls to the radio tab's PlayFragment.
     */
    public static MediaSessionCompat mediaSession;
    public static final String ACTION_FAVORITE = "net.fluidstream.radiokisskiss.favorite";
    public static final String ACTION_PLAY = "net.fluidstream.radiokisskiss.play";
    public static final String ACTION_VOLUME = "net.fluidstream.radiokisskiss.volume";
    public static final String ACTION_PREV = "net.fluidstream.radiokisskiss.prev";
    public static final String ACTION_NEXT = "net.fluidstream.radiokisskiss.next";
    private static final int OVERLAY_PERMISSION_REQUEST = 705;
    private static final int OVERLAY_SETTINGS_REQUEST = 706;
    private static final int NOTIFICATION_PERMISSION_REQUEST = 707;
    public static final int presetTabCount = 2;
    /**
     * audioManager and maxVolume are read once in onCreate; currentVolume is then updated by the
     * seek bar and by the volume keys, and updateVolumeIcons() reads it.
     */
    public static AudioManager audioManager;
    public static Integer maxVolume;
    public static Integer currentVolume;
    /**
     * The level before the last mute; unmuting restores it. 0 until something has been muted.
     */
    public static Integer lastVolume = 0;
    public static final String TAG = "MainActivity";

    /**
     * These are parsed by applyTheme() from the RadioResult base theme and hold 0 until it runs;
     * they are static so fragments can read them without a reference to this activity.
     */
    public static int headerBackgroundColor;
    public static int darkHeaderColor;
    public static int headerTextColor;
    public static int listTextColor1;
    public static int listTextColor2;
    public static int listTextColor3;
    public static int bottomBarBackgroundColor;
    public static int bottomBarTintColor;
    public static int playerBackgroundColor;
    public static int playerTintColor;
    public static int meterBackgroundColor;
    public static int meterColor;
    public static int segmentedControlColor;
    public static int segmentedControlDarkColor;
    public static int segmentedControlLightColor;
    public static int segmentedControlLighterColor;
    public static int segmentedControlTextColor;
    public static int settingsTintColor;
    public static int settingsDarkColor;
    public static int socialMonoColor;
    public static int dialogDividerColor;

    private static String savedTitle = "";
    private static String savedSubtitle = "";
    private static String savedImageUrl = "";
    private static int savedPosition = -1;

    public static final String DIGITAL_CLOCK_FONT_PATH = "fonts/digital-7__mono_.ttf";
    public static final String EXTRA_NOTIFICATION_ID = "android.intent.extra.NOTIFICATION_ID";
    /**
     * Tint of the monochrome social icons, drawn over a listTextColor2 disc.
     */
    public static final int MONOCHROME_COLOR = Color.WHITE;

    private static final String BASIC_TYPE = "basic";
    private static final String PRO_TYPE = "pro";
    private static final String MENU_TYPE = "menu";
    private static final String MEDIA_TYPE = "media";
    private static final String MENU_CHART_TYPE = "menu_chart";
    private static final String MENU_3ND_CHART_TYPE = "menu_3nd_chart";
    private static final String MENU_3ND_MEDIA_TYPE = "menu_3nd_media";
    private static final String CHART_3ND_MEDIA_TYPE = "chart_3nd_media";
    private static final String PODCAST_TYPE = "podcast";
    private static final String KISSKISS_TYPE = "kisskiss";
    private static final String KISSKISS_PREFIX_TYPE = "kisskiss_";
    private static final String LAYOUT6_TYPE = "layout6";

    /**
     * Set at the start of onCreate and returned by getInstance() and getMainActivity(); the
     * media-session callbacks reach the pager through it.
     */
    private static MainActivity instance;

    public static final Boolean defaultTrue = Boolean.TRUE;
    private static final Boolean defaultMeterEnabled = defaultTrue;
    private static final Boolean defaultFalse = Boolean.FALSE;

    /**
     * These are defaults only: configureTabIndexes() reassigns all eleven indexes in onCreate
     * before the adapter reads any of them.
     */
    public static int menuTabIndex = 0;
    public static int podcastTabIndex = 1;
    public static int mediaTabIndex = 2;
    public static int radioTabIndex = 3;
    public static int videoTabIndex = 4;
    public static int chartTabIndex = 5;
    public static int lastSongsTabIndex = 6;
    public static int planningTabIndex = 7;
    public static int favoritesTabIndex = 8;
    public static int contactsTabIndex = 9;
    public static int userTabIndex = 10;
    public static Integer defaultTabCount = 2;
    /**
     * Set to 5 by setupTvLayout() on TV devices; this class writes it nowhere else.
     */
    public static int layoutMode = 1;

    private AppCompatImageButton extraButton;
    private AppCompatImageButton settingsButton;
    private AppCompatImageButton frequencyButton;
    private AppCompatImageButton infoButton;
    private AdView adView;
    private LinearLayout tvTabLayout;
    private AppCompatImageButton tvMenuButton;
    private AppCompatImageButton tvMediaButton;
    private AppCompatImageButton tvPlayButton;
    private AppCompatImageButton tvVideoButton;
    private AppCompatImageButton tvChartButton;
    private AppCompatImageButton tvUserButton;
    private AppCompatImageButton tvInfoButton;
    private SharedPreferences preferences;
    private LinearLayout meterLayout;
    private ProgressBar leftMeter;
    private ProgressBar rightMeter;
    private LinearLayout playBarLayout;
    private LinearLayout volumeLayout;
    private LinearLayout infoLayout;
    private AppCompatSeekBar volumeSeekBar;
    private AppCompatImageButton volumeButton;
    /**
     * The uptimeMillis of the last volume change; the hide thread started by showVolumeBar() keeps
     * the bar up until 3 s past this value.
     */
    private long lastVolumeChangeTime;
    AppEventsLogger facebookLogger;
    private Context appContext;
    /**
     * Holds the player's fullscreen and active state; onKeyDown and handleBackNavigation read it,
     * and onPostCreate marks it active.
     */
    private ExternalAppLauncher playerController;
    private RadioResult radioResult;
    /**
     * The link of the banner image now on screen; pendingBannerLink holds the link of the banner
     * being loaded until its bitmap arrives.
     */
    private String bannerLink;
    private String pendingBannerLink;
    private FragmentPagerAdapter sectionsAdapter;
    private CustomViewPager viewPager;
    private FrameLayout mainAnchorLayout;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private TextView titleView;
    private AppCompatImageView toolbarLogo;
    private AppCompatImageButton backButton;
    /**
     * Filled by bannerListener. A non-empty list means the banner strip takes the place of AdMob
     * (see hasBanners and initAdMob).
     */
    private List<RadioBanner> banners = new ArrayList<>();
    public List<RadioBanner> dashboardBanners = new ArrayList<>();
    /**
     * Both locks are taken with tryLock by their worker threads, so a second startMeter() or
     * startBannerTurnover() made while one runs starts a thread that ends at once.
     */
    Lock meterLock = new ReentrantLock();
    Lock bannerLock = new ReentrantLock();
    /**
     * These are Boolean objects, not primitives. The constructor sets them to FALSE because
     * conditions such as if (volumeBarVisible) unbox them and would throw on null.
     */
    private Boolean tabsInitialized;
    public Boolean adLoaded;
    private Boolean volumeBarVisible;
    /**
     * Set by stopMeter(), which onPause() calls; the meter loop checks it only at its 500 ms
     * boundaries.
     */
    private Boolean stopRequested;
    private Boolean paused;
    /**
     * The Volley callbacks for the banner list are built once in the constructor, so loadBanners()
     * passes the same pair to every request.
     */
    private Response.Listener<JSONObject> bannerListener;
    private Response.ErrorListener bannerErrorListener;

    /**
     * The constructor sets the state flags and builds the two callbacks that turn a banner
     * response into the strip banners and the dashboard banners.
     */
    public MainActivity() {
        Boolean initial = Boolean.FALSE;
        tabsInitialized = initial;
        adLoaded = initial;
        volumeBarVisible = initial;
        stopRequested = initial;
        paused = initial;
        bannerListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                try {
                    // Both lists are cleared first, so a repeated fetch, such as one from
                    // onConsentChanged, replaces their contents instead of adding to them.
                    banners.clear();
                    banners.addAll(RadioBanner.getRadioBannerListFromJsonObject(result));
                    dashboardBanners.clear();
                    dashboardBanners.addAll(RadioBanner.getDashboardBannerListFromJsonObject(result));
                    // The first dashboard banner image is downloaded here, inside the callback,
                    // and kept as the DashboardFragment placeholder bitmap.
                    if (dashboardBanners.size() > 0) {
                        DashboardFragment.placeholderBitmap = new BitmapDataObject(
                                ImageUtils.downloadBitmap(dashboardBanners.get(0).imageUrl)).getBitmap();
                    }
                    // With at least one strip banner the rotation starts and AdMob is not set up;
                    // with none, AdMob fills the slot.
                    if (banners != null && !banners.isEmpty()) {
                        startBannerTurnover();
                    } else {
                        initAdMob();
                    }
                } catch (JSONException e) {
                    initAdMob();
                    Log.e(TAG, e.toString());
                }
            }
        };
        bannerErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any request error falls back to AdMob, and a NullPointerException raised while
                // handling it is only logged.
                try {
                    Log.d(TAG, getString(R.string.connection_error_msg) + error.toString());
                    initAdMob();
                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                }
            }
        };
    }

    /**
     * Each isXxxVersion() method recomputes getAppVersionType() on every call, including its
     * logging; the answer changes only when RadioResult or the TV mode changes.
     */
    public static Boolean isMenu3ndMediaVersion() {
        return getAppVersionType().equals(MENU_3ND_MEDIA_TYPE);
    }

    public static Boolean isMenuVersion() {
        return getAppVersionType().equals(MENU_TYPE);
    }

    public static Boolean isPodcastVersion() {
        return getAppVersionType().equals(PODCAST_TYPE);
    }

    public static Boolean isProVersion() {
        return getAppVersionType().equals(PRO_TYPE);
    }

    /**
     * Reads the UI mode through the application context rather than an activity, so it works even
     * before any activity is created.
     */
    public static Boolean isTvDevice() {
        if (cachedTvMode == null) {
            cachedTvMode = ((UiModeManager) RadioTelveniaApplication.getAppContext()
                    .getSystemService(Context.UI_MODE_SERVICE))
                    .getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        }
        return cachedTvMode;
    }

    /**
     * Returns false while the radio page has not been created yet.
     */
    private boolean isVideoModeEnabled() {
        PlayFragment playFragment = (PlayFragment) getFragmentAt(radioTabIndex);
        if (playFragment != null) {
            return playFragment.isVideoModeEnabled();
        }
        return false;
    }

    private void activatePlayerController() {
        playerController.setActive(Boolean.TRUE);
    }

    /**
     * Only when the radio page exists and has no cover bitmap is it asked to show the default
     * cover, which is what the null argument requests.
     */
    private void refreshPlayer() {
        PlayFragment playFragment = (PlayFragment) getFragmentAt(radioTabIndex);
        if (playFragment != null && !playFragment.hasCoverBitmap) {
            playFragment.showCoverBitmap(null);
        }
    }

    // Shows the volume bar and hides it again 3 seconds after the last change
    private void showVolumeBar(Boolean hideIfVisible) {
        // Max and progress are refreshed on each call, so the bar matches volume changes made
        // elsewhere, for example by the hardware keys.
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(currentVolume.intValue());
        // Only opening the bar starts a timer. When the bar is already open, a button press
        // (hideIfVisible TRUE) closes it, while a volume key (FALSE) leaves it open.
        if (volumeLayout.getVisibility() != View.VISIBLE) {
            volumeLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
            if (isTvDevice()) {
                volumeSeekBar.requestFocus();
            }
            lastVolumeChangeTime = SystemClock.uptimeMillis();
            // Stops a second hide thread from starting while one is still counting down.
            if (volumeBarVisible) {
                return;
            }
            volumeBarVisible = Boolean.TRUE;
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Polls every 250 ms, and each seek bar change moves lastVolumeChangeTime
                        // forward. Example: changes at t=0 and t=2000 ms keep the bar up until the
                        // first poll after t=5000, which is at most t=5250.
                        while (SystemClock.uptimeMillis() < lastVolumeChangeTime + 3000L) {
                            Thread.sleep(250L);
                        }
                        // Visibility and focus changes are posted to the UI thread because this
                        // loop runs on a plain Thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                volumeLayout.setVisibility(View.GONE);
                                infoLayout.setVisibility(View.VISIBLE);
                                if (isTvDevice()) {
                                    volumeButton.requestFocus();
                                }
                            }
                        });
                        volumeBarVisible = Boolean.FALSE;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else if (hideIfVisible) {
            volumeLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hidePlayBar() {
        // Slides the bar down by twice its height. The bar is set GONE as soon as the animation
        // starts, and the meter is moved back to translation 0.
        playBarLayout.animate().translationY(playBarLayout.getHeight() * 2).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                meterLayout.animate().translationY(0.0F);
                playBarLayout.setVisibility(View.GONE);
            }
        });
        // The volume row is collapsed as well, so the bar next opens on its info row.
        volumeLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
    }

    private void updateTabTitle(int tabId) {
        String title;
        // On the menu tab, layouts with an audio channel (hasAudioChannelLayout) show the
        // station's base name instead of the menu label.
        if (tabId == menuTabIndex) {
            if (!hasAudioChannelLayout()) {
                title = getString(R.string.tab_menu_name);
            } else {
                title = RadioTelveniaApplication.getRadioResult().getBaseRadioName();
            }
        } else if (tabId == mediaTabIndex) {
            title = getString(R.string.tab_media_name);
        } else if (tabId == radioTabIndex) {
            // The radio and video tabs show the current artist from PlayFragment, or the base
            // radio name when the artist is null or empty.
            String currentTitle = PlayFragment.displayedArtist;
            if (currentTitle == null || currentTitle.equals("")) {
                title = radioResult.getBaseRadioName();
            } else {
                title = PlayFragment.displayedArtist;
            }
        } else if (tabId == videoTabIndex) {
            String currentTitle = PlayFragment.displayedArtist;
            if (currentTitle == null || currentTitle.equals("")) {
                title = radioResult.getBaseRadioName();
            } else {
                title = PlayFragment.displayedArtist;
            }
        } else if (tabId == chartTabIndex) {
            title = getString(R.string.tab_chart_name);
        } else if (tabId == lastSongsTabIndex) {
            title = getString(R.string.tab_lastsongs_name);
        } else if (tabId == planningTabIndex) {
            title = getString(R.string.tab_planning_name);
        } else if (tabId == favoritesTabIndex) {
            title = getString(R.string.tab_favorites_name);
        } else if (tabId == contactsTabIndex) {
            title = getString(R.string.tab_contacts_name);
        } else if (tabId == userTabIndex) {
            // The user tab's label depends on whether the station has an audio channel with
            // metadata enabled.
            title = getString(radioResult.existAudioChannel().booleanValue()
                    && radioResult.isMetaDataEnabled().booleanValue()
                    ? R.string.tab_user_name
                    : R.string.tab1_name);
        } else if (tabId == podcastTabIndex) {
            title = getString(R.string.tab_podcast_name);
        } else {
            // Any id that matches no tab, including -1, clears the title.
            title = "";
        }
        titleView.setText(title);
    }

    private void createSectionsAdapter() {
        // The adapter's page count comes from the tab indexes, so configureTabIndexes() must run
        // first; onCreate keeps that order.
        sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
    }

    /**
     * Tints only the indeterminate drawable; the determinate bar colours are set through
     * ImageUtils.setProgressBarColors in onCreate.
     */
    public static void setMeterColor(ProgressBar progressBar, int color) {
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @RequiresApi(api = 23)
    private static final void setStatusBarLightMode(Activity activity, boolean light) {
        // light=true clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which gives light status bar icons;
        // light=false sets it, which gives dark icons. Other system UI flags survive because the
        // current value is masked rather than replaced.
        int sysUiDecor = activity.getWindow().getDecorView().getSystemUiVisibility();
        activity.getWindow().getDecorView()
                .setSystemUiVisibility(light ? sysUiDecor & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        : sysUiDecor | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    // Assigns each tab its pager position; -1 means the tab is not shown
    private void configureTabIndexes() {
        // Every branch numbers its tabs from 0 with no gaps, so each position below
        // SectionsPagerAdapter.getCount() (the highest of userTabIndex or contactsTabIndex, plus
        // one) maps to a real page.
        if (isBasicVersion()) {
            menuTabIndex = -1;
            podcastTabIndex = -1;
            mediaTabIndex = -1;
            radioTabIndex = 0;
            videoTabIndex = -1;
            chartTabIndex = -1;
            lastSongsTabIndex = -1;
            planningTabIndex = -1;
            favoritesTabIndex = -1;
            contactsTabIndex = -1;
            userTabIndex = 1;
        } else if (isMenuVersion()) {
            menuTabIndex = 0;
            podcastTabIndex = -1;
            mediaTabIndex = -1;
            radioTabIndex = 1;
            videoTabIndex = -1;
            chartTabIndex = -1;
            lastSongsTabIndex = -1;
            planningTabIndex = -1;
            favoritesTabIndex = -1;
            contactsTabIndex = -1;
            userTabIndex = 2;
        } else if (isMenuChartVersion()) {
            menuTabIndex = -1;
            podcastTabIndex = -1;
            mediaTabIndex = -1;
            radioTabIndex = 0;
            videoTabIndex = -1;
            chartTabIndex = 1;
            lastSongsTabIndex = -1;
            planningTabIndex = -1;
            favoritesTabIndex = -1;
            contactsTabIndex = -1;
            userTabIndex = 2;
        } else if (isMenu3ndChartVersion()) {
            menuTabIndex = 0;
            podcastTabIndex = -1;
            mediaTabIndex = -1;
            radioTabIndex = 1;
            videoTabIndex = -1;
            chartTabIndex = 2;
            lastSongsTabIndex = -1;
            planningTabIndex = -1;
            favoritesTabIndex = -1;
            contactsTabIndex = -1;
            userTabIndex = 3;
        } else if (isMediaVersion()) {
            menuTabIndex = -1;
            podcastTabIndex = -1;
            mediaTabIndex = 0;
            radioTabIndex = 1;
            videoTabIndex = -1;
            chartTabIndex = -1;
            lastSongsTabIndex = -1;
            planningTabIndex = -1;
            favoritesTabIndex = -1;
            contactsTabIndex = -1;
            userTabIndex = 2;
        } else if (isMenu3ndMediaVersion()) {
            menuTabIndex = 0;
            podcastTabIndex = -1;
            mediaTabIndex = 1;
            radioTabIndex = 2;
            videoTabIndex = -1;
            chartTabIndex = -1;
            lastSongsTabIndex = -1;
            planningTabIndex = -1;
            favoritesTabIndex = -1;
            contactsTabIndex = -1;
            userTabIndex = 3;
        } else if (isChart3ndMediaVersion()) {
            menuTabIndex = -1;
            podcastTabIndex = -1;
            mediaTabIndex = 0;
            radioTabIndex = 1;
            videoTabIndex = -1;
            chartTabIndex = 2;
            lastSongsTabIndex = -1;
            planningTabIndex = -1;
            favoritesTabIndex = -1;
            contactsTabIndex = -1;
            userTabIndex = 3;
        } else if (isPodcastVersion()) {
            menuTabIndex = 0;
            podcastTabIndex = 1;
            mediaTabIndex = -1;
            radioTabIndex = 2;
            videoTabIndex = -1;
            chartTabIndex = -1;
            lastSongsTabIndex = -1;
            planningTabIndex = -1;
            favoritesTabIndex = -1;
            contactsTabIndex = -1;
            userTabIndex = 3;
        } else if (isLayout6Version()) {
            // Layout 6 drops the planning tab when the station has no planning view, which moves
            // favorites and contacts down by one. There is no user tab, so getCount() uses
            // contactsTabIndex.
            RadioView planningView = RadioTelveniaApplication.getRadioResult().getPlanningView();
            menuTabIndex = -1;
            podcastTabIndex = -1;
            mediaTabIndex = -1;
            radioTabIndex = 0;
            videoTabIndex = -1;
            chartTabIndex = -1;
            lastSongsTabIndex = 1;
            if (planningView != null) {
                planningTabIndex = 2;
                favoritesTabIndex = 3;
                contactsTabIndex = 4;
            } else {
                planningTabIndex = -1;
                favoritesTabIndex = 2;
                contactsTabIndex = 3;
            }
            userTabIndex = -1;
        } else if (isKissKissVersion()) {
            // The kisskiss order is menu 0, media 1, radio 2, video 3 and user 4, which gives five
            // pages.
            menuTabIndex = 0;
            podcastTabIndex = -1;
            mediaTabIndex = 1;
            radioTabIndex = 2;
            videoTabIndex = 3;
            chartTabIndex = -1;
            lastSongsTabIndex = -1;
            planningTabIndex = -1;
            favoritesTabIndex = -1;
            contactsTabIndex = -1;
            userTabIndex = 4;
        } else {
            // The default branch is also taken when getAppVersionType() returns an empty string
            // because RadioResult has not been loaded.
            boolean kissKissPrefix = isKissKissPrefixVersion();
            menuTabIndex = 0;
            podcastTabIndex = -1;
            if (kissKissPrefix) {
                mediaTabIndex = -1;
                radioTabIndex = 1;
                videoTabIndex = 2;
                chartTabIndex = -1;
                lastSongsTabIndex = -1;
                planningTabIndex = 3;
            } else {
                mediaTabIndex = 1;
                radioTabIndex = 2;
                videoTabIndex = -1;
                chartTabIndex = 3;
                lastSongsTabIndex = -1;
                planningTabIndex = -1;
            }
            favoritesTabIndex = -1;
            contactsTabIndex = -1;
            userTabIndex = 4;
        }
    }

    /**
     * Highlights position 0 before onCreate picks the real start tab.
     */
    private void selectDefaultTab() {
        setupTabs(0);
    }

    private void setupTabs(@Nullable int tabId) {
        // The kisskiss look keeps the tab text colours from its layout; other builds use light
        // grey for unselected tabs and the bottom bar tint for the selected one.
        if (!isKissKissVersion()) {
            tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.light_grey), bottomBarTintColor);
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // getTabIcon returns -1 for a tab with no icon, and such a tab keeps whatever icon it
            // already had.
            int tabIcon = getTabIcon(i);
            if (tabIcon != -1) {
                tabLayout.getTabAt(i).setIcon(tabIcon);
            }
            tabLayout.getTabAt(i).setText(getTabTitle(i));
            try {
                // The icon at position tabId gets the selected tint and all others get the
                // unselected one. A NullPointerException here is logged and the loop moves on to
                // the next tab.
                if (tabLayout.getTabAt(i).getIcon() != null) {
                    Drawable icon;
                    int color;
                    PorterDuff.Mode mode;
                    if (i == tabId) {
                        icon = tabLayout.getTabAt(i).getIcon();
                        color = isKissKissVersion().booleanValue() ? segmentedControlTextColor : bottomBarTintColor;
                        mode = PorterDuff.Mode.SRC_IN;
                    } else {
                        icon = tabLayout.getTabAt(i).getIcon();
                        color = isKissKissVersion().booleanValue()
                                ? ContextCompat.getColor(this, R.color.colorPrimaryDark)
                                : ContextCompat.getColor(this, R.color.light_grey);
                        mode = PorterDuff.Mode.SRC_IN;
                    }
                    icon.setColorFilter(color, mode);
                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
        // On the radio tab the player is already on screen, and without an audio channel there is
        // nothing to control, so the play bar is hidden in both cases.
        if (tabId == radioTabIndex || !radioResult.existAudioChannel()) {
            playBarLayout.setVisibility(View.GONE);
        }
        updateTabTitle(tabId);
        // The listener is added only once: refreshTabs() calls setupTabs() again and must not add
        // a second listener.
        if (!tabsInitialized) {
            tabsInitialized = Boolean.TRUE;
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Choosing a tab while an overlay fragment is shown closes the overlay and
                    // brings back the pager.
                    if (viewPager.getVisibility() == View.GONE) {
                        viewPager.setVisibility(View.VISIBLE);
                        mainAnchorLayout.setVisibility(View.GONE);
                        backButton.setVisibility(View.GONE);
                    }
                    if (tab.getIcon() != null) {
                        try {
                            tab.getIcon().setColorFilter(isKissKissVersion().booleanValue()
                                    ? segmentedControlTextColor : bottomBarTintColor, PorterDuff.Mode.SRC_IN);
                        } catch (NullPointerException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                    // The radio and video tabs have their own player controls, so the play bar is
                    // shown only on the other tabs.
                    if (tab.getPosition() != radioTabIndex && tab.getPosition() != videoTabIndex) {
                        showPlayBar();
                    } else {
                        hidePlayBar();
                    }
                    if (tab.getPosition() == menuTabIndex || tab.getPosition() == mediaTabIndex
                            || tab.getPosition() == chartTabIndex) {
                        // Each wrapper tab keeps its pages in a child fragment manager, under the
                        // anchor id that belongs to that tab.
                        int anchorId = tab.getPosition() == menuTabIndex ? R.id.menu_wrapper_anchor
                                : tab.getPosition() == mediaTabIndex ? R.id.media_wrapper_anchor
                                : tab.getPosition() == chartTabIndex ? R.id.chart_wrapper_anchor
                                : -1;
                        FragmentManager childFragmentManager = getCurrentFragment().getChildFragmentManager();
                        Fragment fragment = childFragmentManager.findFragmentById(anchorId);
                        // When the anchor shows a pushed page rather than the wrapper's root
                        // (player, media or chart list), the child back stack is popped down to
                        // one entry. Example: with 3 entries the loop pops 2.
                        if (fragment != null && !(fragment instanceof DefaultPlayerFragment)
                                && !(fragment instanceof MediaFragment)
                                && !(fragment instanceof ChartListFragment)) {
                            int backStackCount = childFragmentManager.getBackStackEntryCount();
                            int i = 1;
                            if (backStackCount > 1) {
                                for (; i < backStackCount; i++) {
                                    childFragmentManager.popBackStackImmediate();
                                }
                            }
                        }
                    }
                    updateTabTitle(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    if (tab.getIcon() != null) {
                        try {
                            tab.getIcon().setColorFilter(isKissKissVersion().booleanValue()
                                    ? ContextCompat.getColor(RadioTelveniaApplication.getAppContext(),
                                    R.color.colorPrimaryDark)
                                    : ContextCompat.getColor(RadioTelveniaApplication.getAppContext(),
                                    R.color.light_grey), PorterDuff.Mode.SRC_IN);
                        } catch (NullPointerException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Reselecting a tab runs the whole selection path, so it also pops a wrapper
                    // back to its root.
                    onTabSelected(tab);
                }
            });
        }
    }

    /**
     * On TV the touch tab bar and header buttons are replaced by the focusable tvTabLayout, and
     * the pager is locked so that D-pad input moves focus instead of swiping pages.
     */
    private void setupTvLayout() {
        if (isTvDevice()) {
            RadioTelveniaApplication.logEvent("ANDROID_TV_start");
            layoutMode = 5;
            settingsButton.setVisibility(View.GONE);
            infoButton.setVisibility(View.GONE);
            frequencyButton.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            tvTabLayout.setVisibility(View.VISIBLE);
            viewPager.setPagingLocked(Boolean.TRUE);
            viewPager.lockFocus();
            setupTvTabButtons();
            startClock();
        }
    }

    private void setupTvTabButtons() {
        // When the theme's bottom bar colour is white (a text comparison that ignores case), TV
        // uses segmentedControlLightColor instead; any other value uses bottomBarBackgroundColor.
        tvTabLayout.setBackgroundColor(!RadioTelveniaApplication.getRadioResult().getBaseTheme().bottomBarBackgroundColor
                .equalsIgnoreCase("#FFFFFF") ? bottomBarBackgroundColor : segmentedControlLightColor);
        tvMenuButton = (AppCompatImageButton) findViewById(R.id.tv_tab_menu);
        tvMediaButton = (AppCompatImageButton) findViewById(R.id.tv_tab_media);
        tvPlayButton = (AppCompatImageButton) findViewById(R.id.tv_tab_play);
        tvVideoButton = (AppCompatImageButton) findViewById(R.id.tv_tab_play_video);
        tvChartButton = (AppCompatImageButton) findViewById(R.id.tv_tab_chart);
        tvUserButton = (AppCompatImageButton) findViewById(R.id.tv_tab_user);
        tvInfoButton = (AppCompatImageButton) findViewById(R.id.tv_tab_info);
        // Buttons for absent tabs (index -1) are hidden. The info button has no tab and always
        // stays visible.
        tvMenuButton.setVisibility(menuTabIndex == -1 ? View.GONE : View.VISIBLE);
        tvMediaButton.setVisibility(mediaTabIndex == -1 ? View.GONE : View.VISIBLE);
        tvPlayButton.setVisibility(radioTabIndex == -1 ? View.GONE : View.VISIBLE);
        tvVideoButton.setVisibility(videoTabIndex == -1 ? View.GONE : View.VISIBLE);
        tvChartButton.setVisibility(chartTabIndex == -1 ? View.GONE : View.VISIBLE);
        tvUserButton.setVisibility(userTabIndex != -1 ? View.VISIBLE : View.GONE);
        tvMenuButton.setColorFilter(ContextCompat.getColor(this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
        tvMediaButton.setColorFilter(ContextCompat.getColor(this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
        tvPlayButton.setColorFilter(ContextCompat.getColor(this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
        tvVideoButton.setColorFilter(ContextCompat.getColor(this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
        tvChartButton.setColorFilter(ContextCompat.getColor(this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
        tvUserButton.setColorFilter(ContextCompat.getColor(this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
        // Every button starts light grey. Then either the menu button (for audio-channel layouts)
        // or the play button gets the bottom bar tint.
        tvInfoButton.setColorFilter(ContextCompat.getColor(this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
        (hasAudioChannelLayout().booleanValue() ? tvMenuButton : tvPlayButton)
                .setColorFilter(bottomBarTintColor, PorterDuff.Mode.SRC_IN);
        // Each click handler selects its tab, which selectTab posts to the main thread, and then
        // retints the buttons: the clicked one gets the bottom bar tint and the other six go light
        // grey.
        tvMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(menuTabIndex);
                tvMenuButton.setColorFilter(bottomBarTintColor, PorterDuff.Mode.SRC_IN);
                tvMediaButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvPlayButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvVideoButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvChartButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvUserButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvInfoButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
            }
        });
        tvMediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(mediaTabIndex);
                tvMediaButton.setColorFilter(bottomBarTintColor, PorterDuff.Mode.SRC_IN);
                tvMenuButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvPlayButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvVideoButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvChartButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvUserButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvInfoButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
            }
        });
        tvPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(radioTabIndex);
                tvPlayButton.setColorFilter(bottomBarTintColor, PorterDuff.Mode.SRC_IN);
                tvMenuButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvVideoButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvMediaButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvChartButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvUserButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvInfoButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
            }
        });
        tvVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(videoTabIndex);
                tvVideoButton.setColorFilter(bottomBarTintColor, PorterDuff.Mode.SRC_IN);
                tvPlayButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvMenuButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvMediaButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvChartButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvUserButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvInfoButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
            }
        });
        tvChartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(chartTabIndex);
                tvChartButton.setColorFilter(bottomBarTintColor, PorterDuff.Mode.SRC_IN);
                tvMenuButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvPlayButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvVideoButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvMediaButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvUserButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvInfoButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
            }
        });
        tvUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(userTabIndex);
                tvUserButton.setColorFilter(bottomBarTintColor, PorterDuff.Mode.SRC_IN);
                tvMenuButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvPlayButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvVideoButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvChartButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvMediaButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvInfoButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
            }
        });
        // Info is not a pager tab: the button opens InfoFragment in the overlay anchor through
        // showFragment.
        tvInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(InfoFragment.newInstance());
                tvInfoButton.setColorFilter(bottomBarTintColor, PorterDuff.Mode.SRC_IN);
                tvMenuButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvPlayButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvVideoButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvChartButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvMediaButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
                tvUserButton.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey),
                        PorterDuff.Mode.SRC_IN);
            }
        });
    }

    /**
     * Shown before the system prompt. Tapping OK requests POST_NOTIFICATIONS with
     * NOTIFICATION_PERMISSION_REQUEST, and the answer arrives in onRequestPermissionsResult.
     */
    private void showNotificationPermissionDialog() {
        new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.app_name)
                .setMessage(R.string.notification_permission_required)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"},
                                NOTIFICATION_PERMISSION_REQUEST);
                    }
                }).create().show();
    }

    /**
     * True only when both the site id and the cookie policy id string resources are non-empty. It
     * gates the consent prompt in onCreate, listener registration in onPostCreate, removal in
     * onDestroy, and the work in onConsentChanged.
     */
    public static boolean isGartetroEnabled() {
        boolean isEnabled;
        if (!RadioTelveniaApplication.getAppContext().getString(R.string.gartetro_site_id).equals("")
                && !RadioTelveniaApplication.getAppContext().getString(R.string.gartetro_cookie_policy_id).equals("")) {
            isEnabled = true;
        } else {
            isEnabled = false;
        }
        Log.d(TAG, "GartetroIsEnabled " + isEnabled + " "
                + RadioTelveniaApplication.getAppContext().getString(R.string.gartetro_site_id) + " "
                + RadioTelveniaApplication.getAppContext().getString(R.string.gartetro_cookie_policy_id));
        return isEnabled;
    }

    /**
     * Does nothing when the URL is null or empty; otherwise the answer arrives in bannerListener
     * or bannerErrorListener.
     */
    private void loadBanners() {
        String bannersUrl = RadioTelveniaApplication.getRadioResult().getBannersUrl();
        if (bannersUrl != null && !bannersUrl.equals("")) {
            Log.d(TAG, "volleyGetBannerList GetUrl " + bannersUrl);
            RadioTelveniaApplication.fetchJson(bannersUrl, bannerListener, bannerErrorListener);
        }
    }

    /**
     * Nothing happens while the radio page is in video mode.
     */
    private void showPlayBar() {
        if (isVideoModeEnabled()) {
            return;
        }
        // While the bar slides in, the meter is pushed down by its own height, and it returns to 0
        // when the slide ends.
        playBarLayout.animate().translationY(0.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                meterLayout.animate().translationY(0.0F);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                meterLayout.animate().translationY(meterLayout.getHeight());
                playBarLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * True only when both configured string resources are non-empty.
     */
    public static boolean isSalesforceEnabled() {
        boolean isEnabled;
        if (!RadioTelveniaApplication.getAppContext().getString(R.string.salesforce_mc_application_id).equals("")
                && !RadioTelveniaApplication.getAppContext().getString(R.string.salesforce_mc_access_token).equals("")) {
            isEnabled = true;
        } else {
            isEnabled = false;
        }
        Log.d(TAG, "SalesForceIsEnabled " + isEnabled + " "
                + RadioTelveniaApplication.getAppContext().getString(R.string.salesforce_mc_application_id) + " "
                + RadioTelveniaApplication.getAppContext().getString(R.string.salesforce_mc_access_token));
        return isEnabled;
    }

    /**
     * Fullscreen is handled first: back leaves fullscreen on the video tab in kisskiss builds, or
     * on the radio tab otherwise, and does nothing else.
     */
    private void handleBackNavigation() {
        if (playerController.isFullscreen()) {
            PlayFragment playFragment = (PlayFragment) getFragmentAt(
                    isKissKissVersion().booleanValue() ? videoTabIndex : radioTabIndex);
            if (playFragment != null) {
                playFragment.exitFullScreen();
            }
        } else {
            // There are two cases. With the pager showing, back pops within the current tab's
            // child stack; with the overlay showing, it pops the activity's own stack.
            int visibility = viewPager.getVisibility();
            int anchorId = R.id.planning_wrapper_anchor;
            FragmentManager fragmentManager;
            if (visibility != View.GONE) {
                int currentItem = viewPager.getCurrentItem();
                int menuIndex = menuTabIndex;
                // Tabs without a child stack (radio, video, user, last songs, favorites, contacts)
                // go straight to the start tab. The one exception is TV in podcast mode, where
                // back first reopens the podcast list.
                if (currentItem != menuIndex && currentItem != mediaTabIndex && currentItem != chartTabIndex
                        && currentItem != podcastTabIndex && currentItem != planningTabIndex) {
                    if (PlayFragment.isPodcastMode() && isTvDevice()) {
                        PlayFragment playFragment = (PlayFragment) getFragmentAt(radioTabIndex);
                        if (playFragment != null) {
                            playFragment.openPodcastList();
                            return;
                        }
                    }
                    goToStartTab();
                    return;
                }
                // anchorId starts as the planning anchor, so the planning tab keeps that value.
                if (currentItem == menuIndex) {
                    anchorId = R.id.menu_wrapper_anchor;
                } else if (currentItem == mediaTabIndex) {
                    anchorId = R.id.media_wrapper_anchor;
                } else if (currentItem == chartTabIndex) {
                    anchorId = R.id.chart_wrapper_anchor;
                } else if (currentItem == podcastTabIndex) {
                    anchorId = R.id.podcast_wrapper_anchor;
                } else if (currentItem != planningTabIndex) {
                    anchorId = -1;
                }
                Fragment fragment = getCurrentFragment().getChildFragmentManager().findFragmentById(anchorId);
                // Back moves to the start tab in two cases. One is a wrapper's root page: the
                // player, media, or the chart list outside kisskiss, podcast categories in podcast
                // builds, or the planning list in layout 6. The other is a child stack with one
                // entry or fewer.
                if (fragment instanceof DefaultPlayerFragment || fragment instanceof MediaFragment
                        || fragment instanceof ChartListFragment && !isKissKissVersion()
                        || fragment instanceof PodcastCategoryFragment && isPodcastVersion()
                        || fragment instanceof PlanningListFragment && isLayout6Version()
                        || getCurrentFragment().getChildFragmentManager().getBackStackEntryCount() <= 1) {
                    goToStartTab();
                    return;
                }
                // A page tagged web_radio is popped here and then popped once more by the common
                // pop at the end.
                if (fragment.getTag().equals("web_radio")) {
                    getCurrentFragment().getChildFragmentManager().popBackStackImmediate();
                }
                fragmentManager = getCurrentFragment().getChildFragmentManager();
            } else {
                // In the overlay case, with one entry or fewer the overlay is closed instead of
                // popped: the pager comes back with its title, and the play bar is hidden again
                // when the current page is a PlayFragment.
                fragmentManager = getSupportFragmentManager();
                if (fragmentManager.getBackStackEntryCount() <= 1) {
                    viewPager.setVisibility(View.VISIBLE);
                    mainAnchorLayout.setVisibility(View.GONE);
                    updateTabTitle(viewPager.getCurrentItem());
                    backButton.setVisibility(View.GONE);
                    if (viewPager.getCurrentItem() == menuTabIndex) {
                        Fragment fragment = getCurrentFragment().getChildFragmentManager()
                                .findFragmentById(R.id.menu_wrapper_anchor);
                        if (fragment != null) {
                            boolean isDefaultPlayer = fragment instanceof DefaultPlayerFragment;
                        }
                    } else if (viewPager.getCurrentItem() == mediaTabIndex) {
                        Fragment fragment = getCurrentFragment().getChildFragmentManager()
                                .findFragmentById(R.id.media_wrapper_anchor);
                        if (fragment != null) {
                            boolean isMedia = fragment instanceof MediaFragment;
                        }
                    } else if (viewPager.getCurrentItem() == chartTabIndex) {
                        Fragment fragment = getCurrentFragment().getChildFragmentManager()
                                .findFragmentById(R.id.chart_wrapper_anchor);
                        if (fragment != null) {
                            boolean isChartList = fragment instanceof ChartListFragment;
                        }
                    } else if (viewPager.getCurrentItem() == podcastTabIndex) {
                        Fragment fragment = getCurrentFragment().getChildFragmentManager()
                                .findFragmentById(R.id.podcast_wrapper_anchor);
                        if (fragment != null) {
                            boolean isPodcastCategory = fragment instanceof PodcastCategoryFragment;
                        }
                    } else if (viewPager.getCurrentItem() == planningTabIndex) {
                        Fragment fragment = getCurrentFragment().getChildFragmentManager()
                                .findFragmentById(R.id.planning_wrapper_anchor);
                        if (fragment != null) {
                            boolean isPlanningList = fragment instanceof PlanningListFragment;
                        }
                    }
                    if (getCurrentFragment() instanceof PlayFragment) {
                        hidePlayBar();
                    }
                    return;
                }
            }
            // Pops one entry from whichever manager was chosen above.
            fragmentManager.popBackStackImmediate();
        }
    }

    /**
     * Back from any other tab first goes to startTabIndex; back on the start tab itself goes to
     * exitOrGoHome().
     */
    private void goToStartTab() {
        int currentItem = viewPager.getCurrentItem();
        int startTab = startTabIndex;
        if (currentItem != startTab) {
            viewPager.setCurrentItem(startTab);
            backButton.setVisibility(View.GONE);
        } else {
            exitOrGoHome();
        }
    }

    private void initBannersOrAds() {
        String bannersUrl = RadioTelveniaApplication.getRadioResult().getBannersUrl();
        // The banner height is 0.15625 of the dpToPx value of the smallest screen width. Example:
        // a dpToPx result of 1080 gives 168.75, which the int cast makes 168 px.
        bannerHeight = (int) (ImageUtils.dpToPx(getResources().getConfiguration().smallestScreenWidthDp)
                * 0.15625);
        // When a banner URL is configured, banners are tried first; AdMob is used directly only
        // when no URL is configured.
        if (bannersUrl != null && !bannersUrl.equals("")) {
            loadBanners();
        } else {
            initAdMob();
        }
    }

    private void requestNotificationPermissionIfNeeded() {
        // Only on non-TV devices at API 33 or higher that have not yet granted the permission.
        if (!isTvDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(appContext, "android.permission.POST_NOTIFICATIONS")
                != PackageManager.PERMISSION_GRANTED) {
            // Whatever the rationale check returns, the explanatory dialog is shown next.
            shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS");
            showNotificationPermissionDialog();
        }
    }

    private void exitOrGoHome() {
        // A channel state other than 0 or 3, or MyBass.paused, leads to the exit dialog. With
        // state 0 or 3 and no pause, the home screen is opened and the activity keeps running.
        int channelState = BASS.BASS_ChannelIsActive(PlayFragment.getBassChannel());
        if (channelState != 0 && channelState != 3 || MyBass.paused) {
            showExitDialog();
        } else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
        }
    }

    private void showExitDialog() {
        // Nothing is shown while the activity is finishing. OK finishes the activity, Cancel
        // closes the dialog, and the neutral button opens the home screen.
        if (!isFinishing()) {
            new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.exit_dialog_msg)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RadioTelveniaApplication.logEvent("APP_exit");
                            finish();
                        }
                    }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).setNeutralButton(R.string.exit_dialog_background_msg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RadioTelveniaApplication.logEvent("APP_background");
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startActivity(startMain);
                        }
                    }).create().show();
        }
    }

    /**
     * Derives the build type from which views RadioResult provides. It returns an empty string
     * while RadioResult is null, so every isXxxVersion() is false at that point.
     */
    public static String getAppVersionType() {
        RadioResult result = RadioTelveniaApplication.getRadioResult();
        String type;
        if (result != null) {
            Boolean mediaTab = Boolean.FALSE;
            Boolean menuTab;
            // menuTab is set when any menu view exists: last songs, planning, news (ignored on
            // TV), podcast, podcast video or HTML. mediaTab still holds FALSE here and supplies
            // the FALSE value for both menuTab and chartTab.
            if (result.getLastSongsMenuView() == null && result.getPlanningView() == null
                    && (result.getNewsView() == null || isTvDevice()) && result.getPodcastView() == null
                    && result.getPodcastVideoView() == null && result.getHtmlView() == null) {
                menuTab = mediaTab;
            } else {
                menuTab = Boolean.TRUE;
            }
            Boolean chartTab;
            if (result.getChartView() != null) {
                chartTab = Boolean.TRUE;
            } else {
                chartTab = mediaTab;
            }
            // The media tab exists only on non-TV devices.
            if (result.getMediaTabView() != null && !isTvDevice()) {
                mediaTab = Boolean.TRUE;
            }
            Log.d(TAG, "getAppVersionType tabs: menuTab " + menuTab + ", chartTab " + chartTab + ", mediaTab " + mediaTab);
            // On non-TV devices the type is kisskiss whatever the flags say. The branches below
            // run only on TV, where the layout-6 test's own !isTvDevice() is false, so TV builds
            // are classified by the three flags alone. Example: a TV build with a chart view and
            // no menu views gives menu_chart.
            if (!isTvDevice()) {
                type = KISSKISS_TYPE;
            } else if (RadioTelveniaApplication.getRadioResult().getBaseTheme().layoutType.intValue() == 6 && !isTvDevice()) {
                type = LAYOUT6_TYPE;
            } else if (menuTab && chartTab && mediaTab) {
                type = PRO_TYPE;
            } else if (menuTab && chartTab && !mediaTab) {
                type = MENU_3ND_CHART_TYPE;
            } else if (!menuTab && chartTab && !mediaTab) {
                type = MENU_CHART_TYPE;
            } else if (menuTab && !chartTab && !mediaTab) {
                type = MENU_TYPE;
            } else if (!menuTab && !chartTab && mediaTab) {
                type = MEDIA_TYPE;
            } else if (menuTab && !chartTab && mediaTab) {
                type = MENU_3ND_MEDIA_TYPE;
            } else if (!menuTab && chartTab && mediaTab) {
                type = CHART_3ND_MEDIA_TYPE;
            } else {
                // All three flags false on TV gives basic, which has only the radio and user tabs.
                type = BASIC_TYPE;
            }
            Log.d(TAG, "getAppVersionType " + type);
        } else {
            type = "";
        }
        return type;
    }

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * In kisskiss builds only the user tab has an icon (the heart); every other tab gets -1, which
     * setupTabs reads as no icon.
     */
    private int getTabIcon(int tabId) {
        boolean kissKiss = isKissKissVersion();
        if (kissKiss) {
            if (tabId == userTabIndex) {
                return R.drawable.ic_ms_heart;
            }
            return -1;
        }
        if (tabId == menuTabIndex) {
            int layoutType = radioResult.getBaseTheme().layoutType;
            // For layout type 0, menuContent is a bit set of the menu views: 1 last songs with a
            // non-empty URL, 2 planning, 4 news, 8 podcast, 16 podcast video. A single view picks
            // its own icon, while any mix, or a layout type other than 0, gives the menu icon.
            // Example: planning plus news gives 6, which returns ic_ms_menu.
            int menuContent = 0;
            if (layoutType == 0) {
                if (radioResult.getLastSongsMenuView() != null
                        && !RadioTelveniaApplication.getRadioResult().getLastSongsMenuView().url.equals("")) {
                    menuContent = 1;
                }
                if (radioResult.getPlanningView() != null) {
                    menuContent |= 2;
                }
                if (radioResult.getNewsView() != null) {
                    menuContent |= 4;
                }
                if (radioResult.getPodcastView() != null) {
                    menuContent |= 8;
                }
                if (radioResult.getPodcastVideoView() != null) {
                    menuContent |= 0x10;
                }
            }
            if (menuContent == 1) {
                return R.drawable.ic_ms_timer;
            }
            if (menuContent == 2) {
                return R.drawable.ic_ms_calendar;
            }
            if (menuContent == 4) {
                return R.drawable.ic_ms_globe;
            }
            // menuContent 8 (podcast only) falls through to the headphone icon at the end, the
            // same icon the podcast tab gets.
            if (menuContent != 8) {
                return menuContent != 16 ? R.drawable.ic_ms_menu : R.drawable.ic_ms_video_podcast;
            }
        } else if (tabId != podcastTabIndex) {
            if (tabId == mediaTabIndex) {
                return R.drawable.ic_photo_filter;
            }
            if (tabId == radioTabIndex) {
                return R.drawable.ic_play_circle_outline_white_24dp;
            }
            if (tabId == videoTabIndex) {
                return R.drawable.ic_channel_chooser;
            }
            if (tabId == chartTabIndex) {
                return R.drawable.ic_chart_24dp;
            }
            if (tabId == lastSongsTabIndex) {
                return R.drawable.ic_ms_timer;
            }
            if (tabId == planningTabIndex) {
                return R.drawable.ic_ms_calendar;
            }
            if (tabId == favoritesTabIndex) {
                return R.drawable.ic_ms_heart;
            }
            // Contacts and user share the account icon. An index that matches no tab throws
            // IllegalArgumentException.
            if (tabId != contactsTabIndex && tabId != userTabIndex) {
                throw new IllegalArgumentException("No icon id for the given tab id");
            }
            return R.drawable.ic_account_circle_white_24dp;
        }
        return R.drawable.ic_headphone;
    }

    /**
     * Kisskiss builds use their own short labels and a single space for tabs they lack; other
     * builds use the *_name strings. The user tab is labelled favorites in kisskiss and contacts
     * elsewhere.
     */
    private String getTabTitle(int tabId) {
        boolean kissKiss = isKissKissVersion();
        String title;
        if (kissKiss) {
            if (tabId == menuTabIndex) {
                title = getString(R.string.tab_menu);
            } else if (tabId == podcastTabIndex) {
                title = getString(R.string.tab_podcast);
            } else if (tabId == mediaTabIndex) {
                title = getString(R.string.tab_social);
            } else if (tabId == radioTabIndex) {
                title = getString(R.string.tab_radio);
            } else if (tabId == videoTabIndex) {
                title = getString(R.string.tab_tv);
            } else if (tabId == chartTabIndex) {
                title = getString(R.string.tab_chart);
            } else if (tabId == planningTabIndex) {
                title = getString(R.string.tab_planning);
            } else if (tabId == userTabIndex) {
                title = getString(R.string.tab_favorites);
            } else {
                return " ";
            }
        } else if (tabId == menuTabIndex) {
            title = getString(R.string.tab_menu_name);
        } else if (tabId == podcastTabIndex) {
            title = getString(R.string.tab_podcast_name);
        } else if (tabId == mediaTabIndex) {
            title = getString(R.string.media_photo);
        } else if (tabId == radioTabIndex) {
            title = getString(R.string.tab_live_name);
        } else if (tabId == videoTabIndex) {
            title = getString(R.string.tab_tv);
        } else if (tabId == chartTabIndex) {
            title = getString(R.string.tab_chart_name_2);
        } else if (tabId == lastSongsTabIndex) {
            title = getString(R.string.tab_lastsongs_name);
        } else if (tabId == planningTabIndex) {
            title = getString(R.string.tab_planning_name);
        } else if (tabId != favoritesTabIndex) {
            if (tabId != contactsTabIndex && tabId != userTabIndex) {
                return " ";
            }
            title = getString(R.string.tab_contacts_name);
        } else {
            title = getString(R.string.tab_favorites_name);
        }
        // Upper-cased using the default locale; the single-space result for unknown tabs returns
        // earlier and is left as it is.
        return title.toUpperCase();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void initAdMob() {
        // Runs only when no strip banners were loaded and a Google ad id is configured.
        if (!hasBanners("initAdMob") && isAdMobEnabled()) {
            // Tablets are locked to portrait once an ad strip is used, as they are in
            // startBannerTurnover().
            if (isTablet()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // The initialization callback is empty, and the ad request below does not wait for it.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(@NonNull InitializationStatus status) {}
            });
            (adView = (AdView) findViewById(R.id.adView)).setVisibility(View.VISIBLE);
            // The channel's ad unit id can be set only once; a later run keeps it.
            if (adView.getAdUnitId() == null) {
                adView.setAdUnitId(RadioTelveniaApplication.getRadioResult().getGoogleAdId());
            }
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    Log.d(TAG, "initAdMob onAdFailedToLoad ");
                    adView.setVisibility(View.GONE);
                    adLoaded = Boolean.FALSE;
                    // On phones the player logo follows the ad slot: resizeLogoForBanner(0) when no ad is
                    // shown, and resetLogoSize() once one is.
                    if (!isTablet() && !isTvDevice()) {
                        PlayFragment playFragment = (PlayFragment) getFragmentAt(radioTabIndex);
                        if (playFragment != null) {
                            playFragment.resizeLogoForBanner(0);
                        }
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d(TAG, "initAdMob onAdLoaded");
                    adView.setVisibility(View.VISIBLE);
                    adLoaded = Boolean.TRUE;
                    if (!isTablet() && !isTvDevice()) {
                        PlayFragment playFragment = (PlayFragment) getFragmentAt(radioTabIndex);
                        if (playFragment != null) {
                            playFragment.resetLogoSize();
                        }
                    }
                }
            });
            // Requests one banner ad; onAdLoaded and onAdFailedToLoad then set adLoaded, which
            // isAdLoaded() reports.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Every colour goes through Color.parseColor, which throws IllegalArgumentException on a
     * malformed string. This runs in onCreate before any view is coloured.
     */
    private void applyTheme() {
        RadioTheme appTheme = radioResult.getBaseTheme();
        // darkHeaderColor is the header colour passed through darkenColor with factor 0.8;
        // onCreate uses it as the status bar colour.
        darkHeaderColor = ImageUtils.darkenColor(headerBackgroundColor = Color.parseColor(appTheme.headerBackgroundColor), 0.8F);
        headerTextColor = Color.parseColor(appTheme.headerTextColor);
        listTextColor1 = Color.parseColor(appTheme.listViewTextColor1);
        listTextColor2 = Color.parseColor(appTheme.listViewTextColor2);
        listTextColor3 = Color.parseColor(appTheme.listViewTextColor3);
        bottomBarBackgroundColor = Color.parseColor(appTheme.bottomBarBackgroundColor);
        bottomBarTintColor = Color.parseColor(appTheme.bottomBarTintColor);
        playerBackgroundColor = Color.parseColor(appTheme.playerBackgroundColor);
        playerTintColor = Color.parseColor(appTheme.playerTintColor);
        meterBackgroundColor = Color.parseColor(appTheme.meterBackgroundColor);
        meterColor = Color.parseColor(appTheme.meterColor);
        // Three shades are derived from the segmented control colour, using factors 0.75, 1.25 and
        // 2.25.
        segmentedControlDarkColor = ImageUtils.darkenColor(segmentedControlColor = Color.parseColor(appTheme.segmentedControlColor), 0.75F);
        segmentedControlLightColor = ImageUtils.darkenColor(segmentedControlColor, 1.25F);
        segmentedControlLighterColor = ImageUtils.darkenColor(segmentedControlColor, 2.25F);
        segmentedControlTextColor = Color.parseColor(appTheme.segmentedControlTextColor);
        // A statusBarStyle of light, in any letter case, passes true and so clears the
        // light-status-bar flag; any other value sets the flag.
        setStatusBarLightMode(this, appTheme.statusBarStyle.toLowerCase().equals("light"));
        settingsDarkColor = ImageUtils.darkenColor(settingsTintColor = Color.parseColor(appTheme.settingsTintColor), 2.0F);
        // A theme value of #000000 leaves socialMonoColor at whatever value it held before.
        if (!appTheme.socialMonoColor.equals("#000000")) {
            socialMonoColor = Color.parseColor(appTheme.socialMonoColor);
        }
        // Separates the rows of list dialogs such as the channel chooser.
        dialogDividerColor = segmentedControlLightColor;
    }

    /**
     * The session is static and created only once; later onCreate calls reuse it.
     */
    private void initMediaSession() {
        if (mediaSession == null) {
            (mediaSession = new MediaSessionCompat(this, getPackageName())).setCallback(new MediaSessionCallback());
            mediaSession.setFlags(3);
            mediaSession.setActive(true);
        }
    }

    /**
     * Used on TV only. The one-element array lets the anonymous Runnable replace the Calendar on
     * each tick.
     */
    private void startClock() {
        Calendar[] now = new Calendar[1];
        Typeface clockType = Typeface.createFromAsset(getAssets(), DIGITAL_CLOCK_FONT_PATH);
        TextView clock = (TextView) findViewById(R.id.tv_clock);
        clock.setVisibility(View.VISIBLE);
        // When the header and the segmented control share a colour, the header text colour is
        // used; otherwise segmentedControlLighterColor is used.
        clock.setTextColor(headerBackgroundColor == segmentedControlColor ? headerTextColor : segmentedControlLighterColor);
        clock.setTypeface(clockType);
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                now[0] = Calendar.getInstance();
                String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(now[0].getTime());
                clock.setText(time);
                // The Runnable reposts itself every second for the rest of the activity's life,
                // and nothing removes it.
                handler.postDelayed(this, 1000L);
            }
        });
    }

    public static Boolean isFeatureDisabled() {
        return Boolean.FALSE;
    }

    public static Boolean isBasicVersion() {
        return getAppVersionType().equals(BASIC_TYPE);
    }

    public static Boolean isChart3ndMediaVersion() {
        return getAppVersionType().equals(CHART_3ND_MEDIA_TYPE);
    }

    public static Boolean isMenuChartVersion() {
        return getAppVersionType().equals(MENU_CHART_TYPE);
    }

    /**
     * Layout types 1, 2, 3 and 5 count as audio-channel layouts. On non-TV devices they open on
     * the menu tab, and they show the station name as the menu title.
     */
    public static Boolean hasAudioChannelLayout() {
        int layoutType = RadioTelveniaApplication.getRadioResult().getBaseTheme().layoutType;
        if (layoutType != 1 && layoutType != 2 && layoutType != 3 && layoutType != 5) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    public static Boolean isEnabled() {
        return Boolean.TRUE;
    }

    public static Boolean isKissKissVersion() {
        return getAppVersionType().equals(KISSKISS_TYPE);
    }

    public static Boolean isKissKissPrefixVersion() {
        return getAppVersionType().equals(KISSKISS_PREFIX_TYPE);
    }

    /**
     * The kisskiss types have a video tab beside the radio tab, each a PlayFragment with its own
     * channel list (audio live on the radio tab, video live on the video tab).
     */
    public static Boolean isMultiChannelVersion() {
        return isKissKissVersion() || isKissKissPrefixVersion();
    }

    /**
     * The kisskiss station's live channels are web radios.
     */
    public static Boolean isWebRadioVersion() {
        return isKissKissVersion();
    }

    /**
     * Like isFeatureDisabled(), fixed for this build: category lists are not forced into a grid.
     */
    public static Boolean isGridForced() {
        return Boolean.FALSE;
    }

    public static Boolean isLayout6Version() {
        return getAppVersionType().equals(LAYOUT6_TYPE);
    }

    public static Boolean isMediaVersion() {
        return getAppVersionType().equals(MEDIA_TYPE);
    }

    public static Boolean isMenu3ndChartVersion() {
        return getAppVersionType().equals(MENU_3ND_CHART_TYPE);
    }

    /**
     * A phone has neither the isH600dp nor the isTablet resource flag set; a resource that cannot
     * be found counts as not a phone.
     */
    @Override
    public Boolean isPhone() {
        try {
            return !getResources().getBoolean(R.bool.isH600dp)
                    && !getResources().getBoolean(R.bool.isTablet);
        } catch (Resources.NotFoundException e) {
            return Boolean.FALSE;
        }
    }

    @Override
    public Boolean isPaused() {
        return paused;
    }

    @Override
    public Boolean isH600dp() {
        try {
            return getResources().getBoolean(R.bool.isH600dp);
        } catch (Resources.NotFoundException e) {
            return Boolean.FALSE;
        }
    }

    /**
     * Unlike isPhone and isH600dp, this one lets Resources.NotFoundException propagate.
     */
    @Override
    public Boolean isTablet() {
        return getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Ignores null links, the literal text null, and empty links. A link that no activity can
     * handle opens in WebViewFragment in the overlay instead.
     */
    @Override
    public void openLink(String link) {
        if (link != null && !link.equals("null") && !link.equals("")) {
            PlayVideoActivity.setWasPlaying(Boolean.FALSE);
            try {
                Uri uri = Uri.parse(link);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, e.toString());
                showFragment(WebViewFragment.newInstance(link));
            }
        }
    }

    @Override
    public Boolean isSleepTimerEnabled() {
        Boolean defaultValue = defaultFalse;
        // Defaults to FALSE when the key has never been stored.
        return preferences.getBoolean(getString(R.string.sp_key_settings_sleeptime), defaultValue);
    }

    /**
     * The caller argument is not used; the answer depends only on the banners list.
     */
    @Override
    public Boolean hasBanners(String caller) {
        List<RadioBanner> list = banners;
        return list != null && !list.isEmpty();
    }

    /**
     * Pages are looked up by the tag format FragmentPagerAdapter gives them, so a page not yet
     * created returns null. Because onCreate sets the offscreen page limit, the pager keeps every
     * page once it has been laid out.
     */
    @Override
    public Fragment getFragmentAt(int index) {
        return getSupportFragmentManager().findFragmentByTag("android:switcher:2131362711:" + index);
    }

    /**
     * Only D-pad center does anything: it shows or hides the radio page's player controls.
     */
    public void handleTvKey(int keyCode) {
        PlayFragment playFragment = (PlayFragment) getFragmentAt(radioTabIndex);
        if (playFragment == null) {
            return;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (playFragment.areControlsShown()) {
                playFragment.hideControls();
            } else {
                playFragment.showControls();
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    /**
     * getItemPosition returns POSITION_NONE, so this rebuilds every page. The tabs are then
     * restyled, because the tab layout recreates them from the adapter.
     */
    @Override
    public void refreshTabs() {
        PagerAdapter adapter = viewPager.getAdapter();
        Objects.requireNonNull(adapter);
        adapter.notifyDataSetChanged();
        setupTabs(viewPager.getCurrentItem());
    }

    /**
     * Only raises the flag; the meter thread sees it at its next 500 ms boundary and then zeroes
     * both bars.
     */
    @Override
    public void stopMeter() {
        stopRequested = Boolean.TRUE;
    }

    @Override
    public Boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * Skipped when song.success is explicitly FALSE or the artist is the literal text Podcast; a
     * null success still opens the details.
     */
    @Override
    public void showSongDetails(Song song, Boolean isSuccess) {
        Boolean success = song.success;
        if (success != null && !success || song.artist.equals("Podcast")) {
            return;
        }
        showFragment(SongDetailsFragment.newInstance(song, isSuccess));
    }

    @Override
    public ExternalAppLauncher getPlayerController() {
        return playerController;
    }

    /**
     * The icon update is posted to the main thread, so callers on any thread may use this method.
     * Example: with maxVolume 15, currentVolume 7 picks ic_volume_1, 0 picks ic_volume_0, and 15
     * or more picks ic_volume_3.
     */
    public void updateVolumeIcons() {
        Runnable update = new Runnable() {
            @Override
            public void run() {
                if (currentVolume.intValue() <= 0) {
                    Log.d(TAG, "sCurVolume 4 " + currentVolume);
                    volumeButton.setImageResource(R.drawable.ic_volume_0_24dp);
                } else if (currentVolume.intValue() >= maxVolume.intValue()) {
                    volumeButton.setImageResource(R.drawable.ic_volume_3_24dp);
                } else {
                    volumeButton.setImageResource(R.drawable.ic_volume_1_24dp);
                }
                // The radio page's own volume button gets the same icon whenever it is present in
                // the current layout.
                AppCompatImageButton playVolumeButton = (AppCompatImageButton) findViewById(R.id.play_volume_button);
                if (playVolumeButton != null) {
                    if (currentVolume.intValue() <= 0) {
                        playVolumeButton.setImageResource(R.drawable.ic_volume_0_24dp);
                    } else if (currentVolume.intValue() >= maxVolume.intValue()) {
                        playVolumeButton.setImageResource(R.drawable.ic_volume_3_24dp);
                    } else {
                        playVolumeButton.setImageResource(R.drawable.ic_volume_1_24dp);
                    }
                }
                // Refreshes MyBass's notification whenever a MyBass instance exists.
                MyBass bass = MyBass.instance;
                if (bass != null) {
                    bass.showNotification();
                }
            }
        };
        new Handler(getMainLooper()).post(update);
    }

    /**
     * Fragments shown this way are not put on the back stack.
     */
    @Override
    public void showFragment(Fragment fragment) {
        addFragment(fragment, Boolean.FALSE);
    }

    /**
     * Closes the overlay by changing visibility only; its fragment stays attached until the next
     * addFragment call removes it.
     */
    public void showMainPager() {
        View pager = viewPager;
        if (pager != null && pager.getVisibility() == View.GONE) {
            viewPager.setVisibility(View.VISIBLE);
            mainAnchorLayout.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * Opening the overlay from the pager first removes any fragment left in the anchor, then hides
     * the pager.
     */
    @Override
    public void addFragment(Fragment fragment, Boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment mainFragment = fragmentManager.findFragmentById(R.id.main_anchor_point);
        if (mainAnchorLayout.getVisibility() != View.VISIBLE) {
            if (mainFragment != null) {
                fragmentManager.beginTransaction().remove(mainFragment).commit();
            }
            viewPager.setVisibility(View.GONE);
            mainAnchorLayout.setVisibility(View.VISIBLE);
        } else if (mainFragment != null && mainFragment.getClass().equals(fragment.getClass())) {
            return;
        }
        // The simple class name serves as both the fragment tag and the back-stack name.
        String fragmentTag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_bottom)
                .replace(R.id.main_anchor_point, fragment, fragmentTag);
        if (addToBackStack) {
            transaction.addToBackStack(fragmentTag);
        }
        transaction.commit();
        // Every overlay also brings up the play bar, unless the radio page is in video mode.
        showPlayBar();
    }

    /**
     * A content type containing audio stops MyBass, which needs MyBass.instance to be set. Any
     * other type stops the radio page's player and clears PlayVideoActivity's playing flag.
     */
    @Override
    public void onContentTypeSelected(String contentType) {
        if (contentType.contains("audio")) {
            MyBass.instance.stop();
        } else {
            PlayFragment playFragment = (PlayFragment) getInstance().getFragmentAt(radioTabIndex);
            if (playFragment != null) {
                playFragment.stopPlayer();
                PlayVideoActivity.setWasPlaying(Boolean.FALSE);
            }
        }
    }

    /**
     * Works in two steps. Without overlay permission, the system settings screen opens with
     * OVERLAY_SETTINGS_REQUEST, handled in onActivityResult. With it, SYSTEM_ALERT_WINDOW is
     * requested at runtime if it is not yet granted.
     */
    public void checkOverlayPermission() {
        Log.d(TAG, "checkSelfPermission SYSTEM_ALERT_WINDOW 1");
        Log.d(TAG, "checkSelfPermission SYSTEM_ALERT_WINDOW 2");
        if (!Settings.canDrawOverlays(this)) {
            Log.d(TAG, "checkSelfPermission SYSTEM_ALERT_WINDOW 3");
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), OVERLAY_SETTINGS_REQUEST);
        } else if (checkSelfPermission("android.permission.SYSTEM_ALERT_WINDOW") != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "checkSelfPermission SYSTEM_ALERT_WINDOW 8");
            requestPermissions(new String[]{"android.permission.SYSTEM_ALERT_WINDOW"}, OVERLAY_PERMISSION_REQUEST);
        }
    }

    // Rotates the configured banners, each shown for its own timer or the default timeout
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void startBannerTurnover() {
        // With no banners, or on a TV device, nothing is shown.
        if (!hasBanners("startBannerTurnover")) {
            return;
        }
        if (isTvDevice()) {
            return;
        }
        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        AppCompatImageView bannerView = (AppCompatImageView) findViewById(R.id.banner_imageview);
        // This is reached only on non-TV devices, so FIT_CENTER applies to tablets.
        if (isTvDevice() || isTablet()) {
            bannerView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // bannerLink is read at tap time. Links containing "in_app=true" open in the in-app web
        // view; others go through openLink(), which opens nothing while no image has loaded.
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioTelveniaApplication.logEvent("BANNER_open_link");
                if (bannerLink != null && bannerLink.contains("in_app=true")) {
                    showFragment(WebViewFragment.newInstanceWithTitle(bannerLink, ""));
                } else {
                    openLink(bannerLink);
                }
            }
        });
        // The height comes from bannerHeight, which initBannersOrAds() computed.
        bannerView.getLayoutParams().height = bannerHeight;
        // One Target serves every load. A failed load changes nothing, so the previous image and
        // its link stay on screen.
        Target target = new Target() {
            @Override
            public void onBitmapFailed(Drawable drawable) {}

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                bannerView.setImageBitmap(bitmap);
                // The link is swapped only once the new image is in place, so a tap opens the link
                // of the banner actually on screen.
                bannerLink = pendingBannerLink;
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {}
        };
        // Shows the strip and, on phones, restores the player logo size, as onAdLoaded does for
        // AdMob.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerView.setVisibility(View.VISIBLE);
                if (!isTablet() && !isTvDevice()) {
                    PlayFragment playFragment = (PlayFragment) getFragmentAt(radioTabIndex);
                    if (playFragment != null) {
                        playFragment.resetLogoSize();
                    }
                }
            }
        });
        Integer defaultBannerTimeout = RadioTelveniaApplication.getRadioResult().getDefaultBannerTimeout();
        Runnable rotation = new Runnable() {
            @Override
            public void run() {
                // If a rotation thread already holds the lock, this new thread ends at once, so
                // repeated calls never run two rotations.
                if (bannerLock.tryLock()) {
                    try {
                        rotate:
                        while (true) {
                            int i = 0;
                            do {
                                // Copied into an effectively final local so the UI Runnable can
                                // capture it.
                                int currentIndex = i;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pendingBannerLink = banners.get(currentIndex).link;
                                        Picasso.with(MainActivity.this)
                                                .load(banners.get(currentIndex).imageUrl)
                                                .into(target);
                                    }
                                });
                                try {
                                    Thread.sleep((banners.get(i).timer.intValue() == 0 ? defaultBannerTimeout
                                            : banners.get(i).timer).intValue() * 1000);
                                } catch (InterruptedException e) {
                                    Log.e(TAG, e.toString());
                                }
                                i++;
                                // A single banner is loaded once and left on screen; the thread
                                // then releases the lock and ends.
                                if (banners.size() <= 1) {
                                    break rotate;
                                }
                            } while (i < banners.size());
                        }
                    } finally {
                        bannerLock.unlock();
                    }
                }
            }
        };
        new Thread(rotation).start();
    }

    /**
     * Null until the pager has set a primary page.
     */
    @Override
    public Fragment getCurrentFragment() {
        return ((SectionsPagerAdapter) sectionsAdapter).getCurrentFragment();
    }

    /**
     * A stored preference wins; otherwise the default is FALSE when AdsUtils reports VAST enabled
     * and TRUE when it does not.
     */
    @Override
    public Boolean isAutoplayEnabled() {
        Boolean defaultValue = defaultTrue;
        Boolean autoplayDefault = AdsUtils.isVastEnabled() ? Boolean.FALSE : defaultValue;
        return preferences.getBoolean(getString(R.string.sp_key_settings_autoplay), autoplayDefault);
    }

    /**
     * Logs only when the fb_login_protocol_scheme string is non-empty. The logger is created on
     * first use with facebook_app_id, and each event name is prefixed with "Android - ".
     */
    @Override
    public void logFacebookEvent(String source) {
        if (!getString(R.string.fb_login_protocol_scheme).equals("")) {
            if (facebookLogger == null) {
                facebookLogger = AppEventsLogger.newLogger(this, getString(R.string.facebook_app_id));
            }
            facebookLogger.logEvent("Android - " + source);
        }
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Defaults to TRUE; startMeter() returns at once when this is FALSE.
     */
    @Override
    public Boolean isMeterEnabled() {
        return preferences.getBoolean(getString(R.string.sp_key_settings_meter), defaultMeterEnabled);
    }

    @Override
    public MainActivity getMainActivity() {
        return instance;
    }

    @Override
    public String getSleepTimeValue() {
        return preferences.getString(getString(R.string.sp_key_settings_sleeptime_value), null);
    }

    /**
     * In layout 6, favorites is a pager page; other builds look it up by FavoriteListFragment.TAG
     * in the activity's fragment manager. If no fragment is found, nothing is refreshed.
     */
    @Override
    public void refreshFavorites() {
        FavoriteListFragment favoriteListFragment = (FavoriteListFragment) (isLayout6Version().booleanValue()
                ? getFragmentAt(favoritesTabIndex)
                : getSupportFragmentManager().findFragmentByTag(FavoriteListFragment.TAG));
        if (favoriteListFragment != null) {
            favoriteListFragment.refreshFavorites();
        }
    }

    /**
     * A null Google ad id turns AdMob off entirely.
     */
    @Override
    public Boolean isAdMobEnabled() {
        return RadioTelveniaApplication.getRadioResult().getGoogleAdId() != null;
    }

    /**
     * OK removes the swiped row, finding the fragment the same way refreshFavorites does; Cancel
     * only closes the dialog.
     */
    @Override
    public void showDeleteSongDialog(RecyclerView.ViewHolder viewHolder) {
        new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.delete_song_dialog_msg))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((FavoriteListFragment) (isLayout6Version().booleanValue()
                                ? getFragmentAt(favoritesTabIndex)
                                : getSupportFragmentManager().findFragmentByTag(FavoriteListFragment.TAG)))
                                .removeSong(viewHolder);
                    }
                }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    /**
     * Each consent change runs initBannersOrAds() again, which either fetches the banner list
     * again or retries AdMob.
     */
    @Override
    public void onConsentChanged() {
        if (isGartetroEnabled()) {
            Log.d(TAG, "onConsentChanged " + com.gartetro.iab.GartetroCMP.isConsentGiven());
            initBannersOrAds();
        }
    }

    // Feeds the stereo level meter from the playing BASS channel
    @Override
    public void startMeter() {
        // Each call starts a new thread, but meterLock lets only one thread drive the meter at a
        // time.
        if (!isMeterEnabled()) {
            return;
        }
        stopRequested = Boolean.FALSE;
        Runnable meterUpdater = new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 100 ms before trying the lock.
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    Log.e(TAG, e.toString());
                }
                if (meterLock.tryLock()) {
                    int attempt = 0;
                    try {
                        // Waits for BASS channel state 1, checking up to 20 times at 250 ms
                        // intervals (about 5 s); after that the meter starts whatever the state.
                        for (; attempt < 20 && BASS.BASS_ChannelIsActive(PlayFragment.getBassChannel()) != 1; attempt++) {
                            try {
                                Thread.sleep(250L);
                            } catch (InterruptedException e) {
                                Log.e(TAG, e.toString());
                            }
                        }
                        int channel = PlayFragment.getBassChannel();
                        // Both bars run from 0 to 1000, so a level of 0.5 shows as 500.
                        leftMeter = (ProgressBar) findViewById(R.id.db_level_progress_bar_left);
                        leftMeter.setMax(1000);
                        rightMeter = (ProgressBar) findViewById(R.id.db_level_progress_bar_right);
                        rightMeter.setMax(1000);
                        double count = 0.0;
                        do {
                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                Log.e(TAG, e.toString());
                            }
                            float[] levels = new float[2];
                            // Reads the left and right levels into the two-element array on every
                            // 100 ms pass.
                            BASS.BASS_ChannelGetLevelEx(channel, levels, 0.02F, 2);
                            leftMeter.setProgress((int) (levels[0] * 1000.0F));
                            rightMeter.setProgress((int) (levels[1] * 1000.0F));
                            // The loop can end only on every fifth pass (each 500 ms), and only
                            // once the channel has left state 1 or stopRequested is set. Example:
                            // a stop made at pass 7 takes effect at pass 10.
                            count += 1.0;
                        } while (count % 5.0 != 0.0
                                || BASS.BASS_ChannelIsActive(channel) == 1 && !stopRequested);
                        // Both bars are zeroed when the loop ends, so no stale level stays on
                        // screen.
                        leftMeter.setProgress(0);
                        rightMeter.setProgress(0);
                    } finally {
                        meterLock.unlock();
                    }
                }
            }
        };
        new Thread(meterUpdater).start();
    }

    /**
     * Posted to the main looper, so it can be called from any thread and takes effect after the
     * current message; the overlay is closed before the page changes.
     */
    @Override
    public void selectTab(int index) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showMainPager();
                viewPager.setCurrentItem(index);
            }
        });
    }

    /**
     * The second step of checkOverlayPermission: on return from the overlay settings screen with
     * overlay permission on, SYSTEM_ALERT_WINDOW is requested at runtime if it is still not
     * granted.
     */
    @Override
    @TargetApi(23)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "checkSelfPermission SYSTEM_ALERT_WINDOW 4");
        if (requestCode == OVERLAY_SETTINGS_REQUEST) {
            Log.d(TAG, "checkSelfPermission SYSTEM_ALERT_WINDOW 5");
            if (Settings.canDrawOverlays(this)) {
                Log.d(TAG, "checkSelfPermission SYSTEM_ALERT_WINDOW 7");
                if (checkSelfPermission("android.permission.SYSTEM_ALERT_WINDOW") != PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "checkSelfPermission SYSTEM_ALERT_WINDOW 8");
                    requestPermissions(new String[]{"android.permission.SYSTEM_ALERT_WINDOW"}, OVERLAY_PERMISSION_REQUEST);
                }
            }
        }
    }

    /**
     * Order matters: tab indexes before the adapter, theme colours before any view is tinted,
     * views before their listeners, and the pager before the start tab is selected.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        boolean tvDevice = isTvDevice();
        int visible = View.VISIBLE;
        // TV is forced to landscape and tablets may rotate freely; phones are left unchanged.
        if (tvDevice) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        playerController = new ExternalAppLauncher(this);
        // Runs before radioResult is checked; with no RadioResult it takes the default branch, and
        // the activity finishes just after.
        configureTabIndexes();
        appContext = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Without a loaded RadioResult there is nothing to show, so the activity finishes at once.
        if ((radioResult = RadioTelveniaApplication.getRadioResult()) == null) {
            finish();
            return;
        }
        applyTheme();
        // The cast button is tinted with the header text colour, and cast content choices come
        // back through onContentTypeSelected.
        CastManager.initCastFromListener(this, (MediaRouteButton) findViewById(R.id.media_route_button), headerTextColor);
        initMediaSession();
        new OneSignalHelper(RadioTelveniaApplication.getAppContext()).init();
        ImageView backgroundView = (ImageView) findViewById(R.id.main_bg_radio);
        // TV shows a blurred copy of the radio background bitmap; other devices load the theme
        // background image through Glide with full disk caching.
        if (isTvDevice()) {
            Bitmap radioBackground = radioResult.getBitmapRadioBgFromUrl();
            if (radioBackground != null) {
                backgroundView.setImageBitmap(ImageUtils.blurBitmap(radioBackground));
            }
        } else {
            Glide.with(this).load(radioResult.getBaseTheme().backgroundImage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(backgroundView);
        }
        Window window = getWindow();
        // The window must draw the system bar backgrounds for setStatusBarColor to take effect.
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(darkHeaderColor);
        // When consent is enabled, the prompt is requested at startup; later changes come back
        // through onConsentChanged once onPostCreate has registered the listener.
        if (isGartetroEnabled()) {
            com.gartetro.iab.GartetroCMP.askConsent(this);
        }
        (toolbar = (Toolbar) findViewById(R.id.toolbar)).setBackgroundColor(headerBackgroundColor);
        toolbar.setTitleTextColor(headerTextColor);
        toolbar.setSubtitleTextColor(headerTextColor);
        (titleView = (TextView) findViewById(R.id.main_textview_title)).setTextColor(headerTextColor);
        tabLayout = (TabLayout) findViewById(R.id.tbl);
        tvTabLayout = (LinearLayout) findViewById(R.id.tv_tab);
        mainAnchorLayout = (FrameLayout) findViewById(R.id.main_anchor_point);
        (backButton = (AppCompatImageButton) findViewById(R.id.back_imagebutton))
                .setColorFilter(headerTextColor, PorterDuff.Mode.SRC_IN);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackNavigation();
            }
        });
        (settingsButton = (AppCompatImageButton) findViewById(R.id.settings_imagebutton))
                .setColorFilter(headerTextColor, PorterDuff.Mode.SRC_IN);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(SettingsFragment.newInstance());
            }
        });
        infoButton = (AppCompatImageButton) findViewById(R.id.info_imagebutton);
        toolbarLogo = (AppCompatImageView) findViewById(R.id.toolbar_logo);
        View infoView;
        View.OnClickListener infoListener;
        // The logo replaces the title when the theme sets infoWithLogo to 1, except on TV stations
        // with more than one media live channel. On TV the logo is the default audio cover;
        // elsewhere it is the navigation logo.
        if (RadioTelveniaApplication.getRadioResult().getBaseTheme().infoWithLogo.intValue() == 1
                && (!isTvDevice() || RadioTelveniaApplication.getRadioResult().getMediaLiveList().size() <= 1)) {
            titleView.setVisibility(View.GONE);
            toolbarLogo.setVisibility(View.VISIBLE);
            AppCompatImageView logoView;
            Bitmap logoBitmap;
            if (isTvDevice()) {
                logoView = toolbarLogo;
                logoBitmap = RadioTelveniaApplication.getRadioResult().getDefaultBitmapAudioCover();
            } else {
                logoView = toolbarLogo;
                logoBitmap = RadioTelveniaApplication.getRadioResult().getBitmapRadioNavigationLogoFromUrl();
            }
            logoView.setImageBitmap(logoBitmap);
            infoButton.setColorFilter(headerTextColor, PorterDuff.Mode.SRC_IN);
            infoView = infoButton;
            infoListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFragment(InfoFragment.newInstance());
                }
            };
        } else {
            titleView.setVisibility(View.VISIBLE);
            toolbarLogo.setVisibility(View.GONE);
            infoButton.setColorFilter(headerTextColor, PorterDuff.Mode.SRC_IN);
            infoView = infoButton;
            infoListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFragment(InfoFragment.newInstance());
                }
            };
        }
        // In both branches the info button opens InfoFragment.
        infoView.setOnClickListener(infoListener);
        RadioView frequencyView = RadioTelveniaApplication.getRadioResult().getFrequenceView();
        (frequencyButton = (AppCompatImageButton) findViewById(R.id.freq_imagebutton))
                .setColorFilter(headerTextColor, PorterDuff.Mode.SRC_IN);
        // HTML frequency content opens in WebViewFragment with its title, and anything else opens
        // FrequencyListFragment. The button is hidden when there is no frequency view, so the
        // handler reads frequencyView without a null check.
        frequencyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment;
                if (frequencyView.content.equalsIgnoreCase("HTML")) {
                    fragment = WebViewFragment.newInstanceWithTitle(frequencyView.url, frequencyView.viewTitle);
                } else {
                    fragment = FrequencyListFragment.newInstance();
                }
                showFragment(fragment);
            }
        });
        frequencyButton.setVisibility(frequencyView != null ? View.VISIBLE : View.GONE);
        (playBarLayout = (LinearLayout) findViewById(R.id.play_bar_view)).setBackgroundColor(playerBackgroundColor);
        // The music stream's maximum and current level are read once here; later changes come
        // through the seek bar and the volume keys.
        AudioManager systemAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager = systemAudioManager;
        Objects.requireNonNull(systemAudioManager);
        maxVolume = systemAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        AudioManager manager = audioManager;
        Objects.requireNonNull(manager);
        currentVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeLayout = (LinearLayout) findViewById(R.id.playbar_volume_layout);
        infoLayout = (LinearLayout) findViewById(R.id.playbar_info_layout);
        (volumeSeekBar = (AppCompatSeekBar) findViewById(R.id.playbar_volume_seek_bar)).setMax(maxVolume);
        volumeSeekBar.setProgress(currentVolume.intValue());
        // Each change writes the stream volume directly with no flags, updates currentVolume,
        // pushes the hide time forward, and refreshes the icons.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                currentVolume = progress;
                lastVolumeChangeTime = SystemClock.uptimeMillis();
                updateVolumeIcons();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        (volumeButton = (AppCompatImageButton) findViewById(R.id.playbar_volume_button))
                .setVisibility(isTvDevice().booleanValue() ? View.GONE : visible);
        // The volume button, hidden on TV, toggles the volume bar; on TV the bar opens through the
        // volume keys instead.
        updateVolumeIcons();
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVolumeBar(Boolean.TRUE);
            }
        });
        (meterLayout = (LinearLayout) findViewById(R.id.main_meter_view)).setBackgroundColor(meterBackgroundColor);
        ImageUtils.setProgressBarColors(leftMeter = (ProgressBar) findViewById(R.id.db_level_progress_bar_left),
                meterColor, meterBackgroundColor);
        ImageUtils.setProgressBarColors(rightMeter = (ProgressBar) findViewById(R.id.db_level_progress_bar_right),
                meterColor, meterBackgroundColor);
        createSectionsAdapter();
        (viewPager = (CustomViewPager) findViewById(R.id.pager)).setAdapter(sectionsAdapter);
        // Keeps every page alive: with N pages, N-1 off-screen pages are retained, so
        // getFragmentAt can find each tab's fragment.
        viewPager.setOffscreenPageLimit(sectionsAdapter.getCount() - 1);
        tabLayout.setBackgroundColor(bottomBarBackgroundColor);
        tabLayout.setupWithViewPager(viewPager);
        // setupTabs(0) styles and titles all tabs and adds the tab listener once.
        selectDefaultTab();
        int startTab;
        // On non-TV devices, audio-channel layouts open on the menu tab; TV and all other layouts
        // open on the radio tab.
        if (hasAudioChannelLayout() && !isTvDevice()) {
            startTab = menuTabIndex;
        } else {
            startTab = radioTabIndex;
        }
        startTabIndex = startTab;
        selectTab(startTab);
        // Posted 50 ms later on the same looper, so it runs after the selection that selectTab
        // posted and leaves the start tab's title in place.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTabTitle(startTabIndex);
            }
        }, 50L);
        // Banners or ads are set up after the pager, and the TV layout is applied last, overriding
        // the phone controls where needed.
        initBannersOrAds();
        setupTvLayout();
    }

    /**
     * Removes the consent listener and releases the shared media session.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isGartetroEnabled()) {
            com.gartetro.iab.GartetroCMP.unregisterChangeListener(this);
        }
        MediaSessionCompat session = mediaSession;
        if (session != null) {
            session.release();
        }
    }

    /**
     * Long-pressing a favorite turns on swipe handling in the favorites fragment found by its tag;
     * that fragment must exist at that point.
     */
    @Override
    public void onFavoriteRecordLongClick(View view) {
        ((FavoriteListFragment) getSupportFragmentManager().findFragmentByTag(FavoriteListFragment.TAG))
                .attachItemTouchHelper(Boolean.TRUE);
    }

    /**
     * Handles the keys below and then always passes the event to super, returning super's result.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown: " + keyCode + " - event: " + event);
        try {
            Log.d(TAG, "onKeyDown view id " + getResources().getResourceName(getCurrentFocus().getId()));
        } catch (NullPointerException | Resources.NotFoundException e) {
            Log.e(TAG, e.toString());
        }
        // On TV, keys go to the fullscreen player only while it is both fullscreen and active.
        if (isTvDevice() && getPlayerController().isFullscreen() && getPlayerController().isActive()) {
            handleTvKey(keyCode);
        }
        // The player's own volume seek bar is null whenever the radio page's layout does not
        // contain it.
        ProgressBar playVolumeBar = (AppCompatSeekBar) findViewById(R.id.play_volume_seek_bar);
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            Handler handler;
            Runnable runnable;
            // On TV, KEYCODE_3 acts as next and MEDIA_REWIND acts as previous.
            if (keyCode != KeyEvent.KEYCODE_3) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // On TV, D-pad down from a header button moves focus to the radio logo.
                    if (isTvDevice() && getCurrentFocus() != null
                            && ((View) getCurrentFocus().getParent()).getId() == R.id.toolbar) {
                        findViewById(R.id.logo_radio).requestFocus();
                    }
                } else if (keyCode != KeyEvent.KEYCODE_MEDIA_REWIND) {
                    int volume;
                    Fragment fragment;
                    // Volume keys take the stream volume plus or minus one. On the radio tab the
                    // value goes to the player's seek bar; elsewhere it goes to the play bar seek
                    // bar, whose listener writes the stream volume, and the volume bar opens
                    // without toggling.
                    if (keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                            AudioManager manager = audioManager;
                            Objects.requireNonNull(manager);
                            volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1;
                            currentVolume = volume;
                            if (tabLayout.getSelectedTabPosition() == radioTabIndex) {
                                if (playVolumeBar != null) {
                                    playVolumeBar.setProgress(volume);
                                    fragment = getCurrentFragment();
                                    if (fragment instanceof PlayFragment) {
                                        ((PlayFragment) fragment).updateVolumeSlider(Boolean.FALSE);
                                    }
                                }
                            } else {
                                volumeSeekBar.setProgress(volume);
                                showVolumeBar(Boolean.FALSE);
                            }
                            ((PlayFragment) getFragmentAt(radioTabIndex)).refreshVideoVolumeGraphic();
                        }
                    } else {
                        AudioManager manager = audioManager;
                        Objects.requireNonNull(manager);
                        volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1;
                        currentVolume = volume;
                        if (tabLayout.getSelectedTabPosition() == radioTabIndex) {
                            if (playVolumeBar != null) {
                                playVolumeBar.setProgress(volume);
                                fragment = getCurrentFragment();
                                if (fragment instanceof PlayFragment) {
                                    ((PlayFragment) fragment).updateVolumeSlider(Boolean.FALSE);
                                }
                            }
                        } else {
                            volumeSeekBar.setProgress(volume);
                            showVolumeBar(Boolean.FALSE);
                        }
                        ((PlayFragment) getFragmentAt(radioTabIndex)).refreshVideoVolumeGraphic();
                    }
                } else if (isTvDevice()) {
                    PlayFragment playFragment = (PlayFragment) getFragmentAt(radioTabIndex);
                    if (playFragment != null) {
                        // Previous: in podcast mode it goes to the previous track unless a skip is
                        // running; on live radio it switches to the previous channel unless a
                        // switch is running. Either action is posted to the main looper.
                        if (RadioTelveniaApplication.currentPodcast != null && !playFragment.skipping) {
                            handler = new Handler(Looper.getMainLooper());
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    playFragment.onClickPrevious();
                                }
                            };
                            handler.post(runnable);
                        } else if (RadioTelveniaApplication.currentPodcast == null && !playFragment.switchingChannel) {
                            handler = new Handler(Looper.getMainLooper());
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    playFragment.switchAudioChannelDelayed(-1);
                                }
                            };
                            handler.post(runnable);
                        }
                    }
                }
            } else if (isTvDevice()) {
                PlayFragment playFragment = (PlayFragment) getFragmentAt(radioTabIndex);
                if (playFragment != null) {
                    // Next mirrors previous: skipTrack(1) for podcasts, or
                    // switchAudioChannelDelayed(1) for live channels.
                    if (RadioTelveniaApplication.currentPodcast != null && !playFragment.skipping) {
                        handler = new Handler(Looper.getMainLooper());
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                playFragment.skipTrack(1);
                            }
                        };
                        handler.post(runnable);
                    } else if (RadioTelveniaApplication.currentPodcast == null && !playFragment.switchingChannel) {
                        handler = new Handler(Looper.getMainLooper());
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                playFragment.switchAudioChannelDelayed(1);
                            }
                        };
                        handler.post(runnable);
                    }
                }
            }
        } else {
            // Back first steps back inside a web view that has history; only when it has none does
            // the app's back navigation run.
            WebView webView = (WebView) findViewById(R.id.myWebView);
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                handleBackNavigation();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Long presses, multiple-key events and key releases are all reported as not handled.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Marks the activity paused for isPaused() and asks the meter thread to stop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        CastManager.onPause();
        paused = Boolean.TRUE;
        stopMeter();
    }

    /**
     * Logs startup, registers for consent changes, logs Android Auto when
     * MyAndroidAutoMusicService reports car mode, asks for notification permission, and marks the
     * player controller active.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.d(TAG, "onPostCreate");
        logFacebookEvent("startup completed");
        RadioTelveniaApplication.logEvent("APP_start");
        if (isGartetroEnabled()) {
            com.gartetro.iab.GartetroCMP.registerChangeListener(this);
        }
        if (MyAndroidAutoMusicService.isCarMode(this)) {
            logFacebookEvent("android auto startup");
            RadioTelveniaApplication.logEvent("ANDROID_AUTO_connect");
            Log.d(TAG, "IsCarUiMode 5");
        }
        requestNotificationPermissionIfNeeded();
        playerController.setActive(Boolean.TRUE);
    }

    /**
     * Refreshes MyBass's notification only when there is exactly one result and it grants
     * POST_NOTIFICATIONS.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == NOTIFICATION_PERMISSION_REQUEST && grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            MyBass.instance.showNotification();
        }
    }

    /**
     * paused is cleared before super.onResume; the meter then restarts and the icons pick up any
     * volume change made while away. An IllegalArgumentException from these steps is only logged.
     */
    @Override
    protected void onResume() {
        try {
            Log.d(TAG, "onResume");
            CastManager.onResume();
            paused = Boolean.FALSE;
            super.onResume();
            startMeter();
            updateVolumeIcons();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Whatever super wrote into the bundle is cleared, so a recreated activity receives an empty
     * state bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    /**
     * Relays media-session transport controls to the radio tab's PlayFragment, always through a
     * post to the main looper.
     */
    private final class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onSkipToNext() {
            try {
                PlayFragment playFragment = (PlayFragment) MainActivity.getInstance().getFragmentAt(radioTabIndex);
                if (playFragment != null) {
                    Handler handler;
                    Runnable runnable;
                    // Podcast mode skips a track unless a skip is running, and live mode switches
                    // to the next channel unless a switch is running; if the player is busy, the
                    // request is dropped.
                    if (PlayFragment.isPodcastMode() && !playFragment.skipping) {
                        handler = new Handler(Looper.getMainLooper());
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                playFragment.skipTrack(1);
                            }
                        };
                    } else {
                        if (PlayFragment.isPodcastMode() || playFragment.switchingChannel) {
                            return;
                        }
                        handler = new Handler(Looper.getMainLooper());
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                playFragment.switchAudioChannelDelayed(1);
                            }
                        };
                    }
                    handler.post(runnable);
                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onSkipToPrevious() {
            PlayFragment playFragment = (PlayFragment) MainActivity.getInstance().getFragmentAt(radioTabIndex);
            if (playFragment != null) {
                Handler handler;
                Runnable runnable;
                if (PlayFragment.isPodcastMode() && !playFragment.skipping) {
                    handler = new Handler(Looper.getMainLooper());
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            playFragment.onClickPrevious();
                        }
                    };
                } else {
                    if (PlayFragment.isPodcastMode() || playFragment.switchingChannel) {
                        return;
                    }
                    handler = new Handler(Looper.getMainLooper());
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            playFragment.switchAudioChannelDelayed(-1);
                        }
                    };
                }
                handler.post(runnable);
            }
        }

        @Override
        public void onSkipToQueueItem(long value) {}

        @Override
        public void onStop() {
            Log.d(TAG, "onStop");
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {}

        @Override
        public void onPause() {
            // Acts only when the channel state is neither 0 nor 3, or MyBass is paused, which is
            // the same test exitOrGoHome uses; onPlay acts in the opposite case.
            int channelState = BASS.BASS_ChannelIsActive(PlayFragment.getBassChannel());
            if (channelState != 0 && channelState != 3 || MyBass.paused) {
                PlayFragment playFragment = (PlayFragment) getFragmentAt(radioTabIndex);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        playFragment.onClickPlayPause(Boolean.TRUE);
                    }
                });
            }
        }

        @Override
        public void onPlay() {
            int channelState = BASS.BASS_ChannelIsActive(PlayFragment.getBassChannel());
            if ((channelState == 0 || channelState == 3) && !MyBass.paused) {
                PlayFragment playFragment = (PlayFragment) getFragmentAt(radioTabIndex);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // In video mode, play goes to the video control. Otherwise both transport
                        // actions call onClickPlayPause(TRUE).
                        if (isVideoModeEnabled()) {
                            playFragment.onClickPlayPauseVideo();
                        } else {
                            playFragment.onClickPlayPause(Boolean.TRUE);
                        }
                    }
                });
            }
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            Log.d(TAG, "onPlayFromMediaId " + mediaId);
            // mediaId is an index, written as decimal text, into the audio live list; a
            // non-numeric id or an index out of range throws.
            PlayFragment playFragment = (PlayFragment) getFragmentAt(radioTabIndex);
            if (playFragment != null) {
                playFragment.startMediaLive((RadioView) RadioTelveniaApplication.getRadioResult().getAudioLiveList()
                        .get(Integer.valueOf(mediaId)));
            }
        }

        @Override
        public void onSeekTo(long value) {}
    }

    /**
     * Builds pages from the tab indexes; setPrimaryItem records the page on screen for
     * getCurrentFragment().
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {
        private Fragment currentFragment;

        @Override
        public int getCount() {
            // The page count is userTabIndex + 1, or contactsTabIndex + 1 when there is no user
            // tab (layout 6). Example: kisskiss has user 4, so five pages; layout 6 without
            // planning has contacts 3, so four.
            int count = userTabIndex;
            if (count > 0) {
                count++;
                return count;
            }
            return contactsTabIndex + 1;
        }

        @Override
        public int getItemPosition(Object object) {
            // After notifyDataSetChanged the pager treats every page as changed and rebuilds them.
            return POSITION_NONE;
        }

        /**
         * Titles are empty because setupTabs sets the tab labels itself rather than taking them
         * from the adapter.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (getCurrentFragment() != object) {
                currentFragment = (Fragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }

        /**
         * Maps a position to its tab by comparing it with each index in turn; indexes of -1 never
         * match a position.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == menuTabIndex) {
                return MenuWrapperFragment.newInstance();
            }
            if (position == podcastTabIndex) {
                return PodcastWrapperFragment.newInstance();
            }
            if (position == mediaTabIndex) {
                return MediaWrapperFragment.newInstance();
            }
            if (position == radioTabIndex) {
                // The radio tab gets the default PlayFragment, and the video tab gets one built
                // with the video index.
                return PlayFragment.newDefaultInstance();
            }
            int videoIndex = videoTabIndex;
            if (position == videoIndex) {
                return PlayFragment.newInstance(videoIndex);
            }
            if (position == chartTabIndex) {
                return ChartWrapperFragment.newInstance();
            }
            if (position == lastSongsTabIndex) {
                return LastSongsFragment.newInstance();
            }
            if (position == planningTabIndex) {
                return PlanningFragmentWrapper.newInstance();
            }
            if (position == favoritesTabIndex) {
                return FavoriteListFragment.newInstance();
            }
            if (position == contactsTabIndex) {
                return ContactFragment.newInstance();
            }
            if (position == userTabIndex) {
                return UserFragment.newInstance();
            }
            // A position that matches no tab gets a placeholder labelled position + 1.
            return PlaceholderFragment.newInstance(position + 1);
        }

        Fragment getCurrentFragment() {
            return currentFragment;
        }

        SectionsPagerAdapter(FragmentManager manager) {
            super(manager);
        }
    }

    /**
     * A placeholder page that shows its section number through the section_format string; without
     * arguments the label keeps the text from its layout.
     */
    public static class PlaceholderFragment extends Fragment {
        public static final String TAG = "MainActivity$q0";
        private static final String ARG_SECTION_NUMBER = "section_number";

        public static PlaceholderFragment newInstance() {
            return new PlaceholderFragment();
        }

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.place_holder_fragment_main, container, false);
            if (getArguments() != null) {
                ((TextView) rootView.findViewById(R.id.section_label))
                        .setText(getString(R.string.section_format,
                                Integer.valueOf(getArguments().getInt(ARG_SECTION_NUMBER))));
            }
            return rootView;
        }
    }

    /**
     * Moves a progress bar linearly from from to to over the animation. Example: from 0 to 1000 at
     * interpolated time 0.25 sets 250, and the value is truncated to an int.
     */
    public class ProgressAnimation extends Animation {
        private ProgressBar progressBar;
        private float from;
        private float to;

        public ProgressAnimation(ProgressBar progressBar, float from, float to) {
            this.progressBar = progressBar;
            this.from = from;
            this.to = to;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            float start = from;
            float value = start + (to - start) * interpolatedTime;
            progressBar.setProgress((int) value);
        }
    }
}
