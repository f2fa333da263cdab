/*
 * Shows the news categories of one view in a list or grid, and opens a category's item list when a
 * response holds just one category. onCreateView builds the adapter over a static category map and
 * starts fetchNews, which either reuses that map or requests the view URL through the application.
 * Either response listener refills the map and then updates the adapter or pushes a
 * NewsListFragment. The map, its fetch time and its source URL are static, so every instance of
 * this fragment reads and writes the same cache.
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
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioInterface;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.models.News;
import com.telvenia.radioxdevel.models.RadioView;
import com.telvenia.radioxdevel.recyclers.DividerDecoration;
import com.telvenia.radioxdevel.recyclers.NewsCategoryAdapter;
import com.telvenia.radioxdevel.utils.ImageUtils;

import java.util.ArrayList;
import java.util.TreeMap;

import net.fluidstream.radiokisskiss.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsCategoryFragment extends Fragment {

    public static final String TAG = NewsCategoryFragment.class.getSimpleName();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RadioView newsView;
    private RadioView categoryView;
    private View rootView;
    private RecyclerView recyclerView;
    private RadioInterface callback;
    private RecyclerView.Adapter adapter;

    private boolean showAll = false;
    private int page = 1;

    /**
     * The cache is valid for 5 * 60 * 1000 = 300,000 ms of uptime. These three static fields
     * outlive any one fragment, so a new instance may reuse data another instance fetched.
     */
    private static final long CACHE_VALIDITY_MS = 5 * 60 * 1000;
    private static Long lastFetchTime = null;
    private static String cacheUrl = null;
    /**
     * The adapter and NewsListFragment are given this same map object. The listeners refill it in
     * place rather than replacing it, so the adapter's reference stays current.
     */
    private static TreeMap<String, ArrayList<News>> newsCache = new TreeMap<>();
    private SwipeRefreshLayout swipeRefresh;

    private void showNewsList() {
        try {
            // The news list is added inside the wrapper fragment of the menu tab, not in this
            // fragment's own manager. A missing callback or a wrong tab type lands in the outer
            // catch and is only logged.
            FragmentManager fmx = ((MenuWrapperFragment) callback.getFragmentAt(MainActivity.menuTabIndex)).getChildFragmentManager();
            try {
                // Flushes transactions already queued on the wrapper so that the new list is added
                // on top of them.
                fmx.executePendingTransactions();
            } catch (IllegalStateException ex) {
                Log.e(TAG, ex.toString());
            }
            // Hands over the whole cache, starting at index 0, with the view's layout type.
            NewsListFragment newsListFragment = NewsListFragment.newInstanceWithMap(newsCache, 0, newsView.layoutType);
            fmx.beginTransaction()
                    .add(R.id.menu_wrapper_anchor, newsListFragment, NewsListFragment.LOG_TAG)
                    .addToBackStack(NewsListFragment.LOG_TAG)
                    .commit();
        } catch (NullPointerException | IllegalStateException e) {
            Log.e(TAG, e.toString());
        }
    }

    private Response.Listener<JSONObject> newsSuccessListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject object) {
            try {
                // Clearing first means categories missing from the new response are not kept. If
                // parsing throws partway through, the map stays empty or partly filled.
                newsCache.clear();
                newsCache.putAll(News.newsMapFromJsonObject(object, showAll));
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            } finally {
                // In finally so the spinner stops even when parsing fails.
                hideRefresh();
            }
            // A single category skips this screen and opens its items directly. An empty map goes
            // to the adapter instead.
            if (newsCache.size() == 1) {
                showNewsList();
            } else {
                try {
                    ((NewsCategoryAdapter) adapter).updateData(newsCache);
                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    };

    private Response.Listener<String> newsStringListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String string) {
            // The string body is converted with ImageUtils.xmlToJson, so one parser,
            // News.newsMapFromJsonObject, serves both request types.
            JSONObject jsn = ImageUtils.xmlToJson(string);
            try {
                newsCache.clear();
                newsCache.putAll(News.newsMapFromJsonObject(jsn, showAll));
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            } finally {
                hideRefresh();
            }
            if (newsCache.size() == 1) {
                showNewsList();
            } else {
                try {
                    ((NewsCategoryAdapter) adapter).updateData(newsCache);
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
                // getString needs the fragment to be attached. If a response arrives after the
                // fragment was detached, the exception is caught and the spinner is still hidden.
                Log.d(TAG, getString(R.string.connection_error_msg) + error.toString());
            } catch (NullPointerException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                hideRefresh();
            }
        }
    };

    public NewsCategoryFragment() {
        // Required empty public constructor
    }

    public static NewsCategoryFragment newInstance() {
        NewsCategoryFragment fragment = new NewsCategoryFragment();
        return fragment;
    }

    public static NewsCategoryFragment newInstanceWithView(RadioView radioView) {
        NewsCategoryFragment fragment = new NewsCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, radioView);
        fragment.setArguments(args);
        return fragment;
    }

    public static NewsCategoryFragment newInstanceWithShowAll(RadioView radioView, boolean showAll) {
        NewsCategoryFragment fragment = new NewsCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, radioView);
        args.putBoolean(ARG_PARAM2, showAll);
        fragment.setArguments(args);
        return fragment;
    }

    private void hideRefresh() {
        // The view can be gone when a late response arrives, so the null check comes before use.
        if (swipeRefresh != null) {
            try {
                swipeRefresh.setRefreshing(false);
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull to refresh always forces a request and ignores the cache age.
            fetchNews(true);
        }
    };

    private void reloadNews() {
        fetchNews(false);
    }

    /**
     * Fetches when forced, when the cache is empty, when it was never stamped, when it was filled
     * from another URL, or when it is older than CACHE_VALIDITY_MS. Example: stamped at uptime
     * 1,000,000 ms, the cache is reused until 1,300,000 ms. A reused single category still opens
     * its list.
     */
    private void fetchNews(boolean force) {
        long now = android.os.SystemClock.uptimeMillis();
        boolean shouldFetch = force || newsCache.isEmpty() || lastFetchTime == null || now > lastFetchTime + CACHE_VALIDITY_MS
                || (newsView != null && newsView.url != null && !newsView.url.equals(cacheUrl));
        if (!shouldFetch) {
            if (newsCache.size() == 1)
                showNewsList();
            return;
        }

        // The fetch time is stamped before the view and URL checks, so an early return still
        // restarts the 300,000 ms window.
        lastFetchTime = now;
        final RadioView selectedView = newsView;
        if (selectedView == null) return;
        final String url = selectedView.url;
        if (url == null) return;
        // Recording the URL makes a later fetchNews for a view with a different URL count as
        // stale.
        cacheUrl = url;
        Log.d(TAG, "GetUrl " + url);
        // The spinner is turned on only when there is nothing to show. Refetches over existing
        // data run without it.
        if (newsCache.isEmpty())
            swipeRefresh.setRefreshing(true);
        // MainActivity.isEnabled() picks the JSON request. Otherwise the body is fetched as text
        // and handled by newsStringListener.
        if (MainActivity.isEnabled())
            RadioTelveniaApplication.fetchJson(url, newsSuccessListener, errorListener);
        else
            RadioTelveniaApplication.fetchString(url, newsStringListener, errorListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement RadioInterface. showNewsList uses it to reach the menu
        // tab, and the adapter gets it too.
        if (context instanceof RadioInterface) {
            callback = (RadioInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryView = (RadioView) getArguments().getSerializable(ARG_PARAM1);
            // When the argument is absent, showAll stays false. It is passed to
            // News.newsMapFromJsonObject with every response.
            showAll = getArguments().getBoolean(ARG_PARAM2, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_category_list, container, false);
        Context context = rootView.getContext();
        // A layoutMode above 1 becomes that many grid columns, for example 3 gives a three-column
        // grid. GridLayoutManager extends LinearLayoutManager, so one variable can hold either.
        LinearLayoutManager layoutManager = (MainActivity.layoutMode > 1) ? new GridLayoutManager(context, MainActivity.layoutMode) : new LinearLayoutManager(context);
        String layoutType = "";
        if (categoryView != null) {
            // With an explicit category view, the shared cache is emptied so that the last
            // screen's categories do not show before the new response.
            newsCache.clear();
            layoutType = categoryView.layoutType;
        }
        adapter = new NewsCategoryAdapter(newsCache, callback, layoutType);
        // Without a category argument, the application's default news view supplies the URL.
        newsView = categoryView != null ? categoryView : RadioTelveniaApplication.getRadioResult().getNewsView();
        recyclerView = rootView.findViewById(R.id.news_category_list_recycler_view);

        swipeRefresh = rootView.findViewById(R.id.news_category_list_swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(refreshListener);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        // The adapter is attached 50 ms later on the thread running onCreateView, after the layout
        // manager and divider are set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        }, 50);
        recyclerView.addItemDecoration(new DividerDecoration());
        // A given category view always forces a request. The default view may be served from the
        // cache.
        fetchNews(categoryView != null);
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Once detached, callback is null. showNewsList then fails inside its try and only logs.
        callback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppCompatImageButton backButton = getActivity().findViewById(R.id.back_imagebutton);
        // The back button is hidden whenever this screen leaves the foreground.
        backButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatImageButton backButton = getActivity().findViewById(R.id.back_imagebutton);
        AppCompatTextView titleView = getActivity().findViewById(R.id.main_textview_title);
        RadioTelveniaApplication.logEvent("NEWS_display");
        // viewTitle is compared with "" and with the literal text "null", and either one falls
        // back to the menu_news string.
        if (categoryView != null && !categoryView.viewTitle.equals("") && !categoryView.viewTitle.equals("null")) {
            titleView.setText(categoryView.viewTitle);
        } else {
            titleView.setText(R.string.menu_news);
        }
    }
}
