/*
 * Builds a dashboard screen as a fragment. When its view is created it adds one button for each
 * "Podcast" entry in the first radio channel's view list, and tags each button with that entry's
 * list index so click handlers can look it up again. Clicks pass through a view-type switch to
 * handlers that either switch host tabs through the activity interface or, after a short
 * main-thread delay, replace content in the parent fragment's child manager. Fetched planning JSON
 * fills a static map on PlanningListFragment, and a lock-guarded background loop posts a display
 * refresh to the main thread every ten seconds.
 */
package com.telvenia.radioxdevel.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.flexbox.FlexboxLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.models.Planning;
import com.telvenia.radioxdevel.models.RadioChannel;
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

/**
 * The host activity is held in mListener from onAttach to onDetach, and tab switches and the play
 * fragment lookup both go through it.
 */
public class DashboardKissKissFragment extends Fragment {
    public static final String TAG = "f0";

    /**
     * Bundle keys used by newInstance(String, String) to pass arguments, which onCreate reads
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * mRootView must be assigned before inflatePodcastButtons runs, because that method looks up
     * the flexbox inside it.
     */
    View mRootView;
    LinearLayout mContainer;
    AppCompatImageView mPlanningImage;
    AppCompatTextView mTitleTextView;
    AppCompatTextView mDateTextView;
    AppCompatTextView mOnAirTextView;
    FlexboxLayout.LayoutParams mLayoutParams;

    /**
     * Filled asynchronously by mPlanningTarget. On load failure in updateDisplay it falls back to
     * defaultBitmap.
     */
    Bitmap mPlanningBitmap;
    /**
     * Static, so one fallback bitmap is shared by every instance and is shown when no planning
     * slot matches.
     */
    public static Bitmap defaultBitmap;

    /**
     * Cached text for the current slot, written by updateDisplay. mDisplayMode chooses the format:
     * with 1 the title holds an on-air line, with 2 it holds the slot title and mSubtitle holds
     * its hour range.
     */
    String mTitle;
    String mSubtitle;
    Integer mDisplayMode;

    /**
     * Only one refresh loop may run at a time. startPlanningRefreshThread uses tryLock, so a
     * second thread gives up at once while the first loop holds this lock.
     */
    public Lock updateLock = new ReentrantLock();

    private RadioTelveniaInterface mListener;

    public DashboardKissKissFragment() {
    }

    public static DashboardKissKissFragment newInstance() {
        return new DashboardKissKissFragment();
    }

    public static DashboardKissKissFragment newInstance(String param1, String param2) {
        DashboardKissKissFragment fragment = new DashboardKissKissFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The view's tag must be a numeric String index into channel 0's view list. If the entry is
     * missing or the list is null, the parent row is hidden and an empty title is returned.
     */
    private String getRadioViewTitle(AppCompatTextView textView) {
        Integer index = Integer.valueOf((String) textView.getTag());
        ArrayList<RadioView> radioViewList = RadioTelveniaApplication.getRadioResult().getRadioChannelList().get(0).getRadioViewList();
        try {
            return radioViewList.get(index).viewTitle;
        } catch(NullPointerException | IndexOutOfBoundsException exc) {
            ((View)textView.getParent()).setVisibility(View.GONE);
        }
        return "";
    }

    /**
     * Selects the radio tab first, then waits 300 ms on the main thread before starting playback.
     * The index is resolved again at run time, so an out-of-range position is only logged. Nothing
     * happens if the play fragment is not yet available.
     */
    private void openRadioView(final Integer position) {
        final PlayFragment playFragment = (PlayFragment)mListener.getFragmentAt(MainActivity.radioTabIndex);
        if(playFragment != null) {
            mListener.selectTab(MainActivity.radioTabIndex);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ArrayList<RadioView> radioViewList = RadioTelveniaApplication.getRadioResult().getRadioChannelList().get(0).getRadioViewList();
                        playFragment.startMediaLive(radioViewList.get(position));
                    } catch (IndexOutOfBoundsException exc) {
                        Log.e(TAG, exc.toString());
                    }
                }
            }, 300);
        }
    }

    /**
     * The tag is the Integer index that inflatePodcastButtons set on the clicked frame.
     */
    View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openRadioView((Integer)view.getTag());
        }
    };

    View.OnClickListener mFeedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Resolves the entry through getRadioView using the index stored in the view tag, then
            // opens the news category screen for it.
            RadioView radioView = RadioTelveniaApplication.getRadioResult().getRadioView((Integer)view.getTag());
            Log.d(TAG, "feedView " + radioView.viewType + " " + radioView.viewTitle + " " + (Integer) view.getTag());

            showChildFragment(NewsCategoryFragment.newInstanceWithView(radioView));
        }
    };

    View.OnClickListener mPodcastClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // In the podcast build the dedicated podcast tab is selected instead of opening a
            // child category screen.
            if(MainActivity.isPodcastVersion()) {
                mListener.selectTab(MainActivity.podcastTabIndex);
            } else {
                RadioView radioView = RadioTelveniaApplication.getRadioResult().getRadioView((Integer) view.getTag());
                Log.d(TAG, "podcastListener " + (Integer) view.getTag() + " " + radioView.toString());
                showChildFragment(PodcastCategoryFragment2.newInstanceWithView(radioView));
            }
        }
    };

    View.OnClickListener mJsonFeedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RadioView radioView = RadioTelveniaApplication.getRadioResult().getRadioView((Integer) view.getTag());
            Log.d(TAG, "jsonfeedListener " + (Integer) view.getTag() + " " + radioView.toString());
            showChildFragment(PodcastCategoryFragment3.newInstanceWithRadioView(radioView));
        }
    };

    View.OnClickListener mVideoPodcastClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showChildFragment(VideoPodcastCategoryFragment.newInstance());
        }
    };

    View.OnClickListener mMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showChildFragment(LastSongsFragment.newInstance());
        }
    };

    View.OnClickListener mSecondTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mListener.selectTab(MainActivity.mediaTabIndex);
        }
    };

    View.OnClickListener mWhatsappClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RadioTelveniaApplication.logEvent("MEDIA_whatsapp");
            // If the messaging app is installed and a mobile phone number is configured, a send
            // link with that number is opened. If the number is null or empty, the click does
            // nothing.
            boolean isWhatsappInstalled = ImageUtils.isPackageInstalled(getContext(), "com.whatsapp");
            if(isWhatsappInstalled) {
                String mobilePhone = RadioTelveniaApplication.getRadioResult().info.mobilePhone;
                if(mobilePhone != null && !mobilePhone.equals("")) {
                    String url = "https://api.whatsapp.com/send?phone=+" + mobilePhone;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            } else {
                Toast.makeText(getContext(), R.string.contact_whatsapp_not_installed_msg, Toast.LENGTH_SHORT).show();
                // When the app is missing, a toast is shown and the store page is opened. A device
                // with no store handler only logs the ActivityNotFoundException.
                Uri uri = Uri.parse("market://details?id=com.whatsapp");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    };

    View.OnClickListener mThirdTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mListener.selectTab(MainActivity.chartTabIndex);
        }
    };

    View.OnClickListener mPlanningClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showChildFragment(PlanningListFragment.newInstance());
        }
    };

    View.OnClickListener mHtmlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RadioView radioView = RadioTelveniaApplication.getRadioResult().getRadioView((Integer) view.getTag());
            showChildFragment(WebViewFragment.newInstanceWithTitle(radioView.url, radioView.viewTitle));
        }
    };

    View.OnClickListener mFrequenciesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showChildFragment(FrequencyListFragment.newInstance());
        }
    };

    View.OnClickListener mChannelsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reuses the play fragment held under the radio tab to show the channel dialog,
            // anchored on the clicked view.
            PlayFragment playFragment = (PlayFragment)mListener.getFragmentAt(MainActivity.radioTabIndex);
            if(playFragment != null) {
                playFragment.showChannelDialog(view);
            }
        }
    };

    private View.OnFocusChangeListener mFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // The focus outline is drawn only on TV devices. On other devices focus changes leave
            // the background alone.
            if(MainActivity.isTvDevice()) {
                view.setBackgroundResource(hasFocus ? R.drawable.focus_background_rounded : 0);
            }
        }
    };

    /**
     * Maps a view type to its handler. "Feed" and "News" share the feed handler, "AudioLive" and
     * "VideoLive" share the live-play handler, and "channels" is matched in lower case. Any other
     * type returns null, and the caller then hides the button.
     */
    private View.OnClickListener getClickListener(String viewType) {
        Log.d(TAG, "getListener " + viewType + " ");
        switch (viewType) {
            case "Feed":
                return mFeedClickListener;
            case "News":
                return mFeedClickListener;
            case "Html":
                return mHtmlClickListener;
            case "Podcast":
                return mPodcastClickListener;
            case "JsonFeed":
                return mJsonFeedClickListener;
            case "Menu":
                return mMenuClickListener;
            case "Planning":
                return mPlanningClickListener;
            case "AudioLive":
                return mItemClickListener;
            case "VideoLive":
                return mItemClickListener;
            case "VideoPodcast":
                return mVideoPodcastClickListener;
            case "Chart":
                return mThirdTabClickListener;
            case "Frequencies":
                return mFrequenciesClickListener;
            case "channels":
                return mChannelsClickListener;
        }

        return null;
    }

    // Replaces the parent's menu content with the given fragment after a short delay
    private void showChildFragment(final Fragment fragment) {
        // The 150 ms delay lets the click finish before the transaction runs. It uses the parent's
        // child manager, so the fragment replaces whatever sits in menu_wrapper_anchor, with its
        // simple class name as both tag and back stack name. A commit after the parent's state is
        // saved throws IllegalStateException, which is caught and logged.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getParentFragment() != null) {
                    try {
                        FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
                        transaction.replace(R.id.menu_wrapper_anchor, fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commit();
                    } catch (IllegalStateException exc) {
                        Log.e(TAG, exc.toString());
                    }
                }
            }
        }, 150);
    }

    /**
     * Walks the whole list but keeps only "Podcast" entries. The loop index is stored as the
     * frame's tag, so for example the third list entry gets tag 2 even when it is the first button
     * shown.
     */
    private void inflatePodcastButtons(LayoutInflater inflater) {
        FlexboxLayout dashboardFlexBoxLayout = mRootView.findViewById(R.id.dashboard_kisskiss_flexbox_layout);
        ArrayList<RadioView> radioViewList = RadioTelveniaApplication.getRadioResult().getRadioChannelList().get(0).getRadioViewList();
        for(int idx = 0; idx < radioViewList.size(); idx++) {
            RadioView radioView = radioViewList.get(idx);
            if(!radioView.viewType.equals("Podcast")) {
                continue;
            }
            // Inflating with attachToRoot false gives the layout params of the flexbox parent, and
            // the explicit addView then adds the button exactly once.
            View buttonLayout = inflater.inflate(R.layout.fragment_dashboard_kiss_kiss_button_layout, dashboardFlexBoxLayout, false);
            FrameLayout frameLayout = buttonLayout.findViewById(R.id.dashboard_kisskiss_button_layout);
            AppCompatImageView icon = buttonLayout.findViewById(R.id.button_icon);
            AppCompatImageView arrow = buttonLayout.findViewById(R.id.button_arrow);
            TextView textView = buttonLayout.findViewById(R.id.button_textview);
            // Podcast buttons show only text and an arrow, so the icon is hidden.
            icon.setVisibility(View.GONE);
            View.OnClickListener clickListener = getClickListener(radioView.viewType);
            if(clickListener != null) {
                frameLayout.setTag(idx);
                frameLayout.setOnClickListener(clickListener);
                frameLayout.setOnFocusChangeListener(mFocusListener);
            } else {
                frameLayout.setVisibility(View.GONE);
            }
            textView.setText(radioView.viewTitle.toUpperCase());
            textView.setTextColor(MainActivity.listTextColor2);
            dashboardFlexBoxLayout.addView(buttonLayout);
        }
    }

    /**
     * Returns null when no planning is cached or no slot encloses the current time. The HH:mm
     * strings are compared as text, which orders correctly because they are zero-padded: at
     * "14:05" a slot "14:00"–"15:00" matches, since "14:05" >= "14:00" and "14:05" <= "15:00".
     */
    private Planning getCurrentPlanning() {
        if(!PlanningListFragment.planningByDay.isEmpty()) {
            List<Planning> planning = PlanningListFragment.planningByDay.get(PlayFragment.getCurrentDayKey());
            // The time is always formatted in the Europe/Rome zone, whatever the device zone is,
            // so it matches the schedule's hours.
            DateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.ITALY);
            dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Rome"));
            String currentTime = dateFormat.format(new Date());
            // Both bounds are inclusive. At "15:00", a slot ending at 15:00 and a slot starting at
            // 15:00 both match, and the one listed first is returned.
            for(Planning p: planning) {
                String hourStart = p.hourStart;
                String hourEnd = p.hourEnd;
                if(currentTime.compareTo(hourStart) >= 0 && currentTime.compareTo(hourEnd) <= 0) {
                    return p;
                }
            }
        }
        return null;
    }

    @SuppressLint("SetTextI18n")
    private void updateDisplay() {
        // A null result makes the first dereference of currentPlanning throw NullPointerException.
        // The catch blocks below then apply the fallbacks.
        Planning currentPlanning = getCurrentPlanning();
        // Update image view
        try {
            // This first block updates the visible views directly. The second block repeats the
            // same load into mPlanningTarget and fills the cached title fields.
            Picasso.with(getContext())
                    .load(
                            currentPlanning.image)
                    .transform(ImageUtils.createResizeTransformation())
                    .into(mPlanningImage);
            if(mDisplayMode == 1) {
                // The text is compared before setting it, so the ten-second refresh does not reset
                // the view when the on-air line has not changed.
                if(!mOnAirTextView.getText().toString().equals(getString(R.string.dashboard_on_air_now) + ": " + currentPlanning.title.toUpperCase())) {
                    mOnAirTextView.setText(getString(R.string.dashboard_on_air_now) + ": " + currentPlanning.title.toUpperCase());
                }
            } else if(mDisplayMode == 2) {
                mTitleTextView.setText(currentPlanning.title);
                mDateTextView.setText(getString(R.string.dashboard_date_range, currentPlanning.hourStart, currentPlanning.hourEnd));
            }
        } catch (NullPointerException | IllegalArgumentException exc) {
            Log.e(TAG, exc.toString());
            // Fallback when no slot applies or loading fails: the shared default bitmap, plus
            // either the bare on-air label (mode 1) or the radio's base name and slogan (mode 2).
            mPlanningImage.setImageBitmap(defaultBitmap);
            if(mDisplayMode == 1) {
                mOnAirTextView.setText(getString(R.string.dashboard_on_air_now));
            } else if(mDisplayMode == 2) {
                mTitleTextView.setText(RadioTelveniaApplication.getRadioResult().getBaseRadioName());
                mDateTextView.setText(RadioTelveniaApplication.getRadioResult().getBaseRadioSlogan());
            }
        }

        // Target to get planning bitmap image
        try {
            // The bitmap arrives later through mPlanningTarget, not before the lines that follow
            // run.
            Picasso.with(getContext())
                    .load(currentPlanning.image)
                    .transform(ImageUtils.createResizeTransformation())
                    .into(mPlanningTarget);
            if(mDisplayMode == 1) {
                mTitle = getString(R.string.dashboard_on_air_now) + ": " + currentPlanning.title.toUpperCase();
            } else if(mDisplayMode == 2) {
                mTitle = currentPlanning.title;
                mSubtitle = getString(R.string.dashboard_date_range, currentPlanning.hourStart, currentPlanning.hourEnd);
            }
        } catch (NullPointerException | IllegalArgumentException exc) {
            Log.e(TAG, exc.toString());
            mPlanningBitmap = defaultBitmap;
            if(mDisplayMode == 1) {
                mTitle = getString(R.string.dashboard_on_air_now);
            } else if(mDisplayMode == 2) {
                mTitle = RadioTelveniaApplication.getRadioResult().getBaseRadioName();
                mSubtitle = RadioTelveniaApplication.getRadioResult().getBaseRadioSlogan();
            }
        }
    }

    private void startPlanningRefreshThread() {
        final Runnable planningRefreshTask = new Runnable() {
            @Override
            public void run() {
                // Each start creates a new thread. Only the thread that wins tryLock runs the
                // loop, and because the loop has no exit it keeps the lock, so later starts return
                // at once. Later planning responses therefore only refill the map this loop reads.
                if (DashboardKissKissFragment.this.updateLock.tryLock()) {
                    try {
                        while(true) {
                            android.os.Handler handler = new Handler(Looper.getMainLooper());
                            Runnable refreshRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // The refresh runs on the main thread, because updateDisplay
                                    // touches views. It is skipped after detach, when mListener is
                                    // null, and whenever the menu tab is not the selected one.
                                    if(mListener != null && mListener.getCurrentPosition() == MainActivity.menuTabIndex) {
                                        updateDisplay();
                                    }
                                }
                            };
                            handler.post(refreshRunnable);
                            try {
                                // Ten-second period between posted refreshes. An interrupt is
                                // logged and the loop continues.
                                Thread.sleep(10000);
                            } catch (InterruptedException exc) {
                                Log.e(TAG, exc.toString());
                            }
                        }
                    } finally {
                        DashboardKissKissFragment.this.updateLock.unlock();
                    }
                }
            }
        };
        Thread planningRefreshThread = new Thread(planningRefreshTask);
        planningRefreshThread.start();
    }

    /**
     * Throttles requests: a fetch is skipped when planning is cached, not forced, and the last
     * request is under 60000 ms old. For example, lastRefreshTime 100000 and now 150000 gives
     * 150000 <= 160000, so it returns.
     */
    private void fetchPlanning(Boolean forceUpdate) {
        long currentTicks = SystemClock.uptimeMillis();
        if(!PlanningListFragment.planningByDay.isEmpty() && !forceUpdate && PlanningListFragment.lastRefreshTime != null) {
            if(currentTicks <= PlanningListFragment.lastRefreshTime + 60000L) {
                return;
            }
        }
        // The time is recorded before the request is sent, so a failed request also starts a new
        // 60-second window.
        PlanningListFragment.lastRefreshTime = currentTicks;
        RadioView radioView = RadioTelveniaApplication.getRadioResult().getPlanningView();
        // If the radio result has no planning view, or its url is null, nothing is fetched.
        if(radioView == null) {
            return;
        }
        if(radioView.url != null) {
            Log.d(TAG, "GetUrl " + radioView.url);
            RadioTelveniaApplication.fetchJson(radioView.url, mPlanningResponseListener, mPlanningErrorListener);
        }
    }

    private Response.Listener<JSONObject> mPlanningResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // The map is cleared before it is filled, so entries from an earlier response do
                // not remain. If parsing throws part way, the map may stay empty or partly filled.
                PlanningListFragment.planningByDay.clear();
                PlanningListFragment.planningByDay.putAll(Planning.getPlanningMapFromJsonObject(response));
                // Starting the loop from here means display refreshes begin only after planning
                // data has arrived.
                startPlanningRefreshThread();
            } catch (JSONException | IllegalStateException exc) {
                Log.e(TAG, exc.toString());
            }
        }
    };

    private Response.ErrorListener mPlanningErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                // getString needs the fragment to be attached, so the IllegalStateException it
                // throws after detach is caught here.
                Log.d(TAG, getString(R.string.connection_error_msg) + error.toString());
            } catch(NullPointerException | IllegalStateException exc) {
                Log.e(TAG, exc.toString());
            }
        }
    };

    /**
     * Kept in a field so the Target is strongly referenced, since Picasso holds targets only
     * weakly. A failed load leaves mPlanningBitmap unchanged.
     */
    Target mPlanningTarget = new Target() {
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            mPlanningBitmap = bitmap;
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement RadioTelveniaInterface. Otherwise attaching throws.
        if(context instanceof RadioTelveniaInterface) {
            mListener = (RadioTelveniaInterface)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are present only when the two-string factory was used. The no-argument factory
        // leaves both fields null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is assigned before inflatePodcastButtons runs, because that method reads it.
        mRootView = inflater.inflate(R.layout.fragment_dashboard_kiss_kiss, container, false);
        inflatePodcastButtons(inflater);
        return mRootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the refresh runnable's null check stops updates after detach.
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        RadioTelveniaApplication.logEvent("DASHBOARD_display");
        Log.d(TAG, "onResume");
        // The shared header title is set only when the dashboard's tab is the current one, so
        // resuming in the background does not overwrite another tab's header.
        if(mListener.getCurrentPosition() == MainActivity.menuTabIndex) {
            AppCompatTextView headerTitle = getActivity().findViewById(R.id.main_textview_title);
            headerTitle.setText(RadioTelveniaApplication.getRadioResult().getBaseRadioName());
        }
    }
}
