/*
 * Sets up casting and, when a cast session starts, loads the app's current playlist onto the
 * receiver. initCast creates the single static instance, wires the route button and fetches the
 * cast context. Its session listener only receives events once onResume registers it, and onPause
 * removes it again. On session start the listener calls onSessionStarted, which builds a podcast
 * or live queue, loads it and jumps to the item playing locally. It then reports that item's
 * content type to the ContentTypeListener and opens the expanded controls screen. The queues are
 * read from static state held by the application and the podcast fragment.
 */
package com.telvenia.radioxdevel.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.telvenia.radioxdevel.ExpandedControlsActivity;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.fragments.PodcastDetailsFragment;
import com.telvenia.radioxdevel.models.Podcast;
import com.telvenia.radioxdevel.models.RadioView;

import net.fluidstream.radiokisskiss.R;

import java.util.ArrayList;

public class CastManager {

	public static final String logTag = "p";
	/**
	 * A namespace for custom cast commands and messages
	 */
	public static final String CAST_NAMESPACE = "urn:x-cast:custom_namespace";

	/**
	 * Replaced by each successful initCast call and null before the first one; every static method
	 * and session callback acts on whichever instance was created last.
	 */
	private static CastManager instance;

	private FragmentActivity activity;

	private MediaRouteButton mediaRouteButton;
	/**
	 * Holds the shared CastContext, despite its name; sessionController below holds that context's
	 * SessionManager.
	 */
	private com.google.android.gms.cast.framework.CastContext sessionManager;

	private com.google.android.gms.cast.framework.SessionManager sessionController;
	private com.google.android.gms.cast.framework.SessionManagerListener sessionListener;

	/**
	 * Set on session start and on resume, and cleared on pause.
	 */
	private CastSession currentSession;

	/**
	 * Reads the app id from the radio result on each call; if that result is null the call throws
	 * a NullPointerException, which isCastAvailable catches.
	 */
	public static String getCastAppId() {
		Log.d(logTag, "getGoogleCastAppId " + RadioTelveniaApplication.getRadioResult().getGoogleCastAppId());
		return RadioTelveniaApplication.getRadioResult().getGoogleCastAppId();
	}


	private FragmentActivity getActivity() {
		return this.activity;
	}

	/**
	 * Chooses by currentPodcast alone; a null or empty podcast list then yields an empty queue
	 * from buildPodcastQueueItems.
	 */
	private ArrayList<com.google.android.gms.cast.MediaQueueItem> buildQueueItems() {
		ArrayList<com.google.android.gms.cast.MediaQueueItem> queueItems;
		if (RadioTelveniaApplication.currentPodcast != null) {
			queueItems = buildPodcastQueueItems();
		} else {
			queueItems = buildLiveQueueItems();
		}
		return queueItems;
	}

	private ArrayList<com.google.android.gms.cast.MediaQueueItem> buildLiveQueueItems() {
		// Works on a copy of the live list, so positions in the loop match the list's order at
		// this moment.
		ArrayList<RadioView> mediaLiveList = new ArrayList<>(RadioTelveniaApplication.getRadioResult().getMediaLiveList());
		boolean autoPlay = true;
		// Passed as the preload time in seconds, not as a start position; every item gets the same
		// value.
		double playPosition = 20d;
		ArrayList<com.google.android.gms.cast.MediaQueueItem> queueItems = new ArrayList<>();
		for (int i = 0; i < mediaLiveList.size(); i++) {
			String title, subtitle, imageMax, imageMin;
			android.net.Uri imageUrl;
			RadioView radioView = mediaLiveList.get(i);
			title = radioView.viewTitle;
			subtitle = radioView.claim;
			String mediaUrl = radioView.streamUrl;
			String mime;
			int type;

			// Rewrites one stream host name to another before the URL goes to the receiver; other
			// URLs pass unchanged.
			if (mediaUrl.contains("router.stream-host.example"))
				mediaUrl = mediaUrl.replace("router.stream-host.example",
						"stream2.stream-host.example");

			// Only the exact view type AudioLive is sent as audio; every other type, including
			// unknown ones, is sent as MP4 video.
			if (radioView.viewType.equals("AudioLive")) {
				type = 3; // music track
				mime = "audio/mp3";
			} else {
				type = 1; // movie
				mime = "video/mp4";
			}
			// Builds metadata for the media being cast
			com.google.android.gms.cast.MediaMetadata movieMetadata =
					new com.google.android.gms.cast.MediaMetadata(type);
			// Sets "title" field in the metadata
			movieMetadata.putString("com.google.android.gms.cast.metadata.TITLE", title);
			// Sets "subtitle" field in the metadata
			movieMetadata.putString("com.google.android.gms.cast.metadata.SUBTITLE", subtitle);
			movieMetadata.putString("com.google.android.gms.cast.metadata.ARTIST", subtitle);
			// Live items carry an empty album title, whereas podcast items use the base radio
			// name.
			movieMetadata.putString("com.google.android.gms.cast.metadata.ALBUM_TITLE", "");
			// Sets poster image
			imageMax = radioView.defaultCoverImageUrl;
			imageMin = radioView.defaultCoverImageUrl;
			imageUrl = android.net.Uri.parse(imageMax);
			movieMetadata.addImage(new com.google.android.gms.common.images.WebImage(imageUrl));
			imageUrl = android.net.Uri.parse(imageMin);
			movieMetadata.addImage(new com.google.android.gms.common.images.WebImage(imageUrl));

			MediaInfo mediaItem = new MediaInfo.Builder(mediaUrl)
					// live stream
					.setStreamType(MediaInfo.STREAM_TYPE_LIVE)
					.setContentType(mime)
					.setMetadata(movieMetadata)
					.build();
			// Item ids start at 1 and follow list order, so list index i becomes id i + 1;
			// onSessionStarted relies on this when it jumps to the start item.
			queueItems.add(
					new com.google.android.gms.cast.MediaQueueItem.Builder(mediaItem)
							.setAutoplay(autoPlay)
							.setPreloadTime(playPosition)
							.setItemId(i + 1)
							.build());
		}

		return queueItems;
	}

	private ArrayList<com.google.android.gms.cast.MediaQueueItem> buildPodcastQueueItems() {
		ArrayList<com.google.android.gms.cast.MediaQueueItem> queueItems = new ArrayList<>();
		// Returns an empty list when there is no current podcast or the podcast list is null or
		// empty, which makes onSessionStarted load nothing.
		if (RadioTelveniaApplication.currentPodcast != null
				&& PodcastDetailsFragment.podcastList != null
				&& !PodcastDetailsFragment.podcastList.isEmpty()) {
			boolean autoPlay = true;
			double playPosition = 20d;
			ArrayList<Podcast> podcastList = new ArrayList<>(PodcastDetailsFragment.podcastList);
			for (int i = 0; i < podcastList.size(); i++) {
				String title, subtitle, imageMax, imageMin, mediaUrl;
				int type;
				android.net.Uri imageUrl;
				Podcast podcast = podcastList.get(i);
				title = podcast.title;
				subtitle = podcast.subTitle;
				mediaUrl = podcast.media;
				String mime;
				// Only the exact type video is sent as MP4 video; any other value is sent as MP3
				// audio.
				if (podcast.type.equals("video")) {
					type = 1; // movie
					mime = "video/mp4";
				} else {
					type = 3; // music track
					mime = "audio/mp3";
				}
				// Builds metadata for the media being cast
				com.google.android.gms.cast.MediaMetadata movieMetadata =
						new com.google.android.gms.cast.MediaMetadata(type);
				// Sets "title" field in the metadata
				movieMetadata.putString("com.google.android.gms.cast.metadata.TITLE", title);
				// Sets "subtitle" field in the metadata
				movieMetadata.putString("com.google.android.gms.cast.metadata.SUBTITLE", subtitle);
				movieMetadata.putString("com.google.android.gms.cast.metadata.ARTIST", subtitle);
				movieMetadata.putString("com.google.android.gms.cast.metadata.ALBUM_TITLE",
						RadioTelveniaApplication.getRadioResult().getBaseRadioName());
				// Sets poster image
				imageMax = podcast.image;
				imageMin = podcast.image;
				imageUrl = android.net.Uri.parse(imageMax);
				movieMetadata.addImage(new com.google.android.gms.common.images.WebImage(imageUrl));
				imageUrl = android.net.Uri.parse(imageMin);
				movieMetadata.addImage(new com.google.android.gms.common.images.WebImage(imageUrl));

				MediaInfo mediaItem = new MediaInfo.Builder(mediaUrl)
						// buffered (on demand) stream
						.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
						.setContentType(mime)
						.setMetadata(movieMetadata)
						.build();
				queueItems.add(
						new com.google.android.gms.cast.MediaQueueItem.Builder(mediaItem)
								.setAutoplay(autoPlay)
								.setPreloadTime(playPosition)
								.setItemId(i + 1)
								.build());
			}
		}
		return queueItems;
	}

	/**
	 * The listener must itself be a FragmentActivity; any other implementation fails with a
	 * ClassCastException before initCast runs.
	 */
	public static boolean initCastFromListener(ContentTypeListener listener, MediaRouteButton mediaRouteButton, int titleBarColor) {
		return initCast(listener, (FragmentActivity) listener, mediaRouteButton, titleBarColor);
	}

	/**
	 * False on TV devices, when no app id is configured, or when reading the id throws a
	 * NullPointerException.
	 */
	public static boolean isCastAvailable() {
		try {
			return (!MainActivity.isTvDevice()) && getCastAppId() != null;
		} catch (NullPointerException e) {
			Log.e(logTag, e.toString());
			return false;
		}
	}


	/**
	 * Returns true only when casting is available and Google Play services reports success, and
	 * each success replaces the static instance with a new one. The session listener is created
	 * here but not registered, so callers must call onResume afterwards for session events to
	 * arrive.
	 */
	public static boolean initCast(ContentTypeListener listener, FragmentActivity activity, MediaRouteButton mediaRouteButton, int titleBarColor) {
		Log.d(logTag, "init");
		// 0: Google Play services available
		if (isCastAvailable() && com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == 0) {

			instance = new CastManager(listener, activity, mediaRouteButton);

			// The instance was just created, so this check finds null and a new logger is made on
			// every call.
			if (getInstance().sessionListener == null)
				getInstance().sessionListener = new CastSessionLogger();
			com.google.android.gms.cast.framework.CastButtonFactory.setUpMediaRouteButton(activity, getInstance().mediaRouteButton);
			getInstance().mediaRouteButton.setAlwaysVisible(true);
			// onPause and onResume depend on sessionController, which is taken from this context
			// on the next line.
			getInstance().sessionManager = com.google.android.gms.cast.framework.CastContext.getSharedInstance(activity);
			instance.sessionController = instance.sessionManager.getSessionManager();
			// Must run after instance is assigned, because it reads the route button through
			// getInstance.
			setMediaRouteButtonColor(activity, titleBarColor);
			return true;
		}
		return false;
	}


	/**
	 * Logs every session event; only resume and start act, both through requireInstance, so they
	 * reach the most recently created instance rather than the one that created this logger.
	 */
	private static class CastSessionLogger implements com.google.android.gms.cast.framework.SessionManagerListener {
		/**
		 * Called when a session is starting
		 *
		 * @param session The {@link com.google.android.gms.cast.framework.Session} that is starting.
		 */
		@Override
		public void onSessionStarting(@NonNull com.google.android.gms.cast.framework.Session session) {
			Log.d(logTag, "SessionManagerListener onSessionStarting");
		}


		@Override
		public void onSessionResumed(com.google.android.gms.cast.framework.Session session, boolean wasSuspended) {
			Log.d(logTag, "SessionManagerListener onSessionResumed");
			// Rebuilds the activity's options menu when a session comes back, as onSessionStarted
			// does for a new one.
			requireInstance().getActivity().invalidateOptionsMenu();
		}

		@Override
		public void onSessionEnded(com.google.android.gms.cast.framework.Session session, int reason) {
			Log.d(logTag, "SessionManagerListener onSessionEnded");
		}

		@Override
		public void onSessionStarted(com.google.android.gms.cast.framework.Session session, String sessionId) {
			// Starting a session hands off to onSessionStarted, which loads the queue.
			requireInstance().onSessionStarted();
		}

		@Override
		public void onSessionResuming(@NonNull com.google.android.gms.cast.framework.Session session, @NonNull String sessionId) {
			Log.d(logTag, "SessionManagerListener onSessionResuming");
		}

		@Override
		public void onSessionStartFailed(@NonNull com.google.android.gms.cast.framework.Session session, int errorCode) {
			Log.d(logTag, "SessionManagerListener onSessionStartFailed");
		}

		@Override
		public void onSessionResumeFailed(@NonNull com.google.android.gms.cast.framework.Session session, int errorCode) {
			Log.d(logTag, "SessionManagerListener onSessionResumeFailed");
		}

		@Override
		public void onSessionSuspended(@NonNull com.google.android.gms.cast.framework.Session session, int errorCode) {
			Log.d(logTag, "SessionManagerListener onSessionSuspended");
		}

		@Override
		public void onSessionEnding(@NonNull com.google.android.gms.cast.framework.Session session) {
			Log.d(logTag, "SessionManagerListener onSessionEnding");
		}
	}

	/**
	 * Package-visible access to the static instance; returns null before initCast has succeeded.
	 */
	static CastManager requireInstance() {
		return getInstance();
	}

	/**
	 * Builds the queue from the same source it searches for the start item, so a list index maps
	 * to a queue index. If the current item is not in that list, the first item starts; an empty
	 * queue is not loaded.
	 */
	private void onSessionStarted() {
		Log.d(logTag, "SessionManagerListener onSessionStarted 1");
		getActivity().invalidateOptionsMenu();
		// Reads the session that just started from the SessionManager and stores it on the static
		// instance.
		getInstance().currentSession = getInstance().sessionController.getCurrentCastSession();
		RemoteMediaClient remoteMediaClient = getInstance().currentSession.getRemoteMediaClient();
		if (remoteMediaClient != null) {
			// start new cast session
			ArrayList<com.google.android.gms.cast.MediaQueueItem> queueItems;
			ArrayList<?> mediaList;
			Object currentView;
			// The podcast branch needs both a current podcast and a non-null list; otherwise the
			// live list and the view playing in MyBass are used.
			if (RadioTelveniaApplication.currentPodcast != null &&
					PodcastDetailsFragment.podcastList != null) {
				queueItems = buildPodcastQueueItems();
				mediaList = PodcastDetailsFragment.podcastList;
				currentView = RadioTelveniaApplication.currentPodcast;
			} else {
				queueItems = buildLiveQueueItems();
				mediaList = RadioTelveniaApplication.getRadioResult().getMediaLiveList();
				currentView = MyBass.instance.getCurrentRadioView();
			}

			// An empty queue ends here, before startIndex is used to index into it.
			if (queueItems.isEmpty())
				return;
			// For a current item at list position 2, startIndex is 2; a missing item gives -1 from
			// indexOf, which is clamped to 0.
			int startIndex = Math.max(0, mediaList.indexOf(currentView));
			com.google.android.gms.cast.MediaQueueData queueData = new com.google.android.gms.cast.MediaQueueData.Builder().setItems(queueItems).build();

			// Read before loading so the callback can report the start item's MIME type, for
			// example audio/mp3 for a live audio view.
			String contentType = queueItems.get(startIndex).getMedia().getContentType();
			// Loads the whole queue with autoplay; the callback below moves playback to the start
			// item once the load succeeds.
			remoteMediaClient.load(
					new MediaLoadRequestData.Builder()
							.setAutoplay(Boolean.TRUE)
							.setQueueData(queueData)
							.build())
					.setResultCallback(new com.google.android.gms.common.api.ResultCallback<RemoteMediaClient.MediaChannelResult>() {
						@Override
						public void onResult(@NonNull RemoteMediaClient.MediaChannelResult result) {
							Log.d(logTag, "SessionManagerListener onResult " + result.getStatus());
							if (result.getStatus().isSuccess()) {
								Log.d(logTag, "SessionManagerListener startIndex " + startIndex + " startContentType " + contentType);

								// On failure only the status is logged; the listener is not told a
								// content type and no jump happens.
								listener.onContentTypeSelected(contentType);
								// Item ids were assigned as index + 1, so startIndex 2 jumps to
								// item id 3.
								remoteMediaClient.queueJumpToItem(startIndex + 1, null);
							}
						}
					});

			// Registered right after the load request; on the first status update it opens the
			// expanded controls screen and unregisters itself, so that screen opens once per
			// session start.
			remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
				@Override
				public void onSendingRemoteMediaRequest() {
					super.onSendingRemoteMediaRequest();
					Log.d(logTag, "remoteMediaClient onSendingRemoteMediaRequest");
				}

				@Override
				public void onStatusUpdated() {
					super.onStatusUpdated();

					Log.d(logTag, "remoteMediaClient onStatusUpdated");
					Intent intent = new Intent(getActivity(), ExpandedControlsActivity.class);
					getActivity().startActivity(intent);
					remoteMediaClient.unregisterCallback(this);
				}

				// This and the remaining overrides only call the superclass and log the event.
				@Override
				public void zza(@NonNull int[] ints) {
					super.zza(ints);
					Log.d(logTag, "remoteMediaClient zza");
				}

				@Override
				public void zzb(@NonNull int[] ints, int i2) {
					super.zzb(ints, i2);
					Log.d(logTag, "remoteMediaClient zzb");
				}

				@Override
				public void zzd(@NonNull int[] ints) {
					super.zzd(ints);
					Log.d(logTag, "remoteMediaClient zzd");
				}

				@Override
				public void onMediaError(@NonNull MediaError error) {
					super.onMediaError(error);
					Log.d(logTag, "remoteMediaClient onMediaError");
				}

				@Override
				public void onAdBreakStatusUpdated() {
					super.onAdBreakStatusUpdated();
					Log.d(logTag, "remoteMediaClient onAdBreakStatusUpdated");
				}

				@Override
				public void onMetadataUpdated() {
					super.onMetadataUpdated();
					Log.d(logTag, "remoteMediaClient onMetadataUpdated");
				}

				@Override
				public void onPreloadStatusUpdated() {
					super.onPreloadStatusUpdated();
					Log.d(logTag, "remoteMediaClient onPreloadStatusUpdated");
				}

				@Override
				public void onQueueStatusUpdated() {
					super.onQueueStatusUpdated();
					Log.d(logTag, "remoteMediaClient onQueueStatusUpdated");
				}
			});
		}
	}

	/**
	 * Stops session events and clears the stored session; always returns false.
	 */
	public static boolean onPause() {
		Log.d(logTag, "onPause");
		if (isInitialized() && getInstance().sessionController != null) {
			getInstance().sessionController.removeSessionManagerListener(getInstance().sessionListener);
			getInstance().currentSession = null;
		}
		return false;
	}

	/**
	 * Picks up any session already running, then registers the listener; returns true only when
	 * initCast has succeeded and the SessionManager is set.
	 */
	public static boolean onResume() {
		Log.d(logTag, "onResume");
		if (isInitialized() && getInstance().sessionController != null) {
			getInstance().currentSession = getInstance().sessionController.getCurrentCastSession();
			getInstance().sessionController.addSessionManagerListener(getInstance().sessionListener);
			return true;
		}
		return false;
	}

	public static boolean isInitialized() {
		return getInstance() != null;
	}

	private static CastManager getInstance() {
		return instance;
	}

	/**
	 * Reads the route button's drawable at styleable index 2 under the media router theme, tints
	 * it with color, copies the button's current drawable state onto it and installs it; if no
	 * drawable is found the button is left untouched. Any exception is logged and the button keeps
	 * its default look.
	 */
	private static void setMediaRouteButtonColor(Context context, int color) {
		try {
			Context overrideContext = new ContextThemeWrapper(context, R.style.Theme_MediaRouter);
			TypedArray styledAttributes = overrideContext.obtainStyledAttributes(null,
					androidx.mediarouter.R.styleable.MediaRouteButton,
					R.attr.mediaRouteButtonStyle, 0);
			Drawable drawable = styledAttributes.getDrawable(2);

			// The drawable was already taken, so recycling the attributes here does not affect it.
			styledAttributes.recycle();

			if (drawable != null) {
				androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, color);
				drawable.setState(getInstance().mediaRouteButton.getDrawableState());
				getInstance().mediaRouteButton.setRemoteIndicatorDrawable(drawable);
			}
		} catch (Exception e) {
			Log.e(logTag, "func setMediaRouteButtonColor: " + e.toString());
		}
	}


	/**
	 * Told the MIME type of the start item after a queue load succeeds, for example video/mp4 or
	 * audio/mp3.
	 */
	public interface ContentTypeListener {

		void onContentTypeSelected(String contentType);
	}

	/**
	 * Private: instances are made only by initCast.
	 */
	private CastManager(ContentTypeListener listener, FragmentActivity activity, MediaRouteButton mediaRouteButton) {
		this.listener = listener;
		this.activity = activity;
		this.mediaRouteButton = mediaRouteButton;
	}

	/**
	 * Package-visible and read by the load callback in onSessionStarted.
	 */
	ContentTypeListener listener;

}
