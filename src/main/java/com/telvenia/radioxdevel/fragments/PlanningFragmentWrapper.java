/*
 * Hosts a PlanningListFragment as a child fragment inside the planning_wrapper_anchor container.
 * The host activity must implement RadioTelveniaInterface: onAttach stores it and onDetach clears
 * it. Optional string arguments are stored in a Bundle by newInstanceWithArgs and read back in
 * onCreate.
 */
package com.telvenia.radioxdevel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telvenia.radioxdevel.RadioTelveniaInterface;

import net.fluidstream.radiokisskiss.R;

public class PlanningFragmentWrapper extends Fragment {

    public static final String TAG = "l0";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;

    View rootView;

    private RadioTelveniaInterface listener;

    public PlanningFragmentWrapper() {
    }

    public static PlanningFragmentWrapper newInstance() {
        PlanningFragmentWrapper fragment = new PlanningFragmentWrapper();
        return fragment;
    }

    /**
     * The arguments travel in a Bundle set on the fragment, so onCreate can read them back when
     * the fragment is recreated.
     */
    public static PlanningFragmentWrapper newInstanceWithArgs(String param1, String param2) {
        PlanningFragmentWrapper fragment = new PlanningFragmentWrapper();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any context that is not a RadioTelveniaInterface makes attaching fail with a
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
        // Fragments made with newInstance have no arguments, so both fields stay null for them.
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.planning_fragment_wrapper, container, false);

        // The child fragment manager ties the nested list to this fragment's lifecycle, not the
        // activity's. A PlanningListFragment is added under PlanningListFragment.TAG only when
        // the child manager does not already hold one.
        if (getChildFragmentManager().findFragmentByTag(PlanningListFragment.TAG) == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            PlanningListFragment fragment = PlanningListFragment.newInstance();

            // The replace is recorded on the child back stack under the list's tag, so popping
            // that stack reverses it.
            transaction.replace(R.id.planning_wrapper_anchor, fragment, PlanningListFragment.TAG)
                    .addToBackStack(PlanningListFragment.TAG).commit();
        }


        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener drops the reference to the activity once the fragment is detached.
        listener = null;
    }

}
