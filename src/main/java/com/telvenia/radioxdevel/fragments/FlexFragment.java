/*
 * Inflates the fragment_flex layout and adds nothing to it. Two optional strings from the
 * arguments Bundle are read into fields in onCreate. The host activity is held as a
 * RadioTelveniaInterface listener from onAttach until onDetach.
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

/**
 * A simple {@link Fragment} subclass.
 */

public class FlexFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArgument;
    private String secondArgument;

    private RadioTelveniaInterface listener;

    public FlexFragment() {
        // Required empty public constructor
    }

    public static FlexFragment newInstance() {
        FlexFragment fragment = new FlexFragment();
        return fragment;
    }

    /**
     * Both strings go into the arguments Bundle, which the framework keeps when it recreates the
     * fragment; onCreate reads them back under the same keys.
     */
    public static FlexFragment newInstanceWithArgs(String param1, String param2) {
        FlexFragment fragment = new FlexFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement RadioTelveniaInterface, otherwise attaching throws a
        // RuntimeException.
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
        // A fragment built with newInstance has no arguments, so in that case both fields stay
        // null.
        if (getArguments() != null) {
            firstArgument = getArguments().getString(ARG_PARAM1);
            secondArgument = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // layout view
        View rootView = inflater.inflate(R.layout.fragment_flex, container, false);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment holding on to the activity once it is
        // detached.
        listener = null;
    }
}
