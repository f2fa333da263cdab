/*
 * Assembles backend request URLs from a freshly parsed base on every call and works out stream and
 * ad URLs from application state. Streams depend on the geo lookup result, the geo-stream switch
 * and the WAS key; VAST tags depend on the loaded radio result's Extra block. Uri.Builder
 * percent-encodes each path segment and parameter value, so callers pass raw text. The VAST
 * methods build on one another: getAdTagUrl and isAdvertisingEnabled go through buildVastUrlTag,
 * which checks isVastEnabled, which reads getVastConfig.
 */
package com.telvenia.radioxdevel.utils;

import android.net.Uri;
import android.util.Log;

import com.telvenia.radioxdevel.BuildConfig;
import com.telvenia.radioxdevel.MyAndroidAutoMusicService;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.models.RadioInfo;
import com.telvenia.radioxdevel.models.RadioView;

import net.fluidstream.radiokisskiss.R;

import org.json.JSONObject;

/**
 * Builds every URL the app requests from its backend, whose base comes from the string resource
 * backend_base_url, and reads the VAST switches and tags from the Extra block of the radio
 * result's info. That block holds one object per platform, "Android" (or "Android_test" in debug
 * builds), with a boolean "Enabled" ("Enabled_test") and one object per content type
 * ("Audio_live", "Audio_ondemand", "Video_live", "Video_ondemand") holding its "Vast_tag_url".
 */
public final class RadioUrlBuilder {

    private static final String LOG_TAG = "RadioUrlBuilder";

    private static final String RADIO_PATH = "radio";
    private static final String WAS_KEY_PATH = "waskey";
    private static final String GEO_PATH = "geo";
    private static final String SONG_INFO_PATH = "songinfo";
    private static final String SHARE_PATH = "share";
    private static final String SHORTENER_PATH = "shorten";
    private static final String WAS_KEY_PARAM = "waskey";

    private RadioUrlBuilder() {
    }

    /**
     * A new builder per call, because Uri.Builder is mutable and a shared one would carry earlier
     * paths into later URLs.
     */
    private static Uri.Builder baseUrl() {
        return Uri.parse(RadioTelveniaApplication.getAppContext().getString(R.string.backend_base_url))
                .buildUpon();
    }

    /**
     * The station's configuration document, parsed into a RadioResult.
     */
    public static String getRadioResultUrl(String stationId) {
        // The station id goes in as one encoded segment, so a slash inside it becomes %2F rather
        // than a deeper path.
        return baseUrl().appendPath(RADIO_PATH).appendPath(stationId).build().toString();
    }

    /**
     * Answers {"success": true, "message": "<key>"}; the key is appended to protected streams.
     */
    public static String getWasKeyUrl() {
        return baseUrl().appendPath(WAS_KEY_PATH).build().toString();
    }

    /**
     * Answers {"result": {"<ip>": {"country": {"iso_code": "IT"}}}} for the caller's address.
     */
    public static String getMaxMindUrl() {
        return baseUrl().appendPath(GEO_PATH).build().toString();
    }

    /**
     * The view's stream URL. For a geo stream, the entry of the view's AdditionalUrl under the
     * country found by the geo lookup replaces it when it has a StreamUrl. A WAS-protected view
     * gets the current WAS key as a query parameter.
     */
    public static String getStreamUrl(RadioView view) {
        String streamUrl = view.streamUrl;
        JSONObject geo = RadioTelveniaApplication.getMaxMindJson();
        JSONObject additionalUrl = view.getAdditionalUrl();
        // All three must hold: the geo switch on, a geo answer already stored, and an
        // AdditionalUrl map on the view; otherwise the view's own URL is kept.
        if (RadioTelveniaApplication.isGeoStream() && geo != null && additionalUrl != null) {
            JSONObject country = geo.optJSONObject(RadioTelveniaApplication.JsonKeys.COUNTRY_KEY);
            if (country != null) {
                JSONObject geoStream = additionalUrl.optJSONObject(
                        country.optString(RadioTelveniaApplication.JsonKeys.ISO_CODE_KEY));
                // optString gives "" for a missing key as well, so an entry without a StreamUrl
                // and one with an empty StreamUrl both keep the default URL.
                if (geoStream != null
                        && !geoStream.optString(RadioTelveniaApplication.JsonKeys.STREAM_URL_KEY).equals("")) {
                    streamUrl = geoStream.optString(RadioTelveniaApplication.JsonKeys.STREAM_URL_KEY);
                }
            }
        }
        if (view.was) {
            streamUrl = Uri.parse(streamUrl).buildUpon()
                    .appendQueryParameter(WAS_KEY_PARAM, RadioTelveniaApplication.wasKey)
                    .build().toString();
        }
        Log.d(LOG_TAG, "getStreamUrl " + streamUrl);
        return streamUrl;
    }

    /**
     * Answers the song document read by Song.getSongInfoFromJsonObject. The station id may be
     * empty.
     */
    public static String getSongInfoUrl(String artist, String title, String inondaStationId) {
        // Every parameter is always appended, so an empty station id still yields station= with no
        // value.
        return baseUrl().appendPath(SONG_INFO_PATH)
                .appendQueryParameter("artist", artist)
                .appendQueryParameter("title", title)
                .appendQueryParameter("station", inondaStationId)
                .build().toString();
    }

    /**
     * The page a shared song links to. Callers send it Base64-encoded to the shortener.
     */
    public static String getShareString(String stationId, String artist, String title, String coverUrl) {
        return baseUrl().appendPath(SHARE_PATH).appendPath(stationId)
                .appendQueryParameter("artist", artist)
                .appendQueryParameter("title", title)
                .appendQueryParameter("cover", coverUrl)
                .build().toString();
    }

    /**
     * Answers {"shortUrl":"<link>"} for the Base64-encoded target URL.
     */
    public static String getShortenerUrl(String target) {
        return baseUrl().appendPath(SHORTENER_PATH)
                .appendQueryParameter("url", target)
                .build().toString();
    }

    /**
     * Picks the ANDROID_TEST object in debug builds and ANDROID otherwise; a missing Extra block
     * gives null, which callers read as VAST off. Callers need the radio result already loaded,
     * since its info is read straight away.
     */
    private static JSONObject getVastConfig() {
        JSONObject extra = RadioTelveniaApplication.getRadioResult().info.getExtra();
        return extra != null ? extra.optJSONObject(BuildConfig.IS_DEBUG_FLAG
                ? RadioInfo.Keys.ANDROID_TEST : RadioInfo.Keys.ANDROID) : null;
    }

    public static boolean isVastEnabled() {
        JSONObject vastConfig = getVastConfig();
        // optBoolean gives false when the switch is missing, so VAST stays off unless the switch
        // is set.
        return vastConfig != null && vastConfig.optBoolean(BuildConfig.IS_DEBUG_FLAG
                ? RadioInfo.Keys.VAST_ENABLED_TEST : RadioInfo.Keys.VAST_ENABLED);
    }

    /**
     * The VAST tag for "audio_live", "audio_on_demand", "video_live" or "video_on_demand", or ""
     * when VAST is off or the type has no tag.
     */
    public static String buildVastUrlTag(String type) {
        String typeKey;
        // Unknown types return "" at once, before any config is read; for instance
        // "audio_on_demand" selects the AUDIO_ONDEMAND object.
        switch (type) {
            case "audio_live":
                typeKey = RadioInfo.Keys.AUDIO_LIVE;
                break;
            case "audio_on_demand":
                typeKey = RadioInfo.Keys.AUDIO_ONDEMAND;
                break;
            case "video_live":
                typeKey = RadioInfo.Keys.VIDEO_LIVE;
                break;
            case "video_on_demand":
                typeKey = RadioInfo.Keys.VIDEO_ONDEMAND;
                break;
            default:
                return "";
        }
        if (!isVastEnabled()) {
            return "";
        }
        // The config is present here, since isVastEnabled returns true only when getVastConfig
        // found one.
        JSONObject typeConfig = getVastConfig().optJSONObject(typeKey);
        // A type object without Vast_tag_url also gives "" through optString, so callers test one
        // value for both cases.
        String tag = typeConfig != null ? typeConfig.optString(RadioInfo.Keys.VAST_TAG_URL) : "";
        Log.d(LOG_TAG, "buildVastUrlTag " + type + " " + tag);
        return tag;
    }

    /**
     * The VAST tag of the live video.
     */
    public static String getAdTagUrl() {
        return buildVastUrlTag("video_live");
    }

    /**
     * True when the live video carries ads, that is when VAST is on and it has a tag.
     */
    public static boolean isAdvertisingEnabled() {
        // Relies on buildVastUrlTag returning "" both when VAST is off and when the tag is
        // missing; a tag set to an empty string counts as off too.
        return !getAdTagUrl().equals("");
    }

    /**
     * No pre-roll runs while Android Auto is connected, as for audio in MyBass.playUrl.
     */
    public static boolean shouldShowPreroll() {
        return !MyAndroidAutoMusicService.isCarMode(RadioTelveniaApplication.getAppContext());
    }
}
