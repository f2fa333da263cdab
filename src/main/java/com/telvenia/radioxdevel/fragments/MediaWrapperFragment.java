package com.telvenia.radioxdevel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;

import net.fluidstream.radiokisskiss.R;

/**
 * Holds a single child fragment in R.id.media_wrapper_anchor, chosen by the base theme's layout
 * type. Child fragments such as SocialFragment place further screens in the same anchor.
 */
public class MediaWrapperFragment extends Fragment
{
    public static final String logTag = "x";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String param1Value;
    private String param2Value;
    private RadioTelveniaInterface radioListener;

    View rootView;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MediaWrapperFragment.
     */
    public static MediaWrapperFragment newInstance()
    {
        return new MediaWrapperFragment();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MediaWrapperFragment.
     */
    public static MediaWrapperFragment newInstanceWithParams(String param1, String param2)
    {
        MediaWrapperFragment fragment = new MediaWrapperFragment();
        Bundle args = new Bundle();

        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        return fragment;
    }

    public MediaWrapperFragment()
    {
        // Required empty public constructor
    }

    /**
     * Throws when the host activity does not implement RadioTelveniaInterface, so a misconfigured
     * host fails at attach time.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof RadioTelveniaInterface)
        {
            radioListener = (RadioTelveniaInterface) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            this.param1Value = getArguments().getString(ARG_PARAM1);
            this.param2Value = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.rootView = inflater.inflate(R.layout.fragment_media_wrapper, container, false);
        // Layout type 4 selects the social buttons dashboard; every other value, including unknown
        // ones, selects MediaFragment.
        int layoutType = RadioTelveniaApplication.getRadioResult().getBaseTheme().layoutType;
        Fragment nextChild;

        // The child's simple class name serves as both its fragment tag and its back stack name,
        // so it can be found by either.
        if (layoutType!=4)
        {
            nextChild = MediaFragment.newInstance();
        }
        else
        {
            // social buttons dashboard
            nextChild = SocialFragment.newInstance();
        }

        // insert child with the right type of menu, unless a child is already held
        if (getChildFragmentManager().findFragmentById(R.id.media_wrapper_anchor) == null)
        {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.media_wrapper_anchor, nextChild, nextChild.getClass().getSimpleName())
                    .addToBackStack(nextChild.getClass().getSimpleName())
                    .commit();
        }

        return this.rootView;
    }

    @Override
    public void onDetach()
    {
        // The listener is cleared on detach and set again only by onAttach.
        super.onDetach();
        this.radioListener = null;
    }
}
