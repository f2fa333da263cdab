/*
 * Fetches podcast categories as JSON through RadioTelveniaApplication.fetchJson, parses them into
 * a map sorted by category name, and shows them as a list or a two-column grid. The map and its
 * fetch time are static, so every instance of this fragment shares one cache. onCreateView empties
 * that cache and then calls loadCategories. When there is a URL, loadCategories starts a fetch.
 * The response listener then installs the parsed map and either passes it to the adapter or, when
 * there is exactly one category, replaces the menu wrapper's child with that category's podcast
 * list.
 */
package com.telvenia.radioxdevel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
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

import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.models.Podcast;
import com.telvenia.radioxdevel.models.RadioView;
import com.telvenia.radioxdevel.recyclers.DividerDecoration;
import com.telvenia.radioxdevel.recyclers.PodcastCategoryAdapter;

import java.util.ArrayList;
import java.util.TreeMap;

import net.fluidstream.radiokisskiss.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays Podcast categories in a Recycler view. With a single category, replaces the
 * menu wrapper anchor with PodcastListFragment3.
 */

public class PodcastCategoryFragment3 extends Fragment {

    public static final String TAG = "l";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RadioView radioView;

    private RadioTelveniaInterface listener;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private int columns = 1;
    private DividerDecoration decoration;
    /**
     * 300000 ms is five minutes, measured against SystemClock.uptimeMillis, so time the device
     * spends in deep sleep does not count toward it.
     */
    private static final long CACHE_DURATION_MS = 300000;
    /**
     * Null until the first fetch, and shared by every instance because it is static.
     */
    private static Long lastFetchTime;
    /**
     * Static cache keyed by category name; TreeMap keeps the keys in String order, and
     * PodcastListFragment3 picks a category by its position in that order.
     */
    private static TreeMap<String, ArrayList<Podcast>> categories = new TreeMap<>();

    public PodcastCategoryFragment3() {
        // Required empty public constructor
    }

    /**
     * Finds the MenuWrapperFragment at MainActivity.menuTabIndex through the listener and, in its
     * child FragmentManager, replaces menu_wrapper_anchor with a podcast list for category index
     * 0. Both callers check that the map holds exactly one category, so index 0 is that category.
     * The transaction goes on the back stack, so Back returns to this screen.
     * commitAllowingStateLoss lets it run even after the activity has saved its state. A null
     * listener after onDetach ends in the outer catch and is only logged.
     */
    private void replaceChildWithPodcastList() {
        try {
            FragmentManager fm = ((MenuWrapperFragment) listener.getFragmentAt(MainActivity.menuTabIndex)).getChildFragmentManager();

                try {
                    // Pending transactions are flushed first so the replace applies to the current
                    // child state; if the flush fails, it is logged and the replace is still
                    // tried.
                    fm.executePendingTransactions();
                }catch(IllegalStateException e){
                    Log.e(TAG, e.toString());
                }
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.menu_wrapper_anchor, PodcastListFragment3.newInstanceWithCategories(categories,0), PodcastListFragment3.TAG).addToBackStack(PodcastListFragment3.TAG).commitAllowingStateLoss();


        }catch(NullPointerException | IllegalStateException e) {
            Log.e(TAG, e.toString());
        }
    }

    public static PodcastCategoryFragment3 newInstance() {
        PodcastCategoryFragment3 fragment = new PodcastCategoryFragment3();
        return fragment;
    }

    /**
     * The RadioView travels as a Serializable argument; when it is present, onCreate restores it
     * and onCreateView forces a fresh fetch.
     */
    public static PodcastCategoryFragment3 newInstanceWithRadioView(RadioView r) {
        PodcastCategoryFragment3 fragment = new PodcastCategoryFragment3();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, r);
        fragment.setArguments(args);
        return fragment;
    }

    public static PodcastCategoryFragment3 newInstanceWithArgs(String param1, String param2) {
        PodcastCategoryFragment3 fragment = new PodcastCategoryFragment3();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing before the view is created; both Volley listeners call it so the spinner stops
     * on success and on failure.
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

    private void loadCategoriesCached() {
        loadCategories(false);
    }

    /**
     * A fetch is started when the map is empty, a refresh is forced, no fetch has happened yet, or
     * more than CACHE_DURATION_MS of uptime has passed. For example, a fetch at uptime 1,000,000
     * ms is reused until uptime passes 1,300,000 ms. Otherwise the cached map is kept.
     */
    private void loadCategories(Boolean isRefreshing) {


        long currentRealtime = SystemClock.uptimeMillis();

        if (categories.isEmpty() || isRefreshing || lastFetchTime == null || currentRealtime > lastFetchTime + CACHE_DURATION_MS) {

            // The time is stored before the request is sent, so a fetch that is pending or has
            // failed still counts as recent until the window runs out, as long as the map is not
            // empty.
            lastFetchTime = currentRealtime;

            // A RadioView passed as an argument takes priority; otherwise the application's
            // podcast view is used.
            RadioView rv = radioView;

            if (rv == null) {
                rv = RadioTelveniaApplication.getRadioResult().getPodcastView();
            }

            // With no view or no URL, no request is made.
            if (rv != null && rv.url != null) {
                Log.d(TAG, "GetUrl " + rv.url);

                // The spinner is switched on only for a load with an empty map; during a pull to
                // refresh the SwipeRefreshLayout is already showing it.
                if (categories.isEmpty()){
                    swipeRefreshLayout.setRefreshing(true);
                }

                // The result comes back through responseListener or errorListener.
                RadioTelveniaApplication.fetchJson(rv.url, responseListener, errorListener);
            }

        }else{

            /* A single cached category goes straight to its podcast list */
            if (categories.size() == 1) {
                replaceChildWithPodcastList();
            }

        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement RadioTelveniaInterface, otherwise attaching throws.
        if (context instanceof RadioTelveniaInterface) {
            listener = (RadioTelveniaInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            radioView = (RadioView) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
           Bundle savedInstanceState) {
        // layout view
        rootView = inflater.inflate(R.layout.fragment_podcast_category_list, container, false);

        // set adapter
        Context context = rootView.getContext();
        //Determine if grid or list
        RadioView radioViewPodcast = RadioTelveniaApplication.getRadioResult().getPodcastView();
        // The grid choice depends only on the application's podcast view, even when a RadioView
        // argument was passed.
        if (radioViewPodcast != null && radioViewPodcast.showGrid) {
            columns = 2;
        }

        // GridLayoutManager extends LinearLayoutManager, so one variable holds either kind.
        LinearLayoutManager mLayoutManager;
        if (columns <= 1) {
            mLayoutManager = new LinearLayoutManager(context);
        } else {
            mLayoutManager = new GridLayoutManager(context, columns);
        }

        decoration = new DividerDecoration();

        // Because the shared map is now empty, the loadCategories call below always takes the
        // fetch branch.
        categories.clear();

        // The adapter starts on this empty map; responseListener replaces the static reference
        // instead of filling this map, so new data has to reach the adapter through
        // updateCategories.
        adapter = new PodcastCategoryAdapter(categories, listener);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.podcast_category_list_recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.podcast_category_list_swipe_refresh_layout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh always skips the cache.
                loadCategories(true);
            }
        });

        recyclerView.setLayoutManager(mLayoutManager);

        // Override to force no animation on load
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ((LinearLayoutManager)mLayoutManager).scrollToPosition(0);

        // Posted on the current (main) looper, so the adapter is attached 50 ms after the layout
        // manager is set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        }, 50);

        // Dividers are added only in list form.
        if (radioViewPodcast == null || !radioViewPodcast.showGrid) {
            // set divider decoration
            recyclerView.addItemDecoration(decoration);
        }

        // A RadioView argument forces a refresh; without one, the cache rules apply.
        loadCategories(radioView != null);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    // Response / error listeners

    private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {

        // Parses the response into a new map and makes it the shared cache; if parsing throws, the
        // previous map stays in place.
        @Override
        public void onResponse(JSONObject response) {

            try {
                final TreeMap<String, ArrayList<Podcast>> parsed = Podcast.podcastMapFromJsonObject(response);
                categories = parsed;
            } catch (JSONException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                // Placed in finally so it runs even after a parse error; the dividers are removed
                // once the category count drops below the adapter's grid threshold.
                if (decoration != null && categories.size() < PodcastCategoryAdapter.gridThreshold) {
                    recyclerView.removeItemDecoration(decoration);
                }

                hideRefreshIndicator();
            }

            /* A single category goes straight to its podcast list */
            if (categories.size() == 1) {

                replaceChildWithPodcastList();
            } else {

                // With zero or several categories the adapter receives the map; with zero the list
                // is shown empty.
                try {
                    ((PodcastCategoryAdapter) adapter).updateCategories(categories);
                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    };

    private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {

        // The cached map is left untouched on failure; getString throws IllegalStateException once
        // the fragment is detached, and catching it lets the finally block still stop the spinner.
        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            try {
                Log.d(TAG, getString(R.string.connection_error_msg) + error.toString());
            } catch (NullPointerException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                hideRefreshIndicator();
            }
        }
    };

    /**
     * Hides the activity's shared back button whenever this screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        final AppCompatImageButton backbutton = getActivity().findViewById(R.id.back_imagebutton);
        backbutton.setVisibility(View.GONE);

    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");
        // Records a display event each time the screen comes back to the foreground.
        RadioTelveniaApplication.logEvent("PODCAST_display");

        final AppCompatImageButton backbutton = getActivity().findViewById(R.id.back_imagebutton);

        final AppCompatTextView titleView = getActivity().findViewById(R.id.main_textview_title);

        // After 200 ms on the main looper, shows the RadioView's viewTitle, unless it is empty or
        // the literal text "null"; in those cases, or with no RadioView, the podcast string is
        // shown.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (radioView != null && !radioView.viewTitle.equals("") && !radioView.viewTitle.equals("null")) {
                    titleView.setText(radioView.viewTitle);
                } else {
                    titleView.setText(R.string.podcast);
                }
            }
        }, 200);

    }


}
