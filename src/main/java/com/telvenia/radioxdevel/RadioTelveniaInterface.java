/*
 * Sets the contract that a host activity offers to the fragments here, which cast their attached
 * context to it and call back into it. It covers tabs and fragment navigation, the level meter,
 * banners and ads, the sleep timer, song details and favourites. It extends RadioInterface, whose
 * members are not listed here.
 */
package com.telvenia.radioxdevel;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telvenia.radioxdevel.models.Song;
import com.telvenia.radioxdevel.utils.ExternalAppLauncher;

public interface RadioTelveniaInterface extends RadioInterface {
    public Boolean isSleepTimerEnabled();
    public Boolean hasBanners(String permission);
    /**
     * ChartListFragment casts the result for MainActivity.chartTabIndex to ChartWrapperFragment,
     * so an implementation must return that type at that index.
     */
    public Fragment getFragmentAt(int index);
    /**
     * ChartListFragment compares this to MainActivity.chartTabIndex to decide whether to set the
     * main title text.
     */
    public int getCurrentPosition();
    public MainActivity getMainActivity();
    public void refreshTabs();
    public void stopMeter();
    public Boolean isTablet();

    public void openLink(String message);

    public void showSongDetails(Song song, Boolean replaceQueue);
    ExternalAppLauncher getPlayerController();
    public void showFragment(Fragment fragment);
    public void addFragment(Fragment fragment, Boolean addToBackStack);

    public void refreshFavorites();

    public Boolean isPaused();
    public Boolean isH600dp();
    public Boolean isMeterEnabled();
    Fragment getCurrentFragment();
    Boolean isPhone();
    public Boolean isAutoplayEnabled();

    public void logFacebookEvent(String url);

    public String getSleepTimeValue();

    void onFavoriteRecordLongClick(View view);
    public void showDeleteSongDialog(RecyclerView.ViewHolder viewHolder);

    ViewPager getViewPager();

    Boolean isAdLoaded();

    void startMeter();
    void startBannerTurnover();

    Boolean isAdMobEnabled();
    void selectTab(int position);
}
