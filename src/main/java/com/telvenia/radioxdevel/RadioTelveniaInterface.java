package com.telvenia.radioxdevel;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telvenia.radioxdevel.models.Song;
import com.telvenia.radioxdevel.utils.ExternalAppLauncher;

/**
 * Contract the host activity must implement. Fragments cast their Context to it in onAttach and
 * throw a RuntimeException when it is missing. They drop the reference in onDetach, so calls
 * through it are only valid while attached.
 */
public interface RadioTelveniaInterface {
    public Boolean isOnline();
    public Boolean hasPermission(String permission);
    public Fragment getFragmentAt(int index);
    public int getCurrentPosition();
    public MainActivity getMainActivity();
    public void showPlayer();
    public void hidePlayer();
    public Boolean isTablet();

    public void showMessage(String message);

    public void playSong(Song song, Boolean replaceQueue);
    ExternalAppLauncher getPlayerState();
    public void replaceFragment(Fragment fragment);
    public void addFragment(Fragment fragment, Boolean addToBackStack);

    public void refreshView();

    public Boolean isPlaying();
    public Boolean isRecording();
    public Boolean isShowingGrid();
    Fragment getCurrentFragment();
    Boolean isLoggedIn();
    public Boolean isFavorite();

    public void openUrl(String url);

    public String getTitle();

    void onFavoriteRecordLongClick(View view);
    public void onItemSelected(RecyclerView.h0_2 viewHolder);

    ViewPager getViewPager();

    Boolean isSearchEnabled();

    void restoreState();
    void showLoading();

    Boolean isReady();
    void selectTab(int position);
}
