/*
 * Gathers actions triggered from the main screen. These include opening links in an installed app
 * with a browser fallback, finding the programme on air, closing the app at a sleep time,
 * refreshing the schedule and switching to a tab before starting a live view. The constructor's
 * host serves both as the app interface and, cast, as the Context that starts activities. The
 * schedule is shared through static fields of PlanningListFragment: fetchPlanning fills
 * planningByDay and getCurrentProgram reads it. The sleep timer keeps its Handler in a static
 * field so a new schedule can cancel the previous one.
 */
package com.telvenia.radioxdevel.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.fragments.PlanningListFragment;
import com.telvenia.radioxdevel.fragments.PlayFragment;
import com.telvenia.radioxdevel.models.Planning;
import com.telvenia.radioxdevel.models.RadioView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.fluidstream.radiokisskiss.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalAppLauncher {

	private static final String logTag = "j";

	RadioTelveniaInterface host;
	Context context;
	/**
	 * Static, so it is shared by all instances; scheduleAutoClose cancels whatever it holds before
	 * posting a new loop.
	 */
	public static Handler finishHandler;
	Boolean active = Boolean.FALSE;

	/**
	 * Asks the PlayFragment at the radio tab for its current audio view; returns null when that
	 * fragment does not exist.
	 */
	public RadioView getCurrentView() {
		RadioView currentView = null;
		PlayFragment fragmentPlay = (PlayFragment) host.getFragmentAt(MainActivity.radioTabIndex);
		if (fragmentPlay != null) {
			currentView = fragmentPlay.getCurrentAudioView();
		}
		return currentView;
	}

	/**
	 * Returns a programme only when the view equals the first audio live item and the schedule is
	 * loaded. It searches today's list and returns the first entry whose start and end bracket the
	 * current Rome time, ignoring the device's zone. The HH:mm strings compare as text, which
	 * orders correctly for zero-padded 24-hour times: at 14:30 an entry from 14:00 to 15:00
	 * matches. Both ends are inclusive, so at 15:00 an entry ending then wins over one starting
	 * then if it is listed first.
	 */
	public static Planning getCurrentProgram(RadioView currentView) {
		Planning currentProgram = null;
		if (currentView != null && RadioTelveniaApplication.getRadioResult().getAudioLiveList().size() > 0
				&& currentView.equals(RadioTelveniaApplication.getRadioResult().getAudioLiveList().get(0))
				&& !PlanningListFragment.planningByDay.isEmpty()) {

			List<Planning> planningList = PlanningListFragment.planningByDay.get(PlayFragment.getCurrentDayKey());

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ITALY);
			sdf.setTimeZone(TimeZone.getTimeZone("Europe/Rome"));
			String currentHourTime = sdf.format(new Date());

			if (planningList != null) {
				for (Planning planning : planningList) {
					String hourStart = planning.hourStart;
					String hourEnd = planning.hourEnd;
					if (currentHourTime.compareTo(hourStart) >= 0 && currentHourTime.compareTo(hourEnd) <= 0) {
						currentProgram = planning;
						break;
					}
				}
			}
		}

		Log.d(logTag, "currentProgram " + currentProgram);
		return currentProgram;
	}

	/**
	 * Does nothing for null, the literal text null, or an empty string; if no app can handle the
	 * link the error is only logged.
	 */
	public void openUrl(String subjectUrl) {
		if (subjectUrl != null && !subjectUrl.equals("null") && !subjectUrl.equals("")) {
			Uri uri = Uri.parse(subjectUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e(logTag, e.toString());
			}
		}
	}

	/**
	 * Reads the sleep time as "H:M", for example "7:05". When the sleep timer is on, it checks every second and
	 * finishes the main activity at that local hour and minute. A time that does not parse
	 * schedules nothing. The Handler binds to the calling thread's looper.
	 */
	public void scheduleAutoClose() {
		Boolean online = host.isSleepTimerEnabled();
		String title = host.getSleepTimeValue();
		if (title != null && online) {
			final int hour;
			final int minute;
			try {
				// A value without a colon, such as 7, fails on index 1 and returns; extra parts
				// after the minute are ignored.
				hour = Integer.parseInt(title.split(":")[0]);
				minute = Integer.parseInt(title.split(":")[1]);
			} catch (IndexOutOfBoundsException | NumberFormatException exc) {
				return;
			}
			if (finishHandler != null) {
				// Stops the previous loop's pending ticks so only one loop runs. When the timer is
				// off or the value is null, this point is never reached and a running loop
				// continues.
				finishHandler.removeCallbacksAndMessages(null);
			}
			finishHandler = new Handler();
			Runnable runnable = new Runnable() {
				public void run() {
					// Uses the device's default time zone, unlike getCurrentProgram, which uses
					// Rome time.
					Calendar calendar = Calendar.getInstance();
					int hourNow = calendar.get(Calendar.HOUR_OF_DAY);
					int minuteNow = calendar.get(Calendar.MINUTE);

					// The first tick within the target minute fires the close.
					if (hourNow == hour && minuteNow == minute) {
						if (host.isSleepTimerEnabled()) {
							// Clearing the handler stops the repost below, ending the loop after
							// the close. If the timer was switched off by then, nothing closes and
							// the loop keeps ticking.
							finishHandler = null;
							MainActivity.getInstance().finish();
						}
					}
					if (finishHandler != null) {
						finishHandler.postDelayed(this, 1000);
					}
				}
			};
			if (finishHandler != null) {
				finishHandler.post(runnable);
			}
		}
	}

	/**
	 * The live tab is the video tab when isKissKissVersion is true and the radio tab otherwise.
	 */
	public boolean isLiveTabSelected() {
		return (MainActivity.isKissKissVersion() && host.getCurrentPosition() == MainActivity.videoTabIndex)
				|| (!MainActivity.isKissKissVersion() && host.getCurrentPosition() == MainActivity.radioTabIndex);
	}

	/**
	 * An empty string passes this check but is then dropped by openUrl; the analytics event is
	 * logged either way.
	 */
	public void openYouTube(String url) {
		if (url != null && !url.equals("null")) {
			RadioTelveniaApplication.logEvent("CONTACTS_youtube");
			this.openUrl(url);
		}
	}

	public void openTwitter(String url) {

		// The screen name is the text after the fixed profile path prefix, so a link ending in
		// /someuser gives someuser.
		String id = org.apache.commons.lang3.StringUtils.substringAfter(url, "twitter.com/");
		if (ImageUtils.isPackageInstalled(RadioTelveniaApplication.getAppContext(), "com.twitter.android")) {
			// If the app is not found or cannot open the deep link, the original URL goes to
			// openUrl instead.
			try {
				RadioTelveniaApplication.logEvent("CONTACTS_twitter");
				context.getPackageManager().getPackageInfo("com.twitter.android", 0);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + id));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (ActivityNotFoundException | PackageManager.NameNotFoundException e) {
				Log.e(logTag, e.toString());
				openUrl(url);
			}
		} else {
			openUrl(url);
		}
	}

	/**
	 * Opens the link inside the installed app; the return skips the fallback, so openUrl runs only
	 * when the app is missing or the launch fails.
	 */
	public void openInstagram(String url) {
		if (ImageUtils.isPackageInstalled(RadioTelveniaApplication.getAppContext(), "com.instagram.android")) {
			RadioTelveniaApplication.logEvent("CONTACTS_instagram");
			Uri uri = Uri.parse(url);
			Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
			likeIng.setPackage("com.instagram.android");
			try {
				context.startActivity(likeIng);
				return;
			} catch (ActivityNotFoundException ignored) {
			}
		}
		openUrl(url);
	}

	/**
	 * Same pattern as the method above, with another package.
	 */
	public void openTikTok(String url) {
		if (ImageUtils.isPackageInstalled(RadioTelveniaApplication.getAppContext(), "com.zhiliaoapp.musically")) {
			RadioTelveniaApplication.logEvent("CONTACTS_tiktok");
			Uri uri = Uri.parse(url);
			Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
			likeIng.setPackage("com.zhiliaoapp.musically");
			try {
				context.startActivity(likeIng);
				return;
			} catch (ActivityNotFoundException ignored) {
			}
		}
		openUrl(url);
	}

	/**
	 * With the app installed, it opens a send link for the radio's mobile number with a plus
	 * prefix, and does nothing when the number is empty. Without it, it shows a short message and
	 * opens the store listing for the app; a missing store app is only logged.
	 */
	public void openWhatsApp() {
		if (ImageUtils.isPackageInstalled(RadioTelveniaApplication.getAppContext(), "com.whatsapp")) {
			RadioTelveniaApplication.logEvent("CONTACTS_whatsapp");
			String mobilePhone = RadioTelveniaApplication.getRadioResult().info.mobilePhone;
			if (!mobilePhone.equals("")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=+" + mobilePhone));

				context.startActivity(intent);
			}
		} else {
			Toast.makeText(RadioTelveniaApplication.getAppContext(), R.string.contact_whatsapp_not_installed_msg, Toast.LENGTH_SHORT)
					.show();
			Uri uri = Uri.parse("market://details?id=com.whatsapp");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e(logTag, e.toString());
			}
		}
	}

	public boolean isFullscreen() {
		View fullscreenLayout = host.getMainActivity().findViewById(R.id.fullscreen_layout);
		return fullscreenLayout.getVisibility() == View.VISIBLE;
	}


	/**
	 * Fetches the schedule when it is empty, when force is true, when it was never fetched, or
	 * when more than AUTO_REFRESH_INTERVAL has passed. For example, with the last refresh at
	 * 100000 ms uptime, a call at 150000 skips because 150000 is not above 160000, while a call at
	 * 160001 fetches.
	 */
	public void fetchPlanning(Boolean force) {
		Response.Listener<JSONObject> jsonListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// The map is cleared before parsing, so a response that fails to parse leaves
					// it empty and the next call fetches regardless of the interval.
					PlanningListFragment.planningByDay.clear();
					PlanningListFragment.planningByDay.putAll(Planning.getPlanningMapFromJsonObject(response));
				} catch (JSONException | IllegalStateException exception) {
					Log.e(getLogTag(), exception.toString());
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					Log.d(getLogTag(), context.getString(R.string.connection_error_msg) + error.toString());
				} catch (NullPointerException | IllegalStateException exception) {
					Log.e(getLogTag(), exception.toString());
				}
			}
		};
		// uptimeMillis pauses during deep sleep, so the interval counts awake time only.
		long now = SystemClock.uptimeMillis();

		if (PlanningListFragment.planningByDay.isEmpty() || force || PlanningListFragment.lastRefreshTime == null
				|| now > PlanningListFragment.lastRefreshTime + AppConstants.AUTO_REFRESH_INTERVAL) {
			// Stamped before the request is sent, so a failed request or a missing planning URL
			// still delays the next automatic fetch by the full interval.
			PlanningListFragment.lastRefreshTime = now;

			RadioView view = RadioTelveniaApplication.getRadioResult().getPlanningView();

			if (view != null && view.url != null) {
				Log.d(logTag, "GetUrl " + view.url);
				RadioTelveniaApplication.fetchJson(view.url, jsonListener, errorListener);
			}
		}
	}

	/**
	 * Selects the tab first, then starts the live view in its PlayFragment 500 ms later on the
	 * main thread; nothing happens when no fragment exists at that position.
	 */
	public void refreshFragmentView(final RadioView view, final int position) {
		final PlayFragment fragment = (PlayFragment) host.getFragmentAt(position);
		if (fragment != null) {
			this.host.selectTab(position);
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						fragment.startMediaLive(view);

					} catch (IndexOutOfBoundsException exception) {
						Log.e(getLogTag(), exception.toString());
					}
				}
			}, 500);

		}
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public Boolean isActive() {
		return active;
	}

	static String getLogTag() {
		return logTag;
	}

	/**
	 * An enabled app with a non-empty id opens the page by id, and an enabled app without one
	 * opens the web URL inside the app. A missing app throws NameNotFoundException and falls back
	 * to openUrl, as does a failed launch.
	 */
	public void openFacebook(String url, String id) {
		// opens the page in the Facebook app when it is enabled, otherwise in the browser
		try {
			RadioTelveniaApplication.logEvent("CONTACTS_facebook");
			ApplicationInfo applicationInfo = RadioTelveniaApplication.getAppContext().getPackageManager()
					.getApplicationInfo("com.facebook.katana", 0);
			if (applicationInfo.enabled && id != null && !id.equals("")) {
				Uri uri = Uri.parse("fb://page/" + id);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			} else if (applicationInfo.enabled) {
				Uri uri = Uri.parse("fb://facewebmodal/f?href=" + url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			} else
				openUrl(url);
		} catch (ActivityNotFoundException | PackageManager.NameNotFoundException | NullPointerException snunf) {
			openUrl(url);
		}
	}

	/**
	 * The host must also be a Context, since it is cast here and used to start every activity;
	 * otherwise construction fails with a ClassCastException.
	 */
	public ExternalAppLauncher(RadioTelveniaInterface host) {
		this.host = host;
		this.context = (Context) host;
	}


}
