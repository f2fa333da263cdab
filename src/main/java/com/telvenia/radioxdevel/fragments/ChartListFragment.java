/*
 * Loads chart data from the chart view URL of the radio config and shows it as a list or grid of
 * categories. The parsed charts are kept in a static map that all instances share, with a
 * five-minute freshness window based on uptime. If the map holds exactly one chart, the list is
 * skipped: a ChartListFragment2 for that chart replaces the content of the chart wrapper tab.
 * Otherwise the adapter receives the whole map. Swipe-to-refresh forces a reload. The Volley
 * callbacks stop the refresh spinner whether the request succeeds or fails.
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
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.models.RadioView;
import com.telvenia.radioxdevel.models.Song;
import com.telvenia.radioxdevel.recyclers.CategoryAdapter;
import com.telvenia.radioxdevel.recyclers.DividerDecoration;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.fluidstream.radiokisskiss.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartListFragment extends Fragment {

    public static final String TAG = "a";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private RadioTelveniaInterface mListener;

    View mView;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * Column count; 1 or less selects a linear list, and larger values select a grid.
     */
    private int mSpanCount = 1;

    /**
     * 5 × 60 × 1000 = 300,000 ms.
     */
    private static final long CACHE_DURATION_MS = 5 * 60 * 1000; // 5 mins.

    /**
     * Uptime in milliseconds of the last request that was started, shared by every instance; null
     * until the first load.
     */
    private static Long lastRefreshTime;

    public static ChartListFragment newInstance() {
        ChartListFragment fragment = new ChartListFragment();
        return fragment;
    }

    public static ChartListFragment newInstance(String param1, String param2) {
        ChartListFragment fragment = new ChartListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ChartListFragment() {
    }

    private RecyclerView.Adapter mAdapter;
    /**
     * Static, so the parsed charts outlive any one fragment; the CategoryAdapter is given this
     * same map object.
     */
    private static LinkedHashMap<String, ArrayList<Song>> chartsCache = new LinkedHashMap<>();

    /**
     * Navigates inside the child manager of the ChartWrapperFragment found at the chart tab index,
     * opening the first entry (index 0) of the cache.
     */
    private void showChartFragment() {
        try {
            FragmentManager chartWrapperFragmentManager = ((ChartWrapperFragment) mListener.getFragmentAt(MainActivity.chartTabIndex)).getChildFragmentManager();

            try {
                // Runs any queued transactions first, so the replace below applies on top of the
                // manager's current state.
                chartWrapperFragmentManager.executePendingTransactions();
            } catch (IllegalStateException ise) {
                Log.e(TAG, ise.toString());
            }

            FragmentTransaction ft = chartWrapperFragmentManager.beginTransaction();

            Fragment newFragment = ChartListFragment2.newInstanceWithMap(chartsCache, 0);

            ft.replace(R.id.chart_wrapper_anchor, newFragment, ChartListFragment2.LOG_TAG)
                    .addToBackStack(ChartListFragment2.LOG_TAG)
                    .commitAllowingStateLoss();
        } catch (IllegalStateException | NullPointerException e) {
            Log.e(TAG, e.toString());
        }
    }

    private Response.Listener<JSONObject> mResponseListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            try {
                try {
                    // Cleared before parsing: if chartsMapFromJsonObject throws, putAll never runs
                    // and the cache stays empty.
                    chartsCache.clear();
                    chartsCache.putAll(Song.chartsMapFromJsonObject(response));
                } catch (JSONException | NullPointerException e) {
                    Log.e(TAG, e.toString());
                } finally {
                    hideRefresh();
                }

                // With exactly one chart the category level is skipped; with zero or several the
                // adapter gets the map, including an empty one after a parse error.
                if(chartsCache.size() == 1) {
                    // The title is set only when the chart tab is the current one, so other tabs
                    // keep their titles.
                    if(mListener.getCurrentPosition() == MainActivity.chartTabIndex) {
                        ((AppCompatTextView) getActivity().findViewById(R.id.main_textview_title)).setText(R.string.tab_chart_name_1);
                    }

                    showChartFragment();
                } else {
                    try {
                        ((CategoryAdapter) mAdapter).setCategoryMap(chartsCache);
                    } catch(NullPointerException npe) {
                        Log.e(TAG, npe.toString());
                    }
                }
            } catch (NullPointerException npe) {
                // Also catches a null mListener or a null activity when the response arrives after
                // detach.
                Log.e(TAG, npe.toString());
            }
        }

    };

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        // A failed request leaves the cache as it is; lastRefreshTime was already set, so a
        // non-empty cache is still reused for the next five minutes.
        public void onErrorResponse(VolleyError error) {
            try {
                Log.d(TAG, getString(R.string.connection_error_msg) + error.toString());
            } catch (NullPointerException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                hideRefresh();
            }
        }

    };

    /**
     * Can be called from either network callback; mSwipeRefresh stays null until onCreateView has
     * run.
     */
    private void hideRefresh() {
        if (mSwipeRefresh != null) {
            try {
                mSwipeRefresh.setRefreshing(false);
            } catch (NullPointerException npe) {
                Log.e(TAG, npe.toString());
            }
        }
    }

    /**
     * The host must implement RadioTelveniaInterface, or attaching throws a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RadioTelveniaInterface) {
            mListener = (RadioTelveniaInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioTelveniaInterface");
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

    private void loadChartsIfNeeded() {
        loadCharts(false);
    }

    /**
     * Reuses the cache only if it is non-empty, the refresh is not forced and the window has not
     * ended. For example, lastRefreshTime 1,000,000 and now 1,200,000 is within 1,300,000, so the
     * cache is used. At 1,300,001 a new request is sent.
     */
    private void loadCharts(Boolean forceRefresh) {
        final long nowUpTime = SystemClock.uptimeMillis();

        if (!chartsCache.isEmpty() && !forceRefresh && (lastRefreshTime != null) && (nowUpTime <= (lastRefreshTime + CACHE_DURATION_MS))) {
            if(chartsCache.size() == 1) {
                if(mListener.getCurrentPosition() == MainActivity.chartTabIndex) {
                    ((AppCompatTextView) getActivity().findViewById(R.id.main_textview_title)).setText(R.string.tab_chart_name_1);
                }

                showChartFragment();
            }

            return;
        }

        // The time is recorded before the request is sent, so it counts from the attempt and not
        // from a successful response.
        lastRefreshTime = nowUpTime;

        RadioView chartView = RadioTelveniaApplication.getRadioResult().getChartView();

        if (chartView != null && chartView.url != null) {
            Log.d(TAG, "GetUrl " + chartView.url);

            // The spinner is turned on here only when there is nothing on screen yet; a swipe
            // shows its own spinner.
            if(chartsCache.isEmpty()) {
                mSwipeRefresh.setRefreshing(true);
            }

            RadioTelveniaApplication.fetchJson(chartView.url, mResponseListener, mErrorListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_podcast_category_list,
                container, false);
        Context context = mView.getContext();

        RadioView chartView = RadioTelveniaApplication.getRadioResult().getChartView();

        // Example: showGrid on a phone gives 2 columns; on TV, or when showGrid is false,
        // MainActivity.layoutMode is used.
        mSpanCount = ((chartView.showGrid) && !MainActivity.isTvDevice()) ? 2 : MainActivity.layoutMode;

        RecyclerView.LayoutManager mLayoutManager;

        if (mSpanCount <= 1) {
            mLayoutManager = new LinearLayoutManager(context);
        } else {
            mLayoutManager = new GridLayoutManager(context, mSpanCount);
        }

        mAdapter = new CategoryAdapter(chartsCache, mListener);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.podcast_category_list_recycler_view);
        mSwipeRefresh = (SwipeRefreshLayout) mView.findViewById(R.id.podcast_category_list_swipe_refresh_layout);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                loadCharts(true);
            }
        });

        // Both branches produce a LinearLayoutManager, since GridLayoutManager extends it, so the
        // casts below hold in every case.
        mRecyclerView.setLayoutManager(mLayoutManager);

        ((LinearLayoutManager) mLayoutManager)
                .setOrientation(RecyclerView.VERTICAL);
        ((LinearLayoutManager) mLayoutManager).scrollToPosition(0);

        // Attach the adapter slightly later than the layout manager
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 50 ms later on the handler's thread, after this method has returned the
                // view.
                mRecyclerView.setAdapter(mAdapter);
            }
        }, 50L);

        // Dividers are added only in list mode off TV.
        if (!chartView.showGrid && !MainActivity.isTvDevice()) {
            mRecyclerView.addItemDecoration(new DividerDecoration());
        }

        loadChartsIfNeeded();

        return mView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Later network callbacks then meet a null listener, which the NullPointerException
        // catches above absorb.
        mListener = null;
    }
}
