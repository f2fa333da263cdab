/*
 * Shows a scrolling list of songs, taken either from a list passed in or from one entry of an
 * ordered category map picked by position. onCreate unpacks the arguments. onCreateView then fills
 * the shared song list through updateCategoryView, wraps that same list in a SongAdapter and hands
 * the adapter to the RecyclerView about 50 ms later. Pull-to-refresh reruns updateCategoryView on
 * the same list. onResume shows the activity's back button when there is more than one category,
 * and onPause hides it again.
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
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.models.Song;
import com.telvenia.radioxdevel.recyclers.DividerDecoration;
import com.telvenia.radioxdevel.recyclers.SongAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.fluidstream.radiokisskiss.R;

/**
 * Shows a list of songs, either passed in directly or taken from one entry of a category map
 * chosen by index. The host context must implement RadioTelveniaInterface.
 */
public class ChartListFragment2 extends Fragment {

    /**
     * private vars, static entities
     */
    public static final String LOG_TAG = "b";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String REFRESH_INTERVAL_SECONDS = "60";
    /**
     * Derived from the seconds string: 60 * 1000 gives 60000 ms.
     */
    private static final long REFRESH_INTERVAL_MS = Long.valueOf(REFRESH_INTERVAL_SECONDS) * 1000;
    private static Long cachedLong;

    /**
     * private fragment vars
     *
     */
    private LinkedHashMap<String, ArrayList<Song>> categoryMap;
    /**
     * Position in the map's key order, which for a LinkedHashMap is insertion order, so 0 is the
     * first key put.
     */
    private Integer selectedIndex;
    private AppCompatTextView categoryTitleView;
    /**
     * Never changed in this class, so onCreateView always takes the LinearLayoutManager branch.
     */
    private int columns = 1;
    private View rootView;
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private RadioTelveniaInterface listener;
    /**
     * Starts empty and is replaced by the ARG_PARAM3 list in onCreate. The same instance is handed
     * to SongAdapter, so updateCategoryView's clear and addAll change what the adapter holds.
     */
    private ArrayList<Song> songs = new ArrayList<>();

    /**
     * factories and constructor
     */
    public ChartListFragment2() {
    }

    public static ChartListFragment2 newInstance() {
        ChartListFragment2 fragment = new ChartListFragment2();
        return fragment;
    }

    /**
     * Sets no map, so updateCategoryView leaves the given list as it is and only stops the refresh
     * spinner.
     */
    public static ChartListFragment2 newInstanceWithSongs(ArrayList<Song> songs) {
        ChartListFragment2 fragment = new ChartListFragment2();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM3, songs);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The index must lie in 0..map.size()-1, or the array lookup in updateCategoryView throws
     * ArrayIndexOutOfBoundsException.
     */
    public static ChartListFragment2 newInstanceWithMap(LinkedHashMap<String, ArrayList<Song>> map, int index) {
        ChartListFragment2 fragment = new ChartListFragment2();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, map);
        args.putInt(ARG_PARAM2, index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * hide swipe refresh layout
     */
    private void hideRefreshing() {
        // On the first view creation updateCategoryView runs before refreshLayout is assigned, so
        // this check skips that call.
        if (refreshLayout != null) {
            try {
                refreshLayout.setRefreshing(false);
            } catch (NullPointerException e) {
                Log.e(LOG_TAG, e.toString());
            }
        }
    }


    /**
     * update view with list of items corresponding to the list position based on the category map
     *
     */
    private void updateCategoryView() {
        // The title row is hidden first and shown again only when the selected key is not
        // "charts".
        rootView.findViewById(R.id.podcast_list_category_title_layout).setVisibility(View.GONE);

        // With no map (the list-only factory), songs keeps the list from the arguments.
        if (categoryMap != null) {
            songs.clear();
            if (!categoryMap.isEmpty() && selectedIndex != null) {
                // Picks the key by position, e.g. keys [charts, rock, pop] with index 1 give
                // "rock", whose songs then replace the list.
                String title = (String) categoryMap.keySet().toArray()[selectedIndex];
                songs.addAll(categoryMap.get(title));
                if (!title.equals("charts")) {
                    rootView.findViewById(R.id.podcast_list_category_title_layout).setVisibility(View.VISIBLE);
                    categoryTitleView.setText(title);
                }
                Log.d(LOG_TAG, "updateChartListFromMap " + categoryMap.keySet().toArray()[selectedIndex] + " " + selectedIndex);
            }
        }
        hideRefreshing();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RadioTelveniaInterface) {
            listener = (RadioTelveniaInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryMap = (LinkedHashMap<String, ArrayList<Song>>) getArguments().getSerializable(ARG_PARAM1);
            // getInt returns 0 when the key is absent, so list-only instances get index 0, but
            // without a map it is never used.
            selectedIndex = getArguments().getInt(ARG_PARAM2);
            if (getArguments().getSerializable(ARG_PARAM3) != null) {
                songs = (ArrayList<Song>) getArguments().getSerializable(ARG_PARAM3);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayoutManager layoutManager;
        rootView = inflater.inflate(R.layout.fragment_podcast_list, container, false);
        categoryTitleView = rootView.findViewById(R.id.podcast_list_category_title_textview);
        categoryTitleView.setTextColor(MainActivity.listTextColor2);
        Context context = rootView.getContext();
        // GridLayoutManager extends LinearLayoutManager, so one variable holds either kind.
        if (columns <= 1) {
            layoutManager = new LinearLayoutManager(context);
        } else {
            layoutManager = new GridLayoutManager(context, columns);
        }
        // Needs rootView and categoryTitleView set above, and runs before the adapter is built so
        // the adapter starts with the filled list.
        updateCategoryView();
        adapter = new SongAdapter(songs, listener);
        recyclerView = rootView.findViewById(R.id.podcast_list_recycler_view);
        refreshLayout = rootView.findViewById(R.id.podcast_list_swipe_refresh_layout);
        // A refresh rebuilds the list from the same map argument. Without a map it only stops the
        // spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateCategoryView();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        /**
         * set adapter after 50 ms
         */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread's looper about 50 ms after onCreateView. Until then the
                // RecyclerView has no adapter and shows no rows.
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
     * Expects the host activity's layout to contain back_imagebutton; otherwise the cast call
     * fails with a NullPointerException.
     */
    public void onPause() {
        super.onPause();
        ((AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton)).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        RadioTelveniaApplication.logEvent("CHARTS_display");
        // With two or more categories the back button is shown. With one category, or a list-only
        // instance, it is left as onPause last set it.
        if (categoryMap != null && categoryMap.size() > 1) {
            AppCompatImageButton backImageButton = (AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton);
            backImageButton.setVisibility(View.VISIBLE);
        }
    }
}
