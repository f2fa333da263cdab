/*
 * Shows the main podcast categories in a vertical list, or in a two-column grid when the
 * application's podcast view asks for one. The categories are loaded as JSON and kept in a static
 * cache that every instance shares. onCreateView builds the layout manager and a
 * PodcastMainCategoryAdapter over cachedCategories, then calls loadCategories. That call either
 * reuses a cache younger than five minutes of uptime or starts a request whose listener replaces
 * the map. When the result holds a single category, the fragment skips its own list and pushes a
 * PodcastCategoryFragment for it into the podcast or menu wrapper tab, while a swipe forces a new
 * request and onResume sets the activity title from the view's title.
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
import com.telvenia.radioxdevel.recyclers.PodcastMainCategoryAdapter;

import java.util.ArrayList;
import java.util.TreeMap;

import net.fluidstream.radiokisskiss.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PodcastCategoryFragment2 extends Fragment {

    public static final String TAG = "f1";

    /**
     * ARG_PARAM1 carries the RadioView given to newInstanceWithView, and onCreate reads this key
     * back as a RadioView.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Stays 1 for a vertical list; onCreateView raises it to 2 when the application's podcast view
     * has showGrid set, which selects a GridLayoutManager.
     */
    private int columnCount = 1;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private DividerDecoration itemDecoration;
    private View rootView;
    private RadioTelveniaInterface activityInterface;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The view whose url is fetched: the argument from newInstanceWithView, or the application's
     * podcast view when the fragment has no arguments.
     */
    private RadioView radioView;

    public PodcastCategoryFragment2() {
    }

    /**
     * With no arguments, onCreate falls back to the application's podcast view.
     */
    public static PodcastCategoryFragment2 newInstance() {
        PodcastCategoryFragment2 fragment = new PodcastCategoryFragment2();
        return fragment;
    }

    public static PodcastCategoryFragment2 newInstanceWithView(RadioView radioView) {
        PodcastCategoryFragment2 fragment = new PodcastCategoryFragment2();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, radioView);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of this fragment.
     */
    public static PodcastCategoryFragment2 newInstance(String param1, String param2) {
        PodcastCategoryFragment2 fragment = new PodcastCategoryFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Stops the pull-to-refresh spinner; the null check covers network callbacks that arrive
     * before onCreateView has found the layout, and a NullPointerException here is only logged.
     */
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
     * Used when only one main category exists: instead of a one-item list, it replaces the wrapper
     * tab's anchor with a PodcastCategoryFragment for that category and adds it to the back stack.
     * The podcast wrapper is used when MainActivity.isPodcastVersion() is true, otherwise the menu
     * wrapper; IllegalStateException and NullPointerException from the lookup or transaction are
     * logged, not thrown.
     */
    private void addCategoryFragment() {
        FragmentManager mFragmentManager;
        PodcastCategoryFragment    PodcastFragment;

        try {
            if (MainActivity.isPodcastVersion()) {
                // The wrapper comes from the activity by tab index; after onDetach
                // activityInterface is null, so this throws the NullPointerException caught at the
                // end.
                PodcastWrapperFragment podcastWrapperFragment = (PodcastWrapperFragment) this.activityInterface.getFragmentAt(MainActivity.podcastTabIndex);
                mFragmentManager = podcastWrapperFragment.getChildFragmentManager();
                // A failure of executePendingTransactions() is only logged, so the replacement below still runs.
                try {
                    mFragmentManager.executePendingTransactions();
                } catch (IllegalStateException e) {
                    Log.e(TAG, e.toString());
                }

                // A TreeMap's keys come out in ascending String order, so index 0 is the smallest
                // key; both callers reach here only when the map holds exactly one entry, which
                // makes it the single category.
                Object podcastMainCategoryObjectKey = cachedCategories.keySet().toArray()[0];
                String podcastMainCategoryKey = (String) podcastMainCategoryObjectKey;
                PodcastFragment =
                        PodcastCategoryFragment.newInstanceWithPodcasts(cachedCategories.get(podcastMainCategoryKey), podcastMainCategoryKey);

                // commitAllowingStateLoss lets the replacement go through even after the activity
                // has saved its state, at the cost of losing that transaction if the activity is
                // later restored.
                mFragmentManager.beginTransaction()
                        .replace(R.id.podcast_wrapper_anchor, PodcastFragment, PodcastCategoryFragment.TAG)
                        .addToBackStack(PodcastCategoryFragment.TAG).commitAllowingStateLoss();

            } else {
                // Same steps as the podcast branch, aimed at the menu tab's wrapper and its anchor
                // view.
                MenuWrapperFragment menuWrapperFragment = (MenuWrapperFragment)this.activityInterface.getFragmentAt(MainActivity.menuTabIndex);
                mFragmentManager = menuWrapperFragment.getChildFragmentManager();
                try {
                    mFragmentManager.executePendingTransactions();
                } catch (IllegalStateException e) {
                    Log.e(TAG, e.toString());
                }

                Object podcastMainCategoryObjectKey = cachedCategories.keySet().toArray()[0];
                String podcastMainCategoryKey = (String) podcastMainCategoryObjectKey;
                PodcastFragment =
                        PodcastCategoryFragment.newInstanceWithPodcasts(cachedCategories.get(podcastMainCategoryKey), podcastMainCategoryKey);

                mFragmentManager.beginTransaction()
                        .replace(R.id.menu_wrapper_anchor, PodcastFragment, PodcastCategoryFragment.TAG)
                        .addToBackStack(PodcastCategoryFragment.TAG).commitAllowingStateLoss();
            }

        } catch (IllegalStateException | NullPointerException e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * A non-forced load, so a cache still within CACHE_DURATION_MS is reused.
     */
    private void refreshCategories() {
        loadCategories(Boolean.FALSE);
    }

    /**
     * 300,000 ms, measured with SystemClock.uptimeMillis, so time spent in deep sleep does not
     * count toward expiry.
     */
    private static final long CACHE_DURATION_MS = 5 * 60 * 1000;
    /**
     * Static, so every instance and any recreated fragment in the same process share one cache;
     * onResponse replaces the whole map rather than editing it, which is why the adapter must be
     * handed the new map through updateData.
     */
    private static TreeMap<String, TreeMap<String, ArrayList<Podcast>>> cachedCategories = new TreeMap<>();
    /**
     * Null until the first load; set when a load starts, not when it succeeds, so after a failed
     * fetch a non-empty old map is still served for another five minutes.
     */
    private static Long lastLoadTime = null;

    /**
     * Example: with the last load at 1,000,000 ms, a call at 1,200,000 ms is within 1,300,000, so
     * a non-empty cache is reused; at 1,400,000 ms, with forceRefresh true, or with an empty
     * cache, a new request starts.
     */
    private void loadCategories(Boolean forceRefresh) {
        final long currentTime = SystemClock.uptimeMillis();

        // Serve from the cache while it is fresh, unless a refresh is forced
        if (!cachedCategories.isEmpty() && !forceRefresh) {
            if (lastLoadTime != null && currentTime <= lastLoadTime + CACHE_DURATION_MS) {
                // A single cached category opens its fragment directly even on a cache hit,
                // matching what onResponse does.
                if (cachedCategories.size() == 1) {
                    addCategoryFragment();
                }
                return;
            }
        }

        // Recorded before the url check, so even when no request can be made the cache counts as
        // freshly loaded.
        lastLoadTime = currentTime;

        RadioView pRadioView;
        // A view given as an argument wins over the application's podcast view.
        if (radioView == null)
            pRadioView = RadioTelveniaApplication.getRadioResult().getPodcastView();
        else
            pRadioView = radioView;
        if (pRadioView != null && pRadioView.url != null) {
            Log.d(TAG, "volleyGetMainPodcastCategories GetUrl " + pRadioView.url);
            // With data already cached the list stays visible without a forced spinner; on a swipe
            // the layout already shows its own.
            if (cachedCategories.isEmpty())
                swipeRefreshLayout.setRefreshing(true);

            // The request runs asynchronously; results arrive on responseListener or
            // errorListener, and both hide the spinner.
            RadioTelveniaApplication.fetchJson(pRadioView.url, responseListener, errorListener);
        }
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            try {
                // On a parse error the previous map stays in place and is still used below.
                cachedCategories = Podcast.podcastMainCategoryMapFromJsonObject(response);
            } catch (JSONException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                if (itemDecoration != null) {
                    // Fewer categories than PodcastCategoryAdapter2.GRID_THRESHOLD drops the
                    // divider that list mode added.
                    if (cachedCategories.size() < PodcastCategoryAdapter2.GRID_THRESHOLD) {
                        recyclerView.removeItemDecoration(itemDecoration);
                    }
                }
                hideRefreshIndicator();
            }

            // One category skips the list and opens it directly; otherwise, including an empty
            // map, the adapter still holds the map it was built with and is given the new one.
            if (cachedCategories.size() == 1)
                addCategoryFragment();
            else {
                try {
                    // adapter is null before onCreateView; the resulting NullPointerException is
                    // only logged.
                    PodcastMainCategoryAdapter mainCategoryAdapter = ((PodcastMainCategoryAdapter)adapter);
                    mainCategoryAdapter.updateData(cachedCategories);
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
                // getString throws IllegalStateException once the fragment is no longer attached
                // to a context, so the lookup is guarded and the spinner is still hidden.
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
        // The hosting activity must implement RadioTelveniaInterface, otherwise attaching throws.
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
        // A RadioView argument takes priority; without arguments the application's podcast view is
        // used.
        if (getArguments() != null) {
            radioView =   (RadioView) getArguments().getSerializable(ARG_PARAM1);
        } else {
            radioView = RadioTelveniaApplication.getRadioResult().getPodcastView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_podcast_category_list, container, false);

        Context context = rootView.getContext();

        RadioView pRadioView;
        // The layout choice always reads the application's podcast view, even when radioView came
        // from an argument.
        pRadioView = RadioTelveniaApplication.getRadioResult().getPodcastView();

        if (pRadioView.showGrid)
            columnCount = 2;

        LinearLayoutManager layoutManager;
        if (columnCount <= 1) {
            layoutManager = new LinearLayoutManager(context);
        } else {
            layoutManager = new GridLayoutManager(context, columnCount);
        }

        itemDecoration = new DividerDecoration();

        // When MainActivity.isEnabled() is true the shared cache is emptied here and the load
        // below is forced, so the adapter starts empty and fresh data is fetched.
        if (MainActivity.isEnabled()) {
            cachedCategories.clear();
        }

        // The adapter gets the current static map, so a fresh cache shows at once without a
        // request.
        adapter = new PodcastMainCategoryAdapter(cachedCategories, activityInterface);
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

        // A Handler created here posts to the main thread's looper; the adapter is attached 50 ms
        // later rather than immediately.
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        }, 50);

        // Dividers are added only in list mode; onResponse may remove them again for small
        // category sets.
        if (!pRadioView.showGrid)
            recyclerView.addItemDecoration(itemDecoration);


        loadCategories(MainActivity.isEnabled());

        return rootView;
    }



    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback keeps the activity; addCategoryFragment then fails with a
        // NullPointerException that it only logs.
        activityInterface = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        RadioTelveniaApplication.logEvent("PODCAST_display");
        AppCompatImageButton actionBackImageButton = getActivity().findViewById(R.id.back_imagebutton);
        AppCompatTextView title = getActivity().findViewById(R.id.main_textview_title);
        Log.d(TAG, "mJsonFeedView.viewTitle " + (radioView != null ? radioView.viewTitle : null));
        // The view's own title is shown unless it is empty or the literal text null, in which case
        // the default podcast string is used.
        if (radioView != null && !radioView.viewTitle.equals("") && !radioView.viewTitle.equals("null"))
            title.setText(radioView.viewTitle);
        else
            title.setText(R.string.podcast);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the activity's back button when this fragment stops being in front.
        AppCompatImageButton actionBackImageButton = getActivity().findViewById(R.id.back_imagebutton);
        actionBackImageButton.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved and the superclass is not called
    }
}
