/*
 * Shows the video podcasts of one Podcast, picked by index from a list passed in the arguments, as
 * a list or as a grid whose span count is MainActivity.layoutMode. updateVideoListFromSubList
 * refills the videoPodcasts list from the selected podcast and toggles the category header.
 * onCreateView calls it before building a VideoPodcastAdapter over that same list, and a swipe
 * simply repeats it from memory.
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
import com.telvenia.radioxdevel.models.VideoPodcast;
import com.telvenia.radioxdevel.recyclers.VideoPodcastAdapter;

import java.util.ArrayList;

import net.fluidstream.radiokisskiss.R;

public class PodcastListFragment2 extends Fragment {

    public static final String TAG = "h1";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    private int columnCount = 1;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private View rootView;
    private RadioTelveniaInterface activityInterface;


    /**
     * Set from the arguments in onCreate; both stay null if the fragment was created without
     * newInstance.
     */
    private ArrayList<Podcast> podcasts;
    private Integer index;

    /**
     * Created once, then cleared and refilled in place, so the adapter built on it in onCreateView
     * keeps referring to the same list object.
     */
    private ArrayList<VideoPodcast> videoPodcasts;

    private AppCompatTextView titleTextView;
    private SwipeRefreshLayout swipeRefreshLayout;

    public PodcastListFragment2() {
        videoPodcasts =  new ArrayList<>();
    }

    /**
     * The list is stored serialized, together with the index of the podcast whose videos are
     * shown.
     */
    public static PodcastListFragment2 newInstance(ArrayList<Podcast> podcasts, int index) {
        PodcastListFragment2 fragment = new PodcastListFragment2();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, podcasts);
        args.putInt(ARG_PARAM2, index);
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
     * Needs rootView and titleTextView, so it works only from onCreateView onward. The header is
     * hidden first and shown again only for a podcast whose title is not exactly Podcast; an empty
     * list or a null index leaves videoPodcasts empty.
     */
    private void updateVideoListFromSubList() {
        Log.d(TAG, "updatePodcastVideoListFromSubList 1");
        rootView.findViewById(R.id.podcast_list_category_title_layout).setVisibility(View.GONE);
        Log.d(TAG, "updatePodcastVideoListFromSubList 2");
        videoPodcasts.clear();
        if (!podcasts.isEmpty() && index != null) {
            Log.d(TAG, "updatePodcastVideoListFromSubList 3");
            // index must lie between 0 and size minus one; index 2 needs at least three podcasts,
            // otherwise get throws.
            Podcast podcast = podcasts.get(index);
            videoPodcasts.addAll(podcast.getVideoPodcastList());
            if (!podcast.title.equals("Podcast")) {
                rootView.findViewById(R.id.podcast_list_category_title_layout).setVisibility(View.VISIBLE);
                titleTextView.setText(podcast.title);
            }
        }
        // The refresh here is synchronous, so a spinner started by a swipe stops at once.
        hideRefreshIndicator();
    }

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
            podcasts = (ArrayList<Podcast>) getArguments().getSerializable(ARG_PARAM1);
            // getInt returns 0 when the key is missing, and the value is boxed into the Integer
            // field.
            index = (int)getArguments().getInt(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_podcast_list, container, false);

        titleTextView = rootView.findViewById(R.id.podcast_list_category_title_textview);
        titleTextView.setTextColor(MainActivity.listTextColor2);

        Context context = rootView.getContext();

        LinearLayoutManager layoutManager;
        // MainActivity.layoutMode is the span count: 1 or less gives a plain list, and 3 gives a
        // three-column grid.
        int spanCount = MainActivity.layoutMode;

        if (spanCount <= 1) {
            layoutManager = new LinearLayoutManager(context);
        } else {
            layoutManager = new GridLayoutManager(context, spanCount);
        }

        // Filled before the adapter is created, so the first bind already has the videos.
        updateVideoListFromSubList();

        adapter = new VideoPodcastAdapter(videoPodcasts, activityInterface);
        recyclerView = rootView.findViewById(R.id.podcast_list_recycler_view);

        swipeRefreshLayout = rootView.findViewById(R.id.podcast_list_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe rereads the same in-memory podcast; no network request is made.
                updateVideoListFromSubList();
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.scrollToPosition(0);

        // The adapter is attached after a short delay
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        }, 50);

        return rootView;
    }

    private static final String REFRESH_INTERVAL_SECONDS = "60";
    /**
     * The string 60 is parsed to 60 and multiplied by 1000, giving 60,000 ms.
     */
    private static final long REFRESH_INTERVAL_MS = Long.valueOf(REFRESH_INTERVAL_SECONDS) * 1000;

    @Override
    public void onDetach() {
        super.onDetach();
        activityInterface = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatImageButton actionBackImageButton = getActivity().findViewById(R.id.back_imagebutton);
        AppCompatTextView title = getActivity().findViewById(R.id.main_textview_title);
        // The activity title is always the video podcast string, whatever podcast is shown.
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
