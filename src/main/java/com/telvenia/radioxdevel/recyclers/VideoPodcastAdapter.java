/*
 * Shows a filterable list of video podcasts as image rows and opens embedded YouTube videos on
 * tap. Like the podcast adapter, it keeps allVideos as the full set and displays filteredVideos,
 * which is the caller's own list, rebuilt by filter. A default cover is resolved once in the
 * constructor and serves as the error image for each row whose picture cannot load. Tapping a row
 * with an embed address stops the radio player and opens that address after 250 ms.
 */
package com.telvenia.radioxdevel.recyclers;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.PlayVideoActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.fragments.PlayFragment;
import com.telvenia.radioxdevel.models.VideoPodcast;
import com.telvenia.radioxdevel.utils.ImageUtils;
import com.telvenia.radioxdevel.utils.MyBass;

import java.util.ArrayList;
import java.util.Locale;

import net.fluidstream.radiokisskiss.R;

public class VideoPodcastAdapter extends RecyclerView.Adapter<VideoPodcastAdapter.VideoViewHolder> {
    private static final String TAG = "q";
    private ArrayList<VideoPodcast> allVideos = new ArrayList<>();
    private final ArrayList<VideoPodcast> filteredVideos;
    private final RadioTelveniaInterface listener;
    /**
     * Error image for thumbnails, built from the news cover bitmap, or from the audio cover when
     * the news cover is null.
     */
    private Drawable defaultCover;

    public VideoPodcastAdapter(ArrayList<VideoPodcast> items, RadioTelveniaInterface listener) {
        filteredVideos = items;
        this.listener = listener;
        allVideos.addAll(items);
        Bitmap bitmap = RadioTelveniaApplication.getRadioResult().getDefaultBitmapNewsCover();
        if (bitmap == null) {
            bitmap = RadioTelveniaApplication.getRadioResult().getDefaultBitmapAudioCover();
        }
        // The listener is cast to MainActivity for its resources, so it must be a MainActivity or
        // construction throws ClassCastException.
        defaultCover = new BitmapDrawable(((MainActivity)listener).getResources(), bitmap);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_news_item, parent, false);
        return new VideoViewHolder(view);
    }

    /**
     * Replaces the full set only; the rows on screen change at the next filter call.
     */
    public void setVideos(ArrayList<VideoPodcast> videos) {
        allVideos.clear();
        allVideos.addAll(videos);
        notifyDataSetChanged();
    }

    /**
     * Matching works as in the podcast adapter: the lowercased title must contain the lowercased
     * query, and an empty query restores all videos. Clearing filteredVideos also clears the
     * caller's list.
     */
    public void filter(String string){
        string = string.toLowerCase(Locale.getDefault());
        filteredVideos.clear();
        if (string.length() == 0) {
            filteredVideos.addAll(allVideos);
        } else {
            for (VideoPodcast p : allVideos) {
                if (p.title.toLowerCase(Locale.getDefault()).contains(string)){
                    filteredVideos.add(p);
                }
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {
        holder.bind(filteredVideos.get(position), position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    final String url = filteredVideos.get(position).url;
                    // Only addresses containing "youtube.com/embed/", checked case-insensitively,
                    // react to a tap; any other row does nothing.
                    if (!TextUtils.isEmpty(url) && url.toLowerCase().contains("youtube.com/embed/")) {
                        PlayFragment playFragment = (PlayFragment)listener.getFragmentAt(MainActivity.radioTabIndex);
                        if (playFragment != null) {
                            MyBass.instance.stop();
                            playFragment.stopPlayer();
                            // The flag is cleared only when the radio tab's player existed and was
                            // stopped here.
                            PlayVideoActivity.setWasPlaying(false);
                        }
                        RadioTelveniaApplication.logEvent("PODCAST_video_play");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listener.openLink(url);
                            }
                        }, 250);
                    }
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredVideos.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        final AppCompatImageView thumbnailView;
        final AppCompatImageView playIcon;
        final AppCompatTextView darkLayer;
        final LinearLayout titleLayout;
        final AppCompatTextView dateView;
        final AppCompatTextView titleView;
        final View itemView;
        VideoPodcast video;

        VideoViewHolder(View view) {
            super(view);
            itemView = view;
            thumbnailView = view.findViewById(R.id.news_img_imageview);
            playIcon = view.findViewById(R.id.news_item_play_imageview);
            darkLayer = view.findViewById(R.id.news_dark_layer);
            titleLayout = view.findViewById(R.id.news_item_title_layout);
            dateView = view.findViewById(R.id.news_pub_date_textview);
            titleView = view.findViewById(R.id.news_title_textview);
            titleView.setTextColor(MainActivity.listTextColor2);
        }

        void bind(VideoPodcast video, int position) {
            this.video = video;

            String imageUrl = video.image;
            // Picasso's load rejects an empty path with an exception, so an empty image is
            // replaced by a non-empty string that no request handler can load. The request then
            // fails and shows defaultCover.
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = "asd";
            }
            Picasso.with(itemView.getContext())
                    .load(imageUrl)
                    .transform(ImageUtils.createResizeTransformation())
                    .placeholder(R.drawable.grey_background)
                    .error(defaultCover)
                    .into(thumbnailView);

            // The play icon appears only for rows with a url. The date is hidden and the dark
            // layer shown on every row.
            playIcon.setVisibility(TextUtils.isEmpty(video.url) ? View.GONE : View.VISIBLE);
            dateView.setVisibility(View.GONE);
            darkLayer.setVisibility(View.VISIBLE);
            // A row without a title hides the whole title block rather than showing empty text.
            if (!TextUtils.isEmpty(video.title)) {
                titleView.setText(video.title);
                titleLayout.setVisibility(View.VISIBLE);
            } else {
                titleLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public String toString() {
            // The holder must be bound first, as the video's title is read.
            return super.toString() + " '" + video.title + "'";
        }
    }
}
