/*
 * Shows podcasts in a RecyclerView with a category title above them and pull-to-refresh. The
 * podcasts come either from a list passed in directly or from one category of a sorted category
 * map, picked by its index among the map's keys. onCreate reads the arguments, and onCreateView
 * builds the views and adapter and then calls loadSelectedCategory. That call copies the chosen
 * category into the shared podcasts list, pushes it to the adapter, sets the title and stops the
 * refresh spinner. A swipe reruns the same method, which reloads from the map already held and
 * fetches nothing new. The host's layoutMode chooses between a single-column list and a grid.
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
import com.telvenia.radioxdevel.recyclers.PodcastAdapter2;

import java.util.ArrayList;
import java.util.TreeMap;

import net.fluidstream.radiokisskiss.R;

/**
 * Activities that contain this fragment
 * must implement the {@link RadioTelveniaInterface} interface
 * to handle interaction events.
 * Use the {@link PodcastListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PodcastListFragment extends Fragment {
    public static final String TAG = "e1";

    // fragment argument keys
    private static final String ARG_PODCAST_MAP = "param1";
    private static final String ARG_SELECTED_INDEX = "param2";
    private static final String ARG_PODCAST_LIST = "param3";
    private static final String ARG_CATEGORY = "param4";

    /**
     * Static, so it is shared by every instance and survives fragment re-creation within the
     * process.
     */
    private static Long cachedTimestamp = null;
    private static final String REFRESH_INTERVAL_SECONDS = "60";
    //value is in ms
    private static final long REFRESH_TIMEOUT_MS = Long.valueOf(REFRESH_INTERVAL_SECONDS) * 1000;
    /**
     * Being a TreeMap, its keys iterate in ascending order, so a selectedIndex refers to a
     * position in that sorted order.
     */
    private TreeMap<String, ArrayList<Podcast>> podcastsByCategory;
    /**
     * Stays null when the fragment has no arguments, which makes loadSelectedCategory leave the
     * list unchanged.
     */
    private Integer selectedIndex;
    private String mediaType = "audio";

    /**
     * The same list object is given to the adapter and later cleared and refilled by
     * loadSelectedCategory.
     */
    private ArrayList<Podcast> podcasts = new ArrayList<>();
    private RadioTelveniaInterface callbacks;
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private AppCompatTextView categoryTitle;
    private SwipeRefreshLayout swipeRefresh;

    private View rootView;

    public PodcastListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment PodcastListFragment.
     */
    public static PodcastListFragment newInstance() {
        PodcastListFragment fragment = new PodcastListFragment();
        return fragment;
    }

    public static PodcastListFragment newInstanceWithPodcasts(ArrayList<Podcast> podcasts) {
        PodcastListFragment fragment = new PodcastListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PODCAST_LIST, podcasts);
        fragment.setArguments(args);
        return fragment;
    }

    public static PodcastListFragment newInstanceWithMap(TreeMap<String,
            ArrayList<Podcast>> podcastsByCategory, int selectedIndex) {
        PodcastListFragment fragment = new PodcastListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PODCAST_MAP, podcastsByCategory);
        args.putInt(ARG_SELECTED_INDEX, selectedIndex);
        fragment.setArguments(args);
        return fragment;
    }

    public static PodcastListFragment newInstanceWithMedia(TreeMap<String,
            ArrayList<Podcast>> podcastsByCategory, int selectedIndex, String mediaType) {
        PodcastListFragment fragment = new PodcastListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PODCAST_MAP, podcastsByCategory);
        args.putInt(ARG_SELECTED_INDEX, selectedIndex);
        args.putString(ARG_CATEGORY, mediaType);
        fragment.setArguments(args);
        return fragment;
    }

    private void hideRefreshIndicator(){
        //hide refresh layout
        if(swipeRefresh!=null){
            try{
                // Stops the spinner that a swipe starts; called after every load so the gesture
                // always ends.
                swipeRefresh.setRefreshing(false);
            }catch (NullPointerException npe){
                Log.e(TAG, npe.toString());
            }
        }
    }

    /**
     * Does nothing to the list when no map was given, which keeps a list passed through
     * newInstanceWithPodcasts as it is.
     */
    private void loadSelectedCategory(){
        if(podcastsByCategory!=null){
            podcasts.clear();
            if(!podcastsByCategory.isEmpty()){
                if(selectedIndex!=null) {
                    // Picks the key at the sorted position: with keys {"Music", "News", "Sport"}
                    // and index 1 this gives "News". The index must be below the number of keys.
                    String firstCategory = (String) podcastsByCategory.keySet().toArray()[selectedIndex];
                    podcasts.addAll(podcastsByCategory.get(firstCategory));
                    // The title stays as the layout set it for a category named exactly "Podcast"
                    // or "default" in any letter case.
                    if(!firstCategory.equals("Podcast")&&!firstCategory.equalsIgnoreCase("default")){
                        categoryTitle.setText(firstCategory);
                    }
                    try{
                        ((PodcastAdapter2)adapter).setPodcasts(podcasts);
                    }catch (NullPointerException npe){
                        Log.e(TAG, npe.toString());
                    }
                }
            }
        }
        // Runs on every path, including no map, empty map and null index.
        hideRefreshIndicator();
    }


    /**
     * The host must implement RadioTelveniaInterface. Any other host fails fast at attach time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RadioTelveniaInterface) {
            callbacks = (RadioTelveniaInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            podcastsByCategory = (TreeMap<String, ArrayList<Podcast>>) getArguments().getSerializable(ARG_PODCAST_MAP);
            // Bundle.getInt returns 0 for a missing key, so fragments created through
            // newInstanceWithPodcasts also get index 0 while their map stays null.
            selectedIndex = getArguments().getInt(ARG_SELECTED_INDEX);
            // Only replaces the default empty list when a list was actually passed, so later code
            // never sees a null podcasts field.
            if(getArguments().getSerializable(ARG_PODCAST_LIST)!=null)
            podcasts = (ArrayList<Podcast>) getArguments().getSerializable(ARG_PODCAST_LIST);
            // Keeps the "audio" default unless newInstanceWithMedia supplied a type.
            if(getArguments().getString(ARG_CATEGORY)!=null)
            mediaType = getArguments().getString(ARG_CATEGORY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_podcast_list, container, false);
        categoryTitle = rootView.findViewById(R.id.podcast_list_category_title_textview);
        categoryTitle.setTextColor(MainActivity.listTextColor2);

        Context context = rootView.getContext();
        RecyclerView.LayoutManager layoutManager;
        // A layoutMode of 1 or less gives a single vertical list; any larger value becomes the
        // column count of a grid, for example 3 gives three columns.
        if (MainActivity.layoutMode <= 1) {
            layoutManager = new LinearLayoutManager(context);
        } else {
            layoutManager = new GridLayoutManager(context, MainActivity.layoutMode);
        }

        // Built before loadSelectedCategory runs, so the setPodcasts call there finds an adapter.
        adapter = new PodcastAdapter2(podcasts, callbacks, mediaType);
        recyclerView = rootView.findViewById(R.id.podcast_list_recycler_view);
        swipeRefresh = rootView.findViewById(R.id.podcast_list_swipe_refresh_layout);
        // A swipe reloads the chosen category from the map already held by this fragment.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadSelectedCategory();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        ((LinearLayoutManager)layoutManager).setOrientation(RecyclerView.VERTICAL);
        ((LinearLayoutManager)layoutManager).scrollToPosition(RecyclerView.SCROLL_STATE_IDLE);
        // The adapter is attached about 50 ms later on the thread's looper, and until then the
        // list shows no rows.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        }, 50);
        recyclerView.addItemDecoration(new DividerDecoration());
        // Must come after categoryTitle and adapter are assigned, since loadSelectedCategory uses
        // both.
        loadSelectedCategory();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        ((AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton)).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatImageButton backButton =
                (AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton);
    }
}
