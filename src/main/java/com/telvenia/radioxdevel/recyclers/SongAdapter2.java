/*
 * Lists songs with a cover, title, artist and optional album, and supports a text filter over
 * artist and title. The caller's list is kept as songs and displayed directly, while allSongs
 * holds the full set. setSongs refreshes only allSongs, and filter rebuilds songs from it. Covers
 * come either from the song's own coverurl or, when cover search is on, from a per-row JSON
 * song-info request whose parsed Song replaces the holder's song. A tap opens song details when
 * the brand type is not "0" and the song is marked successful. A long press, if enabled, opens the
 * delete dialog for that holder.
 */
package com.telvenia.radioxdevel.recyclers;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioInterface;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.models.RadioTheme;
import com.telvenia.radioxdevel.models.Song;
import com.telvenia.radioxdevel.utils.ImageUtils;
import com.telvenia.radioxdevel.utils.RadioUrlBuilder;

import java.util.ArrayList;
import java.util.Locale;

import net.fluidstream.radiokisskiss.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SongAdapter2 extends RecyclerView.Adapter<SongAdapter2.SongViewHolder> {

    private static final String logTag = "d";

    private final ArrayList<Song> songs;
    private ArrayList<Song> allSongs = new ArrayList<Song>();
    private final RadioInterface listener;

    /**
     * With the two-argument constructor, cover search stays off and long click stays on.
     */
    private Boolean useCoverSearch = false;
    private Boolean longClickEnabled = true;

    RadioTheme baseTheme = RadioTelveniaApplication.getRadioResult().getBaseTheme();

    public SongAdapter2(ArrayList<Song> items, RadioInterface _listener) {
        songs = items;

        listener = _listener;

        allSongs.addAll(items);
    }

    /**
     * Chooses the cover source and whether a long press opens the delete dialog.
     */
    public SongAdapter2(ArrayList<Song> items, RadioInterface _listener, Boolean coverSearch, boolean longClick) {
        songs = items;

        listener = _listener;

        allSongs.addAll(items);

        useCoverSearch = coverSearch;
        longClickEnabled = longClick;
    }

    /**
     * Only allSongs changes here. The displayed rows get the new set on the next filter call.
     */
    public void setSongs(ArrayList<Song> songs) {
        allSongs.clear();
        allSongs.addAll(songs);
        notifyDataSetChanged();
    }

    /**
     * Matches the lowercased query as a substring of artist or title in the default locale, so
     * "bea" keeps an artist named "The Beatles". An empty query restores all songs.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        songs.clear();
        if (charText.length() == 0) {
            songs.addAll(allSongs);
        } else {
            for (Song song : allSongs) {
                if (song.artist.toLowerCase(Locale.getDefault()).contains(charText) || song.artist.toLowerCase(Locale.getDefault()).contains(charText) || song.title.toLowerCase(Locale.getDefault()).contains(charText)) {
                    songs.add(song);
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, int position) {

        holder.bind(songs.get(position));

        // When the brand type is "0", rows get no click handler at all.
        if (!RadioTelveniaApplication.getRadioResult().info.brandType.equals("0")) {
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        try {
                            // success is a Boolean object, so it is null-checked before unboxing.
                            // Only songs with success set to true open details.
                            if (null != holder.song.success && holder.song.success) {
                                // stream is true when the current player view has a non-empty
                                // metadata provider. A null anywhere along this chain lands in the
                                // catch below and is only logged.
                                boolean stream = !listener.getPlayerController().getCurrentView().metadataProvider.equals("");
                                listener.showSongDetails(holder.song, stream);
                            }
                        } catch (NullPointerException ex) {
                            Log.e(logTag, ex.toString());
                        }
                    }
                }
            });
        }

        if (longClickEnabled) {
            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.showDeleteSongDialog(holder);
                    // true consumes the long press.
                    return true;
                }
            });
        }
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_favorite_item, parent, false);
        return new SongViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public class SongViewHolder extends RecyclerView.ViewHolder {
        final View rootView;

        final AppCompatTextView titleText;
        final AppCompatTextView artistText;
        final AppCompatTextView albumText;

        final AppCompatImageView coverImage;
        final AppCompatImageButton optionalButton;
        final LinearLayout positionLayout;

        Song song;

        /**
         * searchCover only forwards to fetchCover.
         */
        private void searchCover(String artist, String title) {
            fetchCover(artist, title);
        }

        /**
         * Builds the song-info URL with an empty third argument and requests JSON. The result
         * arrives on this holder's songListener or errorListener.
         */
        private void fetchCover(String artist, String title) {
            String url = RadioUrlBuilder.getSongInfoUrl(artist, title, "");

            Log.d(logTag, "GetUrl " + url);//logging

            RadioTelveniaApplication.fetchJson(url, songListener, errorListener);
        }

        /**
         * When a song is parsed, the holder's song is replaced by it, so a later tap uses the
         * fetched data. Its cover loads only when coverurl is neither empty nor "null". A parse
         * failure or null field shows the launcher icon instead.
         */
        private Response.Listener<JSONObject> songListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    Song serie = Song.getSongInfoFromJsonObject(response);

                    if (null != serie) {
                        song = serie;

                        if (!serie.coverurl.equals("null") && !serie.coverurl.equals("")) {
                            Picasso.with(rootView.getContext()).load(serie.coverurl).fit()
                                    .transform(ImageUtils.createResizeTransformation())
                                    .placeholder(R.drawable.grey_background)
                                    .error(R.mipmap.ic_launcher)
                                    .into(coverImage);
                        }
                    }
                } catch (NullPointerException | JSONException ex) {
                    coverImage.setImageResource(R.mipmap.ic_launcher);
                    Log.e(logTag, ex.toString());
                }
            }
        };

        /**
         * Any request error leaves the launcher icon as the cover.
         */
        private Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                coverImage.setImageResource(R.mipmap.ic_launcher);
            }
        };

        void bind(Song serie) {
            song = serie;

            final String url = serie.coverurl;
            // Without cover search, the song's own coverurl is used. A null, empty or "null" value
            // shows the launcher icon without any network load.
            if (!useCoverSearch) {
                if (null == url || url.equals("null") || url.equals("")) {
                    coverImage.setImageResource(R.mipmap.ic_launcher);
                } else {
                    Picasso.with(rootView.getContext()).load(serie.coverurl).fit()
                            .transform(ImageUtils.createResizeTransformation())
                            .placeholder(R.drawable.grey_background)
                            .error(R.mipmap.ic_launcher)
                            .into(coverImage);
                }
            } else {
                searchCover(serie.artist, serie.title);
            }

            titleText.setText(serie.title);
            artistText.setText(serie.artist);
            // The album text is set only for a real value; null, empty and "null" are skipped.
            if (null != serie.album && !serie.album.equals("") && !serie.album.equals("null")) {
                albumText.setText(serie.album);
            }
        }

        SongViewHolder(View _view) {
            super(_view);

            rootView = _view;

            coverImage = (AppCompatImageView) _view.findViewById(R.id.song_cover);
            titleText = (AppCompatTextView) _view.findViewById(R.id.song_title);
            artistText = (AppCompatTextView) _view.findViewById(R.id.artist_name);
            albumText = (AppCompatTextView) _view.findViewById(R.id.label_name);
            optionalButton = (AppCompatImageButton) _view.findViewById(R.id.optional_img);
            positionLayout = (LinearLayout) _view.findViewById(R.id.favorite_item_pos_layout);

            titleText.setTextColor(MainActivity.listTextColor1);
            artistText.setTextColor(MainActivity.listTextColor2);
            albumText.setTextColor(MainActivity.listTextColor2);

            // Position numbering in this favorite item layout is hidden for every row built here.
            positionLayout.setVisibility(View.GONE);

            // On TV the thumbnail spans the full width and the row stacks vertically.
            if (MainActivity.isTvDevice()) {
                _view.findViewById(R.id.item_thumbnail_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

                LinearLayout layout = (LinearLayout) _view.findViewById(R.id.item_layout);
                layout.setOrientation(LinearLayout.VERTICAL);
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + song.title + "'";
        }
    }
}
