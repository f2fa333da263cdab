/*
 * Holds the chart list as a child fragment inside its own wrapper layout. It reads a title and
 * subtitle from its arguments and keeps the host context as a listener between onAttach and
 * onDetach.
 */
package com.telvenia.radioxdevel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telvenia.radioxdevel.RadioTelveniaInterface;

import net.fluidstream.radiokisskiss.R;

public class ChartWrapperFragment extends Fragment {

    public static final String LOG_TAG = "c";

    /**
     * private vars, static entities
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * private fragment vars
     */
    View rootView;
    /**
     * Filled from ARG_PARAM1 in onCreate; null for instances made with newInstance.
     */
    private String title;
    private String subtitle;

    /**
     * interface instance
     */
    private RadioTelveniaInterface listener;

    /**
     * factories and constructor
     */
    public ChartWrapperFragment() {
    }

    public static ChartWrapperFragment newInstance() {
        ChartWrapperFragment fragment = new ChartWrapperFragment();
        return fragment;
    }

    /**
     * Stores the title under ARG_PARAM1 and the subtitle under ARG_PARAM2, matching what onCreate
     * reads.
     */
    public static ChartWrapperFragment newInstanceWithTitles(String title, String subTitle) {
        ChartWrapperFragment fragment = new ChartWrapperFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, title);
        args.putString(ARG_PARAM2, subTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Throws when the host does not implement RadioTelveniaInterface, so the fragment can only be
     * attached to such a host.
     */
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
            title = getArguments().getString(ARG_PARAM1);
            subtitle = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first view creation places a ChartListFragment, tagged ChartListFragment.TAG,
        // through the child fragment manager, so the child follows this fragment's lifecycle.
        rootView = inflater.inflate(R.layout.chart_fragment_wrapper, container, false);
        /*
         * replace initial fragment
         */
        if (getChildFragmentManager().findFragmentByTag(ChartListFragment.TAG) == null) {
            // The tag lookup keeps a second list from being added when the child manager already
            // holds one, for example after recreation. Because the replace goes onto the child
            // back stack under DefaultPlayerFragment.TAG, popping that entry removes the list and
            // leaves the anchor empty.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.chart_wrapper_anchor, ChartListFragment.newInstance(), ChartListFragment.TAG)
                    .addToBackStack(DefaultPlayerFragment.TAG)
                    .commit();
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host reference so the detached fragment no longer holds the context.
        listener = null;
    }

}
