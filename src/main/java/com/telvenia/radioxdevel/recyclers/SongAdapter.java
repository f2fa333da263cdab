/*
 * Lists chart songs with cover, title, artist, label and chart position, filters them by text, and
 * reacts to taps. visibleSongs is the list given to the constructor and is what getItemCount and
 * binding read, while allSongs is a copy that filter draws from. A tap on a song with a media URL
 * builds a Podcast from it and hands it to the player tab. playPodcast stops the audio engine,
 * marks the player to resume, waits if the player's position lock is held, then sets the current
 * podcast and switches to the radio tab. Songs without media open the song details instead when
 * the brand type allows it.
 */
package com.telvenia.radioxdevel.recyclers;

import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.fragments.PlayFragment;
import com.telvenia.radioxdevel.models.Podcast;
import com.telvenia.radioxdevel.models.Song;
import com.telvenia.radioxdevel.utils.ImageUtils;
import com.telvenia.radioxdevel.utils.MyBass;

import java.util.ArrayList;
import java.util.Locale;

import net.fluidstream.radiokisskiss.R;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {
    private static final String TAG = "b";

    /**
     * The caller's own list, cleared and refilled by filter.
     */
    private final ArrayList<Song> visibleSongs;
    private ArrayList<Song> allSongs = new ArrayList<>();
    private final RadioTelveniaInterface listener;

    /**
     * Changes only the source list; the visible rows follow on the next filter call.
     */
    public void setSongs(ArrayList<Song> x) {
        allSongs.clear();
        allSongs.addAll(x);
        notifyDataSetChanged();
    }

    /**
     * Keeps songs whose artist, title or chart position contains the lowercased text. Position is
     * matched as text, so "5" keeps both "5" and "15". An empty string restores all songs.
     */
    public void filter(final String text) {
        String charText = text.toLowerCase(Locale.getDefault());
        visibleSongs.clear();
        if (charText.length() == 0) {
            visibleSongs.addAll(allSongs);
        } else {
            for (Song wp : allSongs) {
                if (wp.artist.toLowerCase(Locale.getDefault()).contains(charText) || wp.artist.toLowerCase(Locale.getDefault()).contains(charText)
                        || wp.title.toLowerCase(Locale.getDefault()).contains(charText) || wp.position.toLowerCase(Locale.getDefault()).contains(charText)) {
                    visibleSongs.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    public SongAdapter(ArrayList<Song> m, final RadioTelveniaInterface listener) {
        this.visibleSongs = m;
        this.listener = listener;
        allSongs.addAll(m);
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_favorite_item, parent, false);

        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, int position) {
        holder.bind(visibleSongs.get(position));

        // Built from the row's position in the visible list, so the same song can get a different
        // id after filtering; for example, category "Top40" at position 3 gives
        // "podcast_id~default~Top40~3".
        final String podcastId = "podcast_id~default~"+holder.song.categoryName+"~"+position;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    // A song with a media URL plays as a podcast preview. Without one, showSongDetails
                    // runs only when brandType is not "0"; otherwise the tap does nothing. media
                    // must be non-null.
                    if (!holder.song.media.equals("")) {
                        RadioTelveniaApplication.logEvent("CHARTS_song_preview");
                        Podcast p = Podcast.Builder.fromChartSong(podcastId, holder.song).build();
                        playPodcast(p);
                    } else if (!RadioTelveniaApplication.getRadioResult().info.brandType.equals("0")) {
                        RadioTelveniaApplication.logEvent("CHARTS_song_preview");
                        listener.showSongDetails(holder.song, true);
                    }
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    private void playPodcast(final Podcast podcast) {
        // The listener must be the MainActivity itself, or this cast throws ClassCastException.
        MainActivity mainActivity = (MainActivity)listener;
        final PlayFragment playFragment = (PlayFragment) mainActivity.getFragmentAt(MainActivity.radioTabIndex);

        MyBass.instance.stop();
        playFragment.shouldResume = true;
        // if the player still holds its position lock, give it time to release before switching
        long delay = 0;
        // If tryLock succeeds the lock was free; it is released at once and the switch runs with
        // no delay, otherwise the switch waits 1100 ms.
        if (playFragment.positionLock.tryLock()) playFragment.positionLock.unlock(); else delay = 1100;
        // A Handler made this way posts to the current thread's looper, here the main thread that
        // delivered the tap.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Stored in the shared application field before the radio tab is selected and the
                // tabs are refreshed.
                RadioTelveniaApplication.currentPodcast = podcast;
                playFragment.setVideoActive(false);
                listener.selectTab(MainActivity.radioTabIndex);
                listener.refreshTabs();
            }
        }, delay);
    }

    @Override
    public int getItemCount() {
        return visibleSongs.size();
    }


    public class SongViewHolder extends RecyclerView.ViewHolder {
        final View itemView;
        final AppCompatImageView cover;
        final AppCompatTextView titleView;
        final AppCompatTextView artistView;
        final AppCompatTextView albumView;
        final AppCompatImageButton optionalButton;
        final LinearLayout positionLayout;
        final AppCompatImageView trendIcon;
        final AppCompatTextView positionView;

        Song song;

        void bind(Song song) {
            this.song = song;

            String imgUrl = song.image;

            // an empty path is rejected by Picasso, a null one just shows the placeholder
            if (TextUtils.isEmpty(imgUrl)) imgUrl = null;

            // fit() resizes to the cover view's measured size, so Picasso waits until that view
            // has been laid out.
            Picasso.with(itemView.getContext())
                    .load(imgUrl)
                    .fit()
                    .transform(ImageUtils.createResizeTransformation())
                    .placeholder(R.drawable.grey_background)
                    .error(R.mipmap.ic_launcher)
                    .into(cover);

            titleView.setText(song.title);
            artistView.setText(song.artist);

            // An album given as the literal "null" is treated like a missing one, and clearing
            // with "" keeps a recycled row from showing the previous song's label.
            if (song.album!=null && !song.album.equals("") && !song.album.equals("null")) {
                albumView.setText(song.album);
            } else {
                albumView.setText("");
            }
            if (song.position!=null && !song.position.equals("")) {
                positionView.setText(song.position);
            } else {
                positionView.setText("");
            }
        }

        SongViewHolder(View view) {
            super(view);
            itemView = view;
            cover = (AppCompatImageView) view.findViewById(R.id.song_cover);
            titleView = (AppCompatTextView) view.findViewById(R.id.song_title);
            artistView = (AppCompatTextView) view.findViewById(R.id.artist_name);
            albumView = (AppCompatTextView) view.findViewById(R.id.label_name);
            optionalButton = (AppCompatImageButton) view.findViewById(R.id.optional_img);
            positionLayout = (LinearLayout) view.findViewById(R.id.favorite_item_pos_layout);
            trendIcon = (AppCompatImageView) view.findViewById(R.id.favorite_item_trend_imageview);
            positionView = (AppCompatTextView) view.findViewById(R.id.favorite_item_pos_textview);

            // The position block is always visible in this adapter, so every row shows a position
            // slot even when its text is empty.
            positionLayout.setVisibility(View.VISIBLE);
            positionView.setTextColor(MainActivity.listTextColor2);

            titleView.setTextColor(MainActivity.listTextColor1);
            artistView.setTextColor(MainActivity.listTextColor2);
            albumView.setTextColor(MainActivity.listTextColor2);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + song.title + "'";
        }
    }
}
