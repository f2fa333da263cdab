/*
 * Shows a radio station's program schedule as a list with one tab per day, starting from today.
 * onCreateView builds the list and tabs and asks fetchPlanningIfStale for data, which requests
 * JSON through the application only when the cached schedule is old. planningResponseListener
 * replaces the static planningByDay map and calls updateAdapter. updateAdapter copies the selected
 * tab's day into planningList, lets applyOvernightContinuation mark a show carried over from the
 * previous day, and hands the list to the PlanningAdapter. Tab selection and swipe-to-refresh feed
 * back into the same path, and both network listeners end the refresh spinner.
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

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.models.Planning;
import com.telvenia.radioxdevel.models.RadioView;
import com.telvenia.radioxdevel.recyclers.DividerDecoration;
import com.telvenia.radioxdevel.recyclers.PlanningAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import net.fluidstream.radiokisskiss.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PlanningListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PlanningListFragment extends Fragment {
    public static final String TAG = "k0";
    /**
     * Minimum age of the cached schedule before fetchPlanningIfStale requests it again: 60,000 ms,
     * one minute.
     */
    public static final long REFRESH_INTERVAL_MS = 60_000;
    /**
     * Static, so every instance of this fragment shares one refresh timer and it survives view
     * re-creation; null means no request has been started yet.
     */
    public static Long lastRefreshTime = null;
    /**
     * Schedule keyed by the lowercase three-letter English day name that getDayKey produces;
     * static, so a newly created fragment sees the last fetched data, and each successful response
     * clears and refills it.
     */
    public static HashMap<String, ArrayList<Planning>> planningByDay = new HashMap<>();
    View rootView;
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TabLayout tabLayout;
    private String[] tabNames;
    /**
     * Day key of the selected tab, set by updateAdapter; null until updateAdapter first runs.
     */
    private String currentDay;
    private Integer selectedTab;
    /**
     * The same list instance is shared with the adapter; updateAdapter clears and refills it
     * rather than replacing it, and fetchPlanningIfStale treats it being empty as a reason to
     * fetch.
     */
    private ArrayList<Planning> planningList = new ArrayList<Planning>();
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private int defaultOffset = 1;
    private String mParam1;
    private String mParam2;
    /**
     * Returns the lowercase three-letter English day name for today plus offset days, the key
     * format of planningByDay; Locale.US keeps it independent of device language. For example,
     * offset 2 on a Friday gives "sun".
     */
    private String getDayKey(int offset) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE", Locale.US);
        calendar.add(Calendar.DATE, offset);
        String day = dateFormat.format(calendar.getTime()).toLowerCase();

        return day;
    }
    /**
     * Maps a Monday-based index to a day key: 6 gives "sun", while 0 or any value outside 1 to 6
     * gives "mon".
     */
    private String dayNameForIndex(int index) {
        String day = "mon";
        switch (index) {
            case 1: day = "tue"; break;
            case 2: day = "wed"; break;
            case 3: day = "thu"; break;
            case 4: day = "fri"; break;
            case 5: day = "sat"; break;
            case 6: day = "sun"; break;
        }
        return day;
    }
    /**
     * Tab label for today plus offset days, the short day name then day/month; it uses the default
     * locale, so unlike getDayKey the day name follows the device language.
     */
    private String formatTabDate(int offset) {
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE d/MM");
        calendar.add(Calendar.DATE, offset);
        String day = dateFormat.format(calendar.getTime());

        return day;
    }
    /**
     * Converts Calendar.DAY_OF_WEEK, whose week begins on Sunday, into a Monday-based index from
     * Monday 0 through Sunday 6.
     */
    private int getTodayIndex() {
        int todayIndex = 0;
        int todayCalendarIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        switch (todayCalendarIndex) {
            case Calendar.MONDAY: todayIndex = 0; break;
            case Calendar.TUESDAY: todayIndex = 1; break;
            case Calendar.WEDNESDAY: todayIndex = 2; break;
            case Calendar.THURSDAY: todayIndex = 3; break;
            case Calendar.FRIDAY: todayIndex = 4; break;
            case Calendar.SATURDAY: todayIndex = 5; break;
            case Calendar.SUNDAY: todayIndex = 6; break;
        }

        return todayIndex;
    }
    public PlanningListFragment() {
        // Required empty public constructor
    }
    private RadioTelveniaInterface listener;
    public static PlanningListFragment newInstance() {
        return new PlanningListFragment();
    }
    public static PlanningListFragment newInstance(String param1, String param2) {
        PlanningListFragment fragment = new PlanningListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates one tab per entry in tabNames but labels each from formatTabDate(i), so the array
     * only decides how many tabs exist and tab i shows the date i days from today. The first tab
     * added to an empty TabLayout is selected automatically, so the selected branch gives it the
     * highlight colors. The listener then restyles tabs on each change and reloads the list for
     * the new position.
     */
    private void setupTabs() {
        for (int i=0; i<tabNames.length; ++i) {
            TabLayout.Tab tab = tabLayout.newTab().setId(i);

            tab.setCustomView(R.layout.user_fragment_tab_view);
            ((AppCompatTextView)tab.getCustomView().findViewById(R.id.tab_view_textview)).setText(formatTabDate(i));
            tabLayout.addTab(tab);

            if (tab.isSelected()) {
                ((CardView) tab.getCustomView().findViewById(R.id.user_tab_view_cardview)).setCardBackgroundColor(MainActivity.segmentedControlColor);
                ((AppCompatTextView) tab.getCustomView().findViewById(R.id.tab_view_textview)).setTextColor(MainActivity.segmentedControlTextColor);
            } else {
                ((CardView) tab.getCustomView().findViewById(R.id.user_tab_view_cardview)).setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.nocolor));
                ((AppCompatTextView) tab.getCustomView().findViewById(R.id.tab_view_textview)).setTextColor(MainActivity.listTextColor2);
            }
        }

        tabLayout.setSelectedTabIndicatorColor(MainActivity.segmentedControlColor);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    ((CardView) tab.getCustomView().findViewById(R.id.user_tab_view_cardview)).setCardBackgroundColor(MainActivity.segmentedControlColor);
                    ((AppCompatTextView) tab.getCustomView().findViewById(R.id.tab_view_textview)).setTextColor(MainActivity.segmentedControlTextColor);
                    // The tab position doubles as the day offset from today; updateAdapter reads
                    // it back from tabLayout rather than from this field.
                    selectedTab = tab.getPosition();
                    updateAdapter();
                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                try {
                    ((CardView) tab.getCustomView().findViewById(R.id.user_tab_view_cardview)).setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.nocolor));
                    ((AppCompatTextView)tab.getCustomView().findViewById(R.id.tab_view_textview)).setTextColor(MainActivity.listTextColor2);
                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }
    /**
     * Ends the swipe-to-refresh spinner; both network listeners call it in finally, so it stops
     * after success, a parse failure or a network error.
     */
    private void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            try {
                swipeRefreshLayout.setRefreshing(false);
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    }
    private Response.Listener<JSONObject> planningResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // Cleared before parsing, so days absent from the new response don't linger; if
                // parsing throws, the map stays empty and getPlanningForDay returns empty lists.
                planningByDay.clear();
                planningByDay.putAll(Planning.getPlanningMapFromJsonObject(response));

                updateAdapter();
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            } catch (IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                stopRefreshing();
            }
        }
    };
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                // getString throws IllegalStateException once the fragment is detached; catching
                // it still lets finally stop the spinner.
                Log.d(TAG, getString(R.string.connection_error_msg) + error.toString());
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            } catch (IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                stopRefreshing();
            }
        }
    };

    /**
     * Returns a new list with the shows for today plus offset days. An empty map gives an empty
     * list; a non-empty map lacking that day hands null to addAll, which throws
     * NullPointerException that updateAdapter catches and logs.
     */
    private ArrayList<Planning> getPlanningForDay(int offset) {
        ArrayList<Planning> planningList = new ArrayList<Planning>();
        String currentDay = getDayKey(offset);

        if (!planningByDay.isEmpty()) {
            planningList.addAll(planningByDay.get(currentDay));
        }

        return planningList;
    }

    /**
     * For the first tab the previous index wraps to 6, the last tab.
     */
    private void applyOvernightContinuation() {
        int prevIndex = tabLayout.getSelectedTabPosition() - 1;
        if (prevIndex < 0) prevIndex = 6;
        ArrayList<Planning> previousDay = getPlanningForDay(prevIndex);
        if (previousDay.size() > 0 && planningList.size() > 0) {
            Planning lastPrev = previousDay.get(previousDay.size() - 1);
            Planning firstCur = planningList.get(0);
            // Times compare as strings, which orders zero-padded HH:mm correctly. Example: a
            // previous day ending with "Night Mix" from 22:00 to 23:59 and a current day starting
            // with "Night Mix" at 00:00 give the first show the extra text "22:00 " followed by
            // the localized yesterday string.
            if (lastPrev.hourEnd.compareTo("23:59") >= 0 &&
                firstCur.hourStart.compareTo("00:00") == 0 &&
                lastPrev.title.equals(firstCur.title)) {
                firstCur.extra = lastPrev.hourStart + " " + getString(R.string.yesterday);
            }
        }
    }

    /**
     * Rebuilds the shown list for the selected tab: copy that day's shows, record its key, add the
     * overnight note, then pass both to the adapter. A NullPointerException from a missing day, or
     * from a tab layout or adapter not yet created, is logged and leaves the list as far as it
     * got.
     */
    private void updateAdapter() {
        try {
            planningList.clear();
            planningList.addAll(getPlanningForDay(tabLayout.getSelectedTabPosition()));
            currentDay = getDayKey(tabLayout.getSelectedTabPosition());
            applyOvernightContinuation();
            ((PlanningAdapter)adapter).replaceData(planningList, currentDay);
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
    }
    private void fetchPlanning() {
        fetchPlanningIfStale(false);
    }
    /**
     * Fetches when the list is empty, when force is set by swipe-to-refresh, when no request has
     * been made yet, or when more than REFRESH_INTERVAL_MS has passed. Example: last request at
     * 10,000 ms uptime and now 70,001 ms gives 70,001 > 70,000, so it fetches; at exactly 70,000
     * it does not. uptimeMillis pauses in deep sleep, so sleep time does not count toward
     * staleness.
     */
    private void fetchPlanningIfStale(Boolean force) {
        long nowMs = SystemClock.uptimeMillis();
        boolean needsRefresh = planningList.isEmpty()
            || force
            || lastRefreshTime == null
            || nowMs > (lastRefreshTime + REFRESH_INTERVAL_MS);
        if (!needsRefresh) return;

        // The timestamp is stored before the URL check, so a missing planning view still starts a
        // new interval.
        lastRefreshTime = nowMs;
        RadioView radioView = RadioTelveniaApplication.getRadioResult().getPlanningView();
        if (radioView == null || radioView.url == null) return;

        String url = radioView.url;
        Log.d(TAG, "GetUrl " + url);
        // Asynchronous; the result comes back through planningResponseListener or errorListener.
        RadioTelveniaApplication.fetchJson(url, planningResponseListener, errorListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast when the host activity does not implement RadioTelveniaInterface.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_planning_list, container, false);
        Context currentContext = rootView.getContext();
        // layoutMode sets the list shape: 1 or less gives a single-column list, any larger value a
        // grid with that many columns.
        int columns = MainActivity.layoutMode;
        MainActivity.isTvDevice().booleanValue();
        LinearLayoutManager manager;

        if (columns <= 1) {
            manager = new LinearLayoutManager(currentContext);
        } else {
            manager = new GridLayoutManager(currentContext, columns);
        }

        // Started before the adapter and tabs exist; if a response reached updateAdapter before
        // they were set, the resulting NullPointerException would be caught and logged.
        fetchPlanning();
        // The adapter shares planningList; currentDay is still null here unless updateAdapter has
        // already run.
        adapter = new PlanningAdapter(planningList, listener, currentDay);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.planning_list_recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.planning_list_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchPlanningIfStale(true);
            }
        });
        recyclerView.setLayoutManager(manager);
        // Applies to both kinds of manager, since GridLayoutManager extends LinearLayoutManager.
        manager.setOrientation(GridLayoutManager.VERTICAL);
        manager.setInitialPrefetchItemCount(GridLayoutManager.HORIZONTAL);
        // The adapter is attached 150 ms later through a Handler on the current thread's looper,
        // so the list shows nothing until then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        }, 150);
        recyclerView.addItemDecoration(new DividerDecoration());

        // Must be loaded before setupTabs, which takes the tab count from this array.
        tabNames = this.getResources().getStringArray(R.array.planning_fragment_tab_names);
        tabLayout = (TabLayout) rootView.findViewById(R.id.planning_tab_layout);
        setupTabs();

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
        // Hides the activity's shared back button while this screen is not in front.
        AppCompatImageButton back = ((AppCompatImageButton)getActivity().findViewById(R.id.back_imagebutton));
        back.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the activity title to the planning label and logs a display event on each resume.
        AppCompatImageButton back = ((AppCompatImageButton)getActivity().findViewById(R.id.back_imagebutton));
        ((AppCompatTextView)getActivity().findViewById(R.id.main_textview_title)).setText(R.string.planning);
        RadioTelveniaApplication.logEvent("PLANNING_display");
    }
}
