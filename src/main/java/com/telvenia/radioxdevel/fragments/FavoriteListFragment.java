/*
 * Shows the user's favorite songs in a RecyclerView, either as a list or as a grid. The favorites
 * are copied from RadioTelveniaApplication.getFavoriteSongs() into a shared static list, and the
 * adapter holds that list. onCreateView builds the views, the adapter, pull-to-refresh and a
 * swipe-left-to-remove helper. It attaches the adapter 50 ms after the view is returned. A swipe
 * calls removeSong, which removes the song, refreshes the list, offers an undo snackbar and
 * schedules a refresh of the play fragment's favorite icon. refreshFavorites reads rootView, so it
 * can only run after onCreateView.
 */
package com.telvenia.radioxdevel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.models.Song;
import com.telvenia.radioxdevel.recyclers.DividerDecoration;
import com.telvenia.radioxdevel.recyclers.SongAdapter2;

import java.util.ArrayList;

import net.fluidstream.radiokisskiss.R;

public class FavoriteListFragment extends Fragment {

    public static final String TAG = "k";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static and replaced by every onCreateView, so the newest view's adapter is the one that
     * refreshFavorites updates.
     */
    private static RecyclerView.Adapter adapter;
    /**
     * Static, so every instance shares this list. Each refresh clears it and refills it from
     * RadioTelveniaApplication.getFavoriteSongs().
     */
    private static ArrayList<Song> favoriteSongs = new ArrayList<>();

    ItemTouchHelper itemTouchHelper;

    private String param1;
    private String param2;

    private RadioTelveniaInterface listener;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private int initialSpan = 1;

    private View rootView;

    /**
     * The drag flags are 0, so items cannot be dragged and only left swipes are reported; onMove
     * returning false means nothing is reordered.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0,
            ItemTouchHelper.LEFT) {
        @Override
        public boolean onMove(RecyclerView view, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            removeSong(viewHolder);
        }
    };

    public FavoriteListFragment() {
    }

    public static FavoriteListFragment newInstance() {
        FavoriteListFragment fragment = new FavoriteListFragment();
        return fragment;
    }

    // Lets the play fragment update its favorite state after a short delay
    private void postListenerRefresh() {
        // The no-argument Handler posts to the calling thread's looper; the 250 ms delay lets the
        // favorite change settle before the icon is read.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If getFragmentAt returns null, the NullPointerException is logged and not
                // thrown.
                try {
                    ((PlayFragment)listener.getFragmentAt(MainActivity.radioTabIndex)).refreshFavoriteIcon();
                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }, 250);
    }

    public void removeSong(RecyclerView.ViewHolder viewHolder) {
        try {
            // The song and its position are read before removal and kept final for the undo
            // closure. An unbound holder reports position -1, and get(-1) throws
            // IndexOutOfBoundsException, which is caught below.
            final Song song = favoriteSongs.get(viewHolder.getAdapterPosition());
            final Integer position = viewHolder.getAdapterPosition();
            // The refresh, the snackbar and the icon refresh run only when the removal reports
            // success.
            if (song.removeFromFavoriteList(getContext())) {
                refreshFavorites();
                Snackbar bar = Snackbar.make(getView(),getString(R.string.song_removed) + "        |", Snackbar.LENGTH_LONG);
                TextView tv = bar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                tv.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                bar.setAction(R.string.undo_snack_msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The activity stored in onAttach serves as the Context, and the
                                // saved position is passed back so the song can return to its old
                                // place.
                                if (song.addToFavoriteList((Context) listener, position)) {
                                    refreshFavorites();
                                    postListenerRefresh();
                                }
                            }
                        }).show();
                // This refreshes the icon for the removal itself; the undo path schedules its own
                // refresh.
                postListenerRefresh();
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * Passing null detaches the swipe helper. itemTouchHelper is created in onCreateView, so this
     * must be called after it.
     */
    public void attachItemTouchHelper(Boolean enable) {
        itemTouchHelper.attachToRecyclerView(enable ? recyclerView : null);
    }



    /**
     * Reloads the shared list, shows the empty-message card only when there are no favorites, and
     * hands the list to the adapter.
     */
    public void refreshFavorites() {

        favoriteSongs.clear();
        favoriteSongs.addAll(RadioTelveniaApplication.getFavoriteSongs());
        View cardView;
        if (RadioTelveniaApplication.getFavoriteSongs().isEmpty()) {
            cardView = rootView.findViewById(R.id.favorite_msg_card_view);
            cardView.setVisibility(View.VISIBLE);
        } else {
            cardView = rootView.findViewById(R.id.favorite_msg_card_view);
            cardView.setVisibility(View.GONE);
        }

        // A null adapter, before any view exists, is logged instead of thrown.
        try {
            ((SongAdapter2)adapter).setSongs(favoriteSongs);
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }



    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement RadioTelveniaInterface; any other context fails at attach
        // time.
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
        // newInstance sets no arguments, so param1 and param2 stay null for instances it creates.
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_favorite_list, container, false);

        // Applies the same empty-message rule as refreshFavorites to the freshly inflated layout.
        if (!RadioTelveniaApplication.getFavoriteSongs().isEmpty()) {

            View cardView = rootView.findViewById(R.id.favorite_msg_card_view);
            cardView.setVisibility(View.GONE);
        } else {
            View cardView = rootView.findViewById(R.id.favorite_msg_card_view);
            cardView.setVisibility(View.VISIBLE);
        }


        Context context = rootView.getContext();
        RecyclerView.LayoutManager recyclerLayoutManager;

        // A layoutMode of 1 or less gives a single-column list; any larger value becomes the
        // grid's column count, e.g. 3 gives three columns.
        if (MainActivity.layoutMode <= 1) {
            recyclerLayoutManager = new LinearLayoutManager(context);
        } else {

            recyclerLayoutManager = new GridLayoutManager(context, MainActivity.layoutMode);
        }

        // The shared list is filled before the adapter is built over it.
        favoriteSongs.clear();
        favoriteSongs.addAll(RadioTelveniaApplication.getFavoriteSongs());

        adapter = new SongAdapter2(favoriteSongs, (RadioTelveniaInterface) listener);


        recyclerView = rootView.findViewById(R.id.favorite_list_recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.favorite_list_swipe_refresh_layout);

        // Refreshing is synchronous, so the spinner is stopped right after the reload.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFavorites();
                swipeRefreshLayout.setRefreshing(false);
            }
        });


        // Both layout managers are LinearLayoutManagers, since GridLayoutManager extends it, so
        // the casts below hold in either mode.
        recyclerView.setLayoutManager(recyclerLayoutManager);
        ((LinearLayoutManager)recyclerLayoutManager).setOrientation(RecyclerView.VERTICAL);
        ((LinearLayoutManager)recyclerLayoutManager).scrollToPosition(0);


        itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // The adapter is set 50 ms after the view is returned, so the RecyclerView has no adapter
        // until then.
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
    }

}
