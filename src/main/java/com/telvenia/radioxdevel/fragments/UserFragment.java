/*
 * Chooses what fills the user_fragment_anchor_point container. A TV device gets SettingsFragment,
 * and the KissKiss version gets FavoriteListFragment. Otherwise, a radio with an audio channel and
 * enabled metadata gets tabs that switch between ContactFragment and FavoriteListFragment, and any
 * other radio gets only ContactFragment. onCreateView loads the tab names and finds the TabLayout
 * before calling setupTabs, which depends on both. All transactions go through the activity's
 * support fragment manager, not a child manager.
 */
package com.telvenia.radioxdevel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;

import net.fluidstream.radiokisskiss.R;

public class UserFragment extends Fragment {

    public static final String TAG = "l1";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;

    private RadioTelveniaInterface listener;

    private TabLayout tabLayout;
    private View rootView;

    private String[] tabNames;

    public UserFragment() {
    }

    public static UserFragment newInstance() {
        UserFragment fragment = new UserFragment();
        return fragment;
    }

    public static UserFragment newInstanceWithArgs(String param1, String param2) {
        UserFragment fragment = new UserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The TV check comes first, so a TV device gets settings even when the KissKiss version is
     * set.
     */
    private void setupTabs() {

        if (MainActivity.isTvDevice()) {
            tabLayout.setVisibility(View.GONE);

            SettingsFragment fragment = SettingsFragment.newInstance();
            // commitAllowingStateLoss lets this run after the activity state is saved, at the risk
            // of the change being lost on restore.
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.user_fragment_anchor_point, fragment, SettingsFragment.logTag).commitAllowingStateLoss();

        }
        else if (MainActivity.isKissKissVersion()) {

            tabLayout.setVisibility(View.GONE);

            FavoriteListFragment fragment = FavoriteListFragment.newInstance();
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.user_fragment_anchor_point, fragment, FavoriteListFragment.TAG).commitAllowingStateLoss();

        } else {
            // Tabs are built only when both conditions hold; otherwise the tab bar is hidden and
            // only the contact screen is shown.
            if ((RadioTelveniaApplication.getRadioResult().existAudioChannel()) &&
                    (RadioTelveniaApplication.getRadioResult().isMetaDataEnabled())) {

                // Each name in tabNames gets one tab, and its id equals its index.
                for (int i=0; i < tabNames.length; i++) {
                    TabLayout.Tab tab = tabLayout.newTab().setId(i);
                    tab.setCustomView(R.layout.user_fragment_tab_view);

                    ((TextView) tab.getCustomView().findViewById(R.id.tab_view_textview)).setText(tabNames[i]);
                    tabLayout.addTab(tab);
                    // Tab 0 starts in the selected colors and tab 1 in the unselected colors; tabs
                    // beyond index 1 get no colors here.
                    if (tab.getPosition() == 0) {
                        ((CardView)tab.getCustomView().findViewById(R.id.user_tab_view_cardview)).setCardBackgroundColor(MainActivity.segmentedControlColor);
                        ((TextView) tab.getCustomView().findViewById(R.id.tab_view_textview)).setTextColor(MainActivity.segmentedControlTextColor);
                    }
                    else if (tab.getPosition() == 1) {
                        ((CardView)tab.getCustomView().findViewById(R.id.user_tab_view_cardview)).setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.nocolor));
                        ((TextView) tab.getCustomView().findViewById(R.id.tab_view_textview)).setTextColor(MainActivity.listTextColor2);
                    }

                }

                // The selection listener is registered only after the tabs exist, so the first
                // screen is placed directly; it matches tab 0.
                ContactFragment contactFragment = ContactFragment.newInstance();
                requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.user_fragment_anchor_point, contactFragment, ContactFragment.TAG).commitAllowingStateLoss();

                tabLayout.setSelectedTabIndicatorColor(MainActivity.segmentedControlColor);

                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        Log.d(TAG, "Tab onTabSelected");

                        ((CardView)tab.getCustomView().findViewById(R.id.user_tab_view_cardview)).setCardBackgroundColor(MainActivity.segmentedControlColor);
                        ((TextView) tab.getCustomView().findViewById(R.id.tab_view_textview)).setTextColor(MainActivity.segmentedControlTextColor);

                        Fragment fragment = null;
                        String logTag = null;
                        // Only positions 0 and 1 load a screen; any other tab only changes color.
                        // These use commit(), unlike the setup paths above.
                        if (tab.getPosition() == 0) {

                            fragment = ContactFragment.newInstance();
                            logTag = ContactFragment.TAG;
                            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.user_fragment_anchor_point, fragment, logTag).commit();
                        } else if (tab.getPosition() == 1) {
                            fragment = FavoriteListFragment.newInstance();
                            logTag = FavoriteListFragment.TAG;
                            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.user_fragment_anchor_point, fragment, logTag).commit();
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        // Restores the unselected colors used for tab 1 at setup.
                        Log.d(TAG, "Tab onTabUnselected");
                        ((CardView)tab.getCustomView().findViewById(R.id.user_tab_view_cardview)).setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.nocolor));
                        ((TextView) tab.getCustomView().findViewById(R.id.tab_view_textview)).setTextColor(MainActivity.listTextColor2);
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
            } else {
                tabLayout.setVisibility(View.GONE);
                ContactFragment contactFragment = ContactFragment.newInstance();
                requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.user_fragment_anchor_point, contactFragment, ContactFragment.TAG).commitAllowingStateLoss();
            }
        }

    }

    /**
     * Out-of-range indexes are ignored. With two tabs, index 2 does nothing, and when no tabs were
     * built the count is 0, so every index is ignored.
     */
    public void selectTab(int index) {
        if (index < tabLayout.getTabCount()) {
            tabLayout.getTabAt(index).select();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_user, container, false);

        View view = ((TextView) requireActivity().findViewById(R.id.main_textview_title));

        // The tab names must be loaded before setupTabs, which creates one tab per name.
        tabNames = getResources().getStringArray(R.array.user_fragment_tab_names);
        tabLayout = (TabLayout) rootView.findViewById(R.id.user_tab_layout);

        setupTabs();



        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener drops the reference to the activity once the fragment is detached.
        listener = null;
    }

}
