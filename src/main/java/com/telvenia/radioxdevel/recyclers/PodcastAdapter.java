/*
 * Lists podcasts with a cover, title and short description, and decides what a tapped row opens.
 * The caller's list is kept as podcasts and shown directly, while allPodcasts holds the full set.
 * filter rebuilds podcasts from allPodcasts by title, and updatePodcasts only refreshes
 * allPodcasts. A tapped podcast with media and a description pushes PodcastDetailsFragment into
 * the menu tab, and one with media but no description plays at once through openVideoPodcast or
 * startAudioPodcast. One without media opens a video list or an external link. Starting audio
 * stops the current MyBass playback and hands the podcast to the radio tab's PlayFragment.
 */
package com.telvenia.radioxdevel.recyclers;

import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.PlayVideoActivity;
import com.telvenia.radioxdevel.RadioInterface;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.fragments.MenuWrapperFragment;
import com.telvenia.radioxdevel.fragments.PlayFragment;
import com.telvenia.radioxdevel.fragments.PodcastDetailsFragment;
import com.telvenia.radioxdevel.fragments.PodcastListFragment2;
import com.telvenia.radioxdevel.models.Podcast;
import com.telvenia.radioxdevel.models.VideoPodcast;
import com.telvenia.radioxdevel.utils.ImageUtils;
import com.telvenia.radioxdevel.utils.MyBass;
import com.telvenia.radioxdevel.utils.RadioUrlBuilder;

import java.util.ArrayList;
import java.util.Locale;

import net.fluidstream.radiokisskiss.R;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Podcast}.
 */
public class PodcastAdapter extends RecyclerView.Adapter<PodcastAdapter.PodcastViewHolder> {
	private static final String logTag = "g";

	/**
	 * Shared with the caller: filter clears and refills this very list, so the caller sees the
	 * filtered result too.
	 */
	private final ArrayList<Podcast> podcasts;
	private ArrayList<Podcast> allPodcasts = new ArrayList<Podcast>();

	private final RadioInterface listener;

	/**
	 * A static flag shared by all instances, set to true by each constructor call.
	 */
	public static boolean enabled;

	public PodcastAdapter(ArrayList<Podcast> items, RadioInterface _listener) {
		podcasts = items;

		listener = _listener;

		allPodcasts.addAll(items);

		enabled = true;
	}

	/**
	 * Does a case-insensitive substring match on title in the default locale, so "Jazz" keeps
	 * "Late jazz" but not "Rock". An empty query restores every podcast. Filtering always starts
	 * from allPodcasts, so the result never depends on the previous query.
	 */
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		podcasts.clear();
		if (charText.length() == 0) {
			podcasts.addAll(allPodcasts);
		} else {
			for (Podcast serie : allPodcasts) {
				if (serie.title.toLowerCase(Locale.getDefault()).contains(charText)) {
					podcasts.add(serie);
				}
			}
		}

		notifyDataSetChanged();
	}


	@Override
	public void onBindViewHolder(final PodcastViewHolder holder, final int position) {
		holder.bind(podcasts.get(position));
		// position is captured at bind time, so the click uses the podcast and list index the row
		// had when it was last bound.
		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != listener) {
					Podcast podcast = podcasts.get(position);

					FragmentTransaction transaction = null;
					Fragment fragment = null;
					String TAG = "";

					if (!TextUtils.isEmpty(podcast.media)) {
						RadioTelveniaApplication.logEvent("PODCAST_display_details");

						if (podcast.description.equals("")) {
							//the podcast item has no description, so, if it's video play it else start the audio podcast preserving the list

							if (podcast.type.contains("video")) {
								openVideoPodcast(podcast);
								return;
							}

							// Hands the current, possibly filtered, list to PodcastDetailsFragment
							// before starting audio.
							PodcastDetailsFragment.podcastList = podcasts;
							startAudioPodcast(podcast);
							return;
						}

						transaction = ((MenuWrapperFragment) listener.getFragmentAt(MainActivity.menuTabIndex)).getChildFragmentManager().beginTransaction();
						fragment = PodcastDetailsFragment.newInstanceForList(podcasts, position);
						TAG = PodcastDetailsFragment.TAG;

					} else {

						// A podcast without media may carry video episodes. A non-empty list opens
						// PodcastListFragment2 at this position.
						ArrayList<VideoPodcast> list = podcast.getVideoPodcastList();

						if (!list.isEmpty()) {
							RadioTelveniaApplication.logEvent("PODCAST_video_display_details");

							transaction = ((MenuWrapperFragment) listener.getFragmentAt(MainActivity.menuTabIndex)).getChildFragmentManager().beginTransaction();
							fragment = PodcastListFragment2.newInstance(podcasts, position);
							TAG = PodcastListFragment2.TAG;

						} else {
							if (TextUtils.isEmpty(podcast.media) && !TextUtils.isEmpty(podcast.link)) {
								RadioTelveniaApplication.logEvent("PODCAST_video_display_details");

								// The literal text "null" is also rejected as a link. A valid link
								// is opened through the listener after 250 ms.
								if (podcast.link.equals("") || podcast.link.equals("null")) {
									return;
								}

								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										listener.openLink(podcast.link);
									}
								}, 250);
								return;
							} else {
								return;
							}
						}
					}

					// Only the two branches that set transaction and fragment reach this line;
					// every other path returns earlier. The fragment replaces the menu wrapper's
					// anchor and goes on the back stack under its TAG, so Back returns to this
					// list.
					transaction.replace(R.id.menu_wrapper_anchor, fragment, TAG).addToBackStack(TAG).commit();
				}
			}
		});

		// Returning false reports the long press as not handled.
		holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
	}

	@Override
	public PodcastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_podcast_item, parent, false);
		return new PodcastViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return podcasts.size();
	}

	/**
	 * Only allPodcasts is replaced here. The displayed podcasts list gets the new items on the
	 * next filter call.
	 */
	public void updatePodcasts(ArrayList<Podcast> items) {
		allPodcasts.clear();
		allPodcasts.addAll(items);
		notifyDataSetChanged();
	}

	public class PodcastViewHolder extends RecyclerView.ViewHolder {
		final View rootView;
		final AppCompatTextView titleText;
		final AppCompatTextView descriptionText;

		final AppCompatImageView coverImage;

		Podcast podcast;

		void bind(Podcast ser) {
			podcast = ser;

			final String url = ser.thumbnail;

			// The thumbnail is tried first; an empty or "null" thumbnail falls back to the full
			// image.
			final String finalUrl = url.equals("") || url.equals("null") ? ser.image : url;

			Picasso.with(rootView.getContext()).load(finalUrl)
					.transform(ImageUtils.createResizeTransformation())
					.placeholder(R.drawable.grey_background)
					.error(R.mipmap.ic_launcher)
					.into(coverImage);

			titleText.setText(ser.title);
            if (TextUtils.isEmpty(ser.shortDescription)) {
                descriptionText.setVisibility(View.GONE);
            }else {
                descriptionText.setVisibility(View.VISIBLE);
                descriptionText.setText(ser.shortDescription);
            }
		}

		PodcastViewHolder(View _view) {
			super(_view);

			rootView = _view;
			coverImage = (AppCompatImageView) _view.findViewById(R.id.podcast_thumbnail_imageview);
			titleText = (AppCompatTextView) _view.findViewById(R.id.podcast_title_textview);
			descriptionText = (AppCompatTextView) _view.findViewById(R.id.podcast_content_textview);

			titleText.setTextColor(MainActivity.listTextColor2);
			descriptionText.setTextColor(MainActivity.listTextColor2);

			if (MainActivity.isKissKissVersion()) {
				// The compound assignment truncates back to int, so a 90 px width becomes 160 px
				// (90 × 1.78 = 160.2).
				coverImage.getLayoutParams().width *= 1.78;
			}
		}

		@Override
		public String toString() {
			return super.toString() + " '" + podcast.title + "'";
		}
	}

	private static void launchVideoActivity(Podcast podcast) {
		PlayVideoActivity.startVideo(MainActivity.getInstance(), podcast.media, RadioUrlBuilder.buildVastUrlTag("video_on_demand"));
	}

	/**
	 * If the radio tab's PlayFragment exists, its MyBass playback and player are stopped first.
	 */
	private void openVideoPodcast(final Podcast podcast) {
		PlayFragment playFragment = ((PlayFragment) MainActivity.getInstance().getFragmentAt(MainActivity.radioTabIndex));
		if (null != playFragment) {
			MyBass.instance.stop();
			playFragment.stopPlayer();
		}

		// Media containing "youtube.com" is passed to openLink instead of the in-app video
		// player.
		if (podcast.media.contains("youtube.com")) {
			listener.openLink(podcast.media);
		} else {
			// Any other media starts PlayVideoActivity after 250 ms, with a VAST tag built for
			// video on demand.
			new Handler().postDelayed(() -> launchVideoActivity(podcast), 250);
		}
	}

	/**
	 * Stops playback and marks the PlayFragment to resume. After a delay it sets the global
	 * current podcast, turns video mode off, then selects and refreshes the radio tab.
	 */
	private void startAudioPodcast(final Podcast podcast) {
		final PlayFragment playFragment = ((PlayFragment) MainActivity.getInstance().getFragmentAt(MainActivity.radioTabIndex));

		MyBass bass = MyBass.instance;

		bass.stop();

		playFragment.shouldResume = true;

		long postDelay = 0;

		// tryLock only probes positionLock. If the lock is free it is released at once and the tab
		// switch runs with no delay; if it is held elsewhere, the switch waits 1100 ms instead.
		if (playFragment.positionLock.tryLock()) {
			playFragment.positionLock.unlock();
		} else {
			postDelay = 1100;
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				RadioTelveniaApplication.currentPodcast = podcast;

				playFragment.setVideoActive(false);

				listener.selectTab(MainActivity.radioTabIndex);
				listener.refreshTabs();
			}
		}, postDelay);
	}
}
