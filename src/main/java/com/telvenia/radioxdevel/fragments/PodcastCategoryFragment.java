/*
 * Lists podcast categories in a list or grid and opens one category's podcasts when there is just
 * one category. onCreate reads an optional RadioView, prefilled category data and a title from the
 * arguments. onCreateView points a static category map at the prefilled data or empties it, then
 * builds the adapter and calls fetchPodcasts. fetchPodcasts shows the prefilled data, reuses a
 * fresh cache, or requests JSON. The success listener replaces the static map, drops the spacing
 * decoration for short results, and then updates the adapter or pushes a PodcastListFragment onto
 * the wrapper of the podcast or menu tab.
 */
package com.telvenia.radioxdevel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioInterface;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.models.Podcast;
import com.telvenia.radioxdevel.models.RadioView;
import com.telvenia.radioxdevel.recyclers.DividerDecoration;
import com.telvenia.radioxdevel.recyclers.PodcastCategoryAdapter2;

import java.util.ArrayList;
import java.util.TreeMap;

import net.fluidstream.radiokisskiss.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PodcastCategoryFragment extends Fragment {

    public static final String TAG = PodcastCategoryFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private RadioView categoryView;
    private View rootView;
    private RecyclerView recyclerView;
    private RadioInterface callback;
    private RecyclerView.Adapter adapter;
    private String categoryTitle;
    private DividerDecoration spacingDecoration;

    private AppCompatTextView titleView;
    /**
     * 300,000 ms of uptime. The static time and map are shared by every instance. Unlike the news
     * cache, no source URL is stored, so a different view URL alone does not force a request.
     */
    private static final long CACHE_VALIDITY_MS = 5 * 60 * 1000;
    private static Long lastFetchTime = null;
    private static TreeMap<String, ArrayList<Podcast>> podcastCache = new TreeMap<>();
    /**
     * Set per instance by onCreate from the arguments. A null pendingPodcasts means no prefilled
     * data, and fetchPodcasts goes on to the cache and network.
     */
    private TreeMap<String, ArrayList<Podcast>> pendingPodcasts = null;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Column count worked out in onCreateView and passed to the adapter. 1 means a plain vertical
     * list.
     */
    private int spanCount = 1;

    private void showPodcastList() {
        try {
            FragmentManager fmx;
            FragmentTransaction fragmentTransaction;
            PodcastListFragment podcastListFragment;
            // In the podcast version, the list goes into the podcast tab's wrapper. Otherwise it
            // goes into the menu tab's wrapper. The same map, index 0 and tag are used in both
            // cases.
            if (MainActivity.isPodcastVersion()) {
                fmx = ((PodcastWrapperFragment) callback.getFragmentAt(MainActivity.podcastTabIndex)).getChildFragmentManager();
                try {
                    // Flushes queued transactions on that wrapper before adding the new list.
                    fmx.executePendingTransactions();
                } catch (IllegalStateException ex) {
                    Log.e(TAG, ex.toString());
                }
                fragmentTransaction = fmx.beginTransaction();
                podcastListFragment = PodcastListFragment.newInstanceWithMap(podcastCache, 0);
                fragmentTransaction = fragmentTransaction.add(R.id.podcast_wrapper_anchor, podcastListFragment, PodcastListFragment.TAG);
            } else {
                fmx = ((MenuWrapperFragment) callback.getFragmentAt(MainActivity.menuTabIndex)).getChildFragmentManager();
                try {
                    fmx.executePendingTransactions();
                } catch (IllegalStateException ex) {
                    Log.e(TAG, ex.toString());
                }
                fragmentTransaction = fmx.beginTransaction();
                podcastListFragment = PodcastListFragment.newInstanceWithMap(podcastCache, 0);
                fragmentTransaction = fragmentTransaction.add(R.id.menu_wrapper_anchor, podcastListFragment, PodcastListFragment.TAG);
            }
            // Adding to the back stack lets back return to this category screen. Null or state
            // errors from a missing callback are only logged.
            fragmentTransaction.addToBackStack(PodcastListFragment.TAG).commit();
        } catch (NullPointerException | IllegalStateException e) {
            Log.e(TAG, e.toString());
        }
    }


    private Response.Listener<JSONObject> podcastSuccessListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject object) {
            try {
                // The static reference is replaced with a new map rather than filled in place, so
                // the adapter only sees it through updateData below. If parsing throws,
                // podcastCache keeps its previous contents.
                podcastCache = Podcast.podcastMapFromJsonObject(object);
            } catch (JSONException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                // Fewer categories than PodcastCategoryAdapter2.GRID_THRESHOLD removes the spacing
                // decoration. Because this sits in finally, it also happens after a parse failure.
                if (spacingDecoration != null && podcastCache.size() < PodcastCategoryAdapter2.GRID_THRESHOLD) {
                    recyclerView.removeItemDecoration(spacingDecoration);
                }
                hideRefresh();
            }
            // A single category opens its podcast list directly. Any other count, including zero,
            // refreshes the adapter.
            if (podcastCache.size() == 1) {
                showPodcastList();
            } else {
                try {
                    ((PodcastCategoryAdapter2) adapter).updateData(podcastCache);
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
                // getString needs an attached fragment. If that throws, the spinner is still
                // hidden in finally.
                Log.d(TAG, getString(R.string.connection_error_msg) + error.toString());
            } catch (NullPointerException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                hideRefresh();
            }
        }
    };

    public PodcastCategoryFragment() {

    }

    public static PodcastCategoryFragment newInstance() {
        PodcastCategoryFragment fragment = new PodcastCategoryFragment();
        return fragment;
    }

    public static PodcastCategoryFragment newInstanceWithView(RadioView radioView) {
        PodcastCategoryFragment fragment = new PodcastCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, radioView);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the two strings under the first and second argument keys.
     */
    public static PodcastCategoryFragment newInstanceWithStrings(String string1, String string2) {
        PodcastCategoryFragment fragment = new PodcastCategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, string1);
        args.putString(ARG_PARAM2, string2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a screen that shows ready-made category data and a title without making a request.
     */
    public static PodcastCategoryFragment newInstanceWithPodcasts(TreeMap<String, ArrayList<Podcast>> podcastCategoryData, String category) {
        PodcastCategoryFragment fragment = new PodcastCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM3, podcastCategoryData);
        args.putString(ARG_PARAM4, category);
        fragment.setArguments(args);
        return fragment;
    }

    private void hideRefresh() {
        if (swipeRefresh != null) {
            try {
                swipeRefresh.setRefreshing(false);
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            fetchPodcasts(true);
        }
    };

    private void reloadPodcasts() {
        fetchPodcasts(false);
    }

    private void fetchPodcasts(boolean force) {
        // 1) If we already have pre-filled pending data, don't hit network.
        if (pendingPodcasts != null) {
            // Prefilled data with one category goes straight to its list. The spinner is hidden
            // because no request follows, including after a pull to refresh.
            if (pendingPodcasts.size() == 1) {
                showPodcastList();
            }
            hideRefresh();
            return;
        }

        // 2) Cache-validity gate
        long now = android.os.SystemClock.uptimeMillis();
        // A request goes out when forced, when the cache is empty, when it was never stamped, or
        // when it is stale. For example, stamped at 1,000,000 ms, the cache is reused until
        // 1,300,000 ms. A reused single category still opens its list.
        boolean shouldFetch = force || podcastCache.isEmpty() || lastFetchTime == null || now > lastFetchTime + CACHE_VALIDITY_MS;
        if (!shouldFetch) {
            if (podcastCache.size() == 1) {
                showPodcastList();
            }
            return;
        }

        // The stamp is set before the view and URL checks, so even an aborted attempt counts as a
        // fetch for the next 300,000 ms.
        lastFetchTime = now;

        // 3) Network fetch: the category view if given, else the default podcast view
        final RadioView selectedView = categoryView != null ? categoryView : RadioTelveniaApplication.getRadioResult().getPodcastView();
        // The spinner is hidden on each early exit, because a pull to refresh may have turned it
        // on.
        if (selectedView == null) {
            hideRefresh();
            return;
        }

        final String url = selectedView.url;
        if (url == null) {
            hideRefresh();
            return;
        }

        Log.d(TAG, "volleyGetPodcastCategories GetUrl " + url);
        // The spinner is forced on only when the cache has nothing to display.
        if (podcastCache.isEmpty())
            swipeRefresh.setRefreshing(true);
        RadioTelveniaApplication.fetchJson(url, podcastSuccessListener, errorListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RadioInterface) {
            callback = (RadioInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryView = (RadioView) getArguments().getSerializable(ARG_PARAM1);
            // This is null when the fragment was not built with prefilled data, and that null
            // sends fetchPodcasts to the cache and the network.
            pendingPodcasts = (TreeMap<String, ArrayList<Podcast>>) getArguments().getSerializable(ARG_PARAM3);
            categoryTitle = getArguments().getString(ARG_PARAM4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_podcast_category_list, container, false);
        Context context = rootView.getContext();
        RadioView podcastView = RadioTelveniaApplication.getRadioResult().getPodcastView();
        // Two columns when the default podcast view asks for a grid on a non-TV device, or when a
        // grid is forced. Otherwise it uses layoutMode. For example, showGrid false, not forced,
        // with layoutMode 3 gives three columns.
        int columns = (podcastView.showGrid && !MainActivity.isTvDevice()) || MainActivity.isGridForced() ? 2 : MainActivity.layoutMode;
        spanCount = columns;
        LinearLayoutManager layoutManager =
                (spanCount > 1)
                        ? new GridLayoutManager(context, spanCount)
                        : new LinearLayoutManager(context);

        spacingDecoration = new DividerDecoration();

        titleView = rootView.findViewById(R.id.podcast_category_list_category_title_textview);

        if (pendingPodcasts == null) {
            // Empties the shared cache so that a former screen's categories are not shown while
            // the request runs.
            podcastCache.clear();
        } else {
            // The static cache now points at this instance's prefilled map, so showPodcastList
            // passes that data on. A title of "default" is not shown.
            podcastCache = pendingPodcasts;
            if (this.categoryTitle != null && !"default".equals(this.categoryTitle)) {
                titleView.setText(this.categoryTitle);
                titleView.setTextColor(MainActivity.listTextColor2);
            }
        }

        // The adapter starts with whichever map podcastCache refers to at this moment, plus the
        // column count and the fixed "audio" type.
        adapter = new PodcastCategoryAdapter2(podcastCache, callback, spanCount, "audio");

        recyclerView = rootView.findViewById(R.id.podcast_category_list_recycler_view);

        swipeRefresh = rootView.findViewById(R.id.podcast_category_list_swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(refreshListener);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);

        // The adapter is attached 50 ms later on the thread running onCreateView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        }, 50);

        // Spacing is added only when the default podcast view is not a grid and the device is not
        // a TV.
        if (!podcastView.showGrid && !MainActivity.isTvDevice()) {
            recyclerView.addItemDecoration(spacingDecoration);
        }

        // A category view forces a request, but prefilled data is checked first and wins.
        fetchPodcasts(categoryView != null);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once detached, callback is null. showPodcastList then fails inside its try and only
        // logs.
        callback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppCompatImageButton backButton = getActivity().findViewById(R.id.back_imagebutton);
        // The back button is hidden whenever this screen leaves the foreground.
        backButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatImageButton backButton = getActivity().findViewById(R.id.back_imagebutton);
        AppCompatTextView titleView = getActivity().findViewById(R.id.main_textview_title);
        if (categoryView != null && !categoryView.viewTitle.equals("")) {
            categoryView.viewTitle.equals("null");
        }
    }
}
