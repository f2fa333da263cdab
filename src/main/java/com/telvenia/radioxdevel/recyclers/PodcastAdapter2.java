/*
 * Shows a filterable list of podcasts as thumbnail rows and turns a tap on a row into one action:
 * playing audio on the radio tab, playing or opening a video, pushing a details or sub-list
 * fragment, or opening a link. Two lists are kept. allPodcasts is the full set, and
 * filteredPodcasts, the very list passed to the constructor, is what RecyclerView shows; filter
 * rebuilds the second from the first. A click reads the tapped podcast's media, description, video
 * list and link to choose the action. The play paths first stop the radio player through MyBass
 * and PlayFragment, then hand off after a short delay.
 */
package com.telvenia.radioxdevel.recyclers;

import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.PlayVideoActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.fragments.MenuWrapperFragment;
import com.telvenia.radioxdevel.fragments.PodcastDetailsFragment;
import com.telvenia.radioxdevel.fragments.PodcastListFragment2;
import com.telvenia.radioxdevel.fragments.PodcastWrapperFragment;
import com.telvenia.radioxdevel.fragments.PlayFragment;
import com.telvenia.radioxdevel.models.Podcast;
import com.telvenia.radioxdevel.utils.ImageUtils;
import com.telvenia.radioxdevel.utils.MyBass;
import com.telvenia.radioxdevel.utils.RadioUrlBuilder;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import net.fluidstream.radiokisskiss.R;

public class PodcastAdapter2 extends RecyclerView.Adapter<PodcastAdapter2.PodcastViewHolder> {
    private static final String TAG = "p";
    /**
     * Full unfiltered set and the source that filter copies from; setPodcasts replaces its
     * contents without touching the rows on screen.
     */
    private ArrayList<Podcast> allPodcasts = new ArrayList<>();
    /**
     * Displayed list, and the same object the caller passed in, so filter's clear and add also
     * change the caller's list.
     */
    private final ArrayList<Podcast> filteredPodcasts;
    private final RadioTelveniaInterface podcastListener;
    /**
     * Only the value "video" widens thumbnails in PodcastViewHolder; the constructor overwrites
     * this default before any holder is built.
     */
    private String mediaType = "audio";

    /**
     * Replaces only the master list: filteredPodcasts is left as it is, so the rows on screen stay
     * the same until filter runs, e.g. filter("") then shows the new set.
     */
    public void setPodcasts(ArrayList<Podcast> podcasts) {
        allPodcasts.clear();
        allPodcasts.addAll(podcasts);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filteredPodcasts.size();
    }

    /**
     * Keeps items itself as the displayed list and copies its entries into allPodcasts, so both
     * start with the same podcasts.
     */
    public PodcastAdapter2(ArrayList<Podcast> items, RadioTelveniaInterface listener, String mediaType) {
        filteredPodcasts = items;
        podcastListener = listener;
        allPodcasts.addAll(items);
        PodcastAdapter.enabled = false;
        this.mediaType = mediaType;
    }

    @Override
    public PodcastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_podcast_item, parent, false);
        return new PodcastViewHolder(view);
    }

    /**
     * Case-insensitive substring match on the title in the default locale. Example: "Rock" becomes
     * "rock", which keeps "Classic Rock Hour" and drops "Jazz Night"; an empty query restores
     * every podcast from allPodcasts. A null argument throws on toLowerCase.
     */
    public void filter(String string){
        string = string.toLowerCase(Locale.getDefault());
        filteredPodcasts.clear();
        if (string.length() == 0) {
            filteredPodcasts.addAll(allPodcasts);
        } else {
            for (Podcast p : allPodcasts) {
                if (p.title.toLowerCase(Locale.getDefault()).contains(string)){
                    filteredPodcasts.add(p);
                }
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final PodcastViewHolder holder, final int position) {
        holder.bind(filteredPodcasts.get(position));
        // The listener captures position from this bind, so a click reads filteredPodcasts at that
        // index when it fires.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (podcastListener != null) {
                    Podcast podcast = filteredPodcasts.get(position);
                    // AUDIO PODCAST
                    FragmentTransaction transaction;
                    Fragment fragment;
                    String fragmentTag;
                    // A podcast with media plays directly when its description is empty, and
                    // otherwise opens the details screen first.
                    if (!TextUtils.isEmpty(podcast.media)) {
                        RadioTelveniaApplication.logEvent("PODCAST_display_details");
                        // The description must be non-null here, or equals throws.
                        if (podcast.description.equals("")) {
                            // NO DESCRIPTION
                            if (podcast.type.contains("video")) {
                                playVideoPodcast(podcast);
                            } else {
                                // Stores the filtered list and tapped index in
                                // PodcastDetailsFragment's static fields before audio starts;
                                // newInstanceForList receives the same pair on the description
                                // path.
                                PodcastDetailsFragment.podcastList = filteredPodcasts;
                                PodcastDetailsFragment.podcastIndex = position;
                                playAudioPodcast(podcast);
                            }
                        } else {
                            // HAS DESCRIPTION
                            if (MainActivity.isPodcastVersion()) {
                                transaction = ((PodcastWrapperFragment)podcastListener.getFragmentAt(MainActivity.podcastTabIndex)).getChildFragmentManager().beginTransaction();
                                fragment = PodcastDetailsFragment.newInstanceForList(filteredPodcasts, position);
                                fragmentTag = PodcastDetailsFragment.TAG;
                                transaction.replace(R.id.podcast_wrapper_anchor, fragment, fragmentTag).addToBackStack(fragmentTag).commit();
                            } else {
                                transaction = ((MenuWrapperFragment)podcastListener.getFragmentAt(MainActivity.menuTabIndex)).getChildFragmentManager().beginTransaction();
                                fragment = PodcastDetailsFragment.newInstanceForList(filteredPodcasts, position);
                                fragmentTag = PodcastDetailsFragment.TAG;
                                transaction.replace(R.id.menu_wrapper_anchor, fragment, fragmentTag).addToBackStack(fragmentTag).commit();
                            }
                        }
                    } else {
                        // Uses the podcast wrapper in the podcast version, otherwise the menu wrapper.
                        if (!podcast.getVideoPodcastList().isEmpty()) {
                            RadioTelveniaApplication.logEvent("PODCAST_video_display_details");
                            if (MainActivity.isPodcastVersion()) {
                                transaction = ((PodcastWrapperFragment)podcastListener.getFragmentAt(MainActivity.podcastTabIndex)).getChildFragmentManager().beginTransaction();
                            } else {
                                transaction = ((MenuWrapperFragment)podcastListener.getFragmentAt(MainActivity.menuTabIndex)).getChildFragmentManager().beginTransaction();
                            }
                            fragment = PodcastListFragment2.newInstance(filteredPodcasts, position);
                            fragmentTag = PodcastListFragment2.TAG;
                            transaction.replace(MainActivity.isPodcastVersion() ? R.id.podcast_wrapper_anchor : R.id.menu_wrapper_anchor, fragment, fragmentTag).addToBackStack(fragmentTag).commit();
                        }

                        else if (TextUtils.isEmpty(podcast.media) && !TextUtils.isEmpty(podcast.link)) {
                            RadioTelveniaApplication.logEvent("PODCAST_video_display_details");
                            // VIDEO PODCAST
                            if (!podcast.link.equals("") && !podcast.link.equals("null")) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        podcastListener.openLink(podcast.link);
                                    }
                                }, 250);
                            }
                        }
                    }
                }
            }
        });

        // Returning false leaves long presses unconsumed, so they trigger nothing here.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
    }

    /**
     * The radio is stopped (MyBass and the radio tab's player) only when that tab's PlayFragment
     * exists. Addresses containing "youtube.com" are then opened as a link, and any other media
     * plays in PlayVideoActivity after 250 ms.
     */
    private void playVideoPodcast(final Podcast podcast) {
        PlayFragment playFragment = (PlayFragment)MainActivity.getInstance().getFragmentAt(MainActivity.radioTabIndex);
        if (playFragment != null) {
            MyBass.instance.stop();
            playFragment.stopPlayer();
        }

        if (podcast.media.contains("youtube.com")) {
            podcastListener.openLink(podcast.media);
        } else {
            new Handler().postDelayed(() -> launchVideoActivity(podcast), 250);
        }
    }

    private static void launchVideoActivity(Podcast podcast) {
        // Passes the media address and a VAST tag built with the label "video_on_demand".
        PlayVideoActivity.startVideo(MainActivity.getInstance(), podcast.media, RadioUrlBuilder.buildVastUrlTag("video_on_demand"));
    }

    /**
     * Requires the radio tab's PlayFragment to exist, since it is used without a null check. Stops
     * playback and sets shouldResume, then after a delay makes this podcast current, switches to
     * the radio tab and refreshes the tabs.
     */
    private void playAudioPodcast(final Podcast podcast) {
        final PlayFragment playFragment = (PlayFragment)MainActivity.getInstance().getFragmentAt(MainActivity.radioTabIndex);

        MyBass.instance.stop();
        playFragment.shouldResume = true;
        long delay = 0;

        // wait longer while the player still holds the position lock
        if (playFragment.positionLock.tryLock()) {
            // tryLock only probes the lock. When it succeeds, the lock is released at once and the
            // switch runs with no delay; when another thread holds it, the switch waits 1100 ms.
            playFragment.positionLock.unlock();
            delay = 0;
        } else {
            delay = 1100;
        }

        // Handler() binds to the looper of the thread running the click, the main thread, so the
        // tab calls run on the UI thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                RadioTelveniaApplication.currentPodcast = podcast;
                playFragment.setVideoActive(false);
                podcastListener.selectTab(MainActivity.radioTabIndex);
                podcastListener.refreshTabs();
            }
        }, delay);
    }

    /**
     * Holds one row's views. The constructor adapts the layout to the device once, and bind fills
     * it for each podcast.
     */
    public class PodcastViewHolder extends RecyclerView.ViewHolder {
        final AppCompatImageView thumbnailView;
        final AppCompatTextView titleView;
        final AppCompatTextView contentView;
        final View itemView;
        Podcast podcast;

        PodcastViewHolder(View view) {
            super(view);
            itemView = view;
            // On a TV device the thumbnail spans the full width and the row becomes a vertical
            // LinearLayout.
            if (MainActivity.isTvDevice()) {
                View layout = view.findViewById(R.id.item_thumbnail_layout);
                layout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.item_layout);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
            }
            thumbnailView = view.findViewById(R.id.podcast_thumbnail_imageview);
            titleView = view.findViewById(R.id.podcast_title_textview);
            contentView = view.findViewById(R.id.podcast_content_textview);
            titleView.setTextColor(MainActivity.listTextColor2);
            contentView.setTextColor(MainActivity.listTextColor2);

            // The compound assignment truncates back to int, so a 100 px width becomes 178.
            // mediaType is already set, because holders are created only after the adapter's
            // constructor.
            if (getMediaType().equals("video") || MainActivity.isKissKissVersion()) {
                thumbnailView.getLayoutParams().width *= 1.78;
            }
        }

        void bind(Podcast podcast) {
            this.podcast = podcast;
            String imageUrl = podcast.thumbnail;
            // The thumbnail text "" or "null" falls back to the larger image field; if that is
            // also empty, the launcher icon is set without any network load.
            if (imageUrl.equals("") || imageUrl.equals("null")) {
                imageUrl = podcast.image;
            }
            if (!Objects.equals(imageUrl, "")) {
                Picasso.with(itemView.getContext())
                        .load(imageUrl)
                        .transform(ImageUtils.createResizeTransformation())
                        .placeholder(androidx.appcompat.content.res.AppCompatResources.getDrawable(itemView.getContext(), R.drawable.grey_background))
                        .error(R.mipmap.ic_launcher)
                        .into(thumbnailView);
            } else {
                thumbnailView.setImageResource(R.mipmap.ic_launcher);
            }
            titleView.setText(podcast.title);
            // Subtitle wins over shortDescription, and the text is cleared when both are empty, so
            // a recycled row drops the previous podcast's text.
            if (!TextUtils.isEmpty(podcast.subTitle)) {
                contentView.setText(podcast.subTitle);
            } else if (!TextUtils.isEmpty(podcast.shortDescription)) {
                contentView.setText(podcast.shortDescription);
            } else {
                contentView.setText("");
            }
        }

        @Override
        public String toString() {
            // The holder must be bound first, as the podcast's title is read.
            return super.toString() + " '" + podcast.title + "'";
        }
    }

    private String getMediaType() {
        return mediaType;
    }
}
