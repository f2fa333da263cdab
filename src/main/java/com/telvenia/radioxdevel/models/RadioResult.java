/*
 * Holds one parsed radio configuration and answers the app's questions about it.
 * Builder.fromJsonObject reads a JSON response whose top-level keys may be capitalised or
 * lowercase, builds the info, channel list and theme map with the nested builders, and stamps the
 * parse time; build() then creates the immutable core. Most instance lookups read only the first
 * channel's view list, pick entries by viewType and keep the result in a field on first success.
 * Static helpers store the last chosen live view's title in the default SharedPreferences and
 * resolve it against the application-wide RadioResult.
 */
package com.telvenia.radioxdevel.models;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.utils.BitmapDataObject;
import com.telvenia.radioxdevel.utils.ImageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import net.fluidstream.radiokisskiss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RadioResult implements Serializable {
    public final int version;
    public final String message, success;
    public final RadioInfo info;

    /**
     * Wall-clock time in milliseconds; fromJsonObject sets it to the moment the JSON was parsed.
     */
    public final long lastRadioResultUpdateMillis;
    private final ArrayList<RadioChannel> radioChannelList;
    private final HashMap<String, RadioTheme> radioThemeMap;
    /**
     * Per-type view caches filled on first successful lookup; null means not found yet, so a
     * missing view type is searched again on every call.
     */
    private RadioView mMediaView, mJsonFeed1View, mJsonFeed2View, mChartView, mPodcastView,
            mNewsView, mHtmlView, mHtml2View, mHtml3View, mContactsView, mFrequenceView, mPlanningView,
            mPodcastVideoView, mMenuView;
    /**
     * Downloaded theme images, kept after the first successful download so later calls skip the
     * network.
     */
    private BitmapDataObject mRadioBgBitmap, mNavigationLogoBitmap;
    /**
     * Lazily built filtered lists; unlike the single-view caches, an empty result is still cached
     * as a non-null list and never rescanned.
     */
    private ArrayList<RadioView> mMediaLiveList;
    private ArrayList<RadioView> mAudioLiveList;
    private ArrayList<RadioView> mVideoLiveList;

    /**
     * Cached text of toString(), built once on first call.
     */
    private String toString;
    private final static String LOG_TAG = "RadioResult";

    public RadioResult(
            int version,
            String success,
            String message,
            RadioInfo info,
            ArrayList<RadioChannel> radioChannels,
            HashMap<String, RadioTheme> radioThemeMap,
            long lastRadioResultUpdateMillis) {
        // Channels and themes are copied into fresh collections, so a null argument yields an
        // empty collection and later changes to the caller's collection do not reach this object.
        this.success = success;
        this.version = version;
        this.message = message;
        this.info = info;
        this.radioChannelList = new ArrayList<>();
        if (radioChannels != null) this.radioChannelList.addAll(radioChannels);
        this.radioThemeMap = new HashMap<>();
        if (radioThemeMap != null) this.radioThemeMap.putAll(radioThemeMap);
        this.lastRadioResultUpdateMillis = lastRadioResultUpdateMillis;
    }

    /**
     * Reads the stored title (empty string if none was saved) and looks it up in the application's
     * current RadioResult; returns null when no result is loaded, the title is empty or no live
     * view matches it.
     */
    public static RadioView getLastMediaLive() {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(RadioTelveniaApplication.getAppContext());
        String lastMediaLiveTitle = sharedPreferences.getString(RadioTelveniaApplication.getAppContext().
                getString(R.string.sp_key_last_medialive), "");

        if (RadioTelveniaApplication.getRadioResult() != null)
            return RadioTelveniaApplication.getRadioResult().
                    getMediaLiveByTitle(lastMediaLiveTitle);
        else
            return null;
    }

    /**
     * Builds one RadioChannel per array element, in array order; a non-object element makes
     * getJSONObject throw JSONException and aborts the whole list.
     */
    public static ArrayList<RadioChannel> getRadioChannelListFromJsonArray(JSONArray jsonArray)
            throws JSONException {
        ArrayList<RadioChannel> radioChannelList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
            radioChannelList.add(RadioChannel.Builder.fromJsonObject(
                    jsonArray.getJSONObject(i)).build());

        return radioChannelList;
    }

    /**
     * Keys of the JSON object become theme ids; optJSONObject yields null for a value that is not
     * an object, and that null is handed to the theme builder as is.
     */
    public static HashMap<String, RadioTheme> getRadioThemeMapFromJsonObject(JSONObject jsonObject)
            throws JSONException {
        HashMap<String, RadioTheme> radioThemeMap = new HashMap<>();
        Iterator<String> radioThemeNameIterator = jsonObject.keys();
        while (radioThemeNameIterator.hasNext()) {
            String id = radioThemeNameIterator.next();
            radioThemeMap.put(id, RadioTheme.Builder.fromJsonObject(
                    jsonObject.optJSONObject(id)).build());
        }

        return radioThemeMap;
    }

    /**
     * Stores only the view's title, not the view, so getLastMediaLive can find it again after a
     * restart; apply() writes asynchronously and the argument must be non-null.
     */
    public static void saveLastMediaLive(RadioView mediaLiveView) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(RadioTelveniaApplication.getAppContext());
        SharedPreferences.Editor preferences = sharedPreferences.edit();
        preferences.putString(RadioTelveniaApplication.getAppContext().
                getString(R.string.sp_key_last_medialive), mediaLiveView.viewTitle);
        preferences.apply();
    }

    /**
     * Equality and hashCode use only version and info; channels, themes, message and the update
     * time are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RadioResult that = (RadioResult) o;
        return version == that.version &&
                Objects.equals(info, that.info);
    }

    /**
     * Fails with IndexOutOfBoundsException when there are no channels, as do all the first-channel
     * lookups below.
     */
    public Boolean existAudioChannel() {
        return !getAudioLiveList().isEmpty();
    }

    public Boolean existVideoChannel() {
        return !getVideoLiveList().isEmpty();
    }

    /**
     * Filters the first channel's views to AudioLive entries, keeping their order, and caches the
     * list on first call.
     */
    public ArrayList<RadioView> getAudioLiveList() {
        if (mAudioLiveList == null) {
            mAudioLiveList = new ArrayList<>();
            for (RadioView mediaLive : getRadioChannelList().get(0).getRadioViewList()) {
                if (mediaLive.viewType.equals(Keys.AUDIO_LIVE_VIEW))
                    mAudioLiveList.add(mediaLive);
            }
        }
        return mAudioLiveList;
    }

    /**
     * Null, empty and the literal text "null" all come back as null, so callers only need a null
     * check.
     */
    public String getBannersUrl() {
        String bannerUrl = getRadioChannelList().get(0).bannersUrl;
        if (bannerUrl != null && !bannerUrl.equals("null") && !bannerUrl.equals("")) {
            return bannerUrl;
        } else {
            return null;
        }
    }

    public String getBaseRadioName() {
        return info.nameOnDevice;
    }

    /**
     * Null and the literal "null" become an empty string; an empty slogan passes through
     * unchanged.
     */
    public String getBaseRadioSlogan() {
        String slogan = info.slogan;
        if (slogan != null && !slogan.equals("null")) {
            return slogan;
        } else {
            return "";
        }
    }

    /**
     * Resolves the first channel's theme id in the theme map; returns null when that id has no
     * entry, which the bitmap getters below do not guard against.
     */
    public RadioTheme getBaseTheme() {
        return getRadioThemeMap().get(getRadioChannelList().get(0).mobileAppThemeId);
    }

    /**
     * Downloads the media tab image on every call with no caching; on a TV device getMediaTabView
     * returns null, so this returns null there.
     */
    public Bitmap getBitmapMediaSelfieFromUrl() {
        RadioView mediaView = getMediaTabView();
        String url = "";
        if (mediaView != null && mediaView.url != null
                && !mediaView.url.equals("null") && !mediaView.url.equals("")) {
            url = ((RadioView) mediaView).url;
            return ImageUtils.downloadBitmap(url);
        } else
            return null;
    }

    /**
     * Downloads the base theme's background once; if the URL is null or "null" nothing is cached
     * and the check repeats on each call.
     */
    public Bitmap getBitmapRadioBgFromUrl() {
        Log.d(LOG_TAG, "getBitmapRadioBgFromUrl");
        if (mRadioBgBitmap == null) {
            RadioTheme theme = getBaseTheme();
            if (theme.backgroundImage != null && !theme.backgroundImage.equals("null"))
                mRadioBgBitmap = new BitmapDataObject(ImageUtils.downloadBitmap(theme.backgroundImage));
        }
        return (mRadioBgBitmap != null) ? mRadioBgBitmap.getBitmap() : null;
    }

    /**
     * Same download-once pattern as the background, using the theme's navigation image.
     */
    public Bitmap getBitmapRadioNavigationLogoFromUrl() {
        Log.d(LOG_TAG, "getBitmapRadioNavigationLogoFromUrl");
        if (mNavigationLogoBitmap == null) {
            RadioTheme theme = getBaseTheme();
            if (theme.navigationImage != null && !theme.navigationImage.equals("null"))
                mNavigationLogoBitmap = new BitmapDataObject(ImageUtils.downloadBitmap(theme.navigationImage));
        }
        return (mNavigationLogoBitmap != null) ? mNavigationLogoBitmap.getBitmap() : null;
    }

    /**
     * Returns the first Chart view of the first channel, or null when there is none.
     */
    public RadioView getChartView() {
        if (mChartView == null) {
            for (RadioView chart : getRadioChannelList().get(0).getRadioViewList()) {
                if (chart.viewType.equals(Keys.CHART_VIEW)) {
                    mChartView = chart;
                    break;
                }
            }
        }
        return mChartView;
    }

    public RadioView getContactsView() {
        if (mContactsView == null) {
            for (RadioView mediaLive : getRadioChannelList().get(0).getRadioViewList()) {
                if (mediaLive.viewType.equals(Keys.CONTACTS_VIEW)) {
                    mContactsView = mediaLive;
                    break;
                }
            }
        }
        return mContactsView;
    }

    /**
     * Parses the first channel's timeout text, e.g. "15" gives 15, while null, "" or "null" give
     * 10; non-numeric text makes Integer.valueOf throw NumberFormatException.
     */
    public Integer getDefaultBannerTimeout() {
        String defaultBannerTimeout = getRadioChannelList().get(0).bannerTimeout;

        if (defaultBannerTimeout != null &&
                !defaultBannerTimeout.equals("null") && !defaultBannerTimeout.equals("")) {
            return Integer.valueOf(defaultBannerTimeout);
        } else {
            return 10;
        }
    }

    /**
     * Prefers the first AudioLive view's cover, otherwise the default live view's cover, which may
     * be a video view.
     */
    public Bitmap getDefaultBitmapAudioCover() {
        Log.d(LOG_TAG, "getDefaultBitmapAudioCover");
        RadioView radioView = existAudioChannel() ?
                getAudioLiveList().get(0) :
                getDefaultMediaLiveView();
        return (radioView != null) ? radioView.getBitmapRadioCoverFromUrl() : null;
    }

    public Bitmap getDefaultBitmapContactsCover() {
        RadioView radioView = getContactsView();
        return (radioView != null) ? radioView.getBitmapRadioCoverFromUrl() : null;
    }

    public Bitmap getDefaultBitmapNewsCover() {
        RadioView radioView = getNewsView();
        return (radioView != null) ? radioView.getBitmapRadioCoverFromUrl() : null;
    }

    public Bitmap getDefaultBitmapPlanningCover() {
        Log.d(LOG_TAG, "getDefaultBitmapPlanningCover");
        RadioView radioView = getPlanningView();
        // With no Planning view the navigation logo is used instead of null.
        return (radioView != null) ? radioView.getBitmapRadioCoverFromUrl() : getBitmapRadioNavigationLogoFromUrl();
    }

    public Bitmap getDefaultBitmapRadioBg() {
        Log.d(LOG_TAG, "getDefaultBitmapRadioBg");
        RadioView defaultRadioView = getDefaultMediaLiveView();
        return (defaultRadioView != null) ? defaultRadioView.getBitmapRadioBgFromUrl() : null;
    }

    /**
     * Only the first VideoLive view is used; with no video views the result is null.
     */
    public Bitmap getDefaultBitmapVideoCover() {
        Log.d(LOG_TAG, "getDefaultBitmapVideoCover");
        RadioView radioView = null;
        if (!getVideoLiveList().isEmpty()) {
            radioView = getVideoLiveList().get(0);

            return (radioView != null) ? radioView.getBitmapRadioCoverFromUrl() : null;
        } else
            return null;
    }

    /**
     * On a TV device a previously saved live view wins if it still matches; otherwise the first
     * audio or video live view is returned, and an empty live list makes get(0) throw.
     */
    public RadioView getDefaultMediaLiveView() {
        if (MainActivity.isTvDevice() && getLastMediaLive() != null)
            return getLastMediaLive();
        else
            return getMediaLiveList().get(0);
    }

    /**
     * Logs the same tag text as getDefaultBitmapAudioCover, but returns only the URL of the
     * default live view's cover.
     */
    public String getDefaultUrlAudioCover() {
        Log.d(LOG_TAG, "getDefaultBitmapAudioCover");
        RadioView defaultRadioView = getDefaultMediaLiveView();
        if (defaultRadioView != null) return defaultRadioView.defaultCoverImageUrl;
        return "";
    }

    /**
     * Treats null and "0" as absent and returns an empty string; unlike the channel getters it
     * does not check for the text "null".
     */
    public String getFacebookAppId() {
        String facebookId = info.facebookAppId;
        if (facebookId != null && !facebookId.equals("0")) {
            return facebookId;
        } else {
            return "";
        }
    }

    public RadioView getFrequenceView() {
        if (mFrequenceView == null) {
            for (RadioView frequence : getRadioChannelList().get(0).getRadioViewList()) {
                if (frequence.viewType.equals(Keys.FREQUENCE_VIEW)) {
                    mFrequenceView = frequence;
                    break;
                }
            }
        }
        return mFrequenceView;
    }

    /**
     * Null, empty or "null" yield null rather than an empty string.
     */
    public String getGoogleAdId() {
        String googleAdId = getRadioChannelList().get(0).googleAdId;
        if (googleAdId != null && !googleAdId.equals("null") && !googleAdId.equals("")) {
            return googleAdId;
        } else {
            return null;
        }
    }

    /**
     * When the first channel supplies no usable value, a fixed built-in id string is returned, so
     * the result is never null.
     */
    public String getGoogleCastAppId() {
        String googleCastAppId = getRadioChannelList().get(0).googleCastAppId;
        if (googleCastAppId != null && !googleCastAppId.equals("null") && !googleCastAppId.equals("")) {
            return googleCastAppId;
        } else {
            return "1C64CC6A";
        }
    }

    public String getHashtag() {
        String hashtag = getRadioChannelList().get(0).hashtag;
        return (hashtag != null && !hashtag.equals("null") && !hashtag.equals("")) ?
                hashtag : "";
    }

    /**
     * Counts Html views in list order and keeps the second; for views [Html A, Menu, Html B] the
     * counter reaches 2 at B, so B is returned.
     */
    public RadioView getHtml2View() {
        if (mHtml2View == null) {
            int i = 0;
            for (RadioView jsonFeed : getRadioChannelList().get(0).getRadioViewList()) {
                if (jsonFeed.viewType.equals(Keys.HTML_VIEW)) {
                    if (++i == 2) {
                        mHtml2View = jsonFeed;
                        break;
                    }
                }
            }
        }
        return mHtml2View;
    }

    /**
     * Same counting as getHtml2View but stops at the third Html view; with fewer than three the
     * result is null.
     */
    public RadioView getHtml3View() {
        if (mHtml3View == null) {
            int i = 0;
            for (RadioView jsonFeed : getRadioChannelList().get(0).getRadioViewList()) {
                if (jsonFeed.viewType.equals(Keys.HTML_VIEW)) {
                    if (++i == 3) {
                        mHtml3View = jsonFeed;
                        break;
                    }
                }
            }
        }
        return mHtml3View;
    }

    /**
     * First Html view, the one that getHtml2View and getHtml3View count as number 1.
     */
    public RadioView getHtmlView() {
        if (mHtmlView == null) {
            for (RadioView html : getRadioChannelList().get(0).getRadioViewList()) {
                if (html.viewType.equals(Keys.HTML_VIEW)) {
                    mHtmlView = html;
                    break;
                }
            }
        }
        return mHtmlView;
    }

    public RadioView getJsonFeed1View() {
        if (mJsonFeed1View == null) {
            for (RadioView jsonFeed : getRadioChannelList().get(0).getRadioViewList()) {
                if (jsonFeed.viewType.equals(Keys.JSON_FEED_VIEW)) {
                    mJsonFeed1View = jsonFeed;
                    break;
                }
            }
        }
        return mJsonFeed1View;
    }

    /**
     * Second JsonFeed view by list order, counted like getHtml2View.
     */
    public RadioView getJsonFeed2View() {
        if (mJsonFeed2View == null) {
            int i = 0;
            for (RadioView jsonFeed : getRadioChannelList().get(0).getRadioViewList()) {
                if (jsonFeed.viewType.equals(Keys.JSON_FEED_VIEW)) {
                    if (++i == 2) {
                        mJsonFeed2View = jsonFeed;
                        break;
                    }
                }
            }
        }
        return mJsonFeed2View;
    }

    /**
     * Despite the method name, this returns the first view whose type is Menu.
     */
    public RadioView getLastSongsMenuView() {
        if (mMenuView == null) {
            for (RadioView menu : getRadioChannelList().get(0).getRadioViewList()) {
                if (menu.viewType.equals(Keys.MENU_VIEW)) {
                    mMenuView = menu;
                    break;
                }
            }
        }
        return mMenuView;
    }

    /**
     * Matches titles case-insensitively and returns the first hit in list order; null or empty
     * titles return null without scanning.
     */
    public RadioView getMediaLiveByTitle(String mediaLiveTitle) {
        if (mediaLiveTitle != null && !mediaLiveTitle.equals(""))
            for (RadioView mediaLive : getMediaLiveList())
                if (mediaLive.viewTitle.equalsIgnoreCase(mediaLiveTitle))
                    return mediaLive;
        return null;
    }

    /**
     * Keeps AudioLive and VideoLive views in their original interleaved order, so index 0 is
     * whichever live view comes first in the channel.
     */
    public ArrayList<RadioView> getMediaLiveList() {
        if (mMediaLiveList == null) {
            mMediaLiveList = new ArrayList<>();
            for (RadioView mediaLive : getRadioChannelList().get(0).getRadioViewList()) {
                if (mediaLive.viewType.equals(Keys.AUDIO_LIVE_VIEW) ||
                        mediaLive.viewType.equals(Keys.VIDEO_LIVE_VIEW))
                    mMediaLiveList.add(mediaLive);
            }
        }
        return mMediaLiveList;
    }

    /**
     * TV devices are excluded before the cache is read, so even a cached media tab view is hidden
     * on TV.
     */
    public RadioView getMediaTabView() {
        if (MainActivity.isTvDevice()) return null;

        if (mMediaView == null) {
            for (RadioView media : getRadioChannelList().get(0).getRadioViewList()) {
                if (media.viewType.equals(Keys.MEDIA_TAB_VIEW)) {
                    mMediaView = media;
                    break;
                }
            }
        }
        return mMediaView;
    }

    public RadioView getNewsView() {
        if (mNewsView == null) {
            for (RadioView news : getRadioChannelList().get(0).getRadioViewList()) {
                if (news.viewType.equals(Keys.NEWS_VIEW)) {
                    mNewsView = news;
                    break;
                }
            }
        }
        return mNewsView;
    }

    /**
     * Null, empty or "null" yield null.
     */
    public String getOneSignalAppId() {
        String oneSignalAppId = getRadioChannelList().get(0).oneSignalAppId;
        if (oneSignalAppId != null && !oneSignalAppId.equals("null") && !oneSignalAppId.equals("")) {
            return oneSignalAppId;
        } else {
            return null;
        }
    }

    public RadioView getPlanningView() {
        if (mPlanningView == null) {
            for (RadioView programs : getRadioChannelList().get(0).getRadioViewList()) {
                if (programs.viewType.equals(Keys.PLANNING_VIEW)) {
                    mPlanningView = programs;
                    break;
                }
            }
        }
        return mPlanningView;
    }

    public RadioView getPodcastVideoView() {
        if (mPodcastVideoView == null) {
            for (RadioView podcast : getRadioChannelList().get(0).getRadioViewList()) {
                if (podcast.viewType.equals(Keys.PODCAST_VIDEO_VIEW)) {
                    mPodcastVideoView = podcast;
                    break;
                }
            }
        }
        return mPodcastVideoView;
    }

    public RadioView getPodcastView() {
        if (mPodcastView == null) {
            for (RadioView podcast : getRadioChannelList().get(0).getRadioViewList()) {
                if (podcast.viewType.equals(Keys.PODCAST_VIEW)) {
                    mPodcastView = podcast;
                    break;
                }
            }
        }
        return mPodcastView;
    }

    /**
     * Returns a new shallow copy on each call; the channel objects are shared, but reordering or
     * adding to the returned list does not affect this result.
     */
    public ArrayList<RadioChannel> getRadioChannelList() {
        return new ArrayList<>(radioChannelList);
    }

    /**
     * Shallow copy as well, so callers cannot add or remove themes here.
     */
    public HashMap<String, RadioTheme> getRadioThemeMap() {
        return new HashMap<>(radioThemeMap);
    }

    /**
     * Indexes the first channel's full view list, not the live list; a negative or too-large index
     * is caught and returns null.
     */
    public RadioView getRadioView(int mediaId) {
        ArrayList<RadioView> mediaList = getRadioChannelList().get(0).getRadioViewList();
        try {
            return mediaList.get(mediaId);
        } catch (IndexOutOfBoundsException obe) {
            return null;
        }
    }

    public ArrayList<RadioView> getVideoLiveList() {
        if (mVideoLiveList == null) {
            mVideoLiveList = new ArrayList<>();
            for (RadioView mediaLive : getRadioChannelList().get(0).getRadioViewList()) {
                if (mediaLive.viewType.equals(Keys.VIDEO_LIVE_VIEW))
                    mVideoLiveList.add(mediaLive);
            }
        }
        return mVideoLiveList;
    }

    @Override
    public int hashCode() {
        return Objects.hash(version, info);
    }

    /**
     * True as soon as one AudioLive view has metadata enabled; video live views are not
     * considered.
     */
    public Boolean isMetaDataEnabled() {
        if (getAudioLiveList().isEmpty()) {
            return Boolean.FALSE;
        } else {
            for (RadioView radioView : getAudioLiveList()) {
                if (radioView.metadataEnabled) {
                    return Boolean.TRUE;
                }
            }
            return Boolean.FALSE;
        }
    }

    /**
     * True when any audio or video live view has its was flag set; getMediaLiveList never returns
     * null, so the loop runs whenever there are live views.
     */
    public boolean isWasProtectionEnabled() {
        ArrayList<RadioView> mediaLives = getMediaLiveList();
        if (mediaLives != null && mediaLives.size() > 0)
            for (RadioView radioView : mediaLives) {
                if (radioView.was) return true;
            }
        return false;
    }

    /**
     * Built once and reused, which relies on the fields it prints not being replaced after
     * construction.
     */
    @Override
    public String toString() {
        if (toString == null) {
            toString =
                    "RadioResult{" +
                            "success='" + success + '\'' +
                            ", message='" + message + '\'' +
                            ", info=" + info +
                            ", radioChannelList=" + radioChannelList +
                            ", radioThemeMap=" + radioThemeMap +
                            ", lastRadioResultUpdateMillis=" + lastRadioResultUpdateMillis +
                            '}';
        }
        return toString;
    }

    /**
     * Collects constructor inputs; fields left unset stay null or zero, and null collections
     * become empty ones in the RadioResult constructor.
     */
    public static class Builder {
        private String mMessage, mSuccess;
        private ArrayList<RadioChannel> mRadioChannelList;
        private HashMap<String, RadioTheme> mRadioThemeMap;
        private long mLastRadioResultUpdateMillis;
        private RadioInfo mInfo;

        /**
         * Parameters are message first, then success, while RadioResult's constructor takes
         * success before message; build() maps them across.
         */
        Builder(
                String mMessage, String mSuccess,
                RadioInfo mInfo) {
            this.mSuccess = mSuccess;
            this.mMessage = mMessage;
            this.mInfo = mInfo;
        }

        public static Builder create(String errorMessage, String Success, RadioInfo info) {
            return new Builder(errorMessage, Success, info);
        }

        /**
         * For each pair of keys the capitalised name is tried first and the lowercase one is the
         * fallback, so a response with neither raises JSONException from getJSONObject or
         * getString.
         */
        public static Builder fromJsonObject(
                JSONObject radioJsonObj) throws JSONException {
            JSONObject resultObj = radioJsonObj.getJSONObject(
                    (radioJsonObj.has(Keys.RESULT)) ? Keys.RESULT : Keys.RESULT_LOWERCASE);
            RadioInfo radioInfo = RadioInfo.Builder.fromJsonObject(
                    resultObj.getJSONObject(Keys.INFO)).build();
            ArrayList<RadioChannel> radioChannelList = getRadioChannelListFromJsonArray(
                    resultObj.getJSONArray(Keys.CHANNELS));
            HashMap<String, RadioTheme> radioThemeMap = getRadioThemeMapFromJsonObject(
                    resultObj.getJSONObject(Keys.THEMES));

            // The channels, themes and a fresh timestamp are added in one chain, so every parsed
            // result carries the time it was parsed.
            return Builder.create(
                    radioJsonObj.getString((radioJsonObj.has(Keys.MESSAGE)) ? Keys.MESSAGE : Keys.MESSAGE_LOWERCASE),
                    radioJsonObj.getString((radioJsonObj.has(Keys.SUCCESS)) ? Keys.SUCCESS : Keys.SUCCESS_LOWERCASE),
                    radioInfo
            ).addRadioChannelList(radioChannelList)
                    .addRadioThemeMap(radioThemeMap)
                    .addLastRadioResultUpdateMillis(System.currentTimeMillis());
        }

        public Builder addLastRadioResultUpdateMillis(long lastRadioResultUpdateMillis) {
            this.mLastRadioResultUpdateMillis = lastRadioResultUpdateMillis;
            return this;
        }

        public Builder addRadioChannelList(ArrayList<RadioChannel> radioChannelList) {
            this.mRadioChannelList = radioChannelList;
            return this;
        }

        public Builder addRadioThemeMap(HashMap<String, RadioTheme> radioThemeMap) {
            this.mRadioThemeMap = radioThemeMap;
            return this;
        }

        /**
         * Every result built here receives the same fixed version number, so equals and hashCode
         * between built results come down to info.
         */
        public RadioResult build() {
            return new RadioResult(
                    3005001,
                    mSuccess,
                    mMessage,
                    mInfo,
                    mRadioChannelList,
                    mRadioThemeMap,
                    mLastRadioResultUpdateMillis
            );
        }
    }

    /**
     * Holds both JSON key names and the viewType values compared against in the lookups; the
     * lowercase entries are fallbacks for the top-level response keys.
     */
    public interface Keys {
        String RESULT = "Result",
        SUCCESS = "Success",
        INFO = "Info",
        BANNERS = "Banners",
        THEMES = "Themes",
        FEED_VIEW = "Feed",
        HTML_VIEW = "Html",
        JSON_FEED_VIEW = "JsonFeed",
        MENU_VIEW = "Menu",
        MESSAGE = "Message",
        CHANNELS = "Channels",
        AUDIO_LIVE_VIEW = "AudioLive",
        NEWS_VIEW = "News",
        PODCAST_VIDEO_VIEW = "VideoPodcast",
        FREQUENCE_VIEW = "Frequencies",
        PODCAST_VIEW = "Podcast",
        MEDIA_TAB_VIEW = "MediaTab",
        CONTACTS_VIEW = "Contacts",
        PLANNING_VIEW = "Planning",
        VIDEO_LIVE_VIEW = "VideoLive",
        CHART_VIEW = "Chart",
        SUCCESS_LOWERCASE = "success",
        RESULT_LOWERCASE = "result",
        MESSAGE_LOWERCASE = "message";
    }
}
