/*
 * Lists news items in a scrolling list built from one entry of a sorted category map chosen by
 * position, using a four-column grid on TV devices and a single column elsewhere. onCreate reads
 * the map, index and news type. onCreateView builds a NewsAdapter over newsList before
 * updateCategoryView fills that list and passes it on through updateNews. The adapter is attached
 * to the RecyclerView about 50 ms later, and pull-to-refresh repeats the fill. onPause hides the
 * activity's back button.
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
import com.telvenia.radioxdevel.models.News;
import com.telvenia.radioxdevel.recyclers.DividerDecoration;
import com.telvenia.radioxdevel.recyclers.NewsAdapter;

import java.util.ArrayList;
import java.util.TreeMap;

import net.fluidstream.radiokisskiss.R;

public class NewsListFragment extends Fragment {

    /**
     * final vars, static entities
     */
    public static final String LOG_TAG = "d0";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String REFRESH_INTERVAL_SECONDS = "60";
    /**
     * Derived from the seconds string: 60 * 1000 gives 60000 ms.
     */
    private static final long REFRESH_INTERVAL_MS = Long.valueOf(REFRESH_INTERVAL_SECONDS) * 1000;
    public static Long cachedLong;

    /**
     * private vars, adapter
     */
    private View rootView;
    /**
     * Keys are kept in natural String order, so the index counts in sorted order. For example,
     * with keys "News" and "Events", index 0 is "Events".
     */
    private TreeMap<String, ArrayList<News>> categoryMap;
    private Integer selectedIndex;
    private String newsType;
    private RecyclerView recyclerView;
    /**
     * Each instance keeps its own adapter. Each onCreateView replaces it with one built on its
     * own list.
     */
    private RecyclerView.Adapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private RadioTelveniaInterface listener;
    /**
     * The same list is handed to NewsAdapter and then cleared and refilled in place on each
     * update.
     */
    private ArrayList<News> newsList = new ArrayList<>();
    /**
     * Set to 4 on TV devices in onCreateView. Elsewhere it stays 1, which picks a
     * LinearLayoutManager.
     */
    private int columns = 1;

    /**
     * fragment factories and constructor
     */
    public NewsListFragment() {
    }

    public static NewsListFragment newInstance() {
        NewsListFragment fragment = new NewsListFragment();
        return fragment;
    }

    public static NewsListFragment newInstanceWithTypes(String param1, String param2) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static NewsListFragment newInstanceWithMap(TreeMap<String, ArrayList<News>> map, int index, String newsType) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, map);
        args.putInt(ARG_PARAM2, index);
        args.putString(ARG_PARAM3, newsType);
        fragment.setArguments(args);
        return fragment;
    }

    private void hideRefreshing() {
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
        // The title row stays hidden unless the selected key differs from "News".
        rootView.findViewById(R.id.news_list_category_title_layout).setVisibility(View.GONE);

        if (categoryMap != null) {
            newsList.clear();
            // selectedIndex is unboxed here and must be below the map size, or the array lookup
            // throws.
            if (!categoryMap.isEmpty() && newsList != null) {
                String title = (String) categoryMap.keySet().toArray()[selectedIndex];
                newsList.addAll(categoryMap.get(title));
                if (!title.equals("News")) {
                    rootView.findViewById(R.id.news_list_category_title_layout).setVisibility(View.VISIBLE);
                    AppCompatTextView categoryTitleView = rootView.findViewById(R.id.news_list_category_title_textview);
                    categoryTitleView.setText(title);
                    categoryTitleView.setTextColor(MainActivity.listTextColor2);
                }
                // updateNews receives the list the adapter was built on; the catch covers a call
                // made before the adapter exists.
                try {
                    ((NewsAdapter) adapter).updateNews(newsList);
                } catch (NullPointerException e) {
                    Log.e(LOG_TAG, e.toString());
                }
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
            categoryMap = (TreeMap<String, ArrayList<News>>) getArguments().getSerializable(ARG_PARAM1);
            selectedIndex = getArguments().getInt(ARG_PARAM2);
            newsType = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayoutManager layoutManager;
        rootView = inflater.inflate(R.layout.fragment_news_list, container, false);
        Context context = rootView.getContext();
        if (MainActivity.isTvDevice()) {
            columns = 4;
        }
        if (columns <= 1) {
            layoutManager = new LinearLayoutManager(context);
        } else {
            layoutManager = new GridLayoutManager(context, columns);
        }
        // Built before updateCategoryView runs, so the first fill already reaches the adapter
        // through updateNews.
        adapter = new NewsAdapter(newsList, listener, newsType);
        updateCategoryView();
        recyclerView = rootView.findViewById(R.id.news_list_recycler_view);
        refreshLayout = rootView.findViewById(R.id.news_list_swipe_refresh_layout);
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
                // Posted on the main thread's looper; the RecyclerView shows no rows until this
                // runs about 50 ms after onCreateView.
                recyclerView.setAdapter(adapter);
            }
        }, 50);
        // Row dividers are added only for the "event" news type.
        if (newsType != null && newsType.equals("event")) {
            recyclerView.addItemDecoration(new DividerDecoration());
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Expects the host activity's layout to contain back_imagebutton; otherwise this call fails
     * with a NullPointerException.
     */
    public void onPause() {
        super.onPause();
        ((AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton)).setVisibility(View.GONE);
    }

    public void onResume() {
        super.onResume();
        // Logs the list display each time the fragment resumes.
        RadioTelveniaApplication.logEvent("NEWS_display_list");
        AppCompatImageButton backImageButton = (AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton);

    }
}
