/*
 * Hosts a single PlayFragment in the play tab's anchor container through the child fragment
 * manager. The fragment is looked up by its LOG_TAG, so a recreated view reuses the existing
 * PlayFragment instead of adding another one. Arguments and the listener are stored, but nothing
 * in the code shown reads them.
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

public class PlayWrapperFragment extends Fragment {

    public static final String TAG = "a1";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private RadioTelveniaInterface mListener;
    private View mView;

    public static PlayWrapperFragment newInstance() {
        return new PlayWrapperFragment();
    }

    public static PlayWrapperFragment newInstance(String param1, String param2) {
        PlayWrapperFragment fragment = new PlayWrapperFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public PlayWrapperFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement RadioTelveniaInterface; attaching anywhere else throws a
        // RuntimeException.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated before the check, because the view is returned whether or not a new child is
        // added.
        mView = inflater.inflate(R.layout.fragment_play_wrapper, container,
                false);

        // A new PlayFragment is built only when none exists yet, with PlayFragment.LOG_TAG passed
        // for both names below.
        if (getChildFragmentManager().findFragmentByTag(PlayFragment.LOG_TAG) == null) {
            // The transaction is committed with commit(), which throws if the fragment's state has
            // already been saved.
            Fragment newFragment = PlayFragment.newDefaultInstance();

            getChildFragmentManager().beginTransaction()
                    .replace(R.id.play_wrapper_anchor, newFragment, PlayFragment.LOG_TAG)
                    .addToBackStack(PlayFragment.LOG_TAG).commit();
        }

        return mView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the detached activity is no longer referenced.
        mListener = null;
    }
}
