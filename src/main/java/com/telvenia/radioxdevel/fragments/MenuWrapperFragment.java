/*
 * Hosts one child fragment in the menu tab, chosen once from the layoutType of the base theme and
 * the TV flag. When the view is inflated for the first time, the chosen fragment replaces whatever
 * is in the anchor container through the child fragment manager. That transaction is added to the
 * back stack under the class's simple name. When the view is created again and a child is already
 * in the anchor, nothing new is added.
 */
package com.telvenia.radioxdevel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;

import net.fluidstream.radiokisskiss.R;

public class MenuWrapperFragment extends Fragment {

    /**
     * Unlike PlayWrapperFragment, this fragment checks the anchor for an existing child by
     * container id and not by tag.
     */
    public static final String TAG = "a0";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private RadioTelveniaInterface mListener;

    View mView;

    public static MenuWrapperFragment newInstance() {
        MenuWrapperFragment fragment = new MenuWrapperFragment();
        return fragment;
    }

    public static MenuWrapperFragment newInstance(String param1, String param2) {
        MenuWrapperFragment fragment = new MenuWrapperFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MenuWrapperFragment() {
    }

    /**
     * Throws a RuntimeException unless the host context implements RadioTelveniaInterface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // The view is inflated first, because it is returned in both the early-exit path and the
        // normal path.
        mView = inflater.inflate(R.layout.fragment_menu_wrapper, container,
                false);
        // A recreated view keeps the child that the child fragment manager already holds.
        if (getChildFragmentManager().findFragmentById(R.id.menu_wrapper_anchor) != null) {
            return mView;
        }

        Fragment newFragment;

        // Layout types 1, 2, 3 and 5 act the same: DashboardFragment on phones and tablets,
        // DefaultPlayerFragment on TV. Type 4 always uses DashboardFragment2, and any other value
        // uses DefaultPlayerFragment.
        switch(RadioTelveniaApplication.getRadioResult().getBaseTheme().layoutType) {
            case 1:
            case 2:
            case 3:
                if (!MainActivity.isTvDevice()) {
                    newFragment = DashboardFragment.newInstance();
                } else {
                    newFragment = DefaultPlayerFragment.newInstance();
                }

                // The tag and the back-stack entry name are both the child's simple class name.
                // commit(), unlike commitAllowingStateLoss, throws if the fragment's state has
                // already been saved.
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.menu_wrapper_anchor, newFragment, newFragment.getClass().getSimpleName())
                        .addToBackStack(newFragment.getClass().getSimpleName()).commit();
                break;
            case 4:
                // Type 4 ignores the TV flag.
                newFragment = DashboardFragment2.newInstance();

                getChildFragmentManager().beginTransaction()
                        .replace(R.id.menu_wrapper_anchor, newFragment, newFragment.getClass().getSimpleName())
                        .addToBackStack(newFragment.getClass().getSimpleName()).commit();
                break;
            case 5:
                if (!MainActivity.isTvDevice()) {
                    newFragment = DashboardFragment.newInstance();
                } else {
                    newFragment = DefaultPlayerFragment.newInstance();
                }

                getChildFragmentManager().beginTransaction()
                        .replace(R.id.menu_wrapper_anchor, newFragment, newFragment.getClass().getSimpleName())
                        .addToBackStack(newFragment.getClass().getSimpleName()).commit();
                break;
            default:
                // The fallback for any unlisted layoutType, including 0 and negative values.
                newFragment = DefaultPlayerFragment.newInstance();

                getChildFragmentManager().beginTransaction()
                        .replace(R.id.menu_wrapper_anchor, newFragment, newFragment.getClass().getSimpleName())
                        .addToBackStack(newFragment.getClass().getSimpleName()).commit();
                break;
        }

        return mView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not keep a reference to the detached activity.
        mListener = null;
    }
}
