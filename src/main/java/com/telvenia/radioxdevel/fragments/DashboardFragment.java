/*
 * Builds a dashboard screen with two parts: a top area showing the programme on air now, and a
 * grid of buttons made from the first channel's view list. Each button is wired to a click
 * listener chosen by its view type. On resume the planning is fetched and stored in the static map
 * of PlanningListFragment. A background loop then posts updateDashboard to the main thread every
 * 15 seconds while the menu tab is current. The rendered top image and texts are also kept in
 * fields, so a recreated view can show them again. Screens opened from here go into the parent
 * fragment's child manager through openFragment.
 */
package com.telvenia.radioxdevel.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.flexbox.FlexboxLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.models.Planning;
import com.telvenia.radioxdevel.models.RadioTheme;
import com.telvenia.radioxdevel.models.RadioView;
import com.telvenia.radioxdevel.utils.ImageUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.fluidstream.radiokisskiss.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment {

    public static final String TAG = "g";
    /**
     * Static, so it is shared by every instance and kept for the process. It is filled once, by
     * the first onCreateView that finds it null, so the first layoutType seen decides which theme
     * image it holds.
     */
    public static Bitmap placeholderBitmap;
    View rootView;
    LinearLayout topLayout;
    LinearLayout bottomLayout;
    AppCompatImageView topImageView;
    AppCompatTextView topNameText;
    AppCompatTextView topTimeText;
    AppCompatTextView onAirText;
    FlexboxLayout buttonsLayout;
    /**
     * topBitmap, topTitle and topSubtitle are the second copy of the top area that updateDashboard
     * writes. onCreateView reads them to restore the last state when the view is inflated again.
     */
    Bitmap topBitmap;
    String topTitle;
    String topSubtitle;
    /**
     * Read from the base theme on every onCreateView. Values 1, 2 and 5 get their own layouts, and
     * 3 only changes some styling. Every branch in updateDashboard keys on it.
     */
    Integer layoutType;
    /**
     * Only the thread holding this lock runs the refresh loop. Extra threads started by
     * startAutoUpdate fail tryLock and end at once.
     */
    public Lock refreshLock = new ReentrantLock();
    /**
     * Set by the loop thread itself so that onDestroy, on the main thread, can interrupt it out of
     * its sleep.
     */
    private volatile Thread refreshThread;
    /**
     * Once set in onDestroy it is never cleared, so this instance never runs another refresh loop.
     */
    private volatile boolean refreshStopped;
    private String param1;
    private String param2;
    /**
     * Set in onAttach and cleared in onDetach. Listeners that use it without a check assume the
     * fragment is attached when they run.
     */
    private RadioTelveniaInterface callbacks;

    public DashboardFragment() {
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Reads a numeric String tag from the text view and looks up that index in the first channel's
     * view list. If the entry is missing or null, it hides the view's parent and returns the
     * initial empty title.
     */
    private String getChannelTitle(AppCompatTextView textView) {
        Integer channelIndex = Integer.valueOf((String) textView.getTag());
        ArrayList<RadioView> radioViewList = RadioTelveniaApplication.getRadioResult().getRadioChannelList().get(0).getRadioViewList();
        String channelTitle = "";
        try {
            channelTitle = radioViewList.get(channelIndex).viewTitle;
        } catch (NullPointerException | IndexOutOfBoundsException exc) {
            ((View) textView.getParent()).setVisibility(View.GONE);
        }
        return channelTitle;
    }

    /**
     * Has no arguments, so param1 and param2 stay null in onCreate.
     */
    public static DashboardFragment newInstance() {
        DashboardFragment fragment = new DashboardFragment();
        return fragment;
    }

    /**
     * The two strings travel in the arguments Bundle and are read back in onCreate.
     */
    public static DashboardFragment newInstanceWithParams(String param1, String param2) {
        DashboardFragment fragment = new DashboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only on TV devices. The highlight goes on the button's parent wrapper, and resource id 0
     * removes the background again when focus leaves.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (MainActivity.isTvDevice()) {
                View wrapper = ((View) v.getParent());
                wrapper.setBackgroundResource(hasFocus ? R.drawable.focus_background_rounded : 0);
            }
        }
    };

    /**
     * Runs before onCreateView, so callbacks is set before any listener or onResume uses it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement RadioTelveniaInterface. Every listener and the refresh
        // loop reach it through callbacks.
        if (context instanceof RadioTelveniaInterface) {
            callbacks = (RadioTelveniaInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The top area is hidden in landscape only on phones. topLayout is null until
        // the view exists.
        if (callbacks.isPhone()) {
            // This hook can run before onCreateView or after the view is gone, so the null check
            // keeps it from touching a missing layout.
            if (topLayout != null) {
                topLayout.setVisibility(
                        getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                                ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * The Integer tag is the button's index in the first channel's view list, set in
     * populateButtons. openChannelItem indexes that same list.
     */
    View.OnClickListener channelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer viewIndex = ((Integer) v.getTag());
            openChannelItem(viewIndex);
        }
    };

    View.OnClickListener feedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the same list index as above and is passed unchanged to getRadioView.
            RadioView radioView = RadioTelveniaApplication.getRadioResult().getRadioView((Integer) v.getTag());
            Log.d(TAG, "feedView " + radioView.viewType + " " + radioView.viewTitle + " " + ((Integer) v.getTag()));
            Fragment fragment = NewsCategoryFragment.newInstanceWithView(radioView);
            openFragment(fragment);
        }
    };

    View.OnClickListener podcastClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In the podcast version the button only switches the host to the podcast tab instead
            // of opening a category screen.
            if (MainActivity.isPodcastVersion()) {
                callbacks.selectTab(MainActivity.podcastTabIndex);
            } else {
                RadioView radioView = RadioTelveniaApplication.getRadioResult().getRadioView((Integer) v.getTag());
                Log.d(TAG, "podcastListener " + ((Integer) v.getTag()) + " " + radioView.toString());

                Fragment fragment = PodcastCategoryFragment2.newInstanceWithView(radioView);
                openFragment(fragment);
            }
        }
    };

    View.OnClickListener jsonFeedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RadioView radioView = RadioTelveniaApplication.getRadioResult().getRadioView((Integer) v.getTag());
            Log.d(TAG, "jsonfeedListener " + ((Integer) v.getTag()) + " " + radioView.toString());

            Fragment fragment = PodcastCategoryFragment3.newInstanceWithRadioView(radioView);
            openFragment(fragment);
        }
    };

    View.OnClickListener videoPodcastClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Fragment fragment = VideoPodcastCategoryFragment.newInstance();
            openFragment(fragment);
        }
    };

    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Fragment fragment = LastSongsFragment.newInstance();
            openFragment(fragment);
        }
    };

    View.OnClickListener liveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callbacks.selectTab(MainActivity.mediaTabIndex);
        }
    };

    /**
     * If the messaging app is installed and a phone number is configured, this opens its send URL
     * with "+" placed before the number. Otherwise it shows a toast and tries the store page. An
     * empty or null number does nothing.
     */
    View.OnClickListener whatsappClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RadioTelveniaApplication.logEvent("MEDIA_whatsapp");
            boolean installed = ImageUtils.isPackageInstalled(getContext(), "com.whatsapp");
            if (installed) {
                String number = RadioTelveniaApplication.getRadioResult().info.mobilePhone;
                if (number != null && !number.equals("")) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://api.whatsapp.com/send?phone=+" + number)));
                }
            } else {
                Toast.makeText(getContext(), R.string.contact_whatsapp_not_installed_msg, Toast.LENGTH_SHORT).show();

                Uri uri = Uri.parse("market://details?id=com.whatsapp");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    // Only the store intent is wrapped. A device with no handler for market links
                    // raises ActivityNotFoundException, which is logged.
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    };

    View.OnClickListener chartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callbacks.selectTab(MainActivity.chartTabIndex);
        }
    };

    View.OnClickListener planningClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Fragment fragment = PlanningListFragment.newInstance();
            openFragment(fragment);
        }
    };

    View.OnClickListener htmlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RadioView radioView = RadioTelveniaApplication.getRadioResult().getRadioView((Integer) v.getTag());
            if (radioView != null) {
                // YouTube URLs go to the host's openLink, and every other URL opens in the
                // in-app web view. A missing view does nothing.
                if (radioView.url != null && radioView.url.contains("youtube.com/")) {
                    callbacks.openLink(radioView.url);
                } else {
                    Fragment fragment = WebViewFragment.newInstanceWithTitle(radioView.url, radioView.viewTitle);
                    openFragment(fragment);
                }
            }
        }
    };

    View.OnClickListener frequenciesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Fragment fragment = FrequencyListFragment.newInstance();
            openFragment(fragment);
        }
    };

    /**
     * Inflates the layout chosen by layoutType, picks the top-area behaviour, styles the on-air
     * text, and restores or defaults the top content. It then builds the button grid. Any
     * layoutType other than 1, 2 or 5, including 3, falls back to the first dashboard layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Integer layoutId;
        layoutType = RadioTelveniaApplication.getRadioResult().getBaseTheme().layoutType;

        switch (layoutType) {
            case 1:
                layoutId = R.layout.fragment_dashboard;
                break;
            case 2:
                layoutId = R.layout.fragment_dashboard_2;
                break;
            case 5:
                layoutId = R.layout.fragment_dashboard_5;
                break;
            default:
                layoutId = R.layout.fragment_dashboard;
                break;
        }
        Log.d(TAG, "mLayoutType " + layoutType);

        View rootView = inflater.inflate(layoutId,
                container, false);
        // The local rootView shadows the field, so it is copied here. populateButtons looks up its
        // containers through the field.
        this.rootView = rootView;

        final RadioTheme radioTheme = RadioTelveniaApplication.getRadioResult().getBaseTheme();
        topLayout = rootView.findViewById(R.id.dashboard_top_layout);
        bottomLayout = rootView.findViewById(R.id.dashboard_bottom_layout);
        topImageView = rootView.findViewById(R.id.dashboard_top_imageview);
        topNameText = rootView.findViewById(R.id.dashboard_top_name_textview);
        topTimeText = rootView.findViewById(R.id.dashboard_top_time_textview);
        onAirText = rootView.findViewById(R.id.dashboard_onair_textview);
        buttonsLayout = rootView.findViewById(R.id.dashboard_buttons_layout);


        // With the feature disabled, the top area shows the BannerHome image and link from the
        // info extras. No planning is loaded, because onResume also checks this flag. Without a
        // BannerHome object the top area gets no click listener at all.
        if (MainActivity.isFeatureDisabled()) {
            final JSONObject bannerHome = RadioTelveniaApplication.getRadioResult().info.getExtra().optJSONObject("BannerHome");
            if (bannerHome != null) {
                String imageUrl = bannerHome.optString("ImageUrl");
                Picasso.with(getContext())
                        .load(imageUrl)
                        .transform(ImageUtils.createResizeTransformation())
                        .into(topImageView);

                topLayout.setOnClickListener(v -> {
                    openBannerLink(bannerHome, v);
                });
            }
        } else {
            topLayout.setOnClickListener(v -> {
                onTopClicked(v);
            });
        }

        // Types 3 and 5 use the theme's grid top image. Every other type uses the default planning
        // cover.
        if (placeholderBitmap == null) {
            placeholderBitmap = layoutType == 3 || layoutType == 5 ? radioTheme.getGridTopImageBitmap()
                    : RadioTelveniaApplication.getRadioResult().getDefaultBitmapPlanningCover();
        }

        if (layoutType == 1 || layoutType == 5) {
            onAirText.setBackgroundColor(ImageUtils.multiplyAlpha(MainActivity.playerBackgroundColor, .7f));
            onAirText.setTextColor(MainActivity.playerTintColor);
            onAirText.setSelected(true);
        } else if (layoutType == 2) {
            topNameText.setTextColor(MainActivity.listTextColor1);
            topTimeText.setTextColor(MainActivity.listTextColor1);
            onAirText.setBackgroundColor(MainActivity.bottomBarBackgroundColor);
        } else if (layoutType == 3) {
            onAirText.setVisibility(View.INVISIBLE);
        }

        // A non-null topBitmap means updateDashboard has already run on this instance. Its cached
        // title is reused, but only when both title and subtitle are non-null.
        if (topBitmap != null) {
            topImageView.setImageBitmap(topBitmap);
            if (topTitle != null && topSubtitle != null) {
                if (layoutType == 1 || layoutType == 5) {
                    onAirText.setText(topTitle);
                } else if (layoutType == 2) {
                    topNameText.setText(topTitle);
                    topTimeText.setText(topSubtitle);
                }
            }
        } else {
            // First display, before any planning: the placeholder image plus the default text for
            // each layout type.
            topImageView.setImageBitmap(placeholderBitmap);
            if (layoutType == 1) {
                onAirText.setText(getString(R.string.dashboard_on_air_now));
            } else if (layoutType == 2) {
                topNameText.setText(RadioTelveniaApplication.getRadioResult().getBaseRadioName());
                topTimeText.setText(RadioTelveniaApplication.getRadioResult().getBaseRadioSlogan());
            } else if (layoutType == 5) {
                onAirText.setText(getString(R.string.dashboard_on_air_on) + " " + getString(R.string.app_name).toUpperCase());
            }
        }

        // Type 5 splits live channels and other views into two containers with a visible
        // separator. All other types put every view into the single buttons layout and hide the
        // separator.
        if (layoutType == 5) {
            populateButtons(inflater, DashboardSection.CHANNELS);
            populateButtons(inflater, DashboardSection.VIEWS);

            View separator = rootView.findViewById(R.id.dashboard_separator);
            separator.setBackgroundColor(MainActivity.listTextColor1);
        } else {
            populateButtons(inflater, DashboardSection.ALL);
            View separator = rootView.findViewById(R.id.dashboard_separator);
            separator.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    /**
     * Stops the refresh loop before the fragment goes away: the flag ends the while loop, and the
     * interrupt breaks the 15 second sleep at once.
     */
    @Override
    public void onDestroy() {
        refreshStopped = true;
        Thread thread = refreshThread;
        if (thread != null) {
            thread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    /**
     * Waits 150 ms on the main looper, then replaces the content of menu_wrapper_anchor in the
     * parent fragment's child manager. It pushes the change on the back stack under the fragment's
     * simple class name. Without a parent fragment nothing happens. An IllegalStateException, such
     * as a commit after the state was saved, is logged and the screen is not opened.
     */
    private void openFragment(Fragment fragment) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getParentFragment() != null) {
                    try {
                        FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                        ft.replace(R.id.menu_wrapper_anchor,
                                fragment, fragment.getClass().getSimpleName())
                                .addToBackStack(fragment.getClass().getSimpleName())
                                .commit();
                    } catch (IllegalStateException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        }, 150);
    }

    /**
     * Chooses which views populateButtons shows and which container it fills.
     */
    private enum DashboardSection {
        ALL,
        CHANNELS,
        VIEWS
    }

    @Override
    public void onResume() {
        super.onResume();
        RadioTelveniaApplication.logEvent("DASHBOARD_display");
        Log.d(TAG, "onResume");
        // The activity title is only overwritten while the menu tab is the current tab.
        if (callbacks.getCurrentPosition() == MainActivity.menuTabIndex) {
            AppCompatTextView title = getActivity().findViewById(R.id.main_textview_title);
            title.setText(RadioTelveniaApplication.getRadioResult().getBaseRadioName());
        }
        if (!MainActivity.isFeatureDisabled()) {
            // Passing true always bypasses the one minute cache in loadPlanning, so every resume
            // fetches the planning again.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPlanning(true);
                }
            }, 200);
        }
    }

    /**
     * Switches to the radio tab first, then waits 300 ms before starting the live item at that
     * index in the first channel's view list. A null PlayFragment means no tab switch and no
     * playback. An out-of-range index is only logged.
     */
    private void openChannelItem(Integer index) {
        final PlayFragment playFragment = (PlayFragment) callbacks.getFragmentAt(MainActivity.radioTabIndex);
        if (playFragment != null) {
            callbacks.selectTab(MainActivity.radioTabIndex);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ArrayList<RadioView> radioViewList = RadioTelveniaApplication.getRadioResult().getRadioChannelList().get(0).getRadioViewList();
                        playFragment.startMediaLive(radioViewList.get(index));
                    } catch (IndexOutOfBoundsException exc) {
                        Log.e(TAG, exc.toString());
                    }

                }
            }, 300);
        }
    }

    /**
     * Runs on the main thread from the refresh loop. The first block updates the visible views.
     * The second block loads the same image into bitmapTarget and fills topTitle and topSubtitle,
     * so onCreateView can restore them. A null planning throws a NullPointerException at
     * planning.image, and the catch blocks then apply the same default texts as first display.
     */
    @SuppressLint("SetTextI18n")
    private void updateDashboard() {
        Planning planning;

        planning = getCurrentPlanning();
        try {
            Picasso.with(getContext())
                    .load(planning.image)
                    .transform(ImageUtils.createResizeTransformation())
                    .into(topImageView);
            if (layoutType == 1) {
                String newOnAirText = getString(R.string.dashboard_on_air_now) + ": "
                        + planning.title.toUpperCase();
                // setText is skipped when the text is unchanged, so the view is only updated when
                // the programme changes.
                if (!onAirText.getText().toString().equals(newOnAirText)) {
                    onAirText.setText(getString(R.string.dashboard_on_air_now) + ": "
                            + planning.title.toUpperCase());
                }
            } else if (layoutType == 2) {
                topNameText.setText(planning.title);
                topTimeText.setText(getString(R.string.dashboard_date_range, planning.hourStart, planning.hourEnd));
            } else if (layoutType == 5) {
                Log.d(TAG, "startDashboardImageAutoUpdate 7 ");
                onAirText.setText(getString(R.string.dashboard_on_air_on) + " " + getString(R.string.app_name).toUpperCase());
            }
        } catch (NullPointerException | IllegalArgumentException e) {
            Log.e(TAG, e.toString());
            topImageView.setImageBitmap(placeholderBitmap);
            if (layoutType == 1) {
                onAirText.setText(getString(R.string.dashboard_on_air_now));
            } else if (layoutType == 2) {
                topNameText.setText(RadioTelveniaApplication.getRadioResult().getBaseRadioName());
                topTimeText.setText(RadioTelveniaApplication.getRadioResult().getBaseRadioSlogan());
            } else if (layoutType == 5) {
                onAirText.setText(getString(R.string.dashboard_on_air_on) + " " + getString(R.string.app_name).toUpperCase());
            }
        }
        try {
            Picasso.with(getContext())
                    .load(planning.image)
                    .transform(ImageUtils.createResizeTransformation())
                    .into(bitmapTarget);
            if (layoutType == 1) {
                topTitle = getString(R.string.dashboard_on_air_now) + ": "
                        + planning.title.toUpperCase();
            } else if (layoutType == 2) {
                topTitle = planning.title;
                topSubtitle = getString(R.string.dashboard_date_range, planning.hourStart, planning.hourEnd);
            } else if (layoutType == 5) {
                topTitle = getString(R.string.dashboard_on_air_on) + " " + getString(R.string.app_name).toUpperCase();
            }
        } catch (NullPointerException | IllegalArgumentException e) {
            Log.e(TAG, e.toString());
            // On failure the cached image becomes the placeholder, while the visible view was
            // already reset in the first catch.
            topBitmap = placeholderBitmap;
            if (layoutType == 1) {
                topTitle = getString(R.string.dashboard_on_air_now);
            } else if (layoutType == 2) {
                topTitle = RadioTelveniaApplication.getRadioResult().getBaseRadioName();
                topSubtitle = RadioTelveniaApplication.getRadioResult().getBaseRadioSlogan();
            } else if (layoutType == 5) {
                Log.d(TAG, "startDashboardImageAutoUpdate 11 ");
                topTitle = getString(R.string.dashboard_on_air_on) + " " + getString(R.string.app_name).toUpperCase();
            }
        }
    }

    /**
     * Returns the first planning of today's list whose range holds the current Rome time, or null
     * when the map is empty, today has no list, or no slot matches. The comparison is on strings,
     * which works because the times are zero-padded HH:mm. For example, "14:30" falls between
     * "14:00" and "15:00". Both ends are inclusive, so at "15:00" a slot ending at 15:00 wins over
     * one starting at 15:00 if it comes first in the list.
     */
    public static Planning getCurrentPlanning() {
        Planning planning = null;
        if (!PlanningListFragment.planningByDay.isEmpty()) {
            List<Planning> plannings = PlanningListFragment.planningByDay.get(PlayFragment.getCurrentDayKey());
            DateFormat df = new SimpleDateFormat("HH:mm", Locale.ITALY);
            df.setTimeZone(TimeZone.getTimeZone("Europe/Rome"));
            String currentTimeString = df.format(new Date());
            String startTime, endTime;
            if (plannings != null) {
                for (Planning planning_ : plannings) {
                    startTime = planning_.hourStart;
                    endTime = planning_.hourEnd;
                    if (currentTimeString.compareTo(startTime) >= 0
                            && currentTimeString.compareTo(endTime) <= 0) {
                        planning = planning_;
                        break;
                    }
                }
            }
        }
        return planning;
    }

    /**
     * Starts a new thread on every call. Only the thread that wins refreshLock loops, so repeated
     * calls from loadPlanning or the response listener do not stack loops. The loop posts an
     * update to the main thread, then sleeps 15 seconds. It ends when refreshStopped is set or the
     * sleep is interrupted, and finally releases the lock.
     */
    private void startAutoUpdate() {
        final Runnable refreshTopImage = new Runnable() {
            @Override
            public void run() {
                if (refreshLock.tryLock()) {
                    try {
                        refreshThread = Thread.currentThread();
                        while (!refreshStopped) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // The check runs on the main thread at post time, because
                                    // callbacks may have been cleared by onDetach since the loop
                                    // queued this runnable. Updates are skipped unless the menu
                                    // tab is showing.
                                    if (callbacks != null) {
                                        if (callbacks.getCurrentPosition() == MainActivity.menuTabIndex) {
                                            updateDashboard();
                                        }
                                    }
                                }
                            });
                            try {
                                Thread.sleep(15000);
                            } catch (InterruptedException e) {
                                Log.e(TAG, e.toString());
                                break;
                            }
                        }
                    } finally {
                        refreshLock.unlock();
                    }
                }
            }
        };
        Thread thread = new Thread(refreshTopImage);
        thread.start();
    }

    /**
     * Adds one inflated button per matching view of the first channel's list to the chosen
     * FlexboxLayout. Each button gets the icon, the click listener for its type and its list index
     * as tag. Types with no listener stay in the layout but are set to GONE.
     */
    private void populateButtons(LayoutInflater inflater, DashboardSection section) {
        final int gridItemsForRow = RadioTelveniaApplication.getRadioResult().getBaseTheme().gridItemsForRow;
        final FlexboxLayout tempButtonLayout;
        FlexboxLayout.LayoutParams flexboxParams = null;

        if (section == DashboardSection.CHANNELS) {
            tempButtonLayout = rootView.findViewById(R.id.dashboard_channels_layout);
        } else {
            tempButtonLayout = rootView.findViewById(R.id.dashboard_buttons_layout);
        }
        ArrayList<RadioView> menuViewList = RadioTelveniaApplication.getRadioResult().getRadioChannelList().get(0).getRadioViewList();

        for (int viewIndex = 0 ; viewIndex<menuViewList.size(); viewIndex++) {
            RadioView radioView = menuViewList.get(viewIndex);

            // inflate layout with button
            final View dashboardView = inflater.inflate(R.layout.fragment_dashboard_button_layout, tempButtonLayout, false);
            final LinearLayout dashboardButtonLayout = dashboardView.findViewById(R.id.dashboard_button_layout);
            final AppCompatImageButton imageButton = dashboardView.findViewById(R.id.dashboard_button_image);
            final TextView imageTextView = dashboardView.findViewById(R.id.dashboard_textview);
            // CHANNELS shows only live views, VIEWS only the other views, ALL every view
            if (section == DashboardSection.CHANNELS ?
                    (radioView.viewType.equals("AudioLive") || radioView.viewType.equals("VideoLive"))
                    : !(section == DashboardSection.VIEWS ?
                    (radioView.viewType.equals("AudioLive") || radioView.viewType.equals("VideoLive"))
                    : false)) {
                // With two items per row the image button grows by a quarter in each direction.
                // For example, 80 becomes 100.
                if (gridItemsForRow == 2) {
                    imageButton.getLayoutParams().height *= 1.25;
                    imageButton.getLayoutParams().width *= 1.25;
                }

                // One LayoutParams object is made from the first shown button and shared by all
                // buttons in this call. The basis is the integer part of 99 divided by the items
                // per row, as a fraction. For 3 that is 33 and 0.33, and for 2 it is 49.5, then 49
                // and 0.49.
                if (flexboxParams == null) {
                    flexboxParams = new FlexboxLayout.LayoutParams(dashboardButtonLayout.getLayoutParams());
                    float gridItemWeight = (int) (99.f/(float) gridItemsForRow);
                    float percent = gridItemWeight/100;
                    flexboxParams.setFlexBasisPercent(percent);
                }
                dashboardButtonLayout.setLayoutParams(flexboxParams);
                String imageUrl = radioView.iconUrl;
                // An empty icon URL leaves the button's own image. iconUrl is assumed to be
                // non-null here.
                if (!imageUrl.equals("")) {
                    Glide.with(this)
                            .load(radioView.iconUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageButton);
                }

                View.OnClickListener clickListener = getClickListener(radioView.viewType);
                if (clickListener != null) {
                    imageButton.setTag(viewIndex);
                    imageButton.setOnClickListener(clickListener);
                    imageButton.setOnFocusChangeListener(focusListener);
                } else {
                    dashboardButtonLayout.setVisibility(View.GONE);
                }
                Log.d(TAG, "gridItemsLabel " + RadioTelveniaApplication.getRadioResult().getBaseTheme().gridItemsLabel);
                if (RadioTelveniaApplication.getRadioResult().getBaseTheme().gridItemsLabel) {
                    imageTextView.setText(radioView.viewTitle);
                    imageTextView.setTextColor(MainActivity.listTextColor1);
                }
                tempButtonLayout.addView(dashboardView);
            }
        }
    }

    /**
     * Maps a view type to its listener: both live types share the channel listener, and Feed and
     * News share the feed listener. Any unknown type returns null, which makes populateButtons
     * hide that button.
     */
    private View.OnClickListener getClickListener(String viewType) {
        View.OnClickListener onClickListener = null;
        switch (viewType) {
            case "AudioLive" :
                onClickListener = channelClickListener;
                break;
            case "VideoLive" :
                onClickListener = channelClickListener;
                break;
            case "Podcast" :
                onClickListener = podcastClickListener;
                break;
            case "VideoPodcast" :
                onClickListener = videoPodcastClickListener;
                break;
            case "Feed" :
                onClickListener = feedClickListener;
                break;
            case "News" :
                onClickListener = feedClickListener;
                break;
            case "Menu" :
                onClickListener = menuClickListener;
                break;
            case "Frequencies" :
                onClickListener = frequenciesClickListener;
                break;
            case "Chart" :
                onClickListener = chartClickListener;
                break;
            case "Planning" :
                onClickListener = planningClickListener;
                break;
            case "JsonFeed" :
                onClickListener = jsonFeedClickListener;
                break;
            case "Html" :
                onClickListener = htmlClickListener;
                break;
            default:
                break;
        }
        return onClickListener;
    }

    /**
     * With a current planning this opens its details for today's day key. Without one, only layout
     * type 5 does something: it opens the link of the first dashboard banner, if there is one.
     */
    private void onTopClicked(View v) {
        Planning planning = getCurrentPlanning();
        if (planning != null) {
            Fragment fragment = PlanningDetailsFragment
                    .newInstanceWithArgs(planning, PlayFragment.getCurrentDayKey());
            openFragment(fragment);
        } else {
            if (layoutType == 5 && MainActivity.getInstance().dashboardBanners.size() > 0) {
                callbacks.openLink(MainActivity.getInstance().dashboardBanners.get(0).link);
            }
        }
    }

    private void openBannerLink(JSONObject bannerJson, View v) {
        callbacks.openLink(bannerJson.optString("Link"));
    }

    /**
     * Kept as a field because Picasso holds targets by weak reference, and a local target could be
     * collected before the load ends. A failed load leaves topBitmap unchanged.
     */
    Target bitmapTarget = new Target() {
        @Override
        public void onBitmapFailed(Drawable drawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            topBitmap = bitmap;
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }
    };



    /**
     * With forcePlanningUpdate false, a non-empty map refreshed less than 60000 ms ago is reused,
     * and only the refresh loop is started. Otherwise the refresh time is stamped first and the
     * planning URL is fetched. The loop then starts from the response listener.
     * SystemClock.uptimeMillis is used, so the age is measured from boot and excludes deep sleep.
     */
    private void loadPlanning(Boolean forcePlanningUpdate) {
        long currentTime = SystemClock.uptimeMillis();

        // reuse the cached planning for one minute unless an update is forced
        if (!PlanningListFragment.planningByDay.isEmpty() && !forcePlanningUpdate) {
            if (PlanningListFragment.lastRefreshTime != null
                    && currentTime <= PlanningListFragment.lastRefreshTime + 60000L) {
                startAutoUpdate();
                return;
            }
        }

        PlanningListFragment.lastRefreshTime = currentTime;

        RadioView planningView = RadioTelveniaApplication.getRadioResult().getPlanningView();
        if (planningView != null) {
            if (planningView.url != null) {
                Log.d(TAG, "GetUrl " + planningView.url);
                RadioTelveniaApplication.fetchJson(planningView.url, planningResponseListener, planningErrorListener);
            }
        }
    }

    private Response.Listener<JSONObject> planningResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // The shared map is cleared before parsing. If parsing throws, the map stays empty
                // and no refresh loop is started.
                PlanningListFragment.planningByDay.clear();
                PlanningListFragment.planningByDay.putAll(Planning.getPlanningMapFromJsonObject(response));
                startAutoUpdate();
            } catch (JSONException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            }
        }
    };

    private Response.ErrorListener planningErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                // getString needs the fragment attached. If the error arrives after it has
                // detached, the exception is caught and logged here.
                Log.d(TAG, getString(R.string.connection_error_msg) + error.toString());
            } catch (NullPointerException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            }
        }
    };
}
