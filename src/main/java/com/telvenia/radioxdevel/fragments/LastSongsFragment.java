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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.models.RadioView;
import com.telvenia.radioxdevel.models.Song;
import com.telvenia.radioxdevel.recyclers.DividerDecoration;
import com.telvenia.radioxdevel.recyclers.SongAdapter2;

import java.util.ArrayList;

import net.fluidstream.radiokisskiss.R;

import org.json.JSONException;
import org.json.JSONObject;

// Use the {@link LastSongsFragment#newInstance} factory method to
// create an instance of this fragment.
public class LastSongsFragment extends Fragment {

	public static final String logTag = "u";

	// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	/**
	 * Static, so every instance shares these. Each onCreateView clears songs and builds a new
	 * adapter over the same list, and the fetch callbacks update whichever adapter was built last.
	 */
	private static RecyclerView.Adapter adapter;
	private static ArrayList<Song> songs = new ArrayList<Song>();
	/**
	 * Uptime in milliseconds from SystemClock.uptimeMillis. It is public and static, so the
	 * refresh interval carries across instances.
	 */
	public static Long lastFetchTime = null;

	private final static String REFRESH_INTERVAL_SECONDS = "60";
	/**
	 * "60" seconds times 1000 gives 60000 ms between unforced fetches.
	 */
	private final static long refreshIntervalMillis = Long.valueOf(REFRESH_INTERVAL_SECONDS) * 1000;

	private RadioTelveniaInterface listener;

	private View rootView;
	private int spanCount = 1;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private String mParam1;
	private String mParam2;

	public LastSongsFragment() {
		// Required empty public constructor
	}

	// factory method to create a new instance of this fragment using the
	// provided parameters.
	public static LastSongsFragment newInstance() {
		LastSongsFragment fragment = new LastSongsFragment();
		return fragment;
	}

	// factory method to create a new instance
	// @param param1 Parameter 1.
	// @param param2 Parameter 2.
	// @return A new instance of fragment LastSongsFragment.
	public static LastSongsFragment newInstance(String param1, String param2) {
		LastSongsFragment fragment = new LastSongsFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	// Stop the swipe refresh animation.
	private void hideRefreshIndicator() {
		if (swipeRefreshLayout != null) {
			try {
				swipeRefreshLayout.setRefreshing(false);
			} catch (NullPointerException e) {
				Log.e(logTag, e.toString());
			}
		}
	}

	private void loadSongs() {
		fetchLastSongs(false);
	}

	/**
	 * Fetches when forced, when the list is empty, when nothing was fetched yet, or once the
	 * interval has passed. Example: a fetch started at uptime 100000 blocks unforced fetches until
	 * uptime passes 160000. No request is made when the last-songs view or its url is null.
	 */
	private void fetchLastSongs(Boolean force) {
		final long actualMillis = SystemClock.uptimeMillis();
		if (force || songs.isEmpty() || lastFetchTime == null || (actualMillis > lastFetchTime + refreshIntervalMillis)) {
			// Stamped before the request goes out, so a failed or skipped request still restarts
			// the 60 s window. An empty list still forces the next call.
			lastFetchTime = actualMillis;
			// Menu dalla risposta.
			final RadioView lastSongsView = RadioTelveniaApplication.getRadioResult().getLastSongsMenuView();
			if (lastSongsView != null && lastSongsView.url != null) {
				Log.d(logTag, "GetUrl " + lastSongsView.url);
				RadioTelveniaApplication.fetchJson(lastSongsView.url, successListener, errorListener);
			}
		}
	}

	// Listener per gli eventi fetch.
	private Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// Reset songs.
			try {
				// Cleared first, so a parse failure leaves an empty list, and the adapter below is
				// still updated with it. The finally stops the spinner on both outcomes.
				songs.clear();
				songs.addAll(Song.lastSongListFromJsonObject(response));
			} catch (JSONException e) {
				Log.e(logTag, e.toString());
			} finally {
				hideRefreshIndicator();
			}
			// inform the dataset changed.
			try {
				((SongAdapter2)adapter).setSongs(songs);
			} catch (NullPointerException e) {
				Log.e(logTag, e.toString());
			}
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			try {
				// getString throws IllegalStateException once the fragment is detached. Catching
				// it means a late error response only logs.
				Log.d(logTag, getString(R.string.connection_error_msg) + error.toString());
			} catch (NullPointerException | IllegalStateException e) {
				Log.e(logTag, e.toString());
			} finally {
				hideRefreshIndicator();
			}
		}
	};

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
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
							 final ViewGroup container, Bundle savedInstanceState) {
		// load the main view.
		rootView = inflater.inflate(R.layout.fragment_last_song_list, container, false);

		// Get the context from the fragment's view, not the activity.
		final Context context = rootView.getContext();

		// Layout manager depends on the column count.
		RecyclerView.LayoutManager layoutManager;
		// A layoutMode of 1 or less gives a single list, and larger values are the grid column
		// count. GridLayoutManager extends LinearLayoutManager, so the casts below hold for both.
		if (MainActivity.layoutMode <= 1) {
			layoutManager = new LinearLayoutManager(context);
		} else {
			layoutManager = new GridLayoutManager(context, MainActivity.layoutMode);
		}

		// Flush songs.
		songs.clear();

		// Fetch data and update list.
		LastSongsFragment.this.loadSongs();

		// Singleton instance of adapter.
		final RadioView lastSongsMenuView = RadioTelveniaApplication.getRadioResult().getLastSongsMenuView();
		boolean seeMore = lastSongsMenuView != null && lastSongsMenuView.url != null && !lastSongsMenuView.url.startsWith("https://api.telvenia.com");
		adapter = new SongAdapter2(songs, listener, seeMore, false);

		// Usa il swipe refresh layout per i dati dalla url.
		recyclerView = rootView.findViewById(R.id.last_song_list_recycler_view);
		swipeRefreshLayout = rootView.findViewById(R.id.last_song_list_swipe_refresh_layout);
		// Pull to refresh passes force, bypassing the 60 s interval.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Fetch data and update list.
				LastSongsFragment.this.fetchLastSongs(true);
			}
		});

		// Bind the recycler view.
		recyclerView.setLayoutManager(layoutManager);
		((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
		((LinearLayoutManager) layoutManager).scrollToPosition(0);
		// Attach the adapter after a short delay.
		final Handler handler = new Handler();
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				recyclerView.setAdapter(adapter);
			}
		};

		// The adapter is attached 50 ms later through this thread's looper, so the list starts out
		// with no adapter.
		handler.postDelayed(r, 50);
		// Set decorator.
		recyclerView.addItemDecoration(new DividerDecoration());

		// inflate view.
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Get the toolbar.
		final AppCompatImageButton backImageButton = getActivity().findViewById(R.id.back_imagebutton);
		// The host activity must provide back_imagebutton; it is hidden whenever this screen
		// pauses.
		backImageButton.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set fragment title.
		RadioTelveniaApplication.logEvent("LASTSONGS_display");
		final AppCompatTextView titleTextView = getActivity().findViewById(R.id.main_textview_title);
		titleTextView.setText(R.string.last_songs);
	}

}
