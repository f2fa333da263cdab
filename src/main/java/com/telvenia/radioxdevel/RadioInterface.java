/*
 * Declares the callbacks that list fragments and their adapters use to reach the host activity:
 * picking, refreshing and looking up tabs, showing a fragment, opening a link, getting the player
 * launcher, and showing song details or the delete dialog for a list row.
 */
package com.telvenia.radioxdevel;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telvenia.radioxdevel.models.Song;
import com.telvenia.radioxdevel.utils.ExternalAppLauncher;

/**
 * The part of the host activity's contract that adapters and list fragments use. The adapters
 * get it from their fragment, which casts its Context to it in onAttach.
 */
public interface RadioInterface {
    public Fragment getFragmentAt(int index);
    public void selectTab(int position);
    public void refreshTabs();
    public void showFragment(Fragment fragment);
    public void openLink(String link);
    public ExternalAppLauncher getPlayerController();
    public void showSongDetails(Song song, Boolean isSuccess);
    public void showDeleteSongDialog(RecyclerView.ViewHolder viewHolder);
}
