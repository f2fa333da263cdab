/*
 * Shows one podcast's cover, title and description, and turns a tap on the cover into audio
 * playback, video playback or opening a link. onCreate picks the podcast from the arguments,
 * either a single podcast or a list plus a start index. The list and index go into static fields
 * shared by every instance. onCreateView fills the views and chooses the cover's click action.
 * Playback and tab switching reach the activity through the callback set in onAttach and cleared
 * in onDetach, so clicks work only while the fragment is attached.
 */
package com.telvenia.radioxdevel.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.PlayVideoActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.models.Podcast;
import com.telvenia.radioxdevel.utils.ImageUtils;
import com.telvenia.radioxdevel.utils.MyBass;
import com.telvenia.radioxdevel.utils.RadioUrlBuilder;

import java.util.ArrayList;

import net.fluidstream.radiokisskiss.R;

public class PodcastDetailsFragment extends Fragment {

	public static final String TAG = "d1";

	private final static String ARG_PODCAST = "param1";
	private final static String ARG_PODCAST_LIST = "param2";
	private final static String ARG_INDEX = "param3";

	/**
	 * Static, so each onCreate that receives arguments overwrites these for all instances;
	 * podcastIndex stays 0 when no index argument was given.
	 */
	public static ArrayList<Podcast> podcastList;
	public static Integer podcastIndex = 0;

	private Podcast podcast;

	private RadioTelveniaInterface callback;

	private View rootView;
	private LinearLayout mainLayout;
	private FrameLayout overlay;
	private AppCompatImageView coverImageView;
	private AppCompatImageView playImageView;
	private AppCompatTextView titleTextView;
	private AppCompatTextView descriptionTextView;
	private LinearLayout focusLayer;
	Bitmap logoBitmap;

	@Override
	public void onPause() {
		super.onPause();

		// The activity's back button is hidden whenever this fragment pauses.
		AppCompatImageButton backButton = (AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton);
		backButton.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();

		AppCompatImageButton backButton = (AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton);
	}

	/**
	 * Replaces the content of menu_wrapper_anchor in the parent fragment's child manager, using
	 * the child's simple class name as both tag and back stack name. The check runs when the 150
	 * ms delay ends, so if the fragment has no parent by then, nothing happens. An
	 * IllegalStateException from commit is only logged.
	 */
	private void showChildFragment(final Fragment childFragment) {
		// Run the transaction on the main thread after a short delay
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getParentFragment() != null) {
					try {
						getParentFragment().getChildFragmentManager().beginTransaction()
								.replace(R.id.menu_wrapper_anchor, childFragment, childFragment.getClass().getSimpleName())
								.addToBackStack(childFragment.getClass().getSimpleName())
								.commit();
					} catch (IllegalStateException ex) {
						Log.e(TAG, ex.toString());
					}
				}

			}
		}, 150);
	}

	private void playVideo() {
		// The VAST tag is built for the "video_on_demand" context and passed to the player along
		// with the media URL.
		String vastUrlTag = RadioUrlBuilder.buildVastUrlTag("video_on_demand");
		PlayVideoActivity.startVideo(getContext(), podcast.media, vastUrlTag);
	}

	public PodcastDetailsFragment() {
	}

	/**
	 * Sets no arguments, so onCreate leaves podcast null and onCreateView shows an empty layout
	 * with no click action.
	 */
	public static PodcastDetailsFragment newInstance() {
		PodcastDetailsFragment fragment = new PodcastDetailsFragment();
		return fragment;
	}

	public static PodcastDetailsFragment newInstanceForPodcast(Podcast podcast) {
		PodcastDetailsFragment fragment = new PodcastDetailsFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_PODCAST, podcast);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * startPosition must be a valid index into podcastList, because onCreate calls get on it
	 * without a bounds check.
	 */
	public static PodcastDetailsFragment newInstanceForList(ArrayList<Podcast> podcastList, Integer startPosition) {
		PodcastDetailsFragment fragment = new PodcastDetailsFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_PODCAST_LIST, podcastList);
		args.putInt(ARG_INDEX, startPosition);
		fragment.setArguments(args);
		return fragment;
	}

	private void playAudio(Podcast podcast) {
		final PlayFragment playFragment = (PlayFragment) MainActivity.getInstance().getFragmentAt(MainActivity.radioTabIndex);

		long delay = 0;

		MyBass.instance.stop();
		playFragment.shouldResume = Boolean.TRUE;
		// tryLock only probes whether the PlayFragment is holding positionLock. If the lock is
		// free, it is released at once and the switch runs with no delay. If it is busy, the
		// switch waits 1100 ms.
		if (!playFragment.positionLock.tryLock()) {
			// the lock is busy, wait before switching
			delay = 1100;
		} else {
			playFragment.positionLock.unlock();
		}

		final Podcast item = podcast;
		// new Handler() binds to the calling thread's looper; the caller here is the cover's click
		// listener, so the switch runs on the main thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// The podcast is stored in the application-wide field, and video mode is turned
				// off, before the radio tab is selected and the tabs are refreshed.
				RadioTelveniaApplication.currentPodcast = item;
				playFragment.setVideoActive(false);
				callback.selectTab(MainActivity.radioTabIndex);
				callback.refreshTabs();
			}
		}, delay);
	}

	private void openMedia(Podcast podcast) {
		PlayFragment playFragment = (PlayFragment) MainActivity.getInstance().getFragmentAt(MainActivity.radioTabIndex);
		// If no PlayFragment is registered at the radio tab index, both stopping steps are skipped
		// and the media still opens.
		if (playFragment != null) {
			MyBass.instance.stop();
			playFragment.stopPlayer();
		}
		// YouTube links go to openLink instead of the in-app player. Any other media starts
		// after 250 ms, once the audio player has been stopped.
		if (this.podcast.media.contains("youtube.com")) {
			callback.openLink(this.podcast.media);
		} else {
			new Handler().postDelayed(this::playVideo, 250);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof RadioTelveniaInterface) {
			callback = (RadioTelveniaInterface) context;
		} else {
			// The host must implement RadioTelveniaInterface or attaching fails.
			throw new RuntimeException(context.toString()
					+ " must implement RadioTelveniaInterface");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A list argument takes priority over a single podcast. For example, with a list of 3 and
		// startPosition 2, the third podcast is shown. Without arguments, podcast stays null.
		if (getArguments() != null) {
			podcastList = (ArrayList<Podcast>) getArguments().getSerializable(ARG_PODCAST_LIST);
			podcastIndex = getArguments().getInt(ARG_INDEX, 0);
			if (podcastList != null) {
				podcast = podcastList.get(podcastIndex);
			} else {
				podcast = (Podcast) getArguments().getSerializable(ARG_PODCAST);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_podcast_details, container, false);
		mainLayout = (LinearLayout) rootView.findViewById(R.id.podcast_details_main_layout);
		overlay = (FrameLayout) rootView.findViewById(R.id.podcast_details_overlay);
		coverImageView = (AppCompatImageView) rootView.findViewById(R.id.podcast_details_cover_imageview);
		playImageView = (AppCompatImageView) rootView.findViewById(R.id.podcast_details_play_imageview);
		titleTextView = (AppCompatTextView) rootView.findViewById(R.id.podcast_details_title_textview);
		descriptionTextView = (AppCompatTextView) rootView.findViewById(R.id.podcast_details_description_textview);
		focusLayer = (LinearLayout) rootView.findViewById(R.id.podcast_details_focus_layer);
		titleTextView.setTextColor(MainActivity.listTextColor2);
		descriptionTextView.setTextColor(MainActivity.listTextColor2);
		coverImageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view1, boolean b) {
				// Only on TV devices does focus on the cover add a focus background to focusLayer;
				// resource 0 clears that background again.
				if (MainActivity.isTvDevice()) {
					focusLayer.setBackgroundResource(b ? R.drawable.focus_background : 0);
				}
			}
		});
		if (podcast != null) {
			titleTextView.setText(podcast.title);

			// After the HTML conversion, U+FFFC object replacement characters are removed, first
			// together with the two newlines before them and then on their own. An empty
			// description hides the text view and centres the remaining layout.
			if (!podcast.description.equals("")) {
				descriptionTextView.setText(ImageUtils.htmlToString(podcast.description).replaceAll("\\n\\n\\uFFFC", "").replaceAll("\\uFFFC", ""));
			} else {
				mainLayout.setGravity(Gravity.CENTER);
				descriptionTextView.setVisibility(View.GONE);
			}


			// If the image fails to load, the station's navigation logo is shown as the error
			// drawable. Picasso rejects an empty image path with IllegalArgumentException, and in
			// that case the logo is set directly.
			try {
				Picasso.with(getContext()).load(podcast.image).
						transform(ImageUtils.createResizeTransformation()).
						error(new BitmapDrawable(getResources(),	RadioTelveniaApplication.getRadioResult().getBitmapRadioNavigationLogoFromUrl()))
					.into(coverImageView);
			} catch (IllegalArgumentException exception) {
				Log.e(TAG, exception.toString());
				coverImageView.setImageBitmap(RadioTelveniaApplication.getRadioResult().getBitmapRadioNavigationLogoFromUrl());
			}

			// Media takes precedence over link, and the literal string "null" counts as missing,
			// just like "". A type containing "video" goes to openMedia, and any other type is
			// played as audio. If the podcast has neither media nor a link, the cover gets no
			// click listener and keeps the layout's play icon.
			if ((podcast.media.equals("") == false) && (podcast.media.equals("null") == false)) {
				coverImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (podcast.type.contains("video")) {
							openMedia(podcast);
						} else {
							playAudio(podcast);
						}
					}
				});
			} else if ((podcast.link.equals("") == false) && (podcast.link.equals("null") == false)) {
				// For a link-only podcast, the play icon is swapped for a touch icon, and the link
				// opens 250 ms after the tap.
				playImageView.setImageResource(R.drawable.ic_touch_app_24dp);
				coverImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								callback.openLink(podcast.link);
							}
						}, 250);
					}
				});
			}
		}

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the callback here means the host activity is not referenced after detach.
		callback = null;
	}

}
