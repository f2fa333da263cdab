/*
 * Shows details of one song: artist, title, cover image as background, and optional rows such as
 * album, label, performers, chart position and radio date. The song comes from the fragment
 * arguments; onResume either binds it directly or, when fetchOnResume is set, requests fuller info
 * over the network. responseListener replaces the song with the parsed result when there is one
 * and binds, while errorListener binds what it has and retries. requestCount caps how many
 * requests one instance sends, and bindSong hides each optional row whose value is missing.
 */
package com.telvenia.radioxdevel.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.models.Song;
import com.telvenia.radioxdevel.utils.ImageUtils;
import com.telvenia.radioxdevel.utils.RadioUrlBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.fluidstream.radiokisskiss.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SongDetailsFragment extends Fragment {
    public static final String TAG = "k1";
    /**
     * Placeholder shown for missing values; bindSong also compares against it to decide which rows
     * to hide.
     */
    private static final String NOT_AVAILABLE = "n/a";
    private Song song;
    private RadioTelveniaInterface listener;
    /**
     * Read from the arguments in onCreate; stays false when the fragment is built without
     * arguments.
     */
    private Boolean fetchOnResume = false;
    /**
     * Counts calls to requestSongInfo, which uses it to limit how many requests are sent.
     */
    int requestCount = 0;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    View rootView;
    LinearLayout albumContainer;
    LinearLayout labelContainer;
    LinearLayout movimentiContainer;
    LinearLayout performersContainer;
    LinearLayout positionContainer;
    LinearLayout radiodateContainer;
    AppCompatImageView backgroundImageView;
    AppCompatTextView artistTextView;
    AppCompatTextView titleTextView;
    AppCompatTextView albumTextView;
    AppCompatTextView labelTextView;
    AppCompatTextView movimentiTextView;
    AppCompatTextView performersTextView;
    AppCompatTextView positionTextView;
    AppCompatTextView radiodateTextView;
    AppCompatTextView byearoneTextView;

    /**
     * Converts a yyyy-MM-dd string into day, full month name and year in the device's default
     * locale. If parsing fails, the stack trace is printed and the input is returned unchanged.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatDate(String smd)  {
        String out = smd;
        SimpleDateFormat inputDFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date pd = null;
        try {
            pd = inputDFormat.parse(smd);
            SimpleDateFormat outDFormat = new SimpleDateFormat("dd MMMM yyyy");
            out = outDFormat.format(pd);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Treats null, the empty string and the literal text "null" as missing and returns "n/a"; any
     * other value passes through, and a value that is itself "n/a" is later treated as missing
     * too.
     */
    private String valueOrNotAvailable(String v) {
        if (v==null || v.equals("") || v.equals("null")) {
            return NOT_AVAILABLE;
        }
        return v;
    }

    private Response.Listener<JSONObject> responseListener =  new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                Song songInfo = Song.getSongInfoFromJsonObject(response);
                // A null parse result keeps the current song, which is then bound again.
                if (songInfo != null) song = songInfo;
                bindSong();
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                // getString throws IllegalStateException once the fragment is detached, so a late
                // error neither binds nor retries.
                Log.d(TAG, getString(R.string.connection_error_msg) + error.toString());
                bindSong();
                // Retries with the same artist and title; with the cap in requestSongInfo, a
                // lookup that keeps failing stops after two requests.
                requestSongInfo(song.artist, song.title);
            } catch (NullPointerException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            }
        }
    };

    public SongDetailsFragment() {
        // Required empty public constructor
    }

    public static SongDetailsFragment newInstance() {
        return new SongDetailsFragment();
    }

    /**
     * Stores the Serializable song and the fetch flag as arguments so they survive fragment
     * re-creation; onCreate reads them back.
     */
    public static SongDetailsFragment newInstance(Song song, Boolean fetchOnResume) {
        SongDetailsFragment fragment = new SongDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, song);
        args.putBoolean(ARG_PARAM2, fetchOnResume);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof RadioTelveniaInterface) {
            listener = (RadioTelveniaInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            song = (Song) getArguments().getSerializable(ARG_PARAM1);
            fetchOnResume = getArguments().getBoolean(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_song_details, container, false);
        albumContainer = (LinearLayout) rootView.findViewById(R.id.album_container);
        labelContainer = (LinearLayout) rootView.findViewById(R.id.label_container);
        movimentiContainer = (LinearLayout) rootView.findViewById(R.id.movimenti_container);
        performersContainer = (LinearLayout) rootView.findViewById(R.id.performers_container);
        positionContainer = (LinearLayout) rootView.findViewById(R.id.position_container);
        radiodateContainer = (LinearLayout) rootView.findViewById(R.id.radiodate_container);
        backgroundImageView = (AppCompatImageView) rootView.findViewById(R.id.song_details_bg_image_view);
        artistTextView = (AppCompatTextView) rootView.findViewById(R.id.song_details_artist_text_view);
        titleTextView = (AppCompatTextView) rootView.findViewById(R.id.song_details_title_text_view);
        albumTextView = (AppCompatTextView) rootView.findViewById(R.id.song_details_album_text_view);
        labelTextView = (AppCompatTextView) rootView.findViewById(R.id.song_details_label_text_view);
        movimentiTextView = (AppCompatTextView) rootView.findViewById(R.id.song_details_movimenti_text_view);
        performersTextView = (AppCompatTextView) rootView.findViewById(R.id.song_details_performers_text_view);
        positionTextView = (AppCompatTextView) rootView.findViewById(R.id.song_details_position_text_view);
        radiodateTextView = (AppCompatTextView) rootView.findViewById(R.id.song_details_radiodate_text_view);
        byearoneTextView = (AppCompatTextView) rootView.findViewById(R.id.byearone_textview);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Does nothing without a song, so a fragment made by newInstance() with no arguments stays
     * blank. It uses the views found in onCreateView, so it may only run after that. The cover
     * loads into the background only when coverurl is non-empty, and an IllegalArgumentException
     * from Picasso is logged.
     */
    private void bindSong() {
        if (song == null) return;
        if (!song.coverurl.equals("")) {
            try {
                Picasso.with(getContext()).load(song.coverurl).transform(ImageUtils.createResizeTransformation()).into(backgroundImageView);
            } catch (IllegalArgumentException e){
                Log.e(TAG, e.toString());
            }
        }

        String album = valueOrNotAvailable(song.album);
        String label = valueOrNotAvailable(song.label);
        String movimenti = valueOrNotAvailable(song.movimenti);
        String performers = valueOrNotAvailable(song.performers);
        String position = valueOrNotAvailable(song.curPosition);
        String radiodate = valueOrNotAvailable(song.radiodate);

        int visibility;

        visibility = album.equals(NOT_AVAILABLE) ? View.GONE : View.VISIBLE;
        albumContainer.setVisibility(visibility);

        visibility = label.equals(NOT_AVAILABLE) ? View.GONE : View.VISIBLE;
        labelContainer.setVisibility(visibility);

        visibility = movimenti.equals(NOT_AVAILABLE) ? View.GONE : View.VISIBLE;
        movimentiContainer.setVisibility(visibility);

        visibility = performers.equals(NOT_AVAILABLE) ? View.GONE : View.VISIBLE;
        performersContainer.setVisibility(visibility);

        visibility = position.equals(NOT_AVAILABLE) ? View.GONE : View.VISIBLE;
        positionContainer.setVisibility(visibility);

        visibility = radiodate.equals(NOT_AVAILABLE) ? View.GONE : View.VISIBLE;
        radiodateContainer.setVisibility(visibility);

        // The shared caption stays visible while either the position or the radio date is present,
        // and hides only when both are missing.
        visibility = radiodate.equals(NOT_AVAILABLE) && position.equals(NOT_AVAILABLE) ? View.GONE : View.VISIBLE;
        byearoneTextView.setVisibility(visibility);

        artistTextView.setText(valueOrNotAvailable(song.artist));
        titleTextView.setText(valueOrNotAvailable(song.title));
        albumTextView.setText(album);
        labelTextView.setText(label);
        movimentiTextView.setText(movimenti);
        performersTextView.setText(performers);
        // Example: a position of "3" shows as "#3"; a missing position keeps "n/a" in its hidden
        // row.
        if (!position.equals(NOT_AVAILABLE)) position = "#" + position;
        positionTextView.setText(position);
        // Only present dates are reformatted; valueOrNotAvailable runs again on the result, so a
        // date that fails to parse shows as its raw text.
        if (!radiodate.equals(NOT_AVAILABLE)) radiodate = formatDate(radiodate);
        radiodate = valueOrNotAvailable(radiodate);
        radiodateTextView.setText(radiodate);
    }

    /**
     * The URL is built and logged on every call, but the post-increment check lets only the first
     * two calls fetch: counts 0 and 1 pass, and from 2 on it returns.
     */
    private void requestSongInfo(String artist, String title) {
        String url = RadioUrlBuilder.getSongInfoUrl(artist, title, "");
        Log.d(TAG,"buildUrlSongInfo 2 " + url);
        if (requestCount++ > 1) return;
        RadioTelveniaApplication.fetchJson(url, responseListener, errorListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When fetchOnResume is set, the song from the arguments must be present; otherwise the
        // held song is bound. Each resume with the flag set uses up one of the two allowed
        // requests.
        if (fetchOnResume) requestSongInfo(song.artist, song.title);
        else bindSong();
    }
}
