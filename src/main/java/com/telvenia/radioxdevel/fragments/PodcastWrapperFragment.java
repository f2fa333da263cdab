package com.telvenia.radioxdevel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telvenia.radioxdevel.RadioTelveniaInterface;

import net.fluidstream.radiokisskiss.R;

/**
 * Wrapper whose layout holds podcast_wrapper_anchor; when its child fragment manager holds none yet,
 * it hands a new PodcastCategoryFragment2 to that manager for that anchor.
 */
public class PodcastWrapperFragment extends Fragment {

    public static final String TAG = "i1";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private RadioTelveniaInterface radioListener;

    View rootView;

    public static PodcastWrapperFragment newInstance() {
        PodcastWrapperFragment fragment = new PodcastWrapperFragment();
        return fragment;
    }

    public static PodcastWrapperFragment newInstanceWithParams(String param1, String param2) {
        PodcastWrapperFragment fragment = new PodcastWrapperFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public PodcastWrapperFragment() {
        // Required empty public constructor
    }

    /**
     * The host activity must implement RadioTelveniaInterface; any other host fails at attach time
     * with a RuntimeException.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RadioTelveniaInterface) {
            this.radioListener = (RadioTelveniaInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioTelveniaInterface");
        }
    }

    /**
     * Arguments exist only when built through newInstanceWithParams; with newInstance both params
     * stay null.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.mParam1 = getArguments().getString(ARG_PARAM1);
            this.mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        this.rootView = inflater.inflate(R.layout.podcast_fragment_wrapper, container, false);
        String tag = PodcastCategoryFragment2.TAG;
        // Submitted only when no category fragment exists yet, so a recreated view keeps the restored one;
        // DefaultPlayerFragment.TAG is passed here, not this fragment's TAG.
        if (getChildFragmentManager().findFragmentByTag(tag) == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.podcast_wrapper_anchor, PodcastCategoryFragment2.newInstance(), tag).addToBackStack(DefaultPlayerFragment.TAG).commit();
        }
        return this.rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the listener is never kept past the host activity.
        this.radioListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "OnResume");
    }
}
