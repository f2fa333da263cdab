/*
 * Adds no behaviour of its own, only a no-argument constructor and a factory, so everything it
 * shows comes from DashboardKissKissFragment.
 */
package com.telvenia.radioxdevel.fragments;

/**
 * The "ON DEMAND" screen of DashboardFragment2, whose buttons leave out the podcast views: one
 * button per Podcast view of the first channel, each opening its podcast categories, as
 * DashboardKissKissFragment lays them out.
 */
public class OnDemandFragment extends DashboardKissKissFragment {

    public OnDemandFragment() {
    }

    public static OnDemandFragment newInstance() {
        return new OnDemandFragment();
    }
}
