package com.telvenia.radioxdevel.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.annotation.o0_2;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.f_2;
import com.google.android.gms.cast.framework.media.l_2;
import com.google.android.gms.cast.t_2;
import com.telvenia.radioxdevel.ExpandedControlsActivity;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.fragments.PodcastDetailsFragment;
import com.telvenia.radioxdevel.models.Podcast;
import com.telvenia.radioxdevel.models.RadioView;

import net.fluidstream.radiokisskiss.R;

import java.util.ArrayList;

/**
 * A single static instance, replaced by every successful initCast. It builds the cast queue from
 * podcasts when one is current, or else from the live views, and loads it when a session starts.
 * The static lifecycle methods do nothing before initialization.
 */
public class CastManager {

	public static final String logTag = "p";
	/**
	 * A namespace for custom cast commands and messages
	 */
	public static final String CAST_NAMESPACE = "urn:x-cast:custom_namespace";

	private static CastManager instance;

	private FragmentActivity activity;

	private MediaRouteButton mediaRouteButton;
	private com.google.android.gms.cast.framework.c_2 sessionManager;

	private com.google.android.gms.cast.framework.p_2 sessionController;
	private com.google.android.gms.cast.framework.q_2 sessionListener;

	private f_2 currentSession;

	public static String getCastAppId() {
		Log.d(logTag, "getGoogleCastAppId " + RadioTelveniaApplication.getRadioData().getGoogleCastAppId());
		return RadioTelveniaApplication.getRadioData().getGoogleCastAppId();
	}


	private FragmentActivity getActivity() {
		return this.activity;
	}

	/**
	 * A current podcast always takes precedence over live views.
	 */
	private ArrayList<com.google.android.gms.cast.x_2> buildQueueItems() {
		ArrayList<com.google.android.gms.cast.x_2> queueItems;
		if (RadioTelveniaApplication.currentPodcast != null) {
			queueItems = buildPodcastQueueItems();
		} else {
			queueItems = buildLiveQueueItems();
		}
		return queueItems;
	}

	/**
	 * One item per media live view, in list order. onSessionStarted relies on this order to find
	 * the start item by its list index. The list is copied first, so the loop sees a fixed
	 * snapshot.
	 */
	private ArrayList<com.google.android.gms.cast.x_2> buildLiveQueueItems() {
		ArrayList<RadioView> mediaLiveList = new ArrayList<>(RadioTelveniaApplication.getRadioData().getMediaLiveList());
		boolean autoPlay = true;
		double playPosition = 20d;
		ArrayList<com.google.android.gms.cast.x_2> queueItems = new ArrayList<>();
		for (int i = 0; i < mediaLiveList.size(); i++) {
			String title, subtitle, imageMax, imageMin;
			android.net.Uri imageUrl;
			RadioView radioView = mediaLiveList.get(i);
			title = radioView.viewTitle;
			subtitle = radioView.claim;
			String mediaUrl = radioView.streamUrl;
			String mime;
			int type;

			// Streams on the router host are cast from the stream2 host instead.
			if (mediaUrl.contains("router.stream-host.example"))
				mediaUrl = mediaUrl.replace("router.stream-host.example",
						"stream2.stream-host.example");

			// Every view type other than "AudioLive" is cast as video/mp4.
			if (radioView.viewType.equals("AudioLive")) {
				type = 3; // music track
				mime = "audio/mp3";
			} else {
				type = 1; // movie
				mime = "video/mp4";
			}
			// Builds metadata for the media being cast
			com.google.android.gms.cast.u_2 movieMetadata =
					new com.google.android.gms.cast.u_2(type);
			// Sets "title" field in the metadata
			movieMetadata.Y1("com.google.android.gms.cast.metadata.TITLE", title);
			// Sets "subtitle" field in the metadata
			movieMetadata.Y1("com.google.android.gms.cast.metadata.SUBTITLE", subtitle);
			movieMetadata.Y1("com.google.android.gms.cast.metadata.ARTIST", subtitle);
			movieMetadata.Y1("com.google.android.gms.cast.metadata.ALBUM_TITLE", "");
			// Sets poster image
			imageMax = radioView.defaultCoverImageUrl;
			imageMin = radioView.defaultCoverImageUrl;
			imageUrl = android.net.Uri.parse(imageMax);
			movieMetadata.G1(new com.google.android.gms.common.images.b_2(imageUrl));
			imageUrl = android.net.Uri.parse(imageMin);
			movieMetadata.G1(new com.google.android.gms.common.images.b_2(imageUrl));

			MediaInfo mediaItem = new MediaInfo.a_2(mediaUrl)
					// live stream
					.n(MediaInfo.STREAM_TYPE_LIVE)
					.e(mime)
					.l(movieMetadata)
					.a();
			queueItems.add(
					new com.google.android.gms.cast.x_2.a_2(mediaItem)
							.d(autoPlay)
							.h(playPosition)
							.f(i + 1)
							.a());
		}

		return queueItems;
	}

	/**
	 * Returns an empty list when there is no current podcast or the podcast list is null or empty.
	 * Any type other than "video" is cast as audio.
	 */
	private ArrayList<com.google.android.gms.cast.x_2> buildPodcastQueueItems() {
		ArrayList<com.google.android.gms.cast.x_2> queueItems = new ArrayList<>();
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
				if (podcast.type.equals("video")) {
					type = 1; // movie
					mime = "video/mp4";
				} else {
					type = 3; // music track
					mime = "audio/mp3";
				}
				// Builds metadata for the media being cast
				com.google.android.gms.cast.u_2 movieMetadata =
						new com.google.android.gms.cast.u_2(type);
				// Sets "title" field in the metadata
				movieMetadata.Y1("com.google.android.gms.cast.metadata.TITLE", title);
				// Sets "subtitle" field in the metadata
				movieMetadata.Y1("com.google.android.gms.cast.metadata.SUBTITLE", subtitle);
				movieMetadata.Y1("com.google.android.gms.cast.metadata.ARTIST", subtitle);
				// The album field carries the base radio name.
				movieMetadata.Y1("com.google.android.gms.cast.metadata.ALBUM_TITLE",
						RadioTelveniaApplication.getRadioData().getBaseRadioName());
				// Sets poster image
				imageMax = podcast.image;
				imageMin = podcast.image;
				imageUrl = android.net.Uri.parse(imageMax);
				movieMetadata.G1(new com.google.android.gms.common.images.b_2(imageUrl));
				imageUrl = android.net.Uri.parse(imageMin);
				movieMetadata.G1(new com.google.android.gms.common.images.b_2(imageUrl));

				MediaInfo mediaItem = new MediaInfo.a_2(mediaUrl)
						// buffered (on demand) stream
						.n(MediaInfo.STREAM_TYPE_BUFFERED)
						.e(mime)
						.l(movieMetadata)
						.a();
				queueItems.add(
						new com.google.android.gms.cast.x_2.a_2(mediaItem)
								.d(autoPlay)
								.h(playPosition)
								.f(i + 1)
								.a());
			}
		}
		return queueItems;
	}

	/**
	 * listener must also be a FragmentActivity, or the cast throws.
	 */
	public static boolean initCastFromListener(ContentTypeListener listener, MediaRouteButton mediaRouteButton, int titleBarColor) {
		return initCast(listener, (FragmentActivity) listener, mediaRouteButton, titleBarColor);
	}

	/**
	 * False on TV devices or without a cast app id. A NullPointerException while reading radio
	 * data counts as unavailable.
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
	 * Needs cast available and the Play services check returning 0. On false the previous instance
	 * stays.
	 */
	public static boolean initCast(ContentTypeListener listener, FragmentActivity activity, MediaRouteButton mediaRouteButton, int titleBarColor) {
		Log.d(logTag, "init");
		// 0: Google Play services available
		if (isCastAvailable() && com.google.android.gms.common.j_2.x().j(activity) == 0) {

			// Replaces any earlier instance, so that instance's listener and button are dropped.
			instance = new CastManager(listener, activity, mediaRouteButton);

			if (getInstance().sessionListener == null)
				getInstance().sessionListener = new CastSessionLogger();
			com.google.android.gms.cast.framework.b_2.b(activity, getInstance().mediaRouteButton);
			getInstance().mediaRouteButton.setAlwaysVisible(true);
			getInstance().sessionManager = com.google.android.gms.cast.framework.c_2.l(activity);
			instance.sessionController = instance.sessionManager.j();
			// Must follow the assignment of instance, because it reads the button through
			// getInstance().
			setMediaRouteButtonColor(activity, titleBarColor);
			return true;
		}
		return false;
	}


	/**
	 * Mostly logs. Resume refreshes the options menu, and start loads the queue. It always acts on
	 * the current static instance.
	 */
	private static class CastSessionLogger implements com.google.android.gms.cast.framework.q_2 {
		/**
		 * Called when a session is starting
		 *
		 * @param session The {@link com.google.android.gms.cast.framework.o_2} that is starting.
		 */
		@Override
		public void j(@o0_2 com.google.android.gms.cast.framework.o_2 session) {
			Log.d(logTag, "SessionManagerListener onSessionStarting");
		}


		@Override
		public void m(com.google.android.gms.cast.framework.o_2 session, boolean wasSuspended) {
			Log.d(logTag, "SessionManagerListener onSessionResumed");
			requireInstance().getActivity().invalidateOptionsMenu();
		}

		@Override
		public void g(com.google.android.gms.cast.framework.o_2 session, int reason) {
			Log.d(logTag, "SessionManagerListener onSessionEnded");
		}

		@Override
		public void l(com.google.android.gms.cast.framework.o_2 session, String sessionId) {
			requireInstance().onSessionStarted();
		}

		@Override
		public void f(@o0_2 com.google.android.gms.cast.framework.o_2 session, @o0_2 String sessionId) {
			Log.d(logTag, "SessionManagerListener onSessionResuming");
		}

		@Override
		public void h(@o0_2 com.google.android.gms.cast.framework.o_2 session, int errorCode) {
			Log.d(logTag, "SessionManagerListener onSessionStartFailed");
		}

		@Override
		public void n(@o0_2 com.google.android.gms.cast.framework.o_2 session, int errorCode) {
			Log.d(logTag, "SessionManagerListener onSessionResumeFailed");
		}

		@Override
		public void e(@o0_2 com.google.android.gms.cast.framework.o_2 session, int errorCode) {
			Log.d(logTag, "SessionManagerListener onSessionSuspended");
		}

		@Override
		public void o(@o0_2 com.google.android.gms.cast.framework.o_2 session) {
			Log.d(logTag, "SessionManagerListener onSessionEnding");
		}
	}

	static CastManager requireInstance() {
		return getInstance();
	}

	/**
	 * Builds the queue from the same source it searches for the start item, so a list index maps
	 * to a queue index. If the current item is not in that list, startIndex is -1 and
	 * queueItems.get throws.
	 */
	private void onSessionStarted() {
		Log.d(logTag, "SessionManagerListener onSessionStarted 1");
		getActivity().invalidateOptionsMenu();
		getInstance().currentSession = getInstance().sessionController.d();
		l_2 remoteMediaClient = getInstance().currentSession.D();
		if (remoteMediaClient != null) {
			// start new cast session
			ArrayList<com.google.android.gms.cast.x_2> queueItems;
			ArrayList<?> mediaList;
			Object currentView;
			// The podcast branch needs both a current podcast and a non-null list.
			if (RadioTelveniaApplication.currentPodcast != null &&
					PodcastDetailsFragment.podcastList != null) {
				queueItems = buildPodcastQueueItems();
				mediaList = PodcastDetailsFragment.podcastList;
				currentView = RadioTelveniaApplication.currentPodcast;
			} else {
				queueItems = buildLiveQueueItems();
				mediaList = RadioTelveniaApplication.getRadioData().getMediaLiveList();
				currentView = MyBass.instance.getCurrentRadioView();
			}

			int startIndex = mediaList.indexOf(currentView);
			com.google.android.gms.cast.w_2 queueData = new com.google.android.gms.cast.w_2.a_2().d(queueItems).a();

			// Read before loading so the listener gets the type of the item that will play first.
			String contentType = queueItems.get(startIndex).K1().J1();
			remoteMediaClient.E(
					new t_2.a_2()
							.e(Boolean.TRUE)
							.l(queueData)
							.a())
					.h(new com.google.android.gms.common.api.u_2<l_2.c_2>() {
						@Override
						public void a(@o0_2 l_2.c_2 result) {
							Log.d(logTag, "SessionManagerListener onResult " + result.getStatus());
							if (result.getStatus().N1()) {
								Log.d(logTag, "SessionManagerListener startIndex " + startIndex + " startContentType " + contentType);

								// Runs only when the load result reports success.
								listener.onContentTypeSelected(contentType);
								// startIndex + 1 matches the i + 1 given to each queue item when
								// it was built.
								remoteMediaClient.O(startIndex + 1, null);
							}
						}
					});

			remoteMediaClient.a0(new l_2.a_2() {
				@Override
				public void f() {
					super.f();
					Log.d(logTag, "remoteMediaClient onSendingRemoteMediaRequest");
				}

				@Override
				public void g() {
					super.g();

					Log.d(logTag, "remoteMediaClient onStatusUpdated");
					// Each status update this listener receives opens the expanded controls
					// screen.
					Intent intent = new Intent(getActivity(), ExpandedControlsActivity.class);
					getActivity().startActivity(intent);
					remoteMediaClient.v0(this);
				}

				@Override
				public void h(@o0_2 int[] ints) {
					super.h(ints);
					Log.d(logTag, "remoteMediaClient zza");
				}

				@Override
				public void i(@o0_2 int[] ints, int i2) {
					super.i(ints, i2);
					Log.d(logTag, "remoteMediaClient zzb");
				}

				@Override
				public void k(@o0_2 int[] ints) {
					super.k(ints);
					Log.d(logTag, "remoteMediaClient zzd");
				}

				@Override
				public void b(@o0_2 MediaError error) {
					super.b(error);
					Log.d(logTag, "remoteMediaClient onMediaError");
				}

				@Override
				public void a() {
					super.a();
					Log.d(logTag, "remoteMediaClient onAdBreakStatusUpdated");
				}

				@Override
				public void c() {
					super.c();
					Log.d(logTag, "remoteMediaClient onMetadataUpdated");
				}

				@Override
				public void d() {
					super.d();
					Log.d(logTag, "remoteMediaClient onPreloadStatusUpdated");
				}

				@Override
				public void e() {
					super.e();
					Log.d(logTag, "remoteMediaClient onQueueStatusUpdated");
				}
			});
		}
	}

	/**
	 * The counterpart of onResume. It drops the current session and always returns false.
	 */
	public static boolean onPause() {
		Log.d(logTag, "onPause");
		if (isInitialized() && getInstance().sessionController != null) {
			getInstance().sessionController.f(getInstance().sessionListener);
			getInstance().currentSession = null;
		}
		return false;
	}

	/**
	 * Re-reads the current session and passes the session listener to the controller. It returns
	 * true only once initialized.
	 */
	public static boolean onResume() {
		Log.d(logTag, "onResume");
		if (isInitialized() && getInstance().sessionController != null) {
			getInstance().currentSession = getInstance().sessionController.d();
			getInstance().sessionController.a(getInstance().sessionListener);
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
	 * Tints the remote-indicator drawable from the MediaRouter theme with color and matches the
	 * button's current state. Any exception is logged and the button keeps its default icon.
	 */
	private static void setMediaRouteButtonColor(Context context, int color) {
		try {
			Context overrideContext = new ContextThemeWrapper(context, R.style.Theme_MediaRouter);
			TypedArray styledAttributes = overrideContext.obtainStyledAttributes(null,
					y0.a_2.l_2.a,
					R.attr.mediaRouteButtonStyle, 0);
			Drawable drawable = styledAttributes.getDrawable(2);

			// The drawable is already read, so recycling here does not affect it.
			styledAttributes.recycle();

			if (drawable != null) {
				androidx.core.graphics.drawable.d_2.n(drawable, color);
				drawable.setState(getInstance().mediaRouteButton.getDrawableState());
				getInstance().mediaRouteButton.setRemoteIndicatorDrawable(drawable);
			}
		} catch (Exception e) {
			Log.e(logTag, "func setMediaRouteButtonColor: " + e.toString());
		}
	}


	public interface ContentTypeListener {

		void onContentTypeSelected(String contentType);
	}

	/**
	 * Only initCast creates instances.
	 */
	private CastManager(ContentTypeListener listener, FragmentActivity activity, MediaRouteButton mediaRouteButton) {
		this.listener = listener;
		this.activity = activity;
		this.mediaRouteButton = mediaRouteButton;
	}

	/**
	 * Receives the first item's content type after the queue loads successfully.
	 */
	ContentTypeListener listener;

}
