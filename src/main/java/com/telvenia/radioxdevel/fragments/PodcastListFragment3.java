/*
 * Shows the podcasts of one category in a vertical list with dividers, either from a category map
 * sorted by name or from a podcast list passed in directly. onCreate reads the map, the category
 * index and the optional list from the arguments. populateList copies the chosen category into the
 * podcasts list, sets the category title and passes the list to the adapter. A pull to refresh
 * only repeats populateList from the map already held in memory.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.models.Podcast;
import com.telvenia.radioxdevel.recyclers.DividerDecoration;
import com.telvenia.radioxdevel.recyclers.PodcastAdapter;

import java.util.ArrayList;
import java.util.TreeMap;

import net.fluidstream.radiokisskiss.R;

/**
 *  Podcast entries in a vertical List or Grid
 */


public class PodcastListFragment3 extends Fragment {

    public static final String TAG = "m";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String DURATION_MINUTES = "60";
    private static final long CACHE_DURATION_MS = Long.valueOf(DURATION_MINUTES)*(1000); //60 seconds x 1000 ms
    private static Long lastLoadTime;
    private RadioTelveniaInterface listener;
    /**
     * Ordered map handed over by PodcastCategoryFragment3; populateList picks a category by its
     * position in key order.
     */
    private TreeMap<String, ArrayList<Podcast>> categories;
    private View rootView;
    /**
     * The adapter is built on this list object, so populateList clears it and refills it in place.
     */
    private ArrayList<Podcast> podcasts = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private AppCompatTextView categoryTitle;
    private int columns = 1;
    /**
     * Whenever there are arguments, getInt sets this, and it is 0 when the key is absent.
     */
    private Integer categoryIndex;

    public PodcastListFragment3() {
        // Required empty public constructor
    }


    public static PodcastListFragment3 newInstance() {
        PodcastListFragment3 fragment = new PodcastListFragment3();
        return fragment;
    }

    /**
     * This list replaces the empty default in onCreate; with no category map, populateList leaves
     * it as passed.
     */
    public static PodcastListFragment3 newInstanceWithPodcasts(ArrayList<Podcast> p) {
        PodcastListFragment3 fragment = new PodcastListFragment3();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM3, p);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * selectedIndex is a position in the map's key order, not a key.
     */
    public static PodcastListFragment3 newInstanceWithCategories(TreeMap<String, ArrayList<Podcast>> c, int selectedIndex) {
        PodcastListFragment3 fragment = new PodcastListFragment3();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, c);
        args.putInt(ARG_PARAM2, selectedIndex);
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
     * With a map and an index, populateList clears podcasts and refills it from the category at
     * that position. For example, keys {"Music", "News"} with index 1 select "News". Without a map
     * the list is left unchanged. The refresh indicator is stopped in every case.
     */
    private void populateList() {

        if (categories != null) {

            podcasts.clear();

            if (!categories.isEmpty() && categoryIndex != null) {
                // The index must be lower than the number of keys.
                String category = (String) categories.keySet().toArray()[categoryIndex];
                podcasts.addAll(categories.get(category));

                // Set category title
                if (!category.equals("Podcast") && !category.equalsIgnoreCase("default")) {
                    // The title view keeps its current text for "Podcast" (exact case) and for
                    // "default" (any case).
                    categoryTitle.setText(category);
                }

                try {
                    ((PodcastAdapter) adapter).updatePodcasts(podcasts);
                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                }

            }
        }

        hideRefreshIndicator();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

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
            // Null when the fragment was created through newInstanceWithPodcasts.
            categories = (TreeMap<String, ArrayList<Podcast>>) getArguments().getSerializable(ARG_PARAM1);
            categoryIndex = getArguments().getInt(ARG_PARAM2);
            // The empty default list is replaced only when a podcast list was passed.
            if (getArguments().getSerializable(ARG_PARAM3) != null) {
                podcasts = (ArrayList<Podcast>) getArguments().getSerializable(ARG_PARAM3);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layout view
        rootView = inflater.inflate(R.layout.fragment_podcast_list, container, false);
        categoryTitle = rootView.findViewById(R.id.podcast_list_category_title_textview);
        // The text colour comes from a static field on MainActivity.
        categoryTitle.setTextColor(MainActivity.listTextColor2);

        // set adapter
        Context context = rootView.getContext();

        // Determine if grid or list
        LinearLayoutManager mLayoutManager;
        if (columns <= 1) {
            mLayoutManager = new LinearLayoutManager(context);
        } else {
            mLayoutManager = new GridLayoutManager(context, columns);
        }

        // Runs before the adapter and refresh layout exist, so here it only fills podcasts and the
        // title.
        populateList();

        adapter = new PodcastAdapter(podcasts, listener);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.podcast_list_recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.podcast_list_swipe_refresh_layout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh re-reads only the in-memory map; nothing is fetched.
                populateList();
            }

        });

        recyclerView.setLayoutManager(mLayoutManager);

        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ((LinearLayoutManager) mLayoutManager).scrollToPosition(0);

        // Attaches the adapter 50 ms later on the current looper, after the layout manager has
        // been set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        }, 50);

        recyclerView.addItemDecoration(new DividerDecoration());


        return rootView;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Hides the activity's shared back button when this screen leaves the foreground.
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

        final AppCompatImageButton backbutton = getActivity().findViewById(R.id.back_imagebutton);

    }
}
