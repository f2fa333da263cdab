/*
 * Shows a list of dashboard items in a vertical RecyclerView, either as one column with dividers
 * or as a grid with the given number of columns. The factory methods put the list and the column
 * count into the arguments bundle. onCreate reads them back, and onCreateView builds the layout
 * manager and a DashboardAdapter that also gets the host's RadioTelveniaInterface, taken in
 * onAttach. The item list sits in a static field shared by every instance, so an instance created
 * without a list shows whatever list the previous instance left there.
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.models.DashboardItem;
import com.telvenia.radioxdevel.recyclers.DashboardAdapter;
import com.telvenia.radioxdevel.recyclers.DividerDecoration;

import java.util.ArrayList;

import net.fluidstream.radiokisskiss.R;

public class DashboardListFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public static final String logTag = "j";

    /**
     * Shared by all instances; it is replaced only when the arguments carry a non-null list.
     */
    private static ArrayList<DashboardItem> dashboardItems = new ArrayList<DashboardItem>();

    /**
     * The list this instance shows, taken in onCreate, so a later instance that replaces the
     * static list does not change it.
     */
    private ArrayList<DashboardItem> items;

    private RadioTelveniaInterface callbacks;

    private int columnCount = 1;
    /**
     * Holds the adapter of the view built most recently; each onCreateView overwrites it.
     */
    private static RecyclerView.Adapter sAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View rootView;

    public DashboardListFragment() {
        // Required empty public constructor
    }

    public static DashboardListFragment newInstance(ArrayList<DashboardItem> dashboardItems) {
        return newInstanceWithColumns(dashboardItems, 1);
    }

    /**
     * A column count of 1 or less gives a single list with dividers; for example, 3 gives a
     * three-column grid.
     */
    public static DashboardListFragment newInstanceWithColumns(ArrayList<DashboardItem> dashboardItems, int columnCount) {
        DashboardListFragment fragment = new DashboardListFragment();
        Bundle b = new Bundle();
        b.putSerializable(ARG_PARAM1, dashboardItems);
        b.putSerializable(ARG_PARAM2, columnCount);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Turns off the swipe-refresh spinner if the view has been built; a NullPointerException from
     * the widget is logged, not thrown.
     */
    private void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            try {
                swipeRefreshLayout.setRefreshing(false);
            } catch (NullPointerException e) {
                Log.e(logTag, e.toString());
            }
        }
    }

    /**
     * The host must implement RadioTelveniaInterface, because the adapter is handed these
     * callbacks; any other host fails here with a RuntimeException.
     */
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof RadioTelveniaInterface) {
            callbacks = (RadioTelveniaInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement RadioTelveniaInterface");
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            if (getArguments().getSerializable(ARG_PARAM1) != null) {
                dashboardItems = (ArrayList<DashboardItem>) getArguments().getSerializable(ARG_PARAM1);
            }

            // A missing column count falls back to 1, the single-column list.
            columnCount = getArguments().getInt(ARG_PARAM2, 1);
        }
        items = dashboardItems;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        Context context = rootView.getContext();
        LinearLayoutManager layoutManager;

        // GridLayoutManager extends LinearLayoutManager, so one variable can hold either kind.
        if (columnCount <= 1) {
            layoutManager = new LinearLayoutManager(context);
        } else {
            layoutManager = new GridLayoutManager(context, columnCount);
        }

        final RecyclerView.Adapter adapter = new DashboardAdapter(items, callbacks, columnCount);
        sAdapter = adapter;

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.list_swipe_refresh_layout);

        // Pull-to-refresh is turned off; the layout only wraps the list.
        swipeRefreshLayout.setEnabled(false);
        recyclerView.setLayoutManager(layoutManager);

        layoutManager.setOrientation(RecyclerView.VERTICAL);

        // No items are prefetched ahead when this list is nested inside another RecyclerView.
        layoutManager.setInitialPrefetchItemCount(0);

        // The adapter is attached 50 ms later through a Handler on the thread that builds the
        // view, so the view is returned before any item binds.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        }, 50);

        // Only the single-column list gets dividers between rows; grids have none.
        if (columnCount <= 1) {
            recyclerView.addItemDecoration(new DividerDecoration());
        }

        return rootView;
    }

    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after it detaches.
        callbacks = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the activity's back button each time this list leaves the foreground;
        // getActivity() works here only while the fragment is still attached.
        AppCompatImageButton backImageButton = (AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton);

        backImageButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        AppCompatImageButton backImageButton = (AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton);
    }

}
