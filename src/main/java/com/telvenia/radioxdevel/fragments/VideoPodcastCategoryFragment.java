/*
 * Shows video podcast categories loaded as JSON from the application's video podcast view. They
 * are kept in a static map that every instance shares and are reused for five minutes of uptime.
 * onCreateView picks the column count, builds a PodcastCategoryAdapter2 over the cached map and
 * calls refreshCategories. The response listener replaces the map and either hands it to the
 * adapter or, when it holds a single category, pushes a PodcastListFragment for it into the menu
 * wrapper tab. videoSectionShown limits that push to once per instance, and a swipe forces a new
 * request.
 */
package com.telvenia.radioxdevel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.models.Podcast;
import com.telvenia.radioxdevel.models.RadioView;
import com.telvenia.radioxdevel.recyclers.DividerDecoration;
import com.telvenia.radioxdevel.recyclers.PodcastCategoryAdapter2;

import java.util.ArrayList;
import java.util.TreeMap;

import net.fluidstream.radiokisskiss.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPodcastCategoryFragment extends Fragment {

    public static final String TAG = "g1";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private int columnCount = 1;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private View rootView;
    private RadioTelveniaInterface activityInterface;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Read from the arguments only; the local variable named title in onResume shadows this field.
     */
    private String title;
    private String subtitle;

    /**
     * Per instance, unlike the static cache: once the single-category list has been pushed, later
     * calls on this instance do nothing.
     */
    private boolean videoSectionShown = false;

    public VideoPodcastCategoryFragment() {
    }

    public static VideoPodcastCategoryFragment newInstance() {
        VideoPodcastCategoryFragment fragment = new VideoPodcastCategoryFragment();
        return fragment;
    }

    public static VideoPodcastCategoryFragment newInstance(String param1, String param2) {
        VideoPodcastCategoryFragment fragment = new VideoPodcastCategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    private void hideRefreshIndicator() {
        if (swipeRefreshLayout != null) {
            try {
                swipeRefreshLayout.setRefreshing(false);
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    }
    /**
     * Pushes a PodcastListFragment for the cached map into the menu wrapper's child fragment
     * manager and adds it to the back stack. The flag is set only after commit returns, so if a
     * NullPointerException is logged, for example after onDetach cleared activityInterface, a
     * later call tries again.
     */
    private void addVideoSectionFragment() {
        if (videoSectionShown) {
            return;
        }

        FragmentManager mmFragmentManager;
        PodcastListFragment podcastListFragment;

        try {
            MenuWrapperFragment menuWrapperFragment = (MenuWrapperFragment)this.activityInterface.getFragmentAt(MainActivity.menuTabIndex);
            mmFragmentManager = ((MenuWrapperFragment)menuWrapperFragment).getChildFragmentManager();

            // A failure of executePendingTransactions() is only logged, so the replacement below still runs.
            try {
                mmFragmentManager.executePendingTransactions();
            } catch (IllegalStateException e) {
                Log.e(TAG, e.toString());
            }

            // Both callers reach here only when the map holds exactly one category; the whole map
            // is passed along with 0.
            podcastListFragment =
                    PodcastListFragment.newInstanceWithMap(cachedVideoCategories,0);

            // commit, unlike commitAllowingStateLoss, throws IllegalStateException if the activity
            // has already saved its state.
            mmFragmentManager.beginTransaction()
                    .replace(R.id.menu_wrapper_anchor, podcastListFragment, PodcastListFragment.TAG)
                    .addToBackStack(PodcastListFragment.TAG).commit();
            videoSectionShown = true;
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Non-forced, so onCreateView reuses a cache younger than CACHE_DURATION_MS.
     */
    private void refreshCategories() {
        loadCategories(Boolean.FALSE);
    }
    private static final long CACHE_DURATION_MS = 5 * 60 * 1000; // 5 minutes
    /**
     * Static and shared across instances; each response replaces it as a whole, so the adapter
     * must receive the new map through updateData.
     */
    private static TreeMap<String, ArrayList<Podcast>> cachedVideoCategories =
            new TreeMap<>();
    private static Long lastLoadTime = null;

    /**
     * Example: with lastLoadTime at 50,000 ms, a call at 340,000 ms is within 350,000 and a
     * non-empty cache is reused; at 360,000 ms, on a forced refresh, or with an empty cache, a new
     * request starts.
     */
    private void loadCategories(Boolean forceRefresh) {
        final long currentTime = SystemClock.uptimeMillis();

        // Serve from the cache while it is fresh, unless a refresh is forced
        if (!cachedVideoCategories.isEmpty() && !forceRefresh) {
            if (lastLoadTime != null && currentTime <= lastLoadTime + CACHE_DURATION_MS) {
                if (cachedVideoCategories.size() == 1) {
                    addVideoSectionFragment();
                }
                return;
            }
        }

        // Stamped before the url check and the request, so a failed or skipped fetch still delays
        // the next non-forced one while the cache is non-empty.
        lastLoadTime = currentTime;

        RadioView pRadioView;
        // Always the application's video view; this fragment takes no view argument.
        pRadioView = RadioTelveniaApplication.getRadioResult().getPodcastVideoView();

        if (pRadioView != null && pRadioView.url != null) {
            Log.d(TAG, "GetUrl " + pRadioView.url);
            // Only an empty cache shows the spinner here; a swipe already shows its own.
            if (cachedVideoCategories.isEmpty()) {
                swipeRefreshLayout.setRefreshing(true);
            }
            RadioTelveniaApplication.fetchJson(pRadioView.url, responseListener, errorListener);
        }
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            try {
                // On a parse error the previous map is kept and used below.
                cachedVideoCategories = Podcast.podcastMapFromJsonObject(response);
            } catch (JSONException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                hideRefreshIndicator();
            }

            // One category jumps straight to its list; otherwise, including an empty map, the
            // adapter gets the new map.
            if (cachedVideoCategories.size() == 1)
                addVideoSectionFragment();
            else {
                try {
                    // adapter is null before onCreateView, and that NullPointerException is only
                    // logged.
                    PodcastCategoryAdapter2 categoryAdapter = ((PodcastCategoryAdapter2)adapter);
                    categoryAdapter.updateData(cachedVideoCategories);
                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                }
            }

        }
    };
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                // getString throws IllegalStateException once the fragment is detached, so the
                // finally block still stops the spinner.
                Log.d(TAG, getString(R.string.connection_error_msg)  + error.toString());
            } catch (NullPointerException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                hideRefreshIndicator();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RadioTelveniaInterface) {
            activityInterface = (RadioTelveniaInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
            subtitle = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_podcast_category_list, container, false);

        Context context = rootView.getContext();

        RadioView pRadioView;

        pRadioView = RadioTelveniaApplication.getRadioResult().getPodcastVideoView();

        // Two columns when showGrid is set and the device is not a TV; otherwise the count is
        // MainActivity.layoutMode, so a TV with layoutMode 3 gets three columns even with showGrid
        // set.
        if (pRadioView.showGrid && !MainActivity.isTvDevice())
            columnCount = 2;
        else
            columnCount = MainActivity.layoutMode;


        LinearLayoutManager layoutManager;
        if (columnCount <= 1) {
            layoutManager = new LinearLayoutManager(context);
        } else {
            layoutManager = new GridLayoutManager(context, columnCount);
        }

        // The adapter wraps the current static map, so a fresh cache appears without a new
        // request.
        adapter = new PodcastCategoryAdapter2(cachedVideoCategories, activityInterface, columnCount, "video");
        recyclerView = rootView.findViewById(R.id.podcast_category_list_recycler_view);

        swipeRefreshLayout = rootView.findViewById(R.id.podcast_category_list_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCategories(Boolean.TRUE);
            }
        });

        // Set the adapter
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.scrollToPosition(0);
        // The adapter is attached 50 ms later through a Handler on the main thread's looper.
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        }, 50);

        // Dividers appear only for a plain list on a device that is not a TV.
        if (!pRadioView.showGrid  && !MainActivity.isTvDevice())
            recyclerView.addItemDecoration(new DividerDecoration());

        refreshCategories();

        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer holds the activity; addVideoSectionFragment then logs
        // a NullPointerException and leaves its flag unset.
        activityInterface = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        RadioTelveniaApplication.logEvent("PODCAST_video_display");
        AppCompatImageButton actionBackImageButton = getActivity().findViewById(R.id.back_imagebutton);
        AppCompatTextView title = getActivity().findViewById(R.id.main_textview_title);
        // Always shows the video podcast title string.
        title.setText(R.string.video_podcast);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the activity's back button when leaving.
        AppCompatImageButton actionBackImageButton = getActivity().findViewById(R.id.back_imagebutton);
        actionBackImageButton.setVisibility(View.GONE);
    }

}
