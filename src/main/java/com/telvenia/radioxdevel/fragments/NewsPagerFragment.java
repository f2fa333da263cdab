/*
 * Shows a list of news items as swipeable detail pages inside a ViewPager that this fragment
 * hosts. newInstance packs the list, the starting page, an offset and two texts into the argument
 * bundle, and onCreate unpacks them into fields. onCreateView builds the inner adapter over that
 * list and a listener that writes each selected page back into currentPosition. Because the
 * fragment outlives its view, a rebuilt view reopens on the last page viewed. The adapter creates
 * one NewsDetailsFragment per page through the child fragment manager, handing each page the same
 * source name and date.
 */
package com.telvenia.radioxdevel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.models.News;

import java.util.ArrayList;

import net.fluidstream.radiokisskiss.R;

/**
 * A fragment showing news details in a nested viewpager.
 * Activities that contain this fragment must implement the
 * {@link RadioTelveniaInterface} interface
 * to handle interaction events.
 * Use the {@link NewsPagerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewsPagerFragment extends Fragment {
    public final static String TAG = "e0";

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back,
     * so each key must stay identical on both sides.
     */
    private static final String ARG_NEWS_LIST = "param1";
    private static final String ARG_POSITION = "param2";
    private static final String ARG_OFFSET = "param3";
    private static final String ARG_SOURCE_NAME = "param4";
    private static final String ARG_SOURCE_DATE = "param5";

    /**
     * Starts empty so that a fragment created without arguments gives the adapter zero pages
     * instead of a null list.
     */
    private ArrayList<News> newsList = new ArrayList<>();
    /**
     * Page shown when the view is built: first the value from the arguments, then whichever page
     * the listener last reported, so a view rebuilt from the back stack returns to that page.
     */
    private int currentPosition;
    private int offset;
    private String sourceName;
    private String sourceDate;

    private View rootView;
    private ViewPager pager;
    private NewsPagerAdapter pagerAdapter;
    private RadioTelveniaInterface callbacks;

    public NewsPagerFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param newsList news list
     * @param currentPosition initial viewpager position
     * @param offset offset value stored with the fragment
     * @param sourceName text passed to each details page
     * @param sourceDate text passed to each details page
     * @return A new instance of fragment NewsPagerFragment.
     */
    public static NewsPagerFragment newInstance(ArrayList<News> newsList, int currentPosition,
                                                int offset, String sourceName, String sourceDate) {
        NewsPagerFragment fragment = new NewsPagerFragment();
        // Arguments go in a bundle rather than constructor fields so the framework can restore
        // them when it re-creates the fragment through the empty constructor.
        Bundle args = new Bundle();
        args.putSerializable(ARG_NEWS_LIST, newsList);
        args.putInt(ARG_POSITION, currentPosition);
        args.putInt(ARG_OFFSET, offset);
        args.putString(ARG_SOURCE_NAME, sourceName);
        args.putString(ARG_SOURCE_DATE, sourceDate);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * The host must implement RadioTelveniaInterface. Any other host fails fast at attach time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RadioTelveniaInterface) {
            callbacks = (RadioTelveniaInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Replaces the empty default list with the serialized list from newInstance; the
            // adapter built later reads whichever list is in this field at that point.
            newsList = (ArrayList<News>) getArguments().getSerializable(ARG_NEWS_LIST);
            currentPosition = getArguments().getInt(ARG_POSITION);
            offset = getArguments().getInt(ARG_OFFSET);
            sourceName = getArguments().getString(ARG_SOURCE_NAME);
            sourceDate = getArguments().getString(ARG_SOURCE_DATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_view_pager, container, false);
        // Pages belong to this fragment's child manager, so they are torn down with this fragment
        // rather than left in the activity's manager.
        pagerAdapter = new NewsPagerAdapter(getChildFragmentManager(), newsList);
        pager = rootView.findViewById(R.id.news_details_pager);
        pager.setAdapter(pagerAdapter);
        // Only onPageSelected does work: it keeps currentPosition equal to the page on screen so
        // the next onCreateView can restore it.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                setCurrentPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        // Must follow setAdapter, because the pager can only move to a page once it knows the page
        // count.
        pager.setCurrentItem(currentPosition);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference lets the detached activity be released while this fragment
        // instance lives on.
        callbacks = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    /**
     * Serves one details page per list entry, with the list order as the page order.
     */
    class NewsPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<News> items;
        private Fragment currentFragment;

        public NewsPagerAdapter(@NonNull FragmentManager fm,
                                ArrayList<News> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public int getCount() { return items.size(); }

        @Override
        public int getItemPosition(Object object){
            // Tells the pager that no page keeps its place, so every notifyDataSetChanged rebuilds
            // all pages from getItem instead of reusing old ones.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items.get(position).title;
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            // Called only when the pager needs a page it has no fragment or saved state for, so
            // each call builds a fresh details fragment for that entry.
            return NewsDetailsFragment.newInstanceWithTexts(items.get(position),
                    sourceName, sourceDate);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object){
            // Records the fragment the pager has made primary, replacing the stored one only when
            // it changes, so getPrimaryFragment returns the page on screen.
            if(getPrimaryFragment() != object) this.currentFragment = (Fragment) object;
            super.setPrimaryItem(container, position, object);
        }

        Fragment getPrimaryFragment(){
            return currentFragment;
        }

    }
}
